package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalHome;

/**
 *
 * This LocalHome interface is the factory for the PageSlotLayer entity
**/
public interface PageSlotLayerLocalHome extends EJBLocalHome
{

    /**
     * Component-environment name of the PageSlotLayer local home. It resolves only inside a
     * component that declares this ejb reference. The global name below is used elsewhere. The
     * shorter create takes only jid and pid. The longer one also sets the page assignment, page
     * slot, imposition layer, both statuses and the planned and realized links.
     */
    String COMP_NAME="java:comp/env/ejb/PageSlotLayerLocal";
    /**
     * PageSlotLayerUtil.getLocalHome looks up this constant, so changing it here changes where
     * that lookup goes. It must match the name the home is bound under.
     */
    String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/PageSlotLayer/LocalHome";

    /**
     *
     * Create a PageSlotLayer entity
     * @param jid
     * @param pid
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.CreateException
     */
    PageSlotLayer create(
            String jid,
            String pid)
            throws javax.ejb.CreateException;

    /**
     *
     * Create a PageSlotLayer entity
     * @param jid
     * @param pid
     * @param ThePageAssignment
     * @param ThePageSlot
     * @param TheImpositionLayer
     * @param approvalStatus
     * @param taskStatus
     * @param RealizedBy
     * @param PlannedBy
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.CreateException
     */
    PageSlotLayer create(
            String jid,
            String pid,
            PageAssignment ThePageAssignment,
            PageSlot ThePageSlot,
            ImpositionLayer TheImpositionLayer,
            CachedStatus approvalStatus,
            CachedStatus taskStatus,
            PageSlotLayer RealizedBy,
            PageSlotLayer PlannedBy)
            throws javax.ejb.CreateException;

    /**
     *
     * Finder method. Returns entities of type PageSlotLayer.
     * @param jid
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByJid(String jid)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type PageSlotLayer.
     * @param jid
     * @param pid
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByJidPid(String jid,String pid)
            throws javax.ejb.FinderException;

    /**
     *
     * Returns the pageSlotLayer for the pageSlot and impositionLayer specified
     * @param pageSlotId
     * @param impositionLayerId
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByPageSlotAndImpositionLayer(String pageSlotId,String impositionLayerId)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type PageSlotLayer.
     * @param jid
     * @param impositionId
     * @param bookIndex
     * @param layerIndex
     * @param pageSlotIndex
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByJidImpositionIdBookIndexLayerIndexPageSlotIndex(String jid,String impositionId,int bookIndex,int layerIndex,int pageSlotIndex)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type PageSlotLayer.
     * @param separationId
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findBySeparationId(String separationId)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type PageSlotLayer.
     * @param sheetSideId
     * @param impositionLayerId
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findBySheetSideIdImpositionLayerId(String sheetSideId,String impositionLayerId)
            throws javax.ejb.FinderException;

    /**
     *
     * Finder method. Returns entities of type PageSlotLayer.
     * @param jid
     * @param bookId
     * @param impositionLayerId
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findByJidBookIdImpositionLayerId(String jid,String bookId,String impositionLayerId)
            throws javax.ejb.FinderException;

    /**
     *
     * Interval Finder method. Returns entities of type PageSlotLayer.
     * @param jid
     * @param bookId
     * @param impositionLayerId
     * @param from
     * @param to
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findIntervalByJidBookIdImpositionLayerId(String jid,String bookId,String impositionLayerId,int from,int to)
            throws javax.ejb.FinderException;

    /**
     *
     * Generic Finder method. Returns entities of type PageSlotLayer.
     * @param query
     * @param args
     * @return Entity referenced by the entity driven model.
     * @exception javax.ejb.FinderException
     */
    Collection findGeneric(String query,Object args[])
            throws javax.ejb.FinderException;

    /**
     * Under EJB rules, an unknown id raises ObjectNotFoundException, a subclass of
     * FinderException. Null is never returned.
     */
    PageSlotLayer findByPrimaryKey(String id)
            throws javax.ejb.FinderException;

}
