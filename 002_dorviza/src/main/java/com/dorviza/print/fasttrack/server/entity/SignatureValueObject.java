/*
 * Holds a locked snapshot of a signature. The constructor copies id, jid, pid and url, keeps the
 * print group only as its id, then locks so the checked setters throw. getThePrintGroup resolves
 * that id through the inherited model on each call, setThePrintGroup always throws, and updateData
 * unlocks, copies from another snapshot and locks again. The nested Collection holds ids, and its
 * Iterator loads each signature element from the model as it is reached.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SignatureValueObject extends ValueObject implements Signature
{
    private String id;

    private String jid;

    private String pid;

    private String url;

    /**
     * Print group id, or null; it is the only relation this snapshot tracks, and getThePrintGroup
     * and the two reference methods use it.
     */
    private String thePrintGroupFk;

    public SignatureValueObject(Signature signature)
    {
        setId(signature.getId());
        setJid(signature.getJid());
        setPid(signature.getPid());
        setUrl(signature.getUrl());
        if(signature.getThePrintGroup() != null)
        {
            setThePrintGroupFk(signature.getThePrintGroup().getId());
        }

        lock();
    }

    /**
     * Returns null both when there is no Fk and when the model lookup throws, since the exception
     * is discarded; callers cannot tell the two cases apart.
     */
    public PrintGroup getThePrintGroup()
    {
        if(getThePrintGroupFk() != null)
        {
            try
            {
                return model.getPrintGroupElement(getThePrintGroupFk());
            }
            catch(Exception ignored)
            {
            }
        }

        return null;
    }

    public com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject getThePrintGroup_()
    {
        return (com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject) getThePrintGroup();
    }

    public void setThePrintGroup(PrintGroup printGroup)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public void unsetReferences()
    {
        if(getThePrintGroupFk() != null)
        {
            // Drops this signature's id from the print group's ThePrintGroup_TheSignature list; a
            // null Fk means there is nothing to unregister.
            model.unsetReference(getThePrintGroupFk(), "ThePrintGroup_TheSignature", getId());
        }
    }

    public void setReferences()
    {
        if(getThePrintGroupFk() != null)
        {
            model.setReference(getThePrintGroupFk(), "ThePrintGroup_TheSignature", getId());
        }
    }

    public String getInfoElementType()
    {
        return "Signature";
    }

    /**
     * The cast requires a SignatureValueObject; the fields are set while unlocked because the
     * checked setters reject writes once locked.
     */
    public void updateData(ValueObject voData)
    {
        unlock();

        SignatureValueObject signatureVO = (SignatureValueObject) voData;

        setId(signatureVO.getId());
        setJid(signatureVO.getJid());
        setPid(signatureVO.getPid());
        setUrl(signatureVO.getUrl());
        setThePrintGroupFk(signatureVO.getThePrintGroupFk());

        lock();
    }

    //
    // Implementations of accessor methods
    //
    public String getId()
    {
        return this.id;
    }

    /**
     * Throws while locked, so it succeeds only between unlock() and lock(), which is how the
     * constructor and updateData use it.
     */
    public void setId(String id)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid()
    {
        return this.jid;
    }

    public void setJid(String jid)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public String getPid()
    {
        return this.pid;
    }

    public void setPid(String pid)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.pid = pid;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.url = url;
    }

    public String getThePrintGroupFk()
    {
        return this.thePrintGroupFk;
    }

    /**
     * Has no lock check, so the Fk can change even on a locked snapshot.
     */
    public void setThePrintGroupFk(String thePrintGroupFk)
    {
        this.thePrintGroupFk = thePrintGroupFk;
    }

    /**
     * Two snapshots are equal when their ids match; the other fields are ignored.
     */
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof SignatureValueObject))
        {
            return false;
        }
        SignatureValueObject s = (SignatureValueObject) o;
        return getId().equals(s.getId());
    }

    public int hashCode()
    {
        return getId().hashCode();
    }

    public String toString()
    {
        return "Signature{id=" + getId() + ";jid=" + getJid() + ";pid=" + getPid() + ";url=" + getUrl() + ";ThePrintGroup=" + getThePrintGroupFk() + ";}";
    }

    public static class Collection extends ValueObject.Collection
    {
        public Collection(java.util.Collection ids, FastTrackContext model)
        {
            super(ids, model);
        }

        public java.util.Iterator iterator()
        {
            return new SignatureValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType()
        {
            return "Signature";
        }

        /**
         * Loads each element through the iterator, sorts with the comparator, then swaps the
         * elements back to their ids to build a new id-backed collection. For example, ids [g1,
         * g2] whose elements sort as g2 before g1 give [g2, g1].
         */
        public Collection sort(Comparator comparator)
        {
            Vector v = new Vector(this);
            Collections.sort(v, comparator);
            for(int i = 0; i < v.size(); ++i)
            {
                v.set(i, ((ValueObject) v.get(i)).getId());
            }
            return new Collection(v, model);
        }

        /**
         * Reuses the caller's ids collection as the backing store: it is cleared and refilled in
         * element order, and it stays empty when elements is null.
         */
        public static Collection create(java.util.Collection elements, java.util.Collection ids, FastTrackContext model)
        {
            ids.clear();
            if(elements != null)
            {
                java.util.Iterator i = elements.iterator();
                while(i.hasNext())
                {
                    ids.add(((SignatureValueObject) i.next()).getId());
                }
            }
            return new Collection(ids, model);
        }
    }

    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(java.util.Iterator ids, FastTrackContext model)
        {
            super(ids, model);
        }

        /**
         * Any failure here becomes a RuntimeException, including a bad cast of the id or reading
         * past the last one; unlike getThePrintGroup, nothing is swallowed.
         */
        public Object next()
        {
            try
            {
                return model.getSignatureElement((String) ids.next());
            }
            catch(Exception e)
            {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }
}
