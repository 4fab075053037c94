/*
 * Local EJB view of one side of a sheet: an id, a jid and a side number, a single parent Sheet,
 * and to-many relations to sheet marks, separations, flats, plates and sheet slots, plus notify
 * hooks for create, update and remove events.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface SheetSide extends EJBLocalObject {
    
    public String getId();
    
    public void setId(String id);
    
    public String getJid();
    
    public void setJid(String jid);
    
    public int getSide();
    
    public void setSide(int side);
    
    
    
    public Sheet getTheSheet();
    
    public void setTheSheet(Sheet theSheet);
    
    
    
    /**
     * The to-many relations use raw java.util.Collection, so the compiler does not check their
     * element types.
     */
    public java.util.Collection getTheSheetMark();
    
    public void setTheSheetMark(java.util.Collection theSheetMark);
    
    
    
    public java.util.Collection getTheSeparation();
    
    public void setTheSeparation(java.util.Collection theSeparation);
    
    
    
    public java.util.Collection getTheFlat();
    
    public void setTheFlat(java.util.Collection theFlat);
    
    
    
    public java.util.Collection getThePlate();
    
    public void setThePlate(java.util.Collection thePlate);
    
    
    
    public java.util.Collection getTheSheetSlot();
    
    public void setTheSheetSlot(java.util.Collection theSheetSlot);
    
    
    
    public void notifyCreate();
    
    public void notifyUpdate();
    
    public void notifyRemove();
    
    public void notifyInfoCreate();
    
    public void notifyInfoUpdate();
    
    public void notifyInfoRemove();
    
}
