/*
 * Declares the local EJB view of an imposition layer: its id, job id, name and index, one parent
 * imposition, and collections of page slot layers, separations and flats.
 * ImpositionLayerValueObject implements it as a locked copy whose relation setters always throw.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for Bean: ImpositionLayer
 * 
 */

public interface ImpositionLayer extends EJBLocalObject
{
    public String getId();
    public void setId(String id);

    public String getJid();
    public void setJid(String jid);

    public String getLayerName();
    public void setLayerName(String layerName);

    public int getLayerIndex();
    public void setLayerIndex(int layerIndex);

    public Imposition getTheImposition();
    public void setTheImposition(Imposition theImposition);

    public java.util.Collection getThePageSlotLayer();
    public void setThePageSlotLayer(java.util.Collection thePageSlotLayer);

    public java.util.Collection getTheSeparation();
    public void setTheSeparation(java.util.Collection theSeparation);

    public java.util.Collection getTheFlat();
    public void setTheFlat(java.util.Collection theFlat);

    public void notifyCreate();
    public void notifyUpdate();
    public void notifyRemove();

    public void notifyInfoCreate();
    public void notifyInfoUpdate();
    public void notifyInfoRemove();
}
