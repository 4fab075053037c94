/*
 * Declares the local EJB home for page slot entities. It offers two create methods that build a
 * page slot from its job id, folio, indices, trim sizes and the margin, bleed and art box edges
 * and modes, and the second one also takes a ReaderSpread. Finder methods return matching page
 * slots, and PageSlotUtil looks this home up under JNDI_NAME.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;

public interface PageSlotLocalHome extends javax.ejb.EJBLocalHome
{
    /**
     * A name relative to the component's own environment, as opposed to JNDI_NAME, the global name
     * that PageSlotUtil.getLocalHome uses.
     */
    public static final String COMP_NAME="java:comp/env/ejb/PageSlotLocal";
    public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/PageSlot/LocalHome";

    public PageSlot create(
        String jid,
        String comment,
        int spreadIndex,
        String folio,
        int pageIndex,
        double vTrim,
        double hTrim,
        String folioPrefix,
        String folioSufix,
        double topMargin,
        double bottomMargin,
        double leftMargin,
        double rightMargin,
        double topBleed,
        double bottomBleed,
        double leftBleed,
        double rightBleed,
        double topArt,
        double bottomArt,
        double leftArt,
        double rightArt,
        int marginBoxMode,
        int bleedBoxMode,
        int artBoxMode
    ) throws CreateException;

    /**
     * Takes the same parameters as the first create, plus a ReaderSpread to attach at creation.
     */
    public PageSlot create(
        String jid,
        String comment,
        int spreadIndex,
        String folio,
        int pageIndex,
        double vTrim,
        double hTrim,
        String folioPrefix,
        String folioSufix,
        double topMargin,
        double bottomMargin,
        double leftMargin,
        double rightMargin,
        double topBleed,
        double bottomBleed,
        double leftBleed,
        double rightBleed,
        double topArt,
        double bottomArt,
        double leftArt,
        double rightArt,
        int marginBoxMode,
        int bleedBoxMode,
        int artBoxMode,
        ReaderSpread theReaderSpread
    ) throws CreateException;

    /**
     * Multi-result finders return a Collection of PageSlot, which is empty when nothing matches.
     * findByPrimaryKey instead returns one PageSlot and, under EJB rules, throws
     * ObjectNotFoundException, a FinderException, when the key is absent.
     */
    public java.util.Collection findAll() throws javax.ejb.FinderException;
    public java.util.Collection findByJid(String jobId) throws javax.ejb.FinderException;
    public java.util.Collection findByJidSpreadIdIndex(String jobId, String spreadId, int index) throws javax.ejb.FinderException;
    public java.util.Collection findByJidBookIdSpreadNumberIndex(String jid, String bookId, int spreadNumber, int index) throws javax.ejb.FinderException;
    public java.util.Collection findByJidBookIdPageIndex(String jid, String bookId, int pageIndex) throws javax.ejb.FinderException;
    public java.util.Collection findAllByJidBookId(String jid, String bookId) throws javax.ejb.FinderException;
    public java.util.Collection findByJidImpositionIdBookIndexPageSlotIndex(String jobId, String impositionId, int bookIndex, int pageSlotIndex) throws javax.ejb.FinderException;
    public java.util.Collection findByJidBookIdNoSort(String jid, String bookId) throws javax.ejb.FinderException;
    /**
     * Takes a query string together with its positional parameters.
     */
    public java.util.Collection findGeneric(String query, Object[] params) throws javax.ejb.FinderException;
    public PageSlot findByPrimaryKey(String pk) throws javax.ejb.FinderException;
}
