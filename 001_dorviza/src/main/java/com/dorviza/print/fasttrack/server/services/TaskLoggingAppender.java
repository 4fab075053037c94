/*
 * Forwards log4j events from a single thread to a task log and a task manager under a task id.
 * activateOptions fetches both proxies from ConfigurationService and records the calling thread,
 * and setTaskId supplies the id. append acts only once both proxies and the id are set, and only
 * for events logged on the recorded thread. close clears all of this, turning append back into a
 * no-op.
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.log.Log_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;

import java.util.Hashtable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Redirects log entries of the activating thread to the task log and the task manager.
 */
public class TaskLoggingAppender extends AppenderSkeleton {
	
    private Log_TProxy iLogProxy=null;
    private TM_TProxy iTMProxy=null;
    private String iHost=null;
    private String iTaskId=null;
    /**
     * Id of the thread that called activateOptions; events from any other thread are ignored.
     */
    private long iThreadId=0;
    
    /* (non-Javadoc)
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    protected void append(LoggingEvent aEvent) {
        if( iLogProxy == null || iTMProxy == null || iTaskId == null ) {
        	return;
        }
        
        // don't log anything from other thread (including async threads)
        if (iThreadId != Thread.currentThread().getId()) {
        	return;
        }

        try {
            StringBuffer sb = new StringBuffer();
            // Builds the text from the rendered message, then each throwable line, each ending in
            // a newline.
            sb.append(aEvent.getRenderedMessage()).append("\n");						
            String[] strA = aEvent.getThrowableStrRep();
            if (strA!=null && strA.length>0) {
               // skip the first throwable line if it repeats the message
               int start = 0;
               // Drops the first stack-trace line when FastTrackToolBox.sameObject reports it
               // equal to the message, so the message is not written twice.
               if( FastTrackToolBox.sameObject(aEvent.getRenderedMessage(),strA[0]))
            		start++;
               
               for( int i = start ; i<strA.length; i++ ) {
            	   sb.append(strA[i]).append("\n");
               }
            }					                        
            // INFO, ERROR and WARN map to their own labels; every other level, DEBUG and FATAL
            // included, is sent as REPORT.
            String severity = "REPORT";
            if (aEvent.getLevel().equals(org.apache.log4j.Level.INFO)) {
                severity = "INFO";
            } else if (aEvent.getLevel().equals(org.apache.log4j.Level.ERROR)) {
                severity = "ERROR";
            } else if (aEvent.getLevel().equals(org.apache.log4j.Level.WARN)) {
                severity = "WARNING";
            }
            Hashtable params = new Hashtable();
            params.put("Severity", severity);
            params.put("Message", sb.toString());
            // The same text is sent as a task manager message and as task log lines.
            iTMProxy.AddMessage(iTaskId, params);
            iLogProxy.writeLinesTaskId(iTaskId,sb.toString());
        }
        catch (Exception ex) {
        	// Failures are printed to standard error and never propagate to the code that logged
        	// the event.
        	ex.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.log4j.spi.OptionHandler#activateOptions()
     */
    public void activateOptions() {
        // If either lookup throws, a proxy stays null and append remains a no-op.
        try {
            iLogProxy = ConfigurationService.getService().getTaskLogger();
            iTMProxy = ConfigurationService.getService().getTaskManager();
            iThreadId = Thread.currentThread().getId();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.log4j.Appender#close()
     */
    public void close() {
        iLogProxy = null;
        iTMProxy = null;
        iHost = null;
        iTaskId = null;
        iThreadId = 0;
    }

    /* (non-Javadoc)
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    public boolean requiresLayout() {
        // No layout is needed because append formats the rendered message itself.
        return false;
    }

    public String getHost() {
        return iHost;
    }
    
    public void setHost(String anHost) {
        iHost = anHost;
    }

    public String getTaskId() {
        return iTaskId;
    }
    
    public void setTaskId(String aTaskId) {
        iTaskId = aTaskId;
    }

}
