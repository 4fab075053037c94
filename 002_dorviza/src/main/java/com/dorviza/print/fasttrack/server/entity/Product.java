/*
 * Declares the local EJB view of a product. It has id, name, customer and description accessors,
 * untyped collection accessors for its product usages and product parts, and six notify methods
 * for create, update and remove, split into plain and Info variants.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

/**
 * Local Interface for Product.
 */
public interface Product
extends javax.ejb.EJBLocalObject  
{
	
	/**
	 * Primary key
	 */
	public String getId();

	public void setId(String id);

	
	
	
	public String getName();

	public void setName(String name);

	
	
	
	public String getCustomer();

	public void setCustomer(String customer);

	
	
	
	public String getDescription();

	public void setDescription(String description);

	
	
		
	public Collection getTheProductUsage();
	public void setTheProductUsage(Collection elements);
	
	
	
						
	public Collection getTheProductPart();
	public void setTheProductPart(Collection elements);
	

	
	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();
}
