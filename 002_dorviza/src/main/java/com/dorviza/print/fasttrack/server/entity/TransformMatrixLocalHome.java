/*
 * Declares the EJB local home for TransformMatrix: two create overloads, the second also taking
 * the next link, and three finders that return either a Collection or one entity.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TransformMatrixLocalHome extends EJBLocalHome
{
    /**
     * COMP_NAME is the component-environment name. JNDI_NAME is the global name, the same string
     * TransformMatrixUtil.getLocalHome looks up.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/TransformMatrixLocal";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/TransformMatrix"
            + "/LocalHome";

    /**
     * No id is passed. The remaining values come in the same order as the TransformMatrix getters
     * after getId, ending with the four clip bounds.
     */
    public abstract TransformMatrix create(String jid, double a, double b,
                                           double c, double d, double tx, double ty, String sourceClipPath, String clipPath, double atrim,
                                           double btrim, double ctrim, double dtrim, double txtrim, double tytrim, double VCtrim,
                                           double HCtrim, double clipl, double clipb, double clipr, double clipt)
            throws CreateException;

    /**
     * Same as the overload above plus a trailing next link, so the later matrix must already exist
     * before it can be passed in.
     */
    public abstract TransformMatrix create(String jid, double a, double b,
                                           double c, double d, double tx, double ty, String sourceClipPath, String clipPath, double atrim,
                                           double btrim, double ctrim, double dtrim, double txtrim, double tytrim, double VCtrim,
                                           double HCtrim, double clipl, double clipb, double clipr, double clipt,
                                           TransformMatrix next)
            throws CreateException;

    public abstract Collection findByJid(String jid)
            throws FinderException;

    /**
     * The where clause and its argument array go in together; like findByJid, the result is a
     * Collection rather than a single entity.
     */
    public abstract Collection findGeneric(String whereClause, Object arguments[])
            throws FinderException;

    public abstract TransformMatrix findByPrimaryKey(String primaryKey)
            throws FinderException;
}
