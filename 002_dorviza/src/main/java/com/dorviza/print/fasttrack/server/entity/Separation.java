/*
 * Declares the local EJB view of a separation. It carries an id, jid, status and visibility,
 * single links to a sheet side, imposition layer, ink and a replacing separation, and a collection
 * of plates. Its notify methods come in plain and info forms for create, update and remove, and
 * SeparationValueObject implements the interface as a locked snapshot.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface Separation extends javax.ejb.EJBLocalObject{
    public String getId();
    public void setId(String id);
    
    public String getJid();
    public void setJid(String jid);
    
    public int getStatus();
    public void setStatus(int status);
    
    public boolean getVisible();
    public void setVisible(boolean visible);
    
    
    public SheetSide getTheSheetSide();
    public void setTheSheetSide(SheetSide theSheetSide);
    
    public java.util.Collection getThePlate();
    public void setThePlate(java.util.Collection thePlate);
    
    public ImpositionLayer getTheImpositionLayer();
    public void setTheImpositionLayer(ImpositionLayer theImpositionLayer);
    
    public Separation getReplacedBy();
    public void setReplacedBy(Separation replacedBy);
    
    public Ink getTheInk();
    public void setTheInk(Ink theInk);
    
    public void notifyCreate();
    public void notifyUpdate();
    public void notifyRemove();
    public void notifyInfoCreate();
    public void notifyInfoUpdate();
    public void notifyInfoRemove();
}
