/*
 * Declares the local EJB contract for a section: jid and pid strings, a section number and section
 * id, a first and last page, one linked PrintGroup and a collection of sheet marks. Its notify
 * methods cover create, update and remove and their info counterparts, as in the other entity
 * interfaces here.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface Section
	extends EJBLocalObject {
		
    public String getId();
    public void setId(String arg);
    
    public String getJid();
    public void setJid(String arg);
    
    public String getPid();
    public void setPid(String arg);
    
    public int getSectionNumber();
    public void setSectionNumber(int arg);
    
    public String getSectionId();
    public void setSectionId(String arg);
    
    public int getFirstPage();
    public void setFirstPage(int arg);
    
    public int getLastPage();
    public void setLastPage(int arg);
    
    public PrintGroup getThePrintGroup();
    public void setThePrintGroup(PrintGroup arg);
    
    public java.util.Collection getTheSheetMark();
    public void setTheSheetMark(java.util.Collection arg);
    
    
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
