package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * creepPerPage is a Double and may be null. creepMode and creepPerSheet are primitives and always
 * have a value. getElementType here is a stored attribute set through create or setElementType.
 */
public interface CreepDefinition extends EJBLocalObject {

	/**
	 * Getter for id.
	 * @return the id
	 */
	public String getId();

	/**
	   * Setter for id.
	   * @param id the id to set
	   */
	public void setId(String id);

	/**
	 * Getter for jid.
	 * @return the jid
	 */
	public String getJid();

	/**
	   * Setter for jid.
	   * @param jid the jid to set
	   */
	public void setJid(String jid);

	/**
	 * Getter for elementId.
	 * @return the elementId
	 */
	public String getElementId();

	/**
	   * Setter for elementId.
	   * @param elementId the elementId to set
	   */
	public void setElementId(String elementId);

	/**
	 * Getter for elementType.
	 * @return the elementType
	 */
	public String getElementType();

	/**
	   * Setter for elementType.
	   * @param elementType the elementType to set
	   */
	public void setElementType(String elementType);

	/**
	 * Getter for creepMode.
	 * @return the creepMode
	 */
	public int getCreepMode();

	/**
	   * Setter for creepMode.
	   * @param creepMode the creepMode to set
	   */
	public void setCreepMode(int creepMode);

	/**
	 * Getter for creepPerPage.
	 * @return the creepPerPage
	 */
	public Double getCreepPerPage();

	/**
	   * Setter for creepPerPage.
	   * @param creepPerPage the creepPerPage to set
	   */
	public void setCreepPerPage(Double creepPerPage);

	/**
	 * Getter for creepPerSheet.
	 * @return the creepPerSheet
	 */
	public boolean getCreepPerSheet();

	/**
	   * Setter for creepPerSheet.
	   * @param creepPerSheet the creepPerSheet to set
	   */
	public void setCreepPerSheet(boolean creepPerSheet);

	/**
	 * Any implementing value object that does not declare these notify methods inherits them from
	 * its superclass.
	 */
	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();
}
