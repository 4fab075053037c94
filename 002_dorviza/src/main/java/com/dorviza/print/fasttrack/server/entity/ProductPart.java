/*
 * Declares the local EJB view of a product part: an id, an integer usage, one owning Product, a
 * collection of pages, and the same six create, update and remove notify methods that Product
 * declares.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

/**
 * Local Interface for ProductPart.
 */
public interface ProductPart
extends javax.ejb.EJBLocalObject  
{
	
	/**
	 * Primary key
	 */
	public String getId();

	public void setId(String id);

	
	
	
	public int getUsage();

	public void setUsage(int usage);

	
	
		
	public Product getProduct();
	public void setProduct(Product element);
	
	
	
			
	public Collection getThePage();
	public void setThePage(Collection elements);
	

	
	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();
}
