/*
 * Holds the string constants shared by the RunScript proxy and the task it calls: script type
 * names, info map keys, request parameter keys and system property names. Each RPC request map
 * carries a method name under "M" and its arguments under the P keys.
 */
package com.dorviza.server.runscript.server;

public interface RunScriptConstants {
	// script types
    public static final String SCRIPT_TYPE_APPLESCRIPT = "APPLESCRIPT";
    /**
     * These values are passed as the scriptType argument, which run requests store under the P2
     * key.
     */
    public static final String SCRIPT_TYPE_SHELL = "SHELL";
    public static final String SCRIPT_TYPE_JAVASCRIPT = "JAVASCRIPT";
    public static final String SCRIPT_TYPE_BATCH = "BATCH";
    public static final String SCRIPT_TYPE_WSH = "WSH";
    public static final String SCRIPT_TYPE_WSH_32 = "WSH_32";
    public static final String SCRIPT_TYPE_ADOBE_EXTENDSCRIPT = "ADOBE_EXTENDSCRIPT";
    public static final String SCRIPT_TYPE_PWSH = "PWSH";  
    
    // info constants
    public static final String INFO_KEY_SCRIPT_TYPES = "ScriptTypes";
    public static final String INFO_KEY_SCRIPT_FILES = "ScriptFiles";
    public static final String INFO_KEY_CENTRAL_SCRIPT_FILES = "CentralScriptFiles";
    public static final String INFO_KEY_REMOTE_SCRIPT_FILES = "RemoteScriptFiles";
    
    // parameter keys
    public static final String REQUEST_PARAM_SCRIPT_NAME = "P1";
    /**
     * The P keys are slots, not fixed meanings: scriptFinished puts the result in P1, the cleanup
     * folder in P2 and the output pattern in P3.
     */
    public static final String REQUEST_PARAM_SCRIPT_TYPE = "P2";
    public static final String REQUEST_PARAM_SCRIPT_INPUTS = "P3";
    public static final String REQUEST_PARAM_SCRIPT_OUTPUT_FOLDER = "P4";
    public static final String REQUEST_PARAM_SCRIPT_ARGS = "P5";
    public static final String REQUEST_PARAM_SCRIPT_SOURCE = "P6";
    public static final String REQUEST_PARAM_SCRIPT_CONTENTS = "P7";
    public static final String REQUEST_PARAM_SCRIPT_APPLICATION = "P8";
    
    // system property keys
    public static final String SYSPROP_RUNSCRIPT_NO_CALLBACK = "rs.nocallback";
    public static final String SYSPROP_RUNSCRIPT_WSH_USE_PIPED = "runscript.wsh.usepiped";
    public static final String SYSPROP_RUNSCRIPT_SEND_DATA = "rs.senddata";
}
