/*
 * Holds one mutable boolean flag that starts true until set changes it.
 */
package com.dorviza.server.stepandrepeattask.panel;

class Status {

	private boolean iStatus;

	public Status() {
		iStatus = true;
	}

	public void set(boolean aNewStatus) {
		iStatus = aNewStatus;
	}

	public boolean get() {
		return iStatus;
	}
}
