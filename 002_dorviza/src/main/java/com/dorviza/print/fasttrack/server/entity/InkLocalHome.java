/*
 * Declares the local EJB home for ink entities. It has one create taking the ink's plain
 * attributes and one that also links a normalized file and an imposition. Finders work by primary
 * key, by jid, by a sheet-side id together with an imposition-layer id, and by a caller-supplied
 * where clause with arguments.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface InkLocalHome extends EJBLocalHome {
    /**
     * Component-environment reference name; InkUtil looks up JNDI_NAME instead.
     */
    static final String COMP_NAME = "java:comp/env/ejb/InkLocal";
    static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/Ink/LocalHome";

    public Ink create(java.lang.String jid, java.lang.String name, java.lang.String type, double angle, double lineature, java.lang.String dotshape, java.lang.String attribute, double r, double g, double b, java.lang.String originalName)
                     throws CreateException;

    /**
     * Takes the same arguments in the same order as the short form, with the two links appended.
     */
    public Ink create(java.lang.String jid, java.lang.String name, java.lang.String type, double angle, double lineature, java.lang.String dotshape, java.lang.String attribute, double r, double g, double b, java.lang.String originalName, NormalizedFile theNormalizedFile, Imposition theImposition)
                     throws CreateException;

    /**
     * Under EJB rules a missing id raises ObjectNotFoundException, while the collection finders
     * return an empty collection when nothing matches.
     */
    public Ink findByPrimaryKey(java.lang.String id)
                             throws FinderException;

    public Collection findByJid(java.lang.String jid)
                             throws FinderException;

    public Collection findBySheetSideIdImpositionLayerId(java.lang.String sheetSideId,
                                                         java.lang.String impositionLayerId)
                                                  throws FinderException;

    public Collection findGeneric(String whereClause, Object[] arguments)
        throws FinderException;
}
