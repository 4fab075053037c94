/*
 * Local EJB home for proof file sets. The two create methods build an entity from plain fields
 * alone or from those fields together with its relations. The finders return sets by job, by
 * product and job, by a caller-supplied condition with parameters, or by primary key.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This bean class holds a set of proof files.
 */

public interface ProofFileSetLocalHome
	extends EJBLocalHome
{
	/**
	 * Name under the component's environment; ProofFileSetUtil looks up JNDI_NAME instead.
	 */
	public static final String 
		COMP_NAME = "java:comp/env/ejb/ProofFileSetLocal";
	/**
	 * The global name that ProofFileSetUtil.getLocalHome resolves.
	 */
	public static final String 
		JNDI_NAME = "com.dorviza.print.fasttrack.server.entity/ProofFileSet/LocalHome";

	public ProofFileSet create(String jid, String pid, int pageIndexInProofFile, int pageIndexInThumbnailFile, int status, String statusComment, Date statusDate, String statusUserId, Double vSize, Double hSize, Integer nrPages)
		throws CreateException;
	/**
	 * Same fields as the short create, followed by the two cached statuses, three file proxies and
	 * the owning proof set.
	 */
	public ProofFileSet create(String jid, String pid, int pageIndexInProofFile, int pageIndexInThumbnailFile, int status, String statusComment, Date statusDate, String statusUserId, Double vSize, Double hSize, Integer nrPages, CachedStatus approvalStatus, CachedStatus taskStatus, FileProxy theFileProxy, FileProxy thumbNailProxy, FileProxy descriptionProxy, ProofSet theProofSet)
		throws CreateException;
	public Collection findAll()
		throws FinderException;
	public Collection findByJid(String jid)
		throws FinderException;
	public Collection findByPid(String pid, String jid)
		throws FinderException;
	public Collection findGeneric(String where, Object[] params)
		throws FinderException;
	public ProofFileSet findByPrimaryKey(String primaryKey)
		throws FinderException;
}
