package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TransformMatrixLocalHome extends EJBLocalHome
{
    /**
     * COMP_NAME is the name in the bean's own java:comp/env namespace. JNDI_NAME is the global
     * name, and it is the same string that TransformMatrixUtil looks up.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/TransformMatrixLocal";
    public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/TransformMatrix"
            + "/LocalHome";

    /**
     * The parameter order must match the entity's matching create method. The second overload also
     * sets the next matrix in the chain.
     */
    public abstract TransformMatrix create(String s, double d, double d1,
                                           double d2, double d3, double d4, double d5, String s1, String s2, double d6,
                                           double d7, double d8, double d9, double d10, double d11, double d12,
                                           double d13, double d14, double d15, double d16, double d17)
            throws CreateException;

    public abstract TransformMatrix create(String s, double d, double d1,
                                           double d2, double d3, double d4, double d5, String s1, String s2, double d6,
                                           double d7, double d8, double d9, double d10, double d11, double d12,
                                           double d13, double d14, double d15, double d16, double d17,
                                           TransformMatrix transformmatrix)
            throws CreateException;

    public abstract Collection findByJid(String s)
            throws FinderException;

    public abstract Collection findGeneric(String s, Object aobj[])
            throws FinderException;

    /**
     * Under EJB rules, a missing key raises ObjectNotFoundException, a FinderException subtype.
     * findByJid returns an empty collection instead.
     */
    public abstract TransformMatrix findByPrimaryKey(String s)
            throws FinderException;
}
