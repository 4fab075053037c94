/*
 * Declares the local home for SheetMark entity beans, through which in-container callers create
 * marks and look them up. One create form takes only the mark's own values. The other also takes
 * the five related beans. Finders return marks by jid, by a caller-supplied where clause, or by
 * String primary key.
 */
package com.dorviza.print.fasttrack.server.entity;

public interface SheetMarkLocalHome extends javax.ejb.EJBLocalHome {

	/**
	 * Name under the calling component's own java:comp/env environment.
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/SheetMarkLocal";
	/**
	 * Global lookup name, for callers without that environment entry.
	 */
	public static final String JNDI_NAME = 
		"com.dorviza.print.fasttrack.server.entity/SheetMark/LocalHome";

	/**
	 * Related beans stay unset until assigned later. Throws CreateException if the container
	 * cannot create the mark.
	 */
	SheetMark create(String jid, int markIndex, int pageIndex, int objectIndex, String type, 
			int bitField, double offset, double weight, double length, String foreGroundColor, 
			String backGroundColor, String content, String offsetV, String offsetH, String anchor,
			String orientation, String referenceRectangle, String fontSize, String insetLeft, 
			String insetBottom, String insetRight, String insetTop, String vSize, String hSize, 
			String vSizeMode, String hSizeMode, String horizontalAlignment, String clipOn, String part, 
			String foreGroundIntensity, String backGroundIntensity, String textOrientation) throws javax.ejb.CreateException;

	/**
	 * Sets the five relations at creation. The other form leaves them unset.
	 */
	SheetMark create(String jid, int markIndex, int pageIndex, int objectIndex, String type, 
			int bitField, double offset, double weight, double length, String foreGroundColor, 
			String backGroundColor, String content, String offsetV, String offsetH, String anchor,
			String orientation, String referenceRectangle, String fontSize, String insetLeft, 
			String insetBottom, String insetRight, String insetTop, String vSize, String hSize, 
			String vSizeMode, String hSizeMode, String horizontalAlignment, String clipOn, String part, 
			String foreGroundIntensity, String backGroundIntensity, String textOrientation, FileProxy fileProxy,
			TransformMatrix transformMatrix, ImpositionLayer impositionLayer, CollateDefinition collateDefinition, BarCode barCode)
			throws javax.ejb.CreateException;
			
	/**
	 * Per EJB finder rules, no match yields an empty collection rather than an exception.
	 */
	public java.util.Collection findByJid(String jid) 
			throws javax.ejb.FinderException;
			
	/**
	 * The where clause is supplied by the caller, together with its parameter values.
	 */
	public java.util.Collection findGeneric(String whereClause, Object[] params)
			throws javax.ejb.FinderException;

	/**
	 * Per the EJB contract, a missing id raises ObjectNotFoundException, a FinderException
	 * subtype.
	 */
	public SheetMark findByPrimaryKey(String id)
			throws javax.ejb.FinderException;

}
