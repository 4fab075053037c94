/*
 * Declares the local home for flat entities. A flat can be found by job id alone, by job id with
 * sheet side and layer ids, by job id with sheet id, side number and layer id, or by job id with
 * imposition id. There is also a generic finder taking a clause with its parameter array. Every
 * finder except findByPrimaryKey returns a Collection.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * The second create also takes the related sheet side and layer.
 */
public interface FlatLocalHome extends EJBLocalHome
{
	/** create method */
	public Flat create(java.lang.String jid, java.lang.String jdfPartVersion) throws CreateException;

	/** create method with cmr fields */
	public Flat create(java.lang.String jid, java.lang.String jdfPartVersion, SheetSide theSheetSide, ImpositionLayer theImpositionLayer) throws CreateException;

	/** findByJid */
	public Collection findByJid(java.lang.String jid) throws FinderException;

	/** findByJidSheetSideIdLayerId */
	public Collection findByJidSheetSideIdLayerId(java.lang.String jid, java.lang.String sheetSideId, java.lang.String layerId)
			throws FinderException;

	/** findByJidSheetIdSheetSideLayerId */
	public Collection findByJidSheetIdSheetSideLayerId(java.lang.String jid, java.lang.String sheetId, int theSheetSide, java.lang.String layerId)
			throws FinderException;
	
	/** findByJidImpositionId */
	public Collection findByJidImpositionId(java.lang.String jid, java.lang.String impositionId) throws FinderException;

	/** generic finder */
	public Collection findGeneric(java.lang.String theClause, java.lang.Object[] params) throws FinderException;

	/** findByPrimaryKey method */
	public Flat findByPrimaryKey(java.lang.String id) throws FinderException;

	public String COMP_NAME = "java:comp/env/ejb/FlatLocal";

	/**
	 * FlatUtil.getLocalHome passes this name to its JNDI lookup.
	 */
	public String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/Flat/LocalHome";
}
