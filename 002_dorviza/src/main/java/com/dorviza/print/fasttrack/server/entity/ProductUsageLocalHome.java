/*
 * Declares the local home for ProductUsage beans. It holds lookup names, create methods, and
 * finders by jid, by jid together with a product id, by a generic clause with arguments, and by
 * primary key.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

public interface ProductUsageLocalHome
extends javax.ejb.EJBLocalHome {

	
	public String COMP_NAME="java:comp/env/ejb/ProductUsageLocal";

	public String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/ProductUsage/LocalHome";



	/**
	 * Two create forms: one takes jid and link time only, the other also takes the product to
	 * attach.
	 */
	public ProductUsage create(
	String jid, 
    java.util.Date linkTime        ) throws javax.ejb.CreateException;
	public ProductUsage create(
	String jid, 
    java.util.Date linkTime, 
	com.dorviza.print.fasttrack.server.entity.Product product  ) throws javax.ejb.CreateException;

	
	public Collection findByJid(String jid) throws javax.ejb.FinderException;
	
	public Collection findByJidProductId(String jid, String productId) throws javax.ejb.FinderException;
	
	public Collection findGeneric(String whereClause, Object[] args) throws javax.ejb.FinderException;

	
	public ProductUsage findByPrimaryKey(java.lang.String id) throws javax.ejb.FinderException;

	}
