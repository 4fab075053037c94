/*
 * Holds a locked copy of a proof file set. Plain fields are copied from any ProofFileSet, and each
 * related element is kept only as its id, a foreign key, not as an object. Relation getters turn
 * those ids back into elements through the shared model on each call, and they return null when
 * there is no id or the lookup fails. Proof pages are rebuilt from model references. setReferences
 * and unsetReferences register or remove this set's id against the file proxy and proof set keys
 * under named relations. The constructor, updateData and the id-backed Iterator and Collection
 * follow the ProductValueObject pattern.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * This class represents a data element as a locked value object.
 */

public class ProofFileSetValueObject
	extends ValueObject
	implements com.dorviza.print.fasttrack.server.entity.ProofFileSet
{
	/**
	 * Identifier of the job.
	 */
	private String jid;
	/**
	 * Identifier of the product for this proof file set.
	 */
	private String pid;
	/**
	 * The index in the proof file of the proof set.
	 */
	private int pageIndexInProofFile;
	/**
	 * The index in the thumbnail file of the proof set.
	 */
	private int pageIndexInThumbnailFile;
	/**
	 * The status of this proof file set.
	 */
	private int status;
	/**
	 * Optional comment explaining the status change.
	 */
	private String statusComment;
	/**
	 * Date on which this status was set.
	 */
	private Date statusDate;
	/**
	 * Identifier of the user that changed the status.
	 */
	private String statusUserId;
	/**
	 * The vertical size of the proof file.
	 */
	private Double vSize;
	/**
	 * The horizontal size of the proof file.
	 */
	private Double hSize;
	/**
	 * The number of pages in the proof file.
	 */
	private Integer nrPages;
	/**
	 * The foreign key referencing a CachedStatus element.
	 */
	private String approvalStatusFk;
	/**
	 * The foreign key referencing a CachedStatus element.
	 */
	private String taskStatusFk;
	/**
	 * The foreign key referencing a FileProxy element.
	 */
	private String theFileProxyFk;
	/**
	 * The foreign key referencing a FileProxy element.
	 */
	private String thumbNailProxyFk;
	/**
	 * The foreign key referencing a FileProxy element.
	 */
	private String descriptionProxyFk;
	/**
	 * The foreign key referencing a ProofSet element.
	 */
	private String theProofSetFk;
	
	/**
	 * Given id that uniquely identifies this proofFileSet.
	 */
	private String id;
	
	/**
	 * Copies the data of the given proof file set and locks the copy.
	 */
	public ProofFileSetValueObject(ProofFileSet element)
	{
		// Every plain setter checks locked(), so all copying happens before lock() at the end.
		setId(element.getId());
		setJid(element.getJid());
		setPid(element.getPid());
		setPageIndexInProofFile(element.getPageIndexInProofFile());
		setPageIndexInThumbnailFile(element.getPageIndexInThumbnailFile());
		setStatus(element.getStatus());
		setStatusComment(element.getStatusComment());
		setStatusDate(element.getStatusDate());
		setStatusUserId(element.getStatusUserId());
		setVSize(element.getVSize());
		setHSize(element.getHSize());
		setNrPages(element.getNrPages());
		{
			// Each relation is reduced to its id; a null relation leaves the key null, which the
			// getters later read as having no reference.
			CachedStatus ref = element.getApprovalStatus();
			if(ref != null)
			{
				setApprovalStatusFk(ref.getId());
			}
		}
		{
			CachedStatus ref = element.getTaskStatus();
			if(ref != null)
			{
				setTaskStatusFk(ref.getId());
			}
		}
		{
			FileProxy ref = element.getTheFileProxy();
			if(ref != null)
			{
				setTheFileProxyFk(ref.getId());
			}
		}
		{
			FileProxy ref = element.getThumbNailProxy();
			if(ref != null)
			{
				setThumbNailProxyFk(ref.getId());
			}
		}
		{
			FileProxy ref = element.getDescriptionProxy();
			if(ref != null)
			{
				setDescriptionProxyFk(ref.getId());
			}
		}
		{
			ProofSet ref = element.getTheProofSet();
			if(ref != null)
			{
				setTheProofSetFk(ref.getId());
			}
		}
		lock();
	}

	/**
	 * The CachedStatus that represents the approval status of the entity.
	 */
	public CachedStatus getApprovalStatus()
	{
		CachedStatus pointedAt;
		// A null key gives null without touching the model; any exception from the lookup is
		// swallowed and also gives null, so a null result does not tell the two cases apart.
		if(getApprovalStatusFk() != null)
		{
			try
			{
				pointedAt = model.getCachedStatusElement(getApprovalStatusFk());
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			pointedAt = null;
		}
		return pointedAt;
	}
	public CachedStatusValueObject getApprovalStatus_()
	{
		// Narrowing cast of getApprovalStatus; a null result stays null.
		return (CachedStatusValueObject) getApprovalStatus();
	}
	public void setApprovalStatus(CachedStatus approvalStatus)
	{
		// Relations cannot be changed through the copy; this setter and the other relation setters
		// throw whatever the lock state.
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * The CachedStatus that represents the task status of the entity.
	 */
	public CachedStatus getTaskStatus()
	{
		CachedStatus pointedAt;
		if(getTaskStatusFk() != null)
		{
			try
			{
				// Same null-or-failure handling as getApprovalStatus.
				pointedAt = model.getCachedStatusElement(getTaskStatusFk());
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			pointedAt = null;
		}
		return pointedAt;
	}
	public CachedStatusValueObject getTaskStatus_()
	{
		return (CachedStatusValueObject) getTaskStatus();
	}
	public void setTaskStatus(CachedStatus taskStatus)
	{
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * The FileProxy to the proof file
	 */
	public FileProxy getTheFileProxy()
	{
		FileProxy pointedAt;
		if(getTheFileProxyFk() != null)
		{
			try
			{
				// Resolved through getFileProxyElement; the thumbnail and description proxies
				// below use the same lookup with their own keys.
				pointedAt = model.getFileProxyElement(getTheFileProxyFk());
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			pointedAt = null;
		}
		return pointedAt;
	}
	public FileProxyValueObject getTheFileProxy_()
	{
		return (FileProxyValueObject) getTheFileProxy();
	}
	public void setTheFileProxy(FileProxy theFileProxy)
	{
		throw new RuntimeException("Operation not allowed");
	}
	public java.util.Collection getTheProofPage()
	{
		// Pages have no stored key in this object; their ids come from the model's references for
		// this set under "TheProofFileSet_TheProofPage" and are wrapped anew on each call.
		return new ProofPageValueObject.Collection(model.getReferences(getId(), "TheProofFileSet_TheProofPage"), model);
	}
	public ProofPageValueObject.Collection getTheProofPage_()
	{
		return (ProofPageValueObject.Collection) getTheProofPage();
	}
	public void setTheProofPage(java.util.Collection theProofPage)
	{
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * The FileProxy to the Thumbnail file
	 */
	public FileProxy getThumbNailProxy()
	{
		FileProxy pointedAt;
		if(getThumbNailProxyFk() != null)
		{
			try
			{
				pointedAt = model.getFileProxyElement(getThumbNailProxyFk());
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			pointedAt = null;
		}
		return pointedAt;
	}
	public FileProxyValueObject getThumbNailProxy_()
	{
		return (FileProxyValueObject) getThumbNailProxy();
	}
	public void setThumbNailProxy(FileProxy thumbNailProxy)
	{
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * The FileProxy to the description file
	 */
	public FileProxy getDescriptionProxy()
	{
		FileProxy pointedAt;
		if(getDescriptionProxyFk() != null)
		{
			try
			{
				pointedAt = model.getFileProxyElement(getDescriptionProxyFk());
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			pointedAt = null;
		}
		return pointedAt;
	}
	public FileProxyValueObject getDescriptionProxy_()
	{
		return (FileProxyValueObject) getDescriptionProxy();
	}
	public void setDescriptionProxy(FileProxy descriptionProxy)
	{
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * The ProofSet this ProofFileSet belongs to.
	 */
	public ProofSet getTheProofSet()
	{
		ProofSet pointedAt;
		if(getTheProofSetFk() != null)
		{
			try
			{
				// Resolved through getProofSetElement, with the same null handling as the other
				// relations.
				pointedAt = model.getProofSetElement(getTheProofSetFk());
			}
			catch(Exception e)
			{
				return null;
			}
		}
		else
		{
			pointedAt = null;
		}
		return pointedAt;
	}
	public ProofSetValueObject getTheProofSet_()
	{
		return (ProofSetValueObject) getTheProofSet();
	}
	public void setTheProofSet(ProofSet theProofSet)
	{
		throw new RuntimeException("Operation not allowed");
	}

	public void unsetReferences()
	{
		// Only the four keys that point at file proxies and the proof set are processed, and the
		// approval and task status keys are left out, as in setReferences. Each call passes the
		// target's key, a relation name and this set's id.
		if(getTheFileProxyFk() != null)
		{
			model.unsetReference(getTheFileProxyFk(), "TheFileProxy_TheProofFileSet", getId());
		}
		if(getThumbNailProxyFk() != null)
		{
			model.unsetReference(getThumbNailProxyFk(), "ThumbNailProxy_TheProofFileSet", getId());
		}
		if(getDescriptionProxyFk() != null)
		{
			model.unsetReference(getDescriptionProxyFk(), "DescriptionProxy_TheProofFileSet", getId());
		}
		if(getTheProofSetFk() != null)
		{
			model.unsetReference(getTheProofSetFk(), "TheProofSet_TheProofFileSet", getId());
		}
	}
	
	public void setReferences()
	{
		if(getTheFileProxyFk() != null)
		{
			// Registers this set's id against each non-null target key, with the same relation
			// names that unsetReferences uses.
			model.setReference(getTheFileProxyFk(), "TheFileProxy_TheProofFileSet", getId());
		}
		if(getThumbNailProxyFk() != null)
		{
			model.setReference(getThumbNailProxyFk(), "ThumbNailProxy_TheProofFileSet", getId());
		}
		if(getDescriptionProxyFk() != null)
		{
			model.setReference(getDescriptionProxyFk(), "DescriptionProxy_TheProofFileSet", getId());
		}
		if(getTheProofSetFk() != null)
		{
			model.setReference(getTheProofSetFk(), "TheProofSet_TheProofFileSet", getId());
		}
	}
	
	public java.lang.String getInfoElementType()
	{
		return "ProofFileSet";
	}
	
	public void updateData(ValueObject vo)
	{
		// Unlock first because the plain setters throw while locked. The foreign keys are copied
		// too, so the copy matches vo in every field, and a vo that is not a
		// ProofFileSetValueObject throws ClassCastException.
		unlock();
		ProofFileSetValueObject data = (ProofFileSetValueObject) vo;
		setId(data.getId());
		setJid(data.getJid());
		setPid(data.getPid());
		setPageIndexInProofFile(data.getPageIndexInProofFile());
		setPageIndexInThumbnailFile(data.getPageIndexInThumbnailFile());
		setStatus(data.getStatus());
		setStatusComment(data.getStatusComment());
		setStatusDate(data.getStatusDate());
		setStatusUserId(data.getStatusUserId());
		setVSize(data.getVSize());
		setHSize(data.getHSize());
		setNrPages(data.getNrPages());
		setApprovalStatusFk(data.getApprovalStatusFk());
		setTaskStatusFk(data.getTaskStatusFk());
		setTheFileProxyFk(data.getTheFileProxyFk());
		setThumbNailProxyFk(data.getThumbNailProxyFk());
		setDescriptionProxyFk(data.getDescriptionProxyFk());
		setTheProofSetFk(data.getTheProofSetFk());
		lock();
	}
	
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		// This guard, shared by every plain setter, is what makes the copy read-only after the
		// constructor.
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.id = id;
	}
	public String getJid()
	{
		return jid;
	}
	public void setJid(String jid)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.jid = jid;
	}
	public String getPid()
	{
		return pid;
	}
	public void setPid(String pid)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.pid = pid;
	}
	public int getPageIndexInProofFile()
	{
		return pageIndexInProofFile;
	}
	public void setPageIndexInProofFile(int pageIndexInProofFile)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.pageIndexInProofFile = pageIndexInProofFile;
	}
	public int getPageIndexInThumbnailFile()
	{
		return pageIndexInThumbnailFile;
	}
	public void setPageIndexInThumbnailFile(int pageIndexInThumbnailFile)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.pageIndexInThumbnailFile = pageIndexInThumbnailFile;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.status = status;
	}
	public String getStatusComment()
	{
		return statusComment;
	}
	public void setStatusComment(String statusComment)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.statusComment = statusComment;
	}
	public Date getStatusDate()
	{
		return statusDate;
	}
	public void setStatusDate(Date statusDate)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.statusDate = statusDate;
	}
	public String getStatusUserId()
	{
		return statusUserId;
	}
	public void setStatusUserId(String statusUserId)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.statusUserId = statusUserId;
	}
	public Double getVSize()
	{
		return vSize;
	}
	public void setVSize(Double vSize)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.vSize = vSize;
	}
	public Double getHSize()
	{
		return hSize;
	}
	public void setHSize(Double hSize)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.hSize = hSize;
	}
	public Integer getNrPages()
	{
		return nrPages;
	}
	public void setNrPages(Integer nrPages)
	{
		if(locked())
		{
			throw new RuntimeException("Operation not allowed");
		}
		this.nrPages = nrPages;
	}
	public String getApprovalStatusFk()
	{
		return approvalStatusFk;
	}
	public void setApprovalStatusFk(String _approvalStatusFk)
	{
		// Unlike the plain setters, the foreign-key setters do not check locked(), so a key can be
		// changed on a locked copy.
		this.approvalStatusFk = _approvalStatusFk;
	}
	public String getTaskStatusFk()
	{
		return taskStatusFk;
	}
	public void setTaskStatusFk(String _taskStatusFk)
	{
		this.taskStatusFk = _taskStatusFk;
	}
	public String getTheFileProxyFk()
	{
		return theFileProxyFk;
	}
	public void setTheFileProxyFk(String _theFileProxyFk)
	{
		this.theFileProxyFk = _theFileProxyFk;
	}
	public String getThumbNailProxyFk()
	{
		return thumbNailProxyFk;
	}
	public void setThumbNailProxyFk(String _thumbNailProxyFk)
	{
		this.thumbNailProxyFk = _thumbNailProxyFk;
	}
	public String getDescriptionProxyFk()
	{
		return descriptionProxyFk;
	}
	public void setDescriptionProxyFk(String _descriptionProxyFk)
	{
		this.descriptionProxyFk = _descriptionProxyFk;
	}
	public String getTheProofSetFk()
	{
		return theProofSetFk;
	}
	public void setTheProofSetFk(String theProofSetFk)
	{
		this.theProofSetFk = theProofSetFk;
	}
	
	public boolean equals(Object o)
	{
		if(o == null || !(o instanceof ProofFileSetValueObject))
		{
			return false;
		}
		ProofFileSetValueObject that = (ProofFileSetValueObject) o;
		// Equality and hash code use the id only; a null id throws NullPointerException.
		return getId().equals(that.getId());
	}

	public int hashCode()
	{
		return getId().hashCode();
	}

	public String toString()
	{
		// Relations are printed as their raw keys, so toString never queries the model.
		return "ProofFileSet" +
				"{id=" + getId() +
				";jid=" + getJid() +
				";pid=" + getPid() +
				";pageIndexInProofFile=" + getPageIndexInProofFile() +
				";pageIndexInThumbnailFile=" + getPageIndexInThumbnailFile() +
				";status=" + getStatus() +
				";statusComment=" + getStatusComment() +
				";statusDate=" + getStatusDate() +
				";statusUserId=" + getStatusUserId() +
				";vSize=" + getVSize() +
				";hSize=" + getHSize() +
				";nrPages=" + getNrPages() +
				";ApprovalStatus=" + getApprovalStatusFk() +
				";TaskStatus=" + getTaskStatusFk() +
				";TheFileProxy=" + getTheFileProxyFk() +
				";ThumbNailProxy=" + getThumbNailProxyFk() +
				";DescriptionProxy=" + getDescriptionProxyFk() +
				";TheProofSet=" + getTheProofSetFk() +
				";}";
	}
	
	public static class Iterator
		extends ValueObject.Iterator
	{
		public Iterator(java.util.Iterator _toBeWrapped, FastTrackContext _model)
		{
			super(_toBeWrapped, _model);
		}
		
		public Object next()
		{
			try
			{
				// Each id is resolved on demand; a failure becomes a RuntimeException "model
				// inconsistency" with the cause attached.
				return model.getProofFileSetElement((String) ids.next());
			}
			catch(Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}
		}
	}
	
	public static class Collection
		extends ValueObject.Collection
	{
		public Collection(java.util.Collection _ids, FastTrackContext _model)
		{
			super(_ids, _model);
		}

		public java.util.Iterator iterator()
		{
			return new ProofFileSetValueObject.Iterator(ids.iterator(), model);
		}
	
		public String getElementType()
		{
			return "ProofFileSet";
		}
		
		/**
		 * Sorts resolved proof file sets with cmp, then writes each element's id back in place so
		 * the returned Collection is again backed by ids. Ids [x, y] whose sets compare y before x
		 * give [y, x].
		 */
		public Collection sort(Comparator cmp)
		{
			Vector col = new Vector(this);
			Collections.sort(col, cmp);
			for(int i = 0; i < col.size(); i++)
			{
				Object element = col.get(i);
				col.set(i, ((ValueObject) element).getId());
			}
			return new Collection(col, model);
		}
		
		public static Collection create(java.util.Collection source, java.util.Collection names, FastTrackContext model)
		{
			// Refills names with the ids of source's elements and builds the result on it; a null
			// source leaves it empty, and any element that is not a ProofFileSetValueObject fails
			// the cast.
			names.clear();
			if(source != null)
			{
				for(java.util.Iterator i = source.iterator(); i.hasNext();)
				{
					ProofFileSetValueObject disposable = (ProofFileSetValueObject) i.next();
					names.add(disposable.getId());
				}
			}
			return new Collection(names, model);
		}
	}
}
