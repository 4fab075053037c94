/*
 * Declares the EJB local home for thumbnail cache records. It has a create method, finders that
 * filter by jid combined with url, page index or element id, a generic finder and a primary-key
 * lookup.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ThumbnailCacheLocalHome extends EJBLocalHome {
	public static final String COMP_NAME = "java:comp/env/ejb/ThumbnailCacheLocal";
	/**
	 * The name ThumbnailCacheUtil.getLocalHome passes to the JNDI lookup.
	 */
	public static final String JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/ThumbnailCache/LocalHome";
	/**
	 * Takes every ThumbnailCache field except the id, in the same order as the interface's
	 * getters.
	 */
	public ThumbnailCache create(java.lang.String jid, java.lang.String url, int width, int height, int pageIndex, java.util.Date timeStamp, byte[] image, double realWidth, double realHeight, int maxWidth, int maxHeight, java.lang.String elementId) throws CreateException;

	public java.util.Collection findByJid(java.lang.String jid) throws FinderException;

	public java.util.Collection findByJidUrlPageIndexEx(java.lang.String jid, java.lang.String url, int pageIndex) throws FinderException;

	public java.util.Collection findByJidUrlEx(java.lang.String jid, java.lang.String url) throws FinderException;

	public java.util.Collection findByJidEx(java.lang.String jid) throws FinderException;

	public java.util.Collection findByJidElementId(java.lang.String jid, java.lang.String elementId) throws FinderException;

	public java.util.Collection findByJidElementIdOrUrlPageIndexEx(java.lang.String jid, java.lang.String elementId1, java.lang.String url2, int pageIndex2) throws FinderException;

	/**
	 * Accepts a query string with an array of argument values instead of fixed parameters.
	 */
	public java.util.Collection findGeneric(java.lang.String sql, java.lang.Object[] values) throws FinderException;

	public ThumbnailCache findByPrimaryKey(java.lang.String key) throws FinderException;
}
