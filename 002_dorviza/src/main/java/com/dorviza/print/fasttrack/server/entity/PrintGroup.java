/*
 * Declares the local EJB view of a print group: scalar attributes with getters and setters, a
 * single Imposition link, and collections of sheets, sections, signatures and comments.
 * PrintGroupLocalHome creates and finds instances of this interface.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface PrintGroup extends javax.ejb.EJBLocalObject {

    public String getId();

    public void setId(String id);

    public String getJid();

    public void setJid(String jid);

    public int getPrintGroupIndex();

    public void setPrintGroupIndex(int printGroupIndex);

    public String getName();

    public void setName(String name);

    public int getWorkMethod();

    public void setWorkMethod(int workMethod);

    public String getDescription();

    public void setDescription(String description);

    public Imposition getTheImposition();

    public void setTheImposition(Imposition theImposition);

    public java.util.Collection getTheSheet();

    public void setTheSheet(java.util.Collection theSheet);

    public java.util.Collection getTheSection();

    public void setTheSection(java.util.Collection theSection);

    public java.util.Collection getTheSignature();

    public void setTheSignature(java.util.Collection theSignature);

    public java.util.Collection getTheComment();

    public void setTheComment(java.util.Collection theComment);

    /**
     * The six notify hooks pair create, update and remove with plain and Info variants. Their
     * effect is defined by the implementing bean, not by this interface.
     */
    public void notifyCreate();

    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();

}
