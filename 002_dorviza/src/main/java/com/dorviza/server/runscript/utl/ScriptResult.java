package com.dorviza.server.runscript.utl;

import java.util.Hashtable;
import java.util.Vector;

/** What a script run left: its exit code, what it wrote to its output and error streams, and the output files it made. */
public class ScriptResult {

	public static final String KEY_EXIT_CODE = "ExitCode";
	public static final String KEY_OUTPUT = "Output";
	public static final String KEY_ERROR = "Error";
	public static final String KEY_OUTPUT_FILES = "OutputFiles";

	private final int exitCode;
	private final String output;
	private final String error;
	private final Vector<String> outputFiles;

	public ScriptResult(int aExitCode, String aOutput, String aError, Vector<String> aOutputFiles) {
		exitCode = aExitCode;
		output = aOutput;
		error = aError;
		outputFiles = aOutputFiles;
	}

	/** The form sent to the task: one entry per part that is set. */
	public Hashtable<String, Object> toHashtable() {
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		table.put(KEY_EXIT_CODE, exitCode);
		if (output != null)
			table.put(KEY_OUTPUT, output);
		if (error != null)
			table.put(KEY_ERROR, error);
		table.put(KEY_OUTPUT_FILES, outputFiles == null ? new Vector<String>() : outputFiles);
		return table;
	}
}
