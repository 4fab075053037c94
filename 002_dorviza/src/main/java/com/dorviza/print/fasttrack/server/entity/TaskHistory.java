/*
 * Declares the EJB local view of a task history record: get/set pairs for its scalar fields,
 * collection accessors for its linked history elements and task comments, and create, update and
 * remove notification hooks. TaskHistoryValueObject implements it as a locked snapshot.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface TaskHistory extends EJBLocalObject {
	public String getId();

	public void setId(String newValue);

	public String getJid();

	public void setJid(String newValue);

	public String getTaskId();

	public void setTaskId(String newValue);

	public String getTaskName();

	public void setTaskName(String newValue);

	public Date getTimeStamp();

	public void setTimeStamp(Date newValue);

	public int getStatus();

	public void setStatus(int newValue);

	public String getUserId();

	public void setUserId(String newValue);

	public java.util.Collection getTheHistoryElement();

	public void setTheHistoryElement(java.util.Collection newValue);

	/**
	 * The value-object implementation builds this from the model's references, and its setter
	 * throws.
	 */
	public java.util.Collection getTheTaskComment();

	public void setTheTaskComment(java.util.Collection newValue);

	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();
}
