/*
 * Declares the local EJB view of an imposition: paired getters and setters for its scalar fields,
 * one-to-one links to a file proxy and a variant ink, collection-valued links to print groups,
 * layers, job inks, sheet marks and books, and two sets of create, update and remove
 * notifications.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for Bean: Imposition
 * 
 */

public interface Imposition extends EJBLocalObject
{
    public String getId();
    public void setId(String id);

    public String getJid();
    public void setJid(String jid);

    public String getPid();
    public void setPid(String pid);

    public String getImpositionName();
    public void setImpositionName(String impositionName);

    public String getComment();
    public void setComment(String comment);

    public int getUseCase();
    public void setUseCase(int useCase);

    public int getType();
    public void setType(int type);

    public int getMode();
    public void setMode(int mode);

    public String getTemplateUrl();
    public void setTemplateUrl(String templateUrl);

    public boolean getLocked();
    public void setLocked(boolean locked);

    /**
     * Single links return one entity, while the collection getters below return a
     * java.util.Collection of related entities.
     */
    public FileProxy getTheFileProxy();
    public void setTheFileProxy(FileProxy theFileProxy);

    public java.util.Collection getThePrintGroup();
    public void setThePrintGroup(java.util.Collection thePrintGroup);

    /**
     * The opposite side of ImpositionLayer.getTheImposition.
     */
    public java.util.Collection getTheImpositionLayer();
    public void setTheImpositionLayer(java.util.Collection theImpositionLayer);

    public Ink getVariantInk();
    public void setVariantInk(Ink variantInk);

    public java.util.Collection getJobInks();
    public void setJobInks(java.util.Collection jobInks);

    public java.util.Collection getTheSheetMark();
    public void setTheSheetMark(java.util.Collection theSheetMark);

    public java.util.Collection getTheBook();
    public void setTheBook(java.util.Collection theBook);

    public void notifyCreate();
    public void notifyUpdate();
    public void notifyRemove();

    public void notifyInfoCreate();
    public void notifyInfoUpdate();
    public void notifyInfoRemove();
}
