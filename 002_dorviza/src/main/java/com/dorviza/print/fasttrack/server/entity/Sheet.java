/*
 * Declares the local EJB view of a sheet. It carries an id, jid, index, name, the sheet and
 * signature names used for JDF, and a web number. It also links to one print group, paper
 * definition and plate definition, and to a collection of sheet sides. Its six notify methods
 * cover create, update and remove, each in a plain and an info form.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface Sheet extends javax.ejb.EJBLocalObject{
    public String getId();
    public void setId(String id);
    
    public String getJid();
    public void setJid(String jid);
    
    public int getSheetIndex();
    public void setSheetIndex(int sheetIndex);
    
    public String getSheetName();
    public void setSheetName(String sheetName);
    
    public String getJdfSheetName();
    public void setJdfSheetName(String jdfSheetName);
    
    public String getJdfSignatureName();
    public void setJdfSignatureName(String jdfSignatureName);
    
    public int getWeb();
    public void setWeb(int web);
    
    
    public PrintGroup getThePrintGroup();
    public void setThePrintGroup(PrintGroup thePrintGroup);
    
    public java.util.Collection getTheSheetSide();
    public void setTheSheetSide(java.util.Collection theSheetSide);
    
    public PaperDef getThePaperDef();
    public void setThePaperDef(PaperDef thePaperDef);
    
    public PlateDef getThePlateDef();
    public void setThePlateDef(PlateDef thePlateDef);
    
    public void notifyCreate();
    public void notifyUpdate();
    public void notifyRemove();
    public void notifyInfoCreate();
    public void notifyInfoUpdate();
    public void notifyInfoRemove();
}
