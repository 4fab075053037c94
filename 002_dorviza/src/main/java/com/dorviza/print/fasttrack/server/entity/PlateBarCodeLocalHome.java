package com.dorviza.print.fasttrack.server.entity;

/**
 * Home interface for the "PlateBarCode" bean.
 */
public  interface PlateBarCodeLocalHome
   extends javax.ejb.EJBLocalHome
{
       /**
        * COMP_NAME is the name inside the component's environment; JNDI_NAME is the global
        * binding. Unlike the PlateDef and Plate homes, create takes no id. findByBarcode returns a
        * collection, so several entries may share one barcode. findGeneric's clause must not begin
        * with the where keyword.
        */
       public String COMP_NAME="java:comp/env/ejb/PlateBarCodeLocal";
       /**
        * PlateBarCodeUtil looks up this same string as its own literal, so change both together.
        */
       public String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/PlateBarCode/LocalHome";

      /**
     * Creates a <code>PlateBarCode</code> instance with a particular state
     * (but without an identity).
     * See the bean's ejbCreate method for a description of the required signature.
     * @param jid
     * @param plateId
     * @param taskId
     * @param barcode
     */
    public PlateBarCode create(java.lang.String jid, java.lang.String plateId, java.lang.String taskId, int barcode)
       throws javax.ejb.CreateException;

      /**
     * Finder for EJB Query: PlateBarCode::findByJid
     * @param jid
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByJid(java.lang.String jid)
       throws javax.ejb.FinderException;

      /**
     * Finder for EJB Query: PlateBarCode::findByJidPlateIdTaskId
     * @param jid
     * @param plateId
     * @param taskId
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByJidPlateIdTaskId(java.lang.String jid, java.lang.String plateId, java.lang.String taskId)
       throws javax.ejb.FinderException;

      /**
     * Finder for EJB Query: PlateBarCode::findByBarcode
     * @param barcode
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByBarcode(int barcode)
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
    public PlateBarCode findByPrimaryKey(java.lang.String primaryKey)
       throws javax.ejb.FinderException;

}
