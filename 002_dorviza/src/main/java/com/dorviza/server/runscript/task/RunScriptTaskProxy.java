package com.dorviza.server.runscript.task;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.server.runscript.server.CallbackProxy;
import com.dorviza.server.runscript.server.RunScriptConstants;
import com.dorviza.server.runscript.utl.ScriptResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Proxy to a task in the MW.
 * 
 */
public class RunScriptTaskProxy implements CallbackProxy, AutoCloseable {

	/**
	 * Each proxy owns one client, and every request from this proxy goes over that client's single
	 * connection.
	 */
	private BGM_TClient mClient = new BGM_TClient();

	public RunScriptTaskProxy(String inPipeName) {
		super();
		// The address is fixed here and never changed afterwards, so a proxy talks to one pipe
		// only; use a new proxy for another pipe.
		mClient.SetConnectionAddress(inPipeName, "RUNSCRIPT");
	}

	/**
	 * Cancels the connection with the RunScript Server Task.
	 */
	@Override
	public void cancelConnection() {
		mClient.CancelConnection();
	}

	/**
	 * Cancels the connection with the RunScript Server Task.
	 */
	@Override
	public void close() throws Exception {
		// This does the same as cancelConnection, so a try-with-resources block ends the
		// connection when it closes.
		mClient.CancelConnection();
	}

	/**
	 * Stops the running service.
	 * 
	 * @throws Exception
	 */
	public void stopIt() throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(1);
		// "M" names the remote operation; the string must match the name the task dispatches on.
		// stopIt sends no other entries.
		request.put("M", "stopIt");
		mClient.RPC(request);
	}

	/**
	 * Notifies the task that the script is finished.
	 * 
	 * <p>
	 * This effectively makes the RunScriptTask return the {@link ScriptResult}.
	 * 
	 * @param aResult
	 * @param aInDir The folder to clean up after running the script.
	 * @param outputRegExp The pattern to select all the output files; used for version handling
	 * @throws Exception
	 */
	@Override
	public void scriptFinished(ScriptResult aResult, BG_TURL aInDir, String outputRegExp) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(4);
		request.put("M", "scriptFinished");
		// The keys are used as positional slots here, not by their meaning: the result table goes
		// in P1, the cleanup folder in P2 and the output pattern in P3.
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, aResult.toHashtable());
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, aInDir);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, outputRegExp);
		mClient.RPC(request);
	}

	/**
	 * Notifies the task that the script execution failed.
	 * 
	 * <p>
	 * This effectively makes the RunScriptTask throw the excetpion.
	 * 
	 * @param aExc
	 * @param aInDir The folder to clean up after running the script.
	 * @param outputRegExp The pattern to select all the output files; used for version handling
	 * @throws Exception
	 */
	@Override
	public void scriptFinished(Throwable aExc, BG_TURL aInDir, String outputRegExp) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(4);
		// The exception variant uses a distinct operation name, so the task can tell a failure
		// from a result even though both use the same three slots. P1 holds whatever
		// BG_EException.ThrowExc returns for aExc.
		request.put("M", "scriptFinishedExc");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, BG_EException.ThrowExc(aExc));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, aInDir);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, outputRegExp);
		mClient.RPC(request);
	}

	/**
	 * Get the info dir from the service. This is used by the client to report
	 * to the user which scripts can be ran.
	 * 
	 * @return Key: Scripttypes, value: Vector of Strings (script names)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getInfo(String aInfoDir) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(2);
		request.put("M", "getInfo");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, aInfoDir);
		// Info lookups pass 15000 as the RPC limit, while script runs pass 3600000, which is 240
		// times as much. Calls without a number use the client's default.
		return (Map<String, Object>) mClient.RPC(15000, request);
	}

	/**
	 * Returns a Hashtable (with key 'Scripttypes' and value Vector of Strings
	 * containing the script names
	 * 
	 * @param aNode
	 * @param aPort
	 * @return Hashtable, value is Vector of Strings (script names)
	 * @throws Exception
	 */
	public Map<String, Object> getInfo(String aNode, int aPort) throws Exception {
		// This passes a null application, which is stored as a null value under P3; HashMap
		// accepts null values.
		return getInfo(aNode, aPort, null);
	}
	
	/**
	 * Returns a Hashtable (with key 'Scripttypes' and value Vector of Strings
	 * containing the script names
	 * 
	 * @param inNode
	 * @param inPort
	 * @param inApplication
	 * @return Hashtable, value is Vector of Strings (script names)
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getInfo(String inNode, int inPort, String inApplication) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(3);
		request.put("M", "getInfoViaHostAndPort");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, inNode);
		// The int port is autoboxed to an Integer in P2.
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, inPort);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, inApplication);
		return (Map<String, Object>) mClient.RPC(15000, request);
	}

	/**
	 * Download the specified script
	 * 
	 * @param inScriptName
	 *            : Name of the script to download
	 * @param inScriptType
	 *            : Type of the script
	 * @param inDirInfo
	 *            : InfoDir to get the script from (if the InfoDir is on a
	 *            remote server, the path is relative to that server).
	 * @throws Exception
	 *             If script cannot be downloaded.
	 */
	public void downloadScript(String inScriptName, String inScriptType, String inDirInfo) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(4);
		request.put("M", "downloadScript");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, inScriptName);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, inScriptType);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, inDirInfo);
		// The reply is discarded; a failed download surfaces only as an exception from RPC.
		mClient.RPC(15000, request);
	}

	/**
	 * Runs a script in the task.
	 * 
	 * <p>
	 * RunScriptTaskProxy.scriptFinished(ScriptResult) needs to be called from
	 * the tasks to finish the process!
	 * 
	 * @see RunScriptConstants
	 * @param scriptType
	 *            The type of script to run, e.g. "APPLESCRIPT". See
	 *            ScriptFactory for the actual possibilities.
	 * @param inputFiles
	 *            The list of input files.
	 * @param outputFolder
	 *            The folder where the files are stored.
	 * @param aTempDir
	 *            The folder to clean up after the script is run.
	 * @throws Exception
	 */
	void runScriptFromTask(String scriptName, String scriptType, Collection<BG_TURL> inputFiles, BG_TURL outputFolder, Collection<String> args, String aTempDir, String aApplication)
			throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(8);
		request.put("M", "runScriptFromTask");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, scriptName);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, scriptType);
		// Copying into a new Vector gives the request its own snapshot of the caller's collection.
		// A null inputFiles or args makes the Vector constructor throw NullPointerException, while
		// an empty collection is sent as an empty Vector.
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, new Vector<BG_TURL>(inputFiles));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_OUTPUT_FOLDER, outputFolder);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_ARGS, new Vector<String>(args));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_SOURCE, aTempDir);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_APPLICATION, aApplication);
		// The call blocks until the task replies or the 3600000 limit passes. Completion still
		// depends on scriptFinished being sent back, as the doc notes.
		mClient.RPC(3600000, request);
	}

	/**
	 * Runs a script in the task.
	 * 
	 * <p>
	 * RunScriptTaskProxy.scriptFinished(ScriptResult) needs to be called from
	 * the tasks to finish the process!
	 * 
	 * @see RunScriptConstants
	 * @param scriptType
	 *            The type of script to run, e.g. "APPLESCRIPT". See
	 *            ScriptFactory for the actual possibilities.
	 * @param inputFiles
	 *            The list of input files.
	 * @param outputFolder
	 *            The folder where the files are stored.
	 * @param aTempDir
	 *            The folder to clean up after the script is run.
	 * @throws Exception
	 */
	void runScriptFromTaskWithData(String scriptName, String scriptType, Collection<BG_TURL> inputFiles, BG_TURL outputFolder, Collection<String> args, String aTempDir, String aApplication)
				throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(8);
		// The payload is identical to runScriptFromTask; only the operation name differs, so the
		// task alone decides how the two are treated.
		request.put("M", "runScriptFromTaskWithData");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, scriptName);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, scriptType);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, new Vector<BG_TURL>(inputFiles));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_OUTPUT_FOLDER, outputFolder);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_ARGS, new Vector<String>(args));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_SOURCE, aTempDir);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_APPLICATION, aApplication);
		mClient.RPC(3600000, request);
	}

	/**
	 * Runs a script in the task.
	 * 
	 * <p>
	 * RunScriptTaskProxy.scriptFinished(ScriptResult) needs to be called from
	 * the tasks to finish the process!
	 * 
	 * @see RunScriptConstants
	 * @param scriptType
	 *            The type of script to run, e.g. "APPLESCRIPT". See
	 *            ScriptFactory for the actual possibilities.
	 * @param inputFiles
	 *            The list of input files.
	 * @param outputFolder
	 *            The folder where the files are stored.
	 * @param aTempDir
	 *            The folder to clean up after the script is run.
	 * @param scriptContents
	 *            The script lines.
	 * @throws Exception
	 */
	void runScriptContentsFromTask(String scriptName, String scriptType, Collection<BG_TURL> inputFiles, BG_TURL outputFolder, Collection<String> args, String aTempDir,
			List<String> scriptContents, String aApplication) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(9);
		request.put("M", "runScriptContentsFromTask");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, scriptName);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, scriptType);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, new Vector<BG_TURL>(inputFiles));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_OUTPUT_FOLDER, outputFolder);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_ARGS, new Vector<String>(args));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_SOURCE, aTempDir);
		// Script lines are copied into a Vector in the same order; a null scriptContents throws
		// NullPointerException here, before any RPC is made.
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_CONTENTS, new Vector<String>(scriptContents));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_APPLICATION, aApplication);
		mClient.RPC(3600000, request);
	}

	
	/**
	 * Runs a script in the task.
	 * 
	 * <p>
	 * RunScriptTaskProxy.scriptFinished(ScriptResult) needs to be called from
	 * the tasks to finish the process!
	 * 
	 * @see RunScriptConstants
	 * @param scriptType
	 *            The type of script to run, e.g. "APPLESCRIPT". See
	 *            ScriptFactory for the actual possibilities.
	 * @param inputFiles
	 *            The list of input files.
	 * @param outputFolder
	 *            The folder where the files are stored.
	 * @param aTempDir
	 *            The folder to clean up after the script is run.
	 * @param scriptContents
	 *            The raw script contents.
	 * @throws Exception
	 */
	void runScriptContentsRawFromTask(String scriptName, String scriptType, Collection<BG_TURL> inputFiles, BG_TURL outputFolder, Collection<String> args, String aTempDir,
			byte[] scriptContents, String aApplication) throws Exception {
		Map<String, Object> request = new HashMap<String, Object>(9);
		request.put("M", "runScriptContentsRawFromTask");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, scriptName);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, scriptType);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, new Vector<BG_TURL>(inputFiles));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_OUTPUT_FOLDER, outputFolder);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_ARGS, new Vector<String>(args));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_SOURCE, aTempDir);
		// Raw contents are wrapped as a data block rather than split into lines, so the bytes are
		// passed on as given.
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_CONTENTS, new BG_TDataBlock(scriptContents));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_APPLICATION, aApplication);
		mClient.RPC(3600000, request);
	}

	
	/**
	 * Runs a script in the task.
	 * 
	 * <p>
	 * RunScriptTaskProxy.scriptFinished(ScriptResult) needs to be called from
	 * the tasks to finish the process!
	 * 
	 * @see RunScriptConstants
	 * @param scriptType
	 *            The type of script to run, e.g. "APPLESCRIPT". See
	 *            ScriptFactory for the actual possibilities.
	 * @param inputFiles
	 *            The list of input files.
	 * @param outputFolder
	 *            The folder where the files are stored.
	 * @param aTempDir
	 *            The folder to clean up after the script is run.
	 * @param scriptContents
	 *            The raw script contents.
	 * @throws Exception
	 */
	void runScriptContentsRawFromTaskWithData(String scriptName, String scriptType, Collection<BG_TURL> inputFiles, BG_TURL outputFolder, Collection<String> args, String aTempDir,
			byte[] scriptContents, String aApplication) throws Exception {
		
		Map<String,Object> request = new HashMap<String,Object>(9);
		// This is the same payload as runScriptContentsRawFromTask under a different operation
		// name.
		request.put("M", "runScriptContentsRawFromTaskWithData");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, scriptName);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, scriptType);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, new Vector<BG_TURL>(inputFiles));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_OUTPUT_FOLDER, outputFolder);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_ARGS, new Vector<String>(args));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_SOURCE, aTempDir);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_CONTENTS, new BG_TDataBlock(scriptContents));
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_APPLICATION, aApplication);
		mClient.RPC(3600000, request);
	}

	/**
	 * Notifies the task that the script is finished.
	 * 
	 * @param inHashMap
	 * @param aInDir The folder to clean up after running the script.
	 * @param outputRegExp Regular expression to match the output files.
	 * @throws Exception
	 */
	public void scriptFinished(Map<?, ?> inHashMap, BG_TURL aInDir, String outputRegExp) throws Exception {
		// This sends the same "scriptFinished" operation as the ScriptResult overload, but puts
		// the map in P1 as given. The task therefore receives it as a script result only if it has
		// the layout that ScriptResult.toHashtable produces.
		Map<String, Object> request = new HashMap<String, Object>(4);
		request.put("M", "scriptFinished");
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_NAME, inHashMap);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_TYPE, aInDir);
		request.put(RunScriptConstants.REQUEST_PARAM_SCRIPT_INPUTS, outputRegExp);
		mClient.RPC(request);
	}
}
