/*
 * Declares the local home for Product beans. It holds two lookup names and a create method taking
 * name, customer and description, plus finders by name, for all products, by a generic clause with
 * arguments, and by primary key.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

public interface ProductLocalHome
extends javax.ejb.EJBLocalHome {

	
	public String COMP_NAME="java:comp/env/ejb/ProductLocal";

	/**
	 * Global name that ProductUtil.getLocalHome passes to its JNDI lookup.
	 */
	public String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Product/LocalHome";



	public Product create(
	String name,
    String customer,
    String description        ) throws javax.ejb.CreateException;

	
	public Collection findByName(String name) throws javax.ejb.FinderException;
	
	public Collection findAll() throws javax.ejb.FinderException;
	
	public Collection findGeneric(String whereClause, Object[] args) throws javax.ejb.FinderException;

	
	public Product findByPrimaryKey(java.lang.String id) throws javax.ejb.FinderException;

	}
