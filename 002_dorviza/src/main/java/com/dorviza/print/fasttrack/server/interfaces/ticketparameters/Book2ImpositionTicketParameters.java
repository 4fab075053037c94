/*
 * Holds book-to-imposition options: a template, three Boolean flags, and the assembly, work method
 * and work sheet. The last three are kept as raw Objects, either a String or an Integer, and are
 * converted on every getter call. A String is first resolved through the context and then matched
 * case-insensitively; an Integer is used as a table index or returned directly. An unmatched
 * string is logged as a warning and replaced by a default. isOptimized combines the dynamic flag,
 * the work sheet and the assembly, and getTicketParameters writes the options back.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

import org.apache.log4j.Level;
import org.jboss.logging.Logger;

public class Book2ImpositionTicketParameters extends BaseTicketParameters {
    
    /**
     * Passed to context.log when a getter meets an unrecognised value.
     */
    protected Logger logger = Logger.getLogger ( Book2ImpositionTicketParameters.class.getName() );  
	    
	String template					= null;
	boolean addBlanks				= false;
	boolean dynamic					= false;
	boolean removeBook				= false;
	/**
	 * Defaults when the ticket omits a key: PERFECT_BOUND, the Integer turn method (0), and the
	 * string "NONE".
	 */
	Object	assembly				= ASSEMBLY_PB;
	Object  workMethod				= WORK_METHOD_TURN;
	Object  workSheet				= WORK_SHEET_0;
 
	public boolean isRemoveBook () { return removeBook; }
	public void setRemoveBook (boolean flag) { removeBook = flag; }

	public String getTemplate()			{	return resolve(template); }
	public void setTemplate(String str) { template = str; }
	
	public boolean isAddBlanks() 		{	return addBlanks; }
	public void setAddBlanks(boolean b) { addBlanks = b; }
	
	public boolean isDynamic() 			{ return dynamic;	}
	public boolean isOptimized() {
		// True only when dynamic, with a work sheet other than NONE (0), and an assembly other
		// than CUT_AND_STACK; for example, dynamic with "LAST" and PERFECT_BOUND gives true, while
		// CUT_AND_STACK gives false.
		if (isDynamic() && (getWorkSheet()!=null) && !getWorkSheet().equals(0) && !getAssembly().equals(ASSEMBLY_CS) )
		   return true;
		return false;
	}

	public void setDynamic(boolean b) { dynamic = b; }
	
	/**
	 * Stored as a String, so getAssembly later resolves it and matches it by name.
	 */
	public void setAssembly(String mode)	{ assembly		= mode; }
	public void setWorkMethod(Object val) 	{ workMethod	= val; }
	public void setWorkSheet(Object val)	{ workSheet		= val; }	
	
	public void checkOptions() {
	}
	
    //-----------------------------------------------------------------------------------------   
    final static public String ASSEMBLY_PB		= "PERFECT_BOUND";
    final static public String ASSEMBLY_SS		= "SADDLE_STITCHED";
	final static public String ASSEMBLY_CS		= "CUT_AND_STACK";
    final static public String ASSEMBLY_AUTO	= "AUTO";
	final static public String ASSEMBLY_PB_KEY		= "ASSEMBLY_PB_KEY";
    final static public String ASSEMBLY_SS_KEY		= "ASSEMBLY_SS_KEY";
	final static public String ASSEMBLY_CS_KEY		= "ASSEMBLY_CS_KEY";
    final static public String ASSEMBLY_AUTO_KEY	= "ASSEMBLY_AUTO_KEY";
    
    static public String toAssembly(Integer assemblyType) {
       // Index 0 to 3 maps to PB, SS, CS and AUTO; other indexes throw
       // ArrayIndexOutOfBoundsException.
       String [] table = {ASSEMBLY_PB, ASSEMBLY_SS, ASSEMBLY_CS, ASSEMBLY_AUTO};
       return table[assemblyType.intValue()];
    }
    
    public String getAssembly() {
    	if ( assembly instanceof String ) {
    		String assemblyType = resolve ( (String) assembly );  
    		// Accepts both the value names and the *_KEY names, so "saddle_stitched" and
    		// "ASSEMBLY_SS_KEY" both give SADDLE_STITCHED.
    		if ( assemblyType.equalsIgnoreCase(ASSEMBLY_PB) )
    			return ASSEMBLY_PB;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_SS) )
    			return ASSEMBLY_SS;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_CS) )
    			return ASSEMBLY_CS;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_AUTO) )
    			return ASSEMBLY_AUTO;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_PB_KEY) )
    			return ASSEMBLY_PB;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_SS_KEY) )
    			return ASSEMBLY_SS;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_CS_KEY) )
    			return ASSEMBLY_CS;
    		else if ( assemblyType.equalsIgnoreCase(ASSEMBLY_AUTO_KEY) )
    			return ASSEMBLY_AUTO;
			else {
				// Logging goes through the context, so this branch requires one; the unknown text
				// falls back to AUTO.
				context.log( logger, Level.WARN , "TaskError.IllegalAssemblyMode", assemblyType);
				return ASSEMBLY_AUTO;
			}    					
    	}
		return toAssembly ( (Integer)assembly );
    }
    //-----------------------------------------------------------------------------------------   

    final static public String WORK_SHEET_0			= "NONE";
    final static public String WORK_SHEET_1			= "FIRST";
    final static public String WORK_SHEET_2			= "SECOND";
    final static public String WORK_SHEET_3			= "ONE_BUT_LAST";
    final static public String WORK_SHEET_4			= "LAST";
    final static public String WORK_SHEET_0_KEY		= "WORK_SHEET_0_KEY";
    final static public String WORK_SHEET_1_KEY		= "WORK_SHEET_1_KEY";
    final static public String WORK_SHEET_2_KEY		= "WORK_SHEET_2_KEY";
    final static public String WORK_SHEET_3_KEY		= "WORK_SHEET_3_KEY";
    final static public String WORK_SHEET_4_KEY		= "WORK_SHEET_4_KEY";
    
    static public String toWorkSheet(Integer workSheetType) {
       // Index 0 to 4 maps NONE, FIRST, SECOND, ONE_BUT_LAST and LAST to their numbers.
       String [] table = {WORK_SHEET_0, WORK_SHEET_1, WORK_SHEET_2, WORK_SHEET_3, WORK_SHEET_4};
       return table[workSheetType.intValue()];
    }
    
    public Integer getWorkSheet() {
    	if ( workSheet instanceof String ) {
    		String worksheetType = resolve ( (String) workSheet );    		
    		// Unlike getAssembly, only the value names are recognised here, not the *_KEY names.
    		if ( worksheetType.equalsIgnoreCase(WORK_SHEET_0) )
    			return 0;
    		else if ( worksheetType.equalsIgnoreCase(WORK_SHEET_1) )
    			return 1;
    		else if ( worksheetType.equalsIgnoreCase(WORK_SHEET_2) )
    			return 2;
    		else if ( worksheetType.equalsIgnoreCase(WORK_SHEET_3) )
    			return 3;
    		else if ( worksheetType.equalsIgnoreCase(WORK_SHEET_4) )
    			return 4;
			else {
				// An unknown sheet becomes 0 (NONE), which also makes isOptimized false.
				context.log( logger, Level.WARN , "TaskError.IllegalSheetSelection", worksheetType);
				return 0;
			}    					
    	}
		return (Integer)workSheet;
    }

    //-----------------------------------------------------------------------------------------

    final static public Integer WORK_METHOD_TURN	= 0;
    final static public Integer WORK_METHOD_TUMBLE	= 1;
    final static public Integer WORK_METHOD_AUTO	= 2;
    final static public String WORK_METHOD_TURN_KEY		= "WORK_METHOD_TURN_KEY";
    final static public String WORK_METHOD_TUMBLE_KEY	= "WORK_METHOD_TUMBLE_KEY";
    final static public String WORK_METHOD_AUTO_KEY		= "WORK_METHOD_AUTO_KEY";
    
    public Integer getWorkMethod() {
    	if ( workMethod instanceof String ) {
    		String tmp = resolve ( (String) workMethod );    		
    		// The strings are compared against Loc.translate of each *_KEY name rather than
    		// against fixed constants, so a valid value depends on the translation in use.
    		if ( tmp.equalsIgnoreCase(Loc.translate(WORK_METHOD_TURN_KEY)) )
    			return WORK_METHOD_TURN;
    		else if ( tmp.equalsIgnoreCase(Loc.translate(WORK_METHOD_TUMBLE_KEY)) )
    			return WORK_METHOD_TUMBLE;
    		else if ( tmp.equalsIgnoreCase(Loc.translate(WORK_METHOD_AUTO_KEY)) )
    			return WORK_METHOD_AUTO;
			else {
				context.log( logger, Level.WARN , "TaskError.IllegalWorkMethod", tmp);
				return WORK_METHOD_AUTO;
			}    					
    	}
		return (Integer)workMethod;
    }
    
    //-----------------------------------------------------------------------------------------
    
    public final static String templateKey = "Template";
    public final static String addBlanksKey	= "AddBlanks";
	public final static String dynamicKey	= "Dynamic";
	/**
	 * Same text as the base outputNameKey, so both classes refer to one ticket entry.
	 */
	public final static String outputNameKey = "OUTPUTNAME";
	public final static String removeBookKey = "REMOVE_BOOK";
	public final static String assemblyKey	= "ASSEMBLY";
	public final static String workSheetKey	= "WORK_SHEET";
	public final static String workMethodKey = "WORK_METHOD";

    //-----------------------------------------------------------------------------------------    

    public Book2ImpositionTicketParameters (Hashtable parameters) {
    	// Leaves the context null, so strings resolve unchanged, and any getter that has to log a
    	// warning needs a context it does not have.
    	super(parameters);
        parseParameters(parameters);
    }
    
    public Book2ImpositionTicketParameters (Hashtable parameters, FastTrackContext ctxt) {
    	super(parameters, ctxt);
        parseParameters(parameters);
    }
    
    private void parseParameters (Hashtable parameters) {
		// The flag keys must hold Boolean objects, unlike the string flags the base class accepts;
		// assembly, work method and work sheet are stored untouched.
		if (parameters.containsKey(templateKey))
    		template = (String)parameters.get(templateKey);
    	
        if (parameters.containsKey(addBlanksKey))
        	addBlanks = ((Boolean)parameters.get(addBlanksKey));
    	
        if (parameters.containsKey(dynamicKey))
        	dynamic = ((Boolean)parameters.get(dynamicKey));
    	
        if (parameters.containsKey(removeBookKey))
        	removeBook = ((Boolean)parameters.get(removeBookKey));

        if (parameters.containsKey(assemblyKey))
        	assembly = parameters.get(assemblyKey);

        if (parameters.containsKey(workMethodKey))
        	workMethod = parameters.get(workMethodKey);

        if (parameters.containsKey(workSheetKey))
        	workSheet = parameters.get(workSheetKey);
    }
    
    public Hashtable getTicketParameters() {
        Hashtable map = new Hashtable();
    	
        if (template != null)
            map.put (templateKey, template);
        map.put (addBlanksKey, addBlanks);
        map.put (dynamicKey, dynamic);
        map.put (removeBookKey, removeBook);
        if (markRoot != null)
            map.put (markRootKey, markRoot);
        // The assembly is written normalised through getAssembly, which may log, while the work
        // sheet and work method are written raw; the mark root is included here.
        map.put (assemblyKey, getAssembly());
        map.put (workSheetKey, workSheet);
        map.put (workMethodKey, workMethod);
        
        return map;
    }

}
