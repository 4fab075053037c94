/*
 * Declares the EJB local component interface for a transform-matrix entity. It has a string id and
 * jid, many double-valued properties, two clip-path strings and a link to another TransformMatrix,
 * each with a getter and a setter. Because getNext returns the same type, records can form a chain
 * that is followed one link at a time. TransformMatrixValueObject implements this interface too,
 * so code can read either the entity or its locked snapshot through one type.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface TransformMatrix extends EJBLocalObject
{
    public abstract String getId();

    public abstract void setId(String s);

    public abstract String getJid();

    public abstract void setJid(String s);

    public abstract double getA();

    public abstract void setA(double d);

    public abstract double getB();

    public abstract void setB(double d);

    public abstract double getC();

    public abstract void setC(double d);

    public abstract double getD();

    public abstract void setD(double d);

    public abstract double getTx();

    public abstract void setTx(double d);

    public abstract double getTy();

    public abstract void setTy(double d);

    public abstract String getSourceClipPath();

    public abstract void setSourceClipPath(String s);

    public abstract String getClipPath();

    public abstract void setClipPath(String s);

    public abstract double getTrima();

    public abstract void setTrima(double d);

    public abstract double getTrimb();

    public abstract void setTrimb(double d);

    public abstract double getTrimc();

    public abstract void setTrimc(double d);

    public abstract double getTrimd();

    public abstract void setTrimd(double d);

    public abstract double getTrimtx();

    public abstract void setTrimtx(double d);

    public abstract double getTrimty();

    public abstract void setTrimty(double d);

    public abstract double getVTrim();

    public abstract void setVTrim(double d);

    public abstract double getHTrim();

    public abstract void setHTrim(double d);

    public abstract double getClipl();

    public abstract void setClipl(double d);

    public abstract double getClipb();

    public abstract void setClipb(double d);

    public abstract double getClipr();

    public abstract void setClipr(double d);

    public abstract double getClipt();

    public abstract void setClipt(double d);

    /**
     * The link is null at the end of a chain. In TransformMatrixValueObject setNext always throws,
     * so a link cannot be changed through a snapshot.
     */
    public abstract TransformMatrix getNext();

    public abstract void setNext(TransformMatrix transformmatrix);

    /**
     * Six notification hooks in two create/update/remove triples, one plain and one with Info.
     */
    public abstract void notifyCreate();

    public abstract void notifyUpdate();

    public abstract void notifyRemove();

    public abstract void notifyInfoCreate();

    public abstract void notifyInfoUpdate();

    public abstract void notifyInfoRemove();
}
