package com.dorviza.print.fasttrack.server.entity;

/**
 * Home interface for the "PlateDef" bean.
 */
public  interface PlateDefLocalHome
   extends javax.ejb.EJBLocalHome
{
       /**
        * COMP_NAME is the environment-relative name and JNDI_NAME is the global one. Only the
        * longer create method takes a sheet. findGeneric's clause
        * must omit the where keyword.
        */
       public String COMP_NAME="java:comp/env/ejb/PlateDefLocal";
       /**
        * PlateDefUtil repeats this string as its own literal, so change both together.
        */
       public String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/PlateDef/LocalHome";

      /**
     * Creates a <code>PlateDef</code> instance with a particular state
     * (but without an identity).
     * See the bean's ejbCreate method for a description of the required signature.
     * @param jid
     * @param pid
     * @param url
     * @param width
     * @param height
     */
    public PlateDef create(java.lang.String jid, java.lang.String pid, java.lang.String url, double width, double height)
       throws javax.ejb.CreateException;

      /**
     * Creates a <code>PlateDef</code> instance with a particular state
     * (but without an identity).
     * See the bean's ejbCreate method for a description of the required signature.
     * @param jid
     * @param pid
     * @param url
     * @param width
     * @param height
     * @param theSheet
     */
    public PlateDef create(java.lang.String jid, java.lang.String pid, java.lang.String url, double width, double height, Sheet theSheet)
       throws javax.ejb.CreateException;

      /**
     * Finder for EJB Query: PlateDef::findByJid
     * @param jid
     * @return A collection of local interfaces.
     */
    public java.util.Collection findByJid(java.lang.String jid)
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
    public PlateDef findByPrimaryKey(java.lang.String primaryKey)
       throws javax.ejb.FinderException;

}
