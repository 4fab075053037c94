package com.dorviza.print.fasttrack.client.task;

import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import javax.swing.JFrame;

/**
 * Shows exceptions until the user selects to ignore exceptions. After that, all exceptions are ignored.
 */

public class ExceptionMutex {

	/**
	 * Once set, this stays set for every caller of this instance until reset() is called.
	 */
	private boolean iIgnore = false;
	
	/**
	 * Handle an exception by showing a dialog or by ignoring depending on the users action
	 *
	 * @param aFrame the frame to be used as parent of the dialog
	 * @param aEx the exception to be handled
	 */
	public synchronized void handleException(JFrame aFrame, Exception aEx) {
	        // Becomes true only when the user picks Ignore All. Plain Ignore leaves it false, so
	        // the next exception shows a dialog again.
	        if (!iIgnore) {
	                // Dialog modal, so no new caller will enter this part
	                iIgnore = ExceptionHandler.handleException(aFrame, aEx, true);
	        } else {
	                ignoreException(aEx);
	        }
	}
	
	public synchronized void reset() {
		iIgnore = false;
	}
	
	/**
	 * Ignored exceptions are still logged with their stack trace.
	 */
	private void ignoreException(Exception aEx) {
	        String message = "Ignoring exception: " + aEx.getMessage();
	        JM_Log.error(message, aEx);
	}
}
