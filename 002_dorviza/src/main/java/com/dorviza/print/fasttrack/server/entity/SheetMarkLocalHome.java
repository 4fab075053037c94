package com.dorviza.print.fasttrack.server.entity;

public interface SheetMarkLocalHome extends javax.ejb.EJBLocalHome {

	/**
	 * COMP_NAME is the component-environment lookup name. JNDI_NAME is the global binding of the
	 * same home.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/SheetMarkLocal";
	public static final String JNDI_NAME = 
		"com.dorviza.print.fasttrack.server.entity/SheetMark/LocalHome";

	SheetMark create(String jid, int markindex, int pageindex,
			int objectindex) throws javax.ejb.CreateException;

	/**
	 * Sets all three relations at creation. The four-argument form leaves them unset.
	 */
	SheetMark create(String jid, int markindex, int pageindex,
			int objectindex, FileProxy fileproxy, SheetSide sheetside,
			TransformMatrix transformmatrix) throws javax.ejb.CreateException;
			
	public java.util.Collection findByJid(String jid) 
			throws javax.ejb.FinderException;
			
	public java.util.Collection findGeneric(String whereClause, Object[] params)
			throws javax.ejb.FinderException;

	public SheetMark findByPrimaryKey(String id)
			throws javax.ejb.FinderException;

}
