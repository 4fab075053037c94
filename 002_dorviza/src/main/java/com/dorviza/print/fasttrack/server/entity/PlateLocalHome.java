package com.dorviza.print.fasttrack.server.entity;

/**
 * Home interface for the "Plate" bean.
 */
public  interface PlateLocalHome
   extends javax.ejb.EJBLocalHome
{
       /**
        * COMP_NAME names the reference inside the component environment; JNDI_NAME is the global
        * binding. The long create takes every reference at once, including other plates for
        * realizedBy and plannedBy, while the short one takes only scalar fields. Every finder
        * except findByPrimaryKey returns a collection, so the keys passed to them are not treated
        * as unique. findGeneric's clause must not begin with the where keyword.
        */
       public String COMP_NAME="java:comp/env/ejb/PlateLocal";
       /**
        * Clients that look this home up by name must use this exact string.
        */
       public String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Plate/LocalHome";

      /**
     * Creates a <code>Plate</code> instance with a particular state
     * (but without an identity).
     * See the bean's ejbCreate method for a description of the required signature.
     * @param jid
     * @param pid
     * @param jdfSeparationName
     * @param nrPlannedCopies
     */
    public Plate create(java.lang.String jid, java.lang.String pid, java.lang.String jdfSeparationName, int nrPlannedCopies)
       throws javax.ejb.CreateException;

      /**
     * Creates a <code>Plate</code> instance with a particular state
     * (but without an identity).
     * See the bean's ejbCreate method for a description of the required signature.
     * @param jid
     * @param pid
     * @param jdfSeparationName
     * @param nrPlannedCopies
     * @param theInk
     * @param theSheetSide
     * @param approvalStatus
     * @param taskStatus
     * @param realizedBy
     * @param plannedBy
     * @param preview
     */
    public Plate create(java.lang.String jid, java.lang.String pid, java.lang.String jdfSeparationName, int nrPlannedCopies, Ink theInk, SheetSide theSheetSide, CachedStatus approvalStatus, CachedStatus taskStatus, Plate realizedBy, Plate plannedBy, RippedPlate preview)
       throws javax.ejb.CreateException;

      /**
     * Finder for EJB Query: Plate::findByJid
     * @param jid
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByJid(java.lang.String jid)
       throws javax.ejb.FinderException;

      /**
     * Finder for EJB Query: Plate::findByJidPid
     * @param jid
     * @param pid
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByJidPid(java.lang.String jid, java.lang.String pid)
       throws javax.ejb.FinderException;

      /**
     * Finder for EJB Query: Plate::findByJidImpositionId
     * @param jid
     * @param impositionId
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByJidImpositionId(java.lang.String jid, java.lang.String impositionId)
       throws javax.ejb.FinderException;

      /**
     * Finder for EJB Query: Plate::findBySheetSideIdImpositionLayerId
     * @param sheetSideId
     * @param impositionLayerId
     * @return A collection of local interfaces.
     */
    public java.util.Collection findBySheetSideIdImpositionLayerId(java.lang.String sheetSideId, java.lang.String impositionLayerId)
       throws javax.ejb.FinderException;

      /**
     * Generic finder method. Can find based on any criteria
     * @param andWhereClause Additional 'where' clause. The clause shouldn't 
     * include the 'where' keyword.
     * @return A collection of local interfaces.
     */
    public java.util.Collection findGeneric(java.lang.String andWhereClause, java.lang.Object[] args)
       throws javax.ejb.FinderException;

      /**
     * Finds an entity bean with particular identity.
     * @param primaryKey
     * @return The local interface of the entity bean.
     */
    public Plate findByPrimaryKey(java.lang.String primaryKey)
       throws javax.ejb.FinderException;

}
