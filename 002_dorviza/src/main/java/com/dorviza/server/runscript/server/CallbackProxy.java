package com.dorviza.server.runscript.server;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.server.runscript.utl.ScriptResult;

/** Where a script assistant reports the end of a script it ran for a task. */
public interface CallbackProxy {

	/** The script ended with a result; aInDir is the folder to clean up, outputRegExp selects the output files. */
	void scriptFinished(ScriptResult aResult, BG_TURL aInDir, String outputRegExp) throws Exception;

	/** The script could not run or failed. */
	void scriptFinished(Throwable aExc, BG_TURL aInDir, String outputRegExp) throws Exception;

	void cancelConnection();
}
