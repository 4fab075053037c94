/*
 * Declares the local home for ProductPart beans: lookup names, create methods, a generic finder
 * taking a clause and arguments, and a primary-key finder.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

public interface ProductPartLocalHome
extends javax.ejb.EJBLocalHome {

	
	public String COMP_NAME="java:comp/env/ejb/ProductPartLocal";

	public String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/ProductPart/LocalHome";



	/**
	 * Two create forms: one takes only the usage, the other also takes the owning product.
	 */
	public ProductPart create(
	int usage        ) throws javax.ejb.CreateException;
	public ProductPart create(
	int usage, 
	com.dorviza.print.fasttrack.server.entity.Product product  ) throws javax.ejb.CreateException;

	
	public Collection findGeneric(String whereClause, Object[] args) throws javax.ejb.FinderException;

	
	public ProductPart findByPrimaryKey(java.lang.String id) throws javax.ejb.FinderException;

	}
