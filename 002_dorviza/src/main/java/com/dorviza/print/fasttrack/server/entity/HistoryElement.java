/*
 * Declares the local entity view of a history record: its id, job id, the id and type of the
 * element it concerns, and a status. Its relations are one task history and many task comments.
 * Besides accessors it has six notify callbacks for create, update and remove, each in a plain and
 * an Info form.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface HistoryElement extends EJBLocalObject
{
	/* data access */

	public String getId();

	public void setId(String aVal);

	public String getJid();

	public void setJid(String aVal);

	public String getElementId();

	public void setElementId(String aVal);

	public String getElementType();

	public void setElementType(String aVal);

	/**
	 * Status is a boxed Integer, so it can be null as well as a number.
	 */
	public Integer getStatus();

	public void setStatus(Integer aVal);

	/* Relation 'TheTaskHistory' multiplicity one */

	public TaskHistory getTheTaskHistory();

	public void setTheTaskHistory(TaskHistory aVal);

	/* Relation 'TheTaskComment' multiplicity many */

	public java.util.Collection getTheTaskComment();

	public void setTheTaskComment(java.util.Collection aVal);

	/* Callback methods for asynch change notification */

	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();

}
