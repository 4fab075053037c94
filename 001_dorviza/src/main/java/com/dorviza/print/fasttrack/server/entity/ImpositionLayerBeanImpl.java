package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

public abstract class ImpositionLayerBeanImpl extends ImpositionLayerBean implements javax.ejb.EntityBean {
    public ImpositionLayerBeanImpl() {
        super();
    }

    /**
     * Si la mise à jour de la couche est enregistrée, on la propage à ses séparations.
     */
    public void notifyInfoUpdate() {
        // A false result from addUpdate skips the cascade entirely.
        if (UpdateInfo.addUpdate(this.getJid(), "ImpositionLayer", getId())) {
            // Runs during ejbStore through notifyUpdate. A layer with no separations reports
            // nothing further.
            for (java.util.Iterator iter = getTheSeparation().iterator(); iter.hasNext();) {
                ((com.dorviza.print.fasttrack.server.entity.Separation) iter.next()).notifyInfoUpdate();
            }
        }
    }
}
