/*
 * Declares the local EJB view of a product usage: an id, a jid, a link time, one Product, and six
 * create, update and remove notify methods.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Date;

/**
 * ProductUsage.
 */
public interface ProductUsage
extends javax.ejb.EJBLocalObject  
{
	
	/**
	 * Primary key
	 */
	public String getId();

	public void setId(String id);

	
	
	
	public String getJid();

	public void setJid(String jid);

	
	
	
	public Date getLinkTime();

	public void setLinkTime(Date linkTime);

	
	
		
	public Product getProduct();
	public void setProduct(Product element);
	
	
	

	
	public void notifyCreate();

	public void notifyUpdate();

	public void notifyRemove();

	public void notifyInfoCreate();

	public void notifyInfoUpdate();

	public void notifyInfoRemove();
}
