/*
 * Declares the local EJB view of a proof file set. It has plain properties for the job id, product
 * id, page indexes, status details, sizes and page count, plus relations to cached statuses, file
 * proxies, proof pages and the owning proof set. ProofFileSetValueObject implements it by keeping
 * related elements as foreign-key ids that it resolves through the model, and its relation setters
 * throw. The notify methods come as two triples, one each for create, update and remove.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBLocalObject;

/**
 * This bean class holds a set of proof files.
 */

public interface ProofFileSet
	extends EJBLocalObject
,com.dorviza.print.fasttrack.server.entity.StatusEntity 
{
	public String getId();
	public void setId(String id);
	/**
	 * jid and pid are the values that ProofFileSetLocalHome.findByJid and findByPid take as search
	 * arguments.
	 */
	public String getJid();
	public void setJid(String jid);
	public String getPid();
	public void setPid(String pid);
	public int getPageIndexInProofFile();
	public void setPageIndexInProofFile(int pageIndexInProofFile);
	public int getPageIndexInThumbnailFile();
	public void setPageIndexInThumbnailFile(int pageIndexInThumbnailFile);
	public int getStatus();
	public void setStatus(int status);
	public String getStatusComment();
	public void setStatusComment(String statusComment);
	public Date getStatusDate();
	public void setStatusDate(Date statusDate);
	public String getStatusUserId();
	public void setStatusUserId(String statusUserId);
	/**
	 * Sizes and page count use wrapper types, so null is a possible value, unlike the int indexes
	 * and status.
	 */
	public Double getVSize();
	public void setVSize(Double vSize);
	public Double getHSize();
	public void setHSize(Double hSize);
	public Integer getNrPages();
	public void setNrPages(Integer nrPages);
	/**
	 * In the value object implementation these relation getters return null both when no key is
	 * stored and when the model lookup fails.
	 */
	public CachedStatus getApprovalStatus();
	public void setApprovalStatus(CachedStatus approvalStatus);
	public CachedStatus getTaskStatus();
	public void setTaskStatus(CachedStatus taskStatus);
	public com.dorviza.print.fasttrack.server.entity.FileProxy getTheFileProxy();
	public void setTheFileProxy(com.dorviza.print.fasttrack.server.entity.FileProxy theFileProxy);
	/**
	 * In the value object this collection is rebuilt from model references on each call and cannot
	 * be set.
	 */
	public Collection getTheProofPage();
	public void setTheProofPage(Collection theProofPage);
	public com.dorviza.print.fasttrack.server.entity.FileProxy getThumbNailProxy();
	public void setThumbNailProxy(com.dorviza.print.fasttrack.server.entity.FileProxy thumbNailProxy);
	public com.dorviza.print.fasttrack.server.entity.FileProxy getDescriptionProxy();
	public void setDescriptionProxy(com.dorviza.print.fasttrack.server.entity.FileProxy descriptionProxy);
	public com.dorviza.print.fasttrack.server.entity.ProofSet getTheProofSet();
	public void setTheProofSet(com.dorviza.print.fasttrack.server.entity.ProofSet theProofSet);
	
	/**
	 * Notifies that the entity was created.
	 */
	public void notifyCreate();
	/**
	 * Notifies that the entity was updated.
	 */
	public void notifyUpdate();
	/**
	 * Notifies that the entity will be removed.
	 */
	public void notifyRemove();
	
	/**
	 * Notifies that the entity was created.
	 */
	public void notifyInfoCreate();
	/**
	 * Notifies that the entity was updated.
	 */
	public void notifyInfoUpdate();
	/**
	 * Notifies that the entity will be removed.
	 */
	public void notifyInfoRemove();
}
