/*
 * Copies the fields of a log4j LoggingEvent (level, message text, timestamp, source class, method
 * and line, and stack trace lines) into a serializable value, or builds one from plain values.
 * Logger names of the form "fasttrack.<jobId>" carry the job id, and getJobId and getLoggerName
 * convert between the two. Events order by timestamp.
 */
package com.dorviza.print.fasttrack.server.interfaces;

public class JobLogEvent implements java.io.Serializable, java.lang.Comparable {

	public static final String PREFIX = "fasttrack";

	private String iText = null;
	private String iLevel = null;
	private String iSourceClass = null;
	private String iSourceMethod = null;
	private int iSourceLine = -1;
	private java.util.Date iTimeStamp = null;
	private String[] iTraceLog = null;

	/**
	 * Returns the text after the last dot of any logger name starting with "fasttrack":
	 * "fasttrack.job7" gives "job7", and "fasttrack" alone gives "fasttrack".
	 */
	public static String getJobId (org.apache.log4j.spi.LoggingEvent aLoggingEvent) {
		if (aLoggingEvent.getLoggerName() != null && aLoggingEvent.getLoggerName().startsWith(PREFIX)) {
			return aLoggingEvent.getLoggerName().substring(aLoggingEvent.getLoggerName().lastIndexOf('.') + 1);
		} else {
			return null;
		}
	}

	/**
	 * A null job id gives "fasttrack." with nothing after the dot.
	 */
	public static String getLoggerName (String aJobId) {
		return PREFIX + "." + (aJobId == null ? "" : aJobId);
	}

	/**
	 * A null event leaves every field unset and the line at -1. Line text that is not numeric
	 * keeps -1, and a NoClassDefFoundError stops copying partway and is only printed.
	 */
	public JobLogEvent (org.apache.log4j.spi.LoggingEvent aLoggingEvent) {
		try {
			if (aLoggingEvent == null) {
				return;
			}
			iLevel = aLoggingEvent.getLevel() == null ? null : aLoggingEvent.getLevel().toString();
			iText = aLoggingEvent.getMessage() == null ? null : aLoggingEvent.getMessage().toString();
			if (aLoggingEvent.getThrowableInformation() != null) {
				iTraceLog = aLoggingEvent.getThrowableInformation().getThrowableStrRep();
			}
			iTimeStamp = new java.util.Date(aLoggingEvent.timeStamp);
			if (aLoggingEvent.getLocationInformation() != null) {
				iSourceClass = aLoggingEvent.getLocationInformation().getClassName();
				iSourceMethod = aLoggingEvent.getLocationInformation().getMethodName();
				try {
					iSourceLine = Integer.parseInt(aLoggingEvent.getLocationInformation().getLineNumber());
				} catch (NumberFormatException e) { }
			}
		} catch (NoClassDefFoundError err) {
			System.err.println(err.getMessage());
		}
	}
	public JobLogEvent (String aLevel, java.util.Date aTimeStamp, String aText, String aSourceClass, String aSourceMethod, int aSourceLine, String[] aTraceLog) {
		iLevel = aLevel;
		iTimeStamp = aTimeStamp;
		iText = aText;
		iSourceClass = aSourceClass;
		iSourceMethod = aSourceMethod;
		iSourceLine = aSourceLine;
		iTraceLog = aTraceLog;
	}
	/**
	 * Stores each element's toString(); a null collection leaves the trace null.
	 */
	public JobLogEvent (String aLevel, java.util.Date aTimeStamp, String aText, String aSourceClass, String aSourceMethod, int aSourceLine, java.util.Collection aTraceLog) {
		iLevel = aLevel;
		iTimeStamp = aTimeStamp;
		iText = aText;
		iSourceClass = aSourceClass;
		iSourceMethod = aSourceMethod;
		iSourceLine = aSourceLine;
		if (aTraceLog != null) {
			iTraceLog = new String[aTraceLog.size()];
			int i = 0;
			for (java.util.Iterator iter = aTraceLog.iterator(); iter.hasNext(); ) {
				iTraceLog[i++] = iter.next().toString();
			}
		}
	}

	public void setTraceLog (String[] aTraceLog) {
		iTraceLog = aTraceLog;
	}

	public String[] getTraceLog () {
		return iTraceLog;
	}
	public String getText () {
		return iText;
	}
	public String getLevel () {
		return iLevel;
	}
	public java.util.Date getTimeStamp () {
		return iTimeStamp;
	}
	public String getSourceClass () {
		return iSourceClass;
	}
	public String getSourceMethod () {
		return iSourceMethod;
	}
	public int getSourceLine () {
		return iSourceLine;
	}

	/**
	 * Null or non-JobLogEvent arguments give -1, and a missing timestamp sorts before any present
	 * one.
	 */
	public int compareTo (java.lang.Object aObject) {
		if (aObject == null || !(aObject instanceof JobLogEvent)) {
			return -1;
		} else {
			JobLogEvent lLogEvent = (JobLogEvent) aObject;
			if (getTimeStamp() == null) {
				return lLogEvent.getTimeStamp() == null ? 0 : -1;
			} else {
				return lLogEvent.getTimeStamp() == null ? 1 : getTimeStamp().compareTo(lLogEvent.getTimeStamp());
			}
		}
	}
}
