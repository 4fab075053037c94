/*
 * Names a task together with its controller; equality and hashing use the task name only, so
 * categories with the same name but different controllers are equal.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.io.Serializable;

public class TaskCategory implements Serializable {
	String iController = null;
	String iTaskName = null;
	
	public TaskCategory(String taskname,String controller) {
		iController = controller;
		iTaskName = taskname;
	}
	
	public String getTaskName() {
		return iTaskName;
	}
	public String getController() {
		return iController;
	}
	
	public boolean equals(Object other) {
		if (other == null || !(other instanceof TaskCategory)) {
			return false;
		}
		return ((TaskCategory)other).getTaskName().equals(this.getTaskName());
	}
	
	/**
	 * Hash code based on the task name only, consistent with equals.
	 */
	public int hashCode() {
		return iTaskName == null ? 0 : iTaskName.hashCode();
	}
	
	public String toString() {
		// Task "x" with controller "c" gives "x@c"; a null controller gives just "x".
		return iTaskName + (iController == null ? "" : "@" + iController);
	}
}
