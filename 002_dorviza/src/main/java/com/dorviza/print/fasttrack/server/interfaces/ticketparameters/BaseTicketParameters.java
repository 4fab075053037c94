/*
 * Common base for ticket parameter classes: it reads the color-mapping flag, output name and mark
 * root, and resolves strings through an optional FastTrackContext. The output path is built from
 * the resolved output name, with the context's name as a fallback, then a default extension is
 * appended, Windows-illegal characters are escaped, and the result is placed in the directory from
 * getBGOutputDirResolved. getValue uses the sentinel initVal to ask the context for values that
 * were never supplied.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class BaseTicketParameters  {
	
	FastTrackContext		context;
	/**
	 * Holds the output name exactly as given; resolution is deferred to getOutputNameResolved.
	 */
	String				outputNameUnResolved = null;
	private boolean					applyColorMappings;
	String				defaultExtension = null;
	String				markRoot = null;
	
	public static final String markRootKey				= "MARK_ROOT";
	public final static String applyColorMappingsKey	= "APPLY_COLOR_MAPPINGS";
	public final static String outputNameKey			= "OUTPUTNAME";
    
	/**
	 * Sentinel for "not supplied": getValue consults the context only when a value equals it
	 * exactly.
	 */
	final double initVal = 9.9999999E07;

    public void setDefaultExtension (String defaultExtension) {this.defaultExtension = defaultExtension;}
    
	/**
	 * Extract from the object parameter the path to convert to an output path
	 * @param object          the Object parameter containing the path
	 * @return the derivative from the parameter as an output path
	 */
	private String path2String(Object object)
	{
		// Any value that is not a String must be a BG_TURL, or the cast throws before the try.
		if (object instanceof String)
			// output name provided is a string
			return (String)object;
		
		// Output name provided is a path
		BG_TURL path = (BG_TURL)object;
		// When the local name cannot be taken, the error goes to stdout and null is returned, so
		// the output name stays unset and getOutputNameResolved falls back to the context.
		try
		{
			return path.LocalName();
		}
		catch (Exception e)
		{
			System.out.println("Illegal output path " + path.toString());
			e.printStackTrace();
			return null;
		}
	}
    
    //Construction ...
    public BaseTicketParameters (Hashtable parameters, FastTrackContext ctxt) {
    	// The one-argument constructor runs first, so context is still null while the common keys
    	// are parsed.
    	this (parameters);
    	context = ctxt;
    }
    
    public BaseTicketParameters (Hashtable parameters) {
    	
        if (parameters.containsKey(applyColorMappingsKey)) {
        	Object amapVal = parameters.get(applyColorMappingsKey);          
            // String form: empty gives false, a number above 0 gives true ("1" true, "0" false),
            // and non-numeric text throws NumberFormatException; any other type must be a Boolean.
            if (amapVal instanceof String) {
                applyColorMappings = false;
                String s = (String) amapVal;
                if (! s.isEmpty() )
                   if ( (new Integer(s)).intValue() > 0 )
                      applyColorMappings = true;
            }
            else
               applyColorMappings = ((Boolean) amapVal).booleanValue();
        }
        
    	if (parameters.containsKey(outputNameKey))
    		outputNameUnResolved = path2String(parameters.get(outputNameKey));
    	
    	if (parameters.containsKey(markRootKey))
    		markRoot = (String)parameters.get(markRootKey);
    }
    
    public boolean string2Boolean (Hashtable ht, String key) {
       String s;
       // Follows the same string rule as the color-mapping flag; a missing key gives false, and a
       // non-String value fails the cast.
       if ( ht.containsKey(key) ) {
           s = (String) ht.get(key);
           if ( !s.isEmpty() && ( (new Integer(s)).intValue() > 0) )
               return true;
       }
       return false;
    }
    
    //- Parameters Management -----------------------------------------

    public String resolve ( String oldVal, String newVal ) {
       // An empty or null new value keeps the old value without resolving it; only the new value
       // goes through the context.
       if ( (newVal==null) || (newVal.length()==0) )
          return oldVal;
       else
          return resolve(newVal);
    }
    
	public String resolve(String str) {
		// Without a context, strings are returned unresolved.
		if (context == null)
			return str;
		return context.resolve( str );
	}

    //Get/Set markRoot ...
	public String getMarkRoot () { return resolve(markRoot); }
	public void setMarkRoot (String s) { markRoot = s; }
    
    //Get/Set outputName ...
	public String getOutputNameUnResolved() { return outputNameUnResolved; }
	public String getOutputNameResolved() throws Exception {
		
		// The fallback to context.outputName() needs a context, because a null or empty name
		// always takes this branch.
		if (outputNameUnResolved == null || outputNameUnResolved.isEmpty())
			return context.outputName();
		
		return resolve(outputNameUnResolved);
	}
	public void setOutputNameUnResolved(String outputName) {outputNameUnResolved = outputName;}

	// Output Directory ...
    public String getOutputDirResolved() throws Exception {
       return getBGOutputDirResolved().LocalName();
    }

    public BG_TURL getBGOutputDirResolved() throws Exception {
        
       BG_TURL dir = context.prepareOutputDirectory(); // may return null !!
       // An empty local path, or one inside the "\temp\FastTrack\FT" folder, is replaced by the
       // "Flat" child of the context root.
       if (dir==null)
    	   return null;
       
       String path = dir.LocalName();
    
       if (path.isEmpty() || path.contains("\\temp\\FastTrack\\FT"))
          dir = context.getRoot().Child("Flat");
       return dir;
    }

    // FullPath ...
    public BG_TURL getBGOutputPathResolved()  throws Exception {
    	
       String base = getOutputNameResolved();
       // The extension is added only when the name has no dot; "job" with "pdf" becomes "job.pdf",
       // while "job.v2" stays as is.
       if ( (! base.contains(".")) && (defaultExtension!=null) )
         base += "." + defaultExtension;
       BG_TURL dir = getBGOutputDirResolved();
       if (dir == null)
    	   return null;
       else
    	   return new BG_TURL( dir, replaceIllegalWinChars(base) );
    }
    public String getOutputPathResolved() throws Exception {
       BG_TURL dir = getBGOutputPathResolved();
       // Null when the context supplies no output directory.
       if (dir == null)
    	   return null;
       else
    	   return dir.LocalName();
    }
    
    // Other
    public boolean getApplyColorMappings() { return applyColorMappings;}
    public void setApplyColorMappings(boolean applyColorMappingsVal) { applyColorMappings = applyColorMappingsVal;}

    public double getValue (double val, String msg) throws TaskError {
    	
    	if (context != null) {
    		// Only the exact sentinel triggers a lookup; without a context, the sentinel itself is
    		// returned.
    		if (val == initVal) {
    			val = context.getValue(val, msg);
    		}
    	}
    	return val;
    }
    
    public double getValue (String msgString) throws TaskError {
    	return getValue ( initVal, msgString );
    }
    
    public Hashtable getTicketParameters() {
        Hashtable map = new Hashtable();
        // The flag is stored as a Boolean, not as the "0"/"1" string form; the output name is
        // written only when one was set.
        map.put( applyColorMappingsKey, applyColorMappings );
        if (outputNameUnResolved != null)
            map.put(outputNameKey, outputNameUnResolved);
        
        return map;
    }
    
    private static String replaceIllegalWinChars(String illegalString) {
        
    	// Each of : * ? " < > | becomes a percent code, and other characters are kept; for
    	// example, "a:b?.pdf" becomes "a%3Ab%3F.pdf", and null or empty input gives "".
    	if (illegalString == null || illegalString.length() == 0) 
    		return "";
    	
    	StringBuffer newName = new StringBuffer( illegalString.length());
    	
		for (int i = 0; i < illegalString.length(); i++) {
		    char c = illegalString.charAt(i);
		    switch ( c ) {
		        case ':' :	// ":"
		        	newName.append("%3A");
		        	// Skips the plain append below, so the original character is not written as
		        	// well.
		        	continue;
		        case '*' : 
		        	newName.append("%2A");
		        	continue;
		        case '?' : 
		        	newName.append("%3F");
		        	continue;
		        case '"' : 
		        	newName.append("%22");
		        	continue;
		        case '<' : 
		        	newName.append("%3C");
		        	continue;
		        case '>' : 
		        	newName.append("%3E");
		        	continue;
		        case '|' : 
		        	newName.append("%7C");
		        	continue;
		    }
		    newName.append(c);
		}
		return newName.toString();
   }
}
