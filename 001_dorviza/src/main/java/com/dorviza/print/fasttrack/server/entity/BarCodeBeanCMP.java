/*
 * Gives the container the barcode entity to implement: it extends BarCodeBeanImpl and re-declares
 * the nine persistent-field accessor pairs as abstract, so the container generates them. Each
 * lifecycle method only forwards to super, so BarCodeBean's behaviour, such as ejbStore reporting
 * an update, is unchanged.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class BarCodeBeanCMP extends BarCodeBeanImpl
    implements EntityBean
{

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    public void ejbStore()
    {
        // Without this super call, UpdateInfo would no longer hear about stores of barcode
        // entities.
        super.ejbStore();
    }

    public void ejbActivate()
    {
        super.ejbActivate();
    }

    public void ejbPassivate()
    {
        super.ejbPassivate();
    }

    public void setEntityContext(EntityContext ctx)
    {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext()
    {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException
    {
        // Forwarding keeps the removal notice that BarCodeBean sends to UpdateInfo.
        super.ejbRemove();
    }

    /**
     * These must keep the same names and types as in BarCodeBean, because each one redeclares an
     * inherited abstract accessor.
     */
    public abstract String getId();
    public abstract void setId(String pJobOID);
    public abstract String getJid();
    public abstract void setJid(String pJobId);
     public abstract String getTypeOfBarcode();
     public abstract void setTypeOfBarcode(String typeOfBarcode);
     public abstract String getContent2();
     public abstract void setContent2(String content2);
     public abstract String getBarWidthReduction();
     public abstract void setBarWidthReduction(String barWidthReduction);
     public abstract String getRatio();
     public abstract void setRatio(String ratio);
     public abstract String getNarrowBar();
     public abstract void setNarrowBar(String narrowBar);
     public abstract String getLightMarginIndicator();
     public abstract void setLightMarginIndicator(String lightMarginIndicator);
     public abstract String getMagnification();
     public abstract void setMagnification(String magnification);

}
