/*
 * Parses page-assignment options from a ticket Hashtable into raw string fields and a reassignment
 * flag. The string getters pass their field through the base resolve, so context substitution
 * happens at read time and the stored text stays unchanged. getTicketParameters writes back only
 * the non-null strings, plus the flag as "1" or "0", which mirrors the constructor's parsing.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class AssignPDFPagesTicketParameters extends BaseTicketParameters {

	/**
	 * Possible values for the page slot mode, as noted on pageSlotModeKey.
	 */
	public final static String FOLIO					= "FOLIO";
	public final static String INDEX					= "INDEX";

	/**
	 * Possible values for the reassignment rule; this class itself only tests for NEVER.
	 */
	public final static String ALWAYS				= "ALWAYS";
	public final static String NOT_APPROVED			= "NOT_APPROVED";
	public final static String REJECTED_OR_WARNING	= "REJECTED_OR_WARNING";
	public final static String REJECTED				= "REJECTED";
	public final static String NEVER					= "NEVER";
    
	public final static String impositionKey				= "IMPOSITION";
	public final static String runListKey					= "RUNLIST";
	public final static String layerKey					= "LAYER";				
	public final static String pageSlotModeKey				= "PAGE_SLOT_MODE";		// folio|index
	public final static String pageSlotFolioKey				= "PAGE_SLOT_FOLIO";
	public final static String pageSlotIndexKey				= "PAGE_SLOT_INDEX";
	public final static String pageReassignmentAllowedKey	= "PAGE_REASSIGNMENT_ALLOWED";
	public final static String pageReassignmentRuleKey		= "PAGE_REASSIGNMENT_RULE";	// rejected - rejected or warnings - not approved - always - never

    
	private String imposition		= null;
	private String runList			= null;
	private String layer			= null;
	/**
	 * Public and without a resolving getter, so callers read the raw, unresolved mode.
	 */
	public String pageSlotMode		= null;
	private String pageSlotFolio	= null;
	private String pageSlotIndex	= null;
	private boolean pageReassignmentAllowed	= false;
	private String pageReassignmentRule		= null;

	public boolean isPageReassignmentAllowed () {
		// A rule of NEVER overrides the flag; any other rule, including none, returns the flag as
		// parsed. The comparison uses the raw rule, not the resolved one.
		if ( NEVER.equals(pageReassignmentRule) )
			return false;
		
		return pageReassignmentAllowed;
	}
	
	public String getImposition () 				{ return resolve(imposition); }
	public String getRunList () 				{ return resolve(runList); }
	public String getLayer () 					{ return resolve(layer); }
    public String getPageSlotFolio () 			{ return resolve(pageSlotFolio); }
    public String getPageSlotIndex () 			{ return resolve(pageSlotIndex); }
	public String getPageReassignmentRule ()	{ return resolve( pageReassignmentRule); }

	public AssignPDFPagesTicketParameters (Hashtable parameters, FastTrackContext ctxt) {
    	
    	// Absent keys leave a field null (or false for the flag), and each value that is present
    	// must be a String or the cast throws.
    	super(parameters, ctxt);
    	
    	if (parameters.containsKey(impositionKey))
        	imposition = (String)parameters.get(impositionKey);
    	
        if (parameters.containsKey(runListKey))
        	runList = (String)parameters.get(runListKey);
    	
        if (parameters.containsKey(layerKey))
        	layer = (String)parameters.get(layerKey);
    	
        if (parameters.containsKey(pageSlotModeKey))
        	pageSlotMode = (String)parameters.get(pageSlotModeKey);
    	
        if (parameters.containsKey(pageSlotFolioKey))
        	pageSlotFolio = (String)parameters.get(pageSlotFolioKey);

        if (parameters.containsKey(pageSlotIndexKey))
        	pageSlotIndex = (String)parameters.get(pageSlotIndexKey);

        if (parameters.containsKey(pageReassignmentAllowedKey)) {
            // Only the exact string "1" enables reassignment, so "true" or "2" both give false.
            if ( ((String) parameters.get(pageReassignmentAllowedKey)).equals("1") )
            	pageReassignmentAllowed = true;
            else
            	pageReassignmentAllowed = false;
        }

        if (parameters.containsKey(pageReassignmentRuleKey))
        	pageReassignmentRule = (String) parameters.get(pageReassignmentRuleKey);
    }
	
    public Hashtable getTicketParameters() {
        Hashtable map = new Hashtable();
    	
        if (imposition != null) map.put (impositionKey, imposition);
        if (runList != null) map.put (runListKey, runList);
        if (layer != null) map.put (layerKey, layer);
        if (pageSlotMode != null) map.put (pageSlotModeKey, pageSlotMode);
        if (pageSlotFolio != null) map.put (pageSlotFolioKey, pageSlotFolio);
        if (pageSlotIndex != null) map.put (pageSlotIndexKey, pageSlotIndex);
        // Written even when the ticket had no such key, so a round trip adds the entry with "0".
        map.put (pageReassignmentAllowedKey, pageReassignmentAllowed ? "1" : "0");
        if (pageReassignmentRule != null) map.put (pageReassignmentRuleKey, pageReassignmentRule);

        return map;
    }
}
