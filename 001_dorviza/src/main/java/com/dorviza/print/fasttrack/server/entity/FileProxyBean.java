/*
 * Container-managed entity for a file reference under a parent jid, with a url, timestamp, smart
 * id, validity and availability flags, a last-check date, a file type and an up-to-date flag. It
 * relates to at most one Imposition, IncomingFile and NormalizedFile and to a collection of
 * ProofFileSet entities. Creation assigns a UID key, post-create links the three single
 * relationships, and creation, stores and removals are reported to the static UpdateInfo registry.
 * FileProxyBeanImpl changes the reporting: it skips updates where only the last-check date
 * differs, sends no info on create or remove, and forwards update info to the related entities.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Bean implementation class for Enterprise Bean: FileProxy
 */
public abstract class FileProxyBean implements FileProxy, EntityBean {
	/**
	 * Stored by setEntityContext and cleared by unsetEntityContext.
	 */
	private EntityContext iEntityContext;
	//PK Field Getters and Setters
	public abstract String getId();
	public abstract void setId(String pId);
	
	//Parent Element Getters and Setters
	public abstract String getJid();
	public abstract void setJid(String pJid);
	
	//CMP Field Getters and Setters
	public abstract String getUrl();
	public abstract void setUrl(String pUrl);
	
	//CMP Field Getters and Setters
	public abstract Date getTimeStamp();
	public abstract void setTimeStamp(Date pTimeStamp);
	
	//CMP Field Getters and Setters
	public abstract String getSmartId();
	public abstract void setSmartId(String pSmartId);
	
	//CMP Field Getters and Setters
	public abstract boolean getAvailable();
	public abstract void setAvailable(boolean pAvailable);
	
	//CMP Field Getters and Setters
	public abstract boolean getTimeStampValid();
	public abstract void setTimeStampValid(boolean pTimeStampValid);
	
	//CMP Field Getters and Setters
	public abstract boolean getSmartIdValid();
	public abstract void setSmartIdValid(boolean pSmartIdValid);
	
	//CMP Field Getters and Setters
	public abstract Date getLastCheck();
	public abstract void setLastCheck(Date pLastCheck);
	
	//CMP Field Getters and Setters
	public abstract String getFileType();
	public abstract void setFileType(String pFileType);
	
	//CMP Field Getters and Setters
	public abstract Boolean getUpToDate();
	/**
	 * Boolean rather than boolean, so this flag can be null, unlike getAvailable,
	 * getTimeStampValid and getSmartIdValid.
	 */
	public abstract void setUpToDate(Boolean pUpToDate);
	
	//Relationship Getters and Setters
	public abstract Imposition getTheImposition();
	public abstract void setTheImposition(Imposition pTheImposition);
	
	//Relationship Getters and Setters
	public abstract IncomingFile getTheIncomingFile();
	public abstract void setTheIncomingFile(IncomingFile pTheIncomingFile);
	
	//Relationship Getters and Setters
	public abstract NormalizedFile getTheNormalizedFile();
	public abstract void setTheNormalizedFile(NormalizedFile pTheNormalizedFile);
	
	//Relationship Getters and Setters
	public abstract Collection getTheProofFileSet();
	/**
	 * FileProxyBeanImpl casts each element to ProofFileSet, so only ProofFileSet entities belong
	 * in this collection; neither create pair fills it.
	 */
	public abstract void setTheProofFileSet(Collection pTheProofFileSet);
	
	public abstract void markDirty();
	
	/**
	* ejbCreate: without relationships
	*/
	public java.lang.String ejbCreate(
		String pJid,
		String pUrl,
		Date pTimeStamp,
		String pSmartId,
		boolean pAvailable,
		boolean pTimeStampValid,
		boolean pSmartIdValid,
		Date pLastCheck,
		String pFileType,
		Boolean pUpToDate
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setUrl(pUrl);
		setTimeStamp(pTimeStamp);
		setSmartId(pSmartId);
		setAvailable(pAvailable);
		setTimeStampValid(pTimeStampValid);
		setSmartIdValid(pSmartIdValid);
		setLastCheck(pLastCheck);
		setFileType(pFileType);
		setUpToDate(pUpToDate);
		// The key is a new UID string; the null return lets the container take it from the CMP
		// fields.
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: without relationships
	*/
	public void ejbPostCreate(
		String pJid,
		String pUrl,
		Date pTimeStamp,
		String pSmartId,
		boolean pAvailable,
		boolean pTimeStampValid,
		boolean pSmartIdValid,
		Date pLastCheck,
		String pFileType,
		Boolean pUpToDate
		)
		throws javax.ejb.CreateException {
		// This variant links no relationships, so reporting can follow the field assignments at
		// once.
		notifyCreate();
	}
	
	/**
	* ejbCreate: with the related Imposition, IncomingFile and NormalizedFile
	*/
	public java.lang.String ejbCreate(
		String pJid,
		String pUrl,
		Date pTimeStamp,
		String pSmartId,
		boolean pAvailable,
		boolean pTimeStampValid,
		boolean pSmartIdValid,
		Date pLastCheck,
		String pFileType,
		Boolean pUpToDate, 
		Imposition pImposition,
		IncomingFile pIncomingFile,
		NormalizedFile pNormalizedFile
		)
		throws javax.ejb.CreateException {
		setJid(pJid);
		setUrl(pUrl);
		setTimeStamp(pTimeStamp);
		setSmartId(pSmartId);
		setAvailable(pAvailable);
		setTimeStampValid(pTimeStampValid);
		setSmartIdValid(pSmartIdValid);
		setLastCheck(pLastCheck);
		setFileType(pFileType);
		setUpToDate(pUpToDate);
		setId(new UID().toString());
		return null;
	}
	
	/**
	* ejbPostCreate: with the related Imposition, IncomingFile and NormalizedFile
	*/
	public void ejbPostCreate(
		String pJid,
		String pUrl,
		Date pTimeStamp,
		String pSmartId,
		boolean pAvailable,
		boolean pTimeStampValid,
		boolean pSmartIdValid,
		Date pLastCheck,
		String pFileType,
		Boolean pUpToDate, 
		Imposition pImposition,
		IncomingFile pIncomingFile,
		NormalizedFile pNormalizedFile
		)
		throws javax.ejb.CreateException {
		// The three relationships can only be set after ejbCreate, so they are linked here, before
		// notifyCreate reports the entity.
		setTheImposition(pImposition);
		setTheIncomingFile(pIncomingFile);
		setTheNormalizedFile(pNormalizedFile);
		notifyCreate();
	}
	
	public void setEntityContext(EntityContext pContext) {
		iEntityContext = pContext;
	}
	
	public void unsetEntityContext() {
		iEntityContext = null;
	}
	
	public void ejbRemove() throws javax.ejb.RemoveException {
		notifyRemove();
	}
	
	public void ejbLoad() {
	}
	
	public void ejbStore() {
		// FileProxyBeanImpl overrides notifyUpdate to return early when the serialized state
		// matches the snapshot taken at the last load or store. It first copies the current
		// last-check date into that snapshot, so a store that changes only that date records
		// nothing.
		notifyUpdate();		
	}
	
	public void ejbPassivate() {
	}
	
	public void ejbActivate() {
	}
	
	public void notifyCreate() {
		// The snapshot and the created id are recorded before the info hook, which
		// FileProxyBeanImpl turns into a no-op.
		UpdateInfo.addUpdatedElement(getJid(), new FileProxyValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();
	}
	
	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new FileProxyValueObject(this));
		notifyInfoUpdate();
	}
	
	public void notifyRemove() {
		UpdateInfo.addRemovedId(getJid(), getId(), "FileProxy");
		notifyInfoRemove();
	}
	
	public void notifyInfoCreate() {
		// FileProxyBeanImpl replaces this with an empty method, so no info record is sent when a
		// file proxy is created.
		UpdateInfo.addCreate(getJid(), "FileProxy", getId());
	}
	
	public void notifyInfoUpdate() {
		// FileProxyBeanImpl replaces this: it asks each linked Imposition, IncomingFile,
		// NormalizedFile and ProofFileSet to report its own update and sends none for this entity.
		UpdateInfo.addUpdate(getJid(), "FileProxy", getId());	
	}
	
	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "FileProxy", getId());
	}
}
