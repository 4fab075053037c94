/*
 * Declares how impositions are created and found. It also names the JNDI entry that
 * ImpositionUtil.getLocalHome looks up.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home interface for Bean: Imposition
 * 
 */
public interface ImpositionLocalHome extends EJBLocalHome
{
	public static final String COMP_NAME="java:comp/env/ejb/ImpositionLocal";
	public static final String JNDI_NAME="com.dorviza.print.fasttrack.server.entity/Imposition/LocalHome";

	/**
	 * The longer overload also links a file proxy and a
	 * variant ink.
	 */
	public Imposition create(String jid, String pid, String impositionName, String comment, int useCase, int type, int mode, String templateUrl, boolean locked)
		throws CreateException;
	public Imposition create(String jid, String pid, String impositionName, String comment, int useCase, int type, int mode, String templateUrl, boolean locked, FileProxy theFileProxy, Ink variantInk)
		throws CreateException;

	/**
	 * Returns every imposition without a job filter.
	 */
	public java.util.Collection findAll()
		throws FinderException;
	public java.util.Collection findByJid(String jid)
		throws FinderException;
	public java.util.Collection findByJidPid(String jid, String pid)
		throws FinderException;
	/**
	 * Takes the job id as well as the name, so the search stays within one job.
	 */
	public java.util.Collection findByImpositionName(String jid, String impositionName)
		throws FinderException;
	public java.util.Collection findByJidImpositionId(String jid, String id)
		throws FinderException;
	/**
	 * Takes a where clause together with its parameter values.
	 */
	public java.util.Collection findGeneric(String whereClause, Object[] parameters)
		throws FinderException;
	/**
	 * The primary key is a String.
	 */
	public Imposition findByPrimaryKey(String primaryKey)
		throws FinderException;

}
