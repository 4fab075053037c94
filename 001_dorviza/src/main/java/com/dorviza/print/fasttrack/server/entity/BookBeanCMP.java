/*
 * Gives the container the book entity to implement: it extends BookBeanImpl, re-declares the plain
 * persistent-field accessors as abstract so they can be generated, and forwards every lifecycle
 * call to super, so BookBean's reporting to UpdateInfo stays in force. The relationship accessors
 * for reader spreads and imposition are not repeated here; they remain abstract as inherited from
 * BookBean.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class BookBeanCMP extends BookBeanImpl
    implements EntityBean
{

    public void ejbLoad()
    {
        super.ejbLoad();
    }

    public void ejbStore()
    {
        // Forwarding keeps each store reported to UpdateInfo as an update.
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
        super.ejbRemove();
    }

    public abstract String getId();
    public abstract void setId(String id);
    public abstract String getJid();
    public abstract void setJid(String jid);


    public abstract String getBookName();
    public abstract void setBookName(String pInputFile);

    public abstract String getComment();
    public abstract void setComment(String comment);

    public abstract double getVTrim();
    public abstract void setVTrim(double pVTrim);

    public abstract double getHTrim();
    public abstract void setHTrim(double pHTrim);

    public abstract int getImpositionIndex();
    public abstract void setImpositionIndex(int impositionIndex);

    public abstract String getPageAssignmentRegExp();
    public abstract void setPageAssignmentRegExp(String pageAssignmentRegExp);

    public abstract Integer getPageAssignmentOffset();
    public abstract void setPageAssignmentOffset(Integer pageAssignmentOffset);

}
