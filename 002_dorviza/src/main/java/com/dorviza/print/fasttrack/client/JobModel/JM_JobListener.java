package com.dorviza.print.fasttrack.client.JobModel;

import com.barco.bg.core.server.ui.pilot2.PL_TFrame;

/**
 * This is the callback mechanism for job changes. A JM_JobListener will be called by
 * another thread (a JM_Client will enter its thread) so the callback will happen asynchronously.
 * If you register the listener from the SWT ui thread, the callback will also happen in the
 * UI thread which has the advantage that you can immediately call into the JM_Client's interface.
 *
 */

public interface JM_JobListener {
    /**
     * Runs on the thread the JM_Client enters, so work done here holds that thread until it
     * returns.
     */
    void jobChanged(PL_TFrame theFrame, JM_Client oldJob, JM_Client newJob, boolean complete);
}
