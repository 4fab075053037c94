/*
 * Declares the local EJB contract for a ripped plate: its identifying strings, created date,
 * changed count and page index, its links to one Plate and one FileProxy, and its collection of
 * exposed plates. RippedPlateValueObject implements the same contract as a locked snapshot whose
 * relation setters throw. The notify methods are hooks for create, update and remove events and
 * their info counterparts.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

import javax.ejb.EJBLocalObject;

public interface RippedPlate
	extends EJBLocalObject {
		
    public String getId();
    public void setId(String arg);
    
    public String getJid();
    public void setJid(String arg);
    
    public String getPid();
    public void setPid(String arg);
    
    public String getTaskId();
    public void setTaskId(String arg);
    
    public Date getCreated();
    public void setCreated(Date arg);
    
    public int getChanged();
    public void setChanged(int arg);
    
    public int getPageIndex();
    public void setPageIndex(int arg);
    
    public Plate getThePlate();
    public void setThePlate(Plate arg);
    
    public FileProxy getTheFileProxy();
    public void setTheFileProxy(FileProxy arg);
    
    public java.util.Collection getTheExposedPlate();
    public void setTheExposedPlate(java.util.Collection arg);
    
    
	/*
	* notification handlers --------------------------------
	*/	
	public void notifyCreate();
	public void notifyUpdate();
	public void notifyRemove();	
	public void notifyInfoUpdate();
	public void notifyInfoCreate();
	public void notifyInfoRemove();
	
}
