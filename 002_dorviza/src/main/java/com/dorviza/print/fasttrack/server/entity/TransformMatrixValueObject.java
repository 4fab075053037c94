/*
 * Holds a locked, in-memory snapshot of one transform-matrix record, built on the same pattern as
 * the other value objects. A constructor copies all properties and locks the object, and the
 * setters check the lock. updateData is the way to overwrite a snapshot in place. The link to the
 * next matrix is kept only as the id string nextFk, and the shared FastTrackContext turns it back
 * into an element each time getNext is called, so snapshots never hold each other directly. The
 * nested Collection and Iterator likewise keep ids and fetch elements from the model on demand.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

public class TransformMatrixValueObject extends ValueObject implements TransformMatrix
{
    /**
     * Each next() takes one id and asks the model for the matching TransformMatrix element. Any
     * exception, including running out of ids, becomes an unchecked 'model inconsistency' error.
     */
    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(final java.util.Iterator ids, final FastTrackContext model)
        {
            super(ids, model);
        }

        public Object next()
        {
            try {
                final String id = (String) ids.next();
                return model.getTransformMatrixElement(id);
            }
            catch (final Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }

    /**
     * Backed by ids, and iterating resolves each id through the model, so an id the model does not
     * know fails during iteration rather than when the collection is built.
     */
    public static class Collection extends ValueObject.Collection
    {
        public Collection(final java.util.Collection ids, final FastTrackContext model)
        {
            super(ids, model);
        }

        public java.util.Iterator iterator()
        {
            return new Iterator(ids.iterator(), model);
        }

        public String getElementType()
        {
            return "TransformMatrix";
        }

        /**
         * The Vector copy resolves every id to its element, the comparator sorts the elements, and
         * each slot is swapped back to its id in a new Collection. With ids [m3, m1, m2] and a
         * comparator ordering m1 < m2 < m3, the vector goes from [elem m1, elem m2, elem m3] to
         * [m1, m2, m3]. Each element must be a ValueObject for the id swap to work.
         */
        public Collection sort(final java.util.Comparator comparator)
        {
            final java.util.Vector vector = new java.util.Vector(this);
            java.util.Collections.sort(vector, comparator);
            for (int i = 0; i < vector.size(); i++) {
                vector.set(i, ((ValueObject) vector.get(i)).getId());
            }
            return new Collection(vector, model);
        }

        /**
         * Clears the given ids collection and refills it with each value object's id in iteration
         * order. A null source yields an empty collection, and any element that is not a
         * TransformMatrixValueObject throws ClassCastException.
         */
        public static Collection create(final java.util.Collection collection,
                                        final java.util.Collection ids, final FastTrackContext model)
        {
            ids.clear();
            if (collection != null) {
                final java.util.Iterator iter = collection.iterator();
                while (iter.hasNext()) {
                    final TransformMatrixValueObject vo = (TransformMatrixValueObject) iter.next();
                    ids.add(vo.getId());
                }
            }
            return new Collection(ids, model);
        }
    }

    /**
     * Resolves nextFk through the model on every call rather than caching the element, so the
     * result reflects what the model holds for that id at that moment. A null nextFk and an id the
     * model fails to resolve both give null.
     */
    public TransformMatrix getNext()
    {
        if (getNextFk() != null) {
            try {
                return model.getTransformMatrixElement(getNextFk());
            }
            catch (final Exception e) {
                // an unresolvable reference is treated as no next matrix
            }
        }
        return null;
    }

    /**
     * Typed shortcut for getNext. The cast expects the model to return TransformMatrixValueObject
     * elements, and a null result passes through the cast as null.
     */
    public TransformMatrixValueObject getNext_()
    {
        return (TransformMatrixValueObject) getNext ();
    }

    /**
     * Always throws, whether locked or not. A snapshot's link changes only when updateData copies
     * nextFk or through setNextFk.
     */
    public void setNext(final TransformMatrix next)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Both hooks do nothing here; the next link needs no setup because getNext resolves nextFk
     * when asked.
     */
    public void unsetReferences()
    {
    }

    public void setReferences()
    {
    }

    public String getInfoElementType()
    {
        return "TransformMatrix";
    }

    /**
     * Overwrites every field, nextFk included, from another snapshot. unlock() has to come before
     * the setters, which throw while locked(), and lock() afterwards restores read-only use.
     */
    public void updateData(final ValueObject valueObject)
    {
        unlock();
        final TransformMatrixValueObject transformmatrix = (TransformMatrixValueObject) valueObject;
        setId(transformmatrix.getId());
        setJid(transformmatrix.getJid());
        setA(transformmatrix.getA());
        setB(transformmatrix.getB());
        setC(transformmatrix.getC());
        setD(transformmatrix.getD());
        setTx(transformmatrix.getTx());
        setTy(transformmatrix.getTy());
        setSourceClipPath(transformmatrix.getSourceClipPath());
        setClipPath(transformmatrix.getClipPath());
        setTrima(transformmatrix.getTrima());
        setTrimb(transformmatrix.getTrimb());
        setTrimc(transformmatrix.getTrimc());
        setTrimd(transformmatrix.getTrimd());
        setTrimtx(transformmatrix.getTrimtx());
        setTrimty(transformmatrix.getTrimty());
        setVTrim(transformmatrix.getVTrim());
        setHTrim(transformmatrix.getHTrim());
        setClipl(transformmatrix.getClipl());
        setClipb(transformmatrix.getClipb());
        setClipr(transformmatrix.getClipr());
        setClipt(transformmatrix.getClipt());
        // nextFk is copied as the raw id with no lookup, so an id the model cannot resolve is
        // carried over unchanged.
        setNextFk(transformmatrix.getNextFk());
        lock();
    }

    /**
     * Builds a snapshot from any TransformMatrix, entity or snapshot, copying every property
     * through the setters before lock(). The object must start unlocked for those setters to pass.
     */
    public TransformMatrixValueObject(final TransformMatrix transformmatrix)
    {
        setId(transformmatrix.getId());
        setJid(transformmatrix.getJid());
        setA(transformmatrix.getA());
        setB(transformmatrix.getB());
        setC(transformmatrix.getC());
        setD(transformmatrix.getD());
        setTx(transformmatrix.getTx());
        setTy(transformmatrix.getTy());
        setSourceClipPath(transformmatrix.getSourceClipPath());
        setClipPath(transformmatrix.getClipPath());
        setTrima(transformmatrix.getTrima());
        setTrimb(transformmatrix.getTrimb());
        setTrimc(transformmatrix.getTrimc());
        setTrimd(transformmatrix.getTrimd());
        setTrimtx(transformmatrix.getTrimtx());
        setTrimty(transformmatrix.getTrimty());
        setVTrim(transformmatrix.getVTrim());
        setHTrim(transformmatrix.getHTrim());
        setClipl(transformmatrix.getClipl());
        setClipb(transformmatrix.getClipb());
        setClipr(transformmatrix.getClipr());
        setClipt(transformmatrix.getClipt());
        // The next link is reduced to its id, and getNext() runs twice, once for the test and once
        // to read the id. When it returns null, nextFk stays null.
        if (transformmatrix.getNext() != null) {
            setNextFk(transformmatrix.getNext().getId());
        }
        lock();
    }

    public String getId()
    {
        return id;
    }

    /**
     * Like every property setter in this class except setNextFk, it refuses assignment with
     * 'Operation not allowed' while locked(). Values therefore change only while unlocked, as in
     * the constructor and updateData.
     */
    public void setId(final String id)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid()
    {
        return jid;
    }

    public void setJid(final String jid)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public double getA()
    {
        return a;
    }

    public void setA(final double a)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.a = a;
    }

    public double getB()
    {
        return b;
    }

    public void setB(final double b)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.b = b;
    }

    public double getC()
    {
        return c;
    }

    public void setC(final double c)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.c = c;
    }

    public double getD()
    {
        return d;
    }

    public void setD(final double d)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.d = d;
    }

    public double getTx()
    {
        return tx;
    }

    public void setTx(final double tx)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.tx = tx;
    }

    public double getTy()
    {
        return ty;
    }

    public void setTy(final double ty)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.ty = ty;
    }

    public String getSourceClipPath()
    {
        return sourceClipPath;
    }

    public void setSourceClipPath(final String sourceClipPath)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.sourceClipPath = sourceClipPath;
    }

    public String getClipPath()
    {
        return clipPath;
    }

    public void setClipPath(final String clipPath)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.clipPath = clipPath;
    }

    public double getTrima()
    {
        return trima;
    }

    public void setTrima(final double trima)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.trima = trima;
    }

    public double getTrimb()
    {
        return trimb;
    }

    public void setTrimb(final double trimb)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.trimb = trimb;
    }

    public double getTrimc()
    {
        return trimc;
    }

    public void setTrimc(final double trimc)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.trimc = trimc;
    }

    public double getTrimd()
    {
        return trimd;
    }

    public void setTrimd(final double trimd)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.trimd = trimd;
    }

    public double getTrimtx()
    {
        return trimtx;
    }

    public void setTrimtx(final double trimtx)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.trimtx = trimtx;
    }

    public double getTrimty()
    {
        return trimty;
    }

    public void setTrimty(final double trimty)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.trimty = trimty;
    }

    public double getVTrim()
    {
        return vTrim;
    }

    public void setVTrim(final double vTrim)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.vTrim = vTrim;
    }

    public double getHTrim()
    {
        return hTrim;
    }

    public void setHTrim(final double hTrim)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.hTrim = hTrim;
    }

    public double getClipl()
    {
        return clipl;
    }

    public void setClipl(final double clipl)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.clipl = clipl;
    }

    public double getClipb()
    {
        return clipb;
    }

    public void setClipb(final double clipb)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.clipb = clipb;
    }

    public double getClipr()
    {
        return clipr;
    }

    public void setClipr(final double clipr)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.clipr = clipr;
    }

    public double getClipt()
    {
        return clipt;
    }

    public void setClipt(final double clipt)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.clipt = clipt;
    }

    public String getNextFk()
    {
        return nextFk;
    }

    /**
     * Not checked against locked(), so it changes the link even on a locked snapshot. The id is
     * stored without checking whether the model knows it.
     */
    public void setNextFk(final String fk)
    {
        nextFk = fk;
    }

    /**
     * Equality uses only the id, so two snapshots of the same record with different values compare
     * equal. getId() must be non-null here and in hashCode, or a NullPointerException is thrown.
     */
    public boolean equals(final Object obj)
    {
        if ((obj != null) && (obj instanceof TransformMatrixValueObject)) {
            final TransformMatrixValueObject valueobject = (TransformMatrixValueObject) obj;
            return getId().equals(valueobject.getId());
        } else {
            return false;
        }
    }

    /**
     * Matches equals by hashing the id alone.
     */
    public int hashCode()
    {
        return getId().hashCode();
    }

    /**
     * Writes the next link as its raw id under 'Next=' instead of resolving it, so printing never
     * calls the model.
     */
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("TransformMatrix{").append("id=").append(getId())
                .append(";").append("jid=").append(getJid()).append(";").append
                ("a=").append(getA()).append(";").append("b=").append(getB()).append
                (";").append("c=").append(getC()).append(";").append("d=").append(getD
                ()).append(";").append("tx=").append(getTx()).append(";").append("ty=")
                .append(getTy()).append(";").append("sourceClipPath=").append
                        (getSourceClipPath()).append(";").append("clipPath=").append(getClipPath
                ()).append(";").append("trima=").append(getTrima()).append(";").append
                        ("trimb=").append(getTrimb()).append(";").append("trimc=").append(
                getTrimc()).append(";").append("trimd=").append(getTrimd()).append
                        (";").append("trimtx=").append(getTrimtx()).append(";").append("trimty=")
                .append(getTrimty()).append(";").append("vTrim=").append(getVTrim
                ()).append(";").append("hTrim=").append(getHTrim()).append(";").append
                        ("clipl=").append(getClipl()).append(";").append("clipb=").append(getClipb
                ()).append(";").append("clipr=").append(getClipr()).append(";").append
                        ("clipt=").append(getClipt()).append(";").append("Next=").append
                        (getNextFk()).append(";").append("}");
        return buffer.toString();
    }

    private String id;
    private String jid;
    private double a;
    private double b;
    private double c;
    private double d;
    private double tx;
    private double ty;
    private String sourceClipPath;
    private String clipPath;
    private double trima;
    private double trimb;
    private double trimc;
    private double trimd;
    private double trimtx;
    private double trimty;
    private double vTrim;
    private double hTrim;
    private double clipl;
    private double clipb;
    private double clipr;
    private double clipt;
    /**
     * Id of the next matrix in the chain, or null when there is none; getNext resolves it lazily.
     */
    private String nextFk;
}
