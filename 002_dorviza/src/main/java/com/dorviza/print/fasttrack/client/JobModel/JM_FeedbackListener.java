/*
 * Callback interface whose single no-argument method notifies a listener.
 */
package com.dorviza.print.fasttrack.client.JobModel;

public interface JM_FeedbackListener {
	public void onFeedback();
}
