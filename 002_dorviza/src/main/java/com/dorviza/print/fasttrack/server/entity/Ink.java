package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * The ink basic object
 *
 */
public interface Ink extends EJBLocalObject {
    /**
     * @return the primary key
     */
    public java.lang.String getId();

    /**
     * set the primary key
     *
     * @param id the new value
     */
    public void setId(java.lang.String id);

    /**
     * @return the jid
     */
    public java.lang.String getJid();

    /**
     * setter for jid
     *
     * @param jid the new value
     */
    public void setJid(java.lang.String jid);

    /**
     * @return the name
     */
    public java.lang.String getName();

    /**
     * setter for name
     *
     * @param name the new value
     */
    public void setName(java.lang.String name);

    /**
     * @return the type
     */
    public java.lang.String getType();

    /**
     * setter for type
     *
     * @param type the new value
     */
    public void setType(java.lang.String type);

    /**
     * @return the angle
     */
    public double getAngle();

    /**
     * setter for angle
     *
     * @param angle the new value
     */
    public void setAngle(double angle);

    /**
     * @return the lineature
     */
    public double getLineature();

    /**
     * setter for lineature
     *
     * @param lineature the new value
     */
    public void setLineature(double lineature);

    /**
     * @return the dotshape
     */
    public java.lang.String getDotshape();

    /**
     * setter for dotshape
     *
     * @param dotshape the new value
     */
    public void setDotshape(java.lang.String dotshape);

    /**
     * @return the attribute
     */
    public java.lang.String getAttribute();

    /**
     * setter for attribute
     *
     * @param attribute the new value
     */
    public void setAttribute(java.lang.String attribute);

    /**
     * @return the r
     */
    public double getR();

    /**
     * setter for r
     *
     * @param r the new value
     */
    public void setR(double r);

    /**
     * @return the g
     */
    public double getG();

    /**
     * setter for g
     *
     * @param g the new value
     */
    public void setG(double g);

    /**
     * @return the b
     */
    public double getB();

    /**
     * setter for b
     *
     * @param b the new value
     */
    public void setB(double b);

    /**
     * @return the originalName
     */
    public java.lang.String getOriginalName();

    /**
     * setter for originalName
     *
     * @param originalName the new value
     */
    public void setOriginalName(java.lang.String originalName);

    /**
     * getter for Page
     *
     * @return the Page
     */
    public Collection getThePage();

    /**
     * setter for Page
     */
    public void setThePage(Collection new_);

    /**
     * getter for NormalizedFile
     *
     * @return the NormalizedFile
     */
    public NormalizedFile getTheNormalizedFile();

    /**
     * setter for NormalizedFile
     */
    public void setTheNormalizedFile(NormalizedFile new_);

    /**
     * getter for Imposition
     *
     * @return the Imposition
     */
    public Imposition getTheImposition();

    /**
     * setter for Imposition
     */
    public void setTheImposition(Imposition new_);


    // callback methods
    public void notifyCreate();

    /**
     * Update and remove callbacks pair with notifyCreate. The Info variants form a second set for
     * the same three events.
     */
    public void notifyUpdate();

    public void notifyRemove();

    public void notifyInfoCreate();

    public void notifyInfoUpdate();

    public void notifyInfoRemove();
}
