/*
 * Declares how imposition layers are created and found, and names the JNDI entry
 * ImpositionLayerUtil.getLocalHome looks up.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home interface for Bean: ImpositionLayer
 * 
 */
public interface ImpositionLayerLocalHome extends EJBLocalHome
{
	public static final String COMP_NAME="java:comp/env/ejb/ImpositionLayerLocal";
	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/ImpositionLayer/LocalHome";

	public ImpositionLayer create(String jid, String layerName, int layerIndex)
		throws CreateException;
	/**
	 * Same as the first overload, but also attaches the layer to a parent imposition.
	 */
	public ImpositionLayer create(String jid, String layerName, int layerIndex, Imposition theImposition)
		throws CreateException;

	public java.util.Collection findByJid(String jid)
		throws FinderException;
	/**
	 * Takes a where clause together with its parameter values.
	 */
	public java.util.Collection findGeneric(String whereClause, Object[] parameters)
		throws FinderException;
	public ImpositionLayer findByPrimaryKey(String primaryKey)
		throws FinderException;

}
