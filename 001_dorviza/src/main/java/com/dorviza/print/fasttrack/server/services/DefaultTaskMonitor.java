/*
 * Reports a task's start, execution and finish by ID, either on the caller's thread or on a new
 * thread per call, as chosen at construction. The final entry points only pick the thread; the
 * work is done in the empty Impl methods, which a subclass can override.
 */
package com.dorviza.print.fasttrack.server.services;

public class DefaultTaskMonitor implements TaskMonitor {
	
    
	///////////////////////////// Private fields/////////////////////////////////
    
    private boolean iAsync = true;
    
    
	///////////////////////////// Public methods////////////////////////////////
    
    public DefaultTaskMonitor(boolean aAsync) {
        iAsync = aAsync;
    }
	
	public final void taskStarted(final String aTaskID) {
	    // Each asynchronous call starts its own thread, so the Impl methods for one task may run
	    // in any order or at the same time.
	    if (iAsync) {
	        (new Thread(new Runnable() {
                public void run() {
                    taskStartedImpl(aTaskID);
                }
	        })).start();
	    } else {
	        taskStartedImpl(aTaskID);
	    }
	}
	
	public final void taskExecuted(final String aTaskID) {
        if (iAsync) {
            (new Thread(new Runnable() {
                public void run() {
                    taskExecutedImpl(aTaskID);
                }
            })).start();
        } else {
            taskExecutedImpl(aTaskID);
        }
	}

	public final void taskFinished(final String aTaskID) {
        if (iAsync) {
            (new Thread(new Runnable() {
                public void run() {
                    taskFinishedImpl(aTaskID);
                }
            })).start();
        } else {
            taskFinishedImpl(aTaskID);
        }
	}
	
    public void taskExecutedImpl(String aTaskID) {
	}
	
    public void taskFinishedImpl(String aTaskID) {
	}

	public void taskStartedImpl(String aTaskID) {		
	}
	
	
	///////////////////////////////////////////////////////////////////////////
}
