/*
 * An exception carrying a message and up to two optional string parameters, where null means a
 * parameter was not given, as hasParameter and hasParameter2 report.
 */
package com.dorviza.print.fasttrack.server.interfaces;

public class TaskError extends FastTrackException {
	String parameter = null;
	String parameter2 = null;
	public TaskError(String aMsg) {
		super(aMsg);
	}
	
	public TaskError(String aMsg,String param) {
		super(aMsg);
		parameter = param;
	}
	
	public TaskError(String aMsg,String param,String param2) {
		super(aMsg);
		parameter = param;
		parameter2 = param2;
	}

    public boolean hasParameter() {
        return parameter != null;
    }

    public String getParameter() {
        return parameter;
    }

    public boolean hasParameter2() {
        return parameter2 != null;
    }

    public String getParameter2() {
        return parameter2;
    }
}
