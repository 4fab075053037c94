/*
 * Callbacks for when the FastTrack server starts or stops servicing.
 */
package com.dorviza.print.fasttrack.client.task;

public interface FastTrackServerListener {
	public void serverStarted();
	public void serverStopped();
}
