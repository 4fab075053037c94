/*
 * Reads import options from a ticket Hashtable: a page root path and a flag to recenter pages on
 * the trim box. Trim defaults and page-assignment import are set only through setters.
 * getTicketParameters adds the page root, the mark root and the flag back onto the base map.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class JDF2FastTrackTicketParameters extends BaseTicketParameters {
    public double getDefaultVTrim() {return defaultVTrim;}
    public void setDefaultVTrim(double defaultVTrim) {this.defaultVTrim=defaultVTrim;}
    public double getDefaultHTrim() {return defaultHTrim;}
    public void setDefaultHTrim(double defaultHTrim) {this.defaultHTrim=defaultHTrim;}

    /**
     * Not read from the map, so it stays 0.0 unless set.
     */
    double defaultVTrim;
    double defaultHTrim;
    boolean importPageAssignments = true;

    public static String pageRootKey="PAGE_ROOT";
    public static String recenterPagesOnTrimBoxKey="RECENTER_PAGES_ON_TRIM_BOX";
    private String pageRoot;
    private String pageRootResolved = null;

    boolean recenterPagesOnTrimBox=false;

    /**
     * @return resolved and cached version of the PAGE_ROOT ticket parameter.
     */
    public String getPageRoot() {
        // Resolves once and caches; setPageRootResolved replaces the cached value, and setting it
        // to null makes the next call resolve pageRoot again.
        if(pageRootResolved == null) {
            pageRootResolved = resolve(pageRoot);
        }
        return pageRootResolved;
    }
    public boolean isRecenterPagesOnTrimBox() {return recenterPagesOnTrimBox;}


    public void setPageRootResolved(String pageRootResolved) {
        this.pageRootResolved = pageRootResolved;
    }


    public boolean getImportPageAssignments() {return importPageAssignments;}
    public void setImportPageAssignments(boolean importPageAssignments) {this.importPageAssignments=importPageAssignments;}


    public JDF2FastTrackTicketParameters(Hashtable ticketParameters, FastTrackContext context) {
        super(ticketParameters, context);

        if(ticketParameters.containsKey(pageRootKey)) {
            pageRoot = (String) ticketParameters.get(pageRootKey);
        }
        // The value must be a String and counts as true only when it is exactly "1"; any other
        // type throws ClassCastException.
        if( ticketParameters.containsKey(recenterPagesOnTrimBoxKey) && ((String)ticketParameters.get(recenterPagesOnTrimBoxKey)).equals("1")) {
            recenterPagesOnTrimBox = true;
        }
    }

    /**
     * Gets the ticket parameters as a hashtable representation
     */
    @Override
    public Hashtable getTicketParameters() {
        Hashtable result = super.getTicketParameters();
        // Skipped when null because Hashtable.put rejects null values.
        if(pageRoot != null) {
            result.put(pageRootKey,pageRoot);
        }
        if(markRoot != null) {
            result.put("MARK_ROOT",markRoot);
        }
        // Written as "1" or "0" so the constructor reads it back unchanged.
        result.put(recenterPagesOnTrimBoxKey,recenterPagesOnTrimBox?"1":"0");
        return result;
    }


}
