package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalHome;

/**
 *
 * This LocalHome interface is the factory for the Page entity
**/
public interface PageLocalHome extends EJBLocalHome
{

    /**
     * Name of the local home inside the component environment; it only resolves from code running
     * in a component that declares this reference. The two create overloads differ in that the
     * longer one also takes approval and task status and the product part, normalized file and
     * proof layer.
     */
    String COMP_NAME="java:comp/env/ejb/PageLocal";
    /**
     * Global lookup name of the Page local home. Code that looks this home up by name depends on
     * this string, so renaming it breaks those lookups.
     */
    String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Page/LocalHome";

    /**
     *
     * Create a Page entity
     * @param jid
     * @param pid
     * @param incomingPageName
     * @param normalizedPageName
     * @param incomingPageIndex
     * @param normalizedPageIndex
     * @param status
     * @param statusComment
     * @param statusDate
     * @param statusUserId
     * @param vSize
     * @param hSize
     * @param topMargin
     * @param bottomMargin
     * @param leftMargin
     * @param rightMargin
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.CreateException
     */
    Page create(
            String jid,
            String pid,
            String incomingPageName,
            String normalizedPageName,
            int incomingPageIndex,
            int normalizedPageIndex,
            int status,
            String statusComment,
            Date statusDate,
            String statusUserId,
            double vSize,
            double hSize,
            double topMargin,
            double bottomMargin,
            double leftMargin,
            double rightMargin)
            throws javax.ejb.CreateException;

    /**
     *
     * Create a Page entity
     * @param jid
     * @param pid
     * @param incomingPageName
     * @param normalizedPageName
     * @param incomingPageIndex
     * @param normalizedPageIndex
     * @param status
     * @param statusComment
     * @param statusDate
     * @param statusUserId
     * @param vSize
     * @param hSize
     * @param topMargin
     * @param bottomMargin
     * @param leftMargin
     * @param rightMargin
     * @param taskStatus
     * @param approvalStatus
     * @param TheProductPart
     * @param TheNormalizedFile
     * @param TheLayer
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.CreateException
     */
    Page create(
            String jid,
            String pid,
            String incomingPageName,
            String normalizedPageName,
            int incomingPageIndex,
            int normalizedPageIndex,
            int status,
            String statusComment,
            Date statusDate,
            String statusUserId,
            double vSize,
            double hSize,
            double topMargin,
            double bottomMargin,
            double leftMargin,
            double rightMargin,
            CachedStatus taskStatus,
            CachedStatus approvalStatus,
            ProductPart TheProductPart,
            NormalizedFile TheNormalizedFile,
            Layer TheLayer)
            throws javax.ejb.CreateException;

    /**
     *
     * Finder method. Returns entities of type Page.
     * @param jid
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByJid(String jid)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type Page.
     * @param jid
     * @param pid
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByJidPid(String jid,String pid)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type Page.
     * @param sheetSideId
     * @param impositionLayerId
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findBySheetSideIdImpositionLayerId(String sheetSideId,String impositionLayerId)
            throws javax.ejb.FinderException;


    /**
     * Multi-object finders return a collection, which is empty when nothing matches.
     */
    Collection findAll()
            throws javax.ejb.FinderException;

    /**
    *
    * Generic Finder method. Returns entities of type Page.
    * @param query
    * @param args
    * @return Entity referenced by the entity driven model.
    * @exception javax.ejb.FinderException
    */
   Collection findGeneric(String query, Object[] args)
            throws javax.ejb.FinderException;


    /**
     * Under EJB rules, a missing key raises ObjectNotFoundException, a subclass of
     * FinderException, rather than returning null.
     */
    Page findByPrimaryKey(String id)
            throws javax.ejb.FinderException;

}
