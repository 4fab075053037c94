/*
 * Holds a read-only snapshot of a file proxy element. Plain attributes are copied, while the
 * related imposition, incoming file and normalized file are kept only as id strings. Those related
 * elements are looked up through the inherited model when asked for. The proof file sets that
 * point at this proxy are read from the model's reference table by this id. The copy constructor
 * and updateData fill the fields and then call lock(), after which every attribute setter throws.
 * The nested Collection stores ids, and its Iterator turns each id back into an element through
 * the model.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * Every relation setter throws, so related elements can't be changed through this object. Only the
 * foreign key fields can still be reassigned once it is locked, because their setters skip the
 * lock check.
 */
public class FileProxyValueObject extends ValueObject implements FileProxy
{

	/* local copy of data */

	private String id;

	private String jid;

	private String url;

	private Date timeStamp;

	private String smartId;

	private boolean available;

	private boolean timeStampValid;

	private boolean smartIdValid;

	private Date lastCheck;

	private String fileType;

	/**
	 * This is a boxed Boolean, so unlike available it can also be null, and a null from the source
	 * is kept as is.
	 */
	private Boolean upToDate;

	/* references to other elements */

	private String theImpositionFk;

	private String theIncomingFileFk;

	private String theNormalizedFileFk;

	/* copy constructor */

	public FileProxyValueObject(FileProxy copyFrom)
	{

		// Every attribute is set before lock() below, because the setters throw once the object is
		// locked.
		setId(copyFrom.getId());
		setJid(copyFrom.getJid());
		setUrl(copyFrom.getUrl());
		setTimeStamp(copyFrom.getTimeStamp());
		setSmartId(copyFrom.getSmartId());
		setAvailable(copyFrom.getAvailable());
		setTimeStampValid(copyFrom.getTimeStampValid());
		setSmartIdValid(copyFrom.getSmartIdValid());
		setLastCheck(copyFrom.getLastCheck());
		setFileType(copyFrom.getFileType());
		setUpToDate(copyFrom.getUpToDate());
		// Only the related element's id is kept. When the source has no imposition the key stays
		// null, and getTheImposition later returns null.
		if (copyFrom.getTheImposition() != null)
		{
			setTheImpositionFk(copyFrom.getTheImposition().getId());
		}
		if (copyFrom.getTheIncomingFile() != null)
		{
			setTheIncomingFileFk(copyFrom.getTheIncomingFile().getId());
		}
		if (copyFrom.getTheNormalizedFile() != null)
		{
			setTheNormalizedFileFk(copyFrom.getTheNormalizedFile().getId());
		}

		// From here on the attributes are read-only; only updateData unlocks them again.
		lock();
	}

	public Imposition getTheImposition()
	{
		try
		{
			// A null key yields null without asking the model. Any exception from the model lookup
			// is swallowed and also yields null, so an id the model cannot resolve looks like an
			// absent relation.
			if (getTheImpositionFk() != null)
				return model.getImpositionElement(getTheImpositionFk());
			else return null;
		}
		catch (Exception e)
		{
			// bad backreferences must be cut off!
			return null;
		}
	}

	public ImpositionValueObject getTheImposition_()
	{
		// The cast assumes the model hands back an ImpositionValueObject; any other Imposition
		// implementation raises ClassCastException here.
		return (ImpositionValueObject) getTheImposition();
	}

	public void setTheImposition(Imposition value)
	{
		// The link can change only by replacing theImpositionFk, either directly or through
		// updateData.
		throw new RuntimeException("Operation not allowed");
	}

	public IncomingFile getTheIncomingFile()
	{
		try
		{
			if (getTheIncomingFileFk() != null)
				return model.getIncomingFileElement(getTheIncomingFileFk());
			else return null;
		}
		catch (Exception e)
		{
			// bad backreferences must be cut off!
			return null;
		}
	}

	public IncomingFileValueObject getTheIncomingFile_()
	{
		return (IncomingFileValueObject) getTheIncomingFile();
	}

	public void setTheIncomingFile(IncomingFile value)
	{
		throw new RuntimeException("Operation not allowed");
	}

	public NormalizedFile getTheNormalizedFile()
	{
		try
		{
			if (getTheNormalizedFileFk() != null)
				return model.getNormalizedFileElement(getTheNormalizedFileFk());
			else return null;
		}
		catch (Exception e)
		{
			// bad backreferences must be cut off!
			return null;
		}
	}

	public NormalizedFileValueObject getTheNormalizedFile_()
	{
		return (NormalizedFileValueObject) getTheNormalizedFile();
	}

	public void setTheNormalizedFile(NormalizedFile value)
	{
		throw new RuntimeException("Operation not allowed");
	}

	public java.util.Collection getTheProofFileSet()
	{
		// Nothing is stored locally for this relation: on each call, the ids of proof file sets
		// referring to this proxy are fetched from the model under this reference name.
		return new ProofFileSetValueObject.Collection(model.getReferences(getId(), "TheFileProxy_TheProofFileSet"),
				model);
	}

	public ProofFileSetValueObject.Collection getTheProofFileSet_()
	{
		return (ProofFileSetValueObject.Collection) getTheProofFileSet();
	}

	public void setTheProofFileSet(java.util.Collection value)
	{
		throw new RuntimeException("Operation not allowed");
	}

	/* reference management */

	public void unsetReferences()
	{
		/* do nothing */
	}

	public void setReferences()
	{
		/* do nothing */
	}

	public String getInfoElementType()
	{
		return "FileProxy";
	}

	/* update from copy */

	public void updateData(ValueObject ta)
	{
		unlock(); // allow write access

		// A value object of any other type fails here with ClassCastException before any field is
		// changed. The id is overwritten too, so equality afterwards follows t.
		FileProxyValueObject t = (FileProxyValueObject) ta;

		// copy element data
		this.setId(t.getId());
		this.setJid(t.getJid());
		this.setUrl(t.getUrl());
		this.setTimeStamp(t.getTimeStamp());
		this.setSmartId(t.getSmartId());
		this.setAvailable(t.getAvailable());
		this.setTimeStampValid(t.getTimeStampValid());
		this.setSmartIdValid(t.getSmartIdValid());
		this.setLastCheck(t.getLastCheck());
		this.setFileType(t.getFileType());
		this.setUpToDate(t.getUpToDate());

		// update foreign keys
		this.setTheImpositionFk(t.getTheImpositionFk());
		this.setTheIncomingFileFk(t.getTheIncomingFileFk());
		this.setTheNormalizedFileFk(t.getTheNormalizedFileFk());

		lock(); // revert to read-only mode
	}

	/* local attribute getters and setters */

	public String getId()
	{
		return this.id;
	}

	public void setId(String aVal)
	{
		// This guard is shared by every attribute setter. After the copy constructor or updateData
		// has locked the object, a write throws RuntimeException.
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.id = aVal;
	}

	public String getJid()
	{
		return this.jid;
	}

	public void setJid(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.jid = aVal;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.url = aVal;
	}

	public Date getTimeStamp()
	{
		return this.timeStamp;
	}

	public void setTimeStamp(Date aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.timeStamp = aVal;
	}

	public String getSmartId()
	{
		return this.smartId;
	}

	public void setSmartId(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.smartId = aVal;
	}

	public boolean getAvailable()
	{
		return this.available;
	}

	public void setAvailable(boolean aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.available = aVal;
	}

	public boolean getTimeStampValid()
	{
		return this.timeStampValid;
	}

	public void setTimeStampValid(boolean aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.timeStampValid = aVal;
	}

	public boolean getSmartIdValid()
	{
		return this.smartIdValid;
	}

	public void setSmartIdValid(boolean aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.smartIdValid = aVal;
	}

	public Date getLastCheck()
	{
		return this.lastCheck;
	}

	public void setLastCheck(Date aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.lastCheck = aVal;
	}

	public String getFileType()
	{
		return this.fileType;
	}

	public void setFileType(String aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.fileType = aVal;
	}

	public Boolean getUpToDate()
	{
		return this.upToDate;
	}

	public void setUpToDate(Boolean aVal)
	{
		if (locked()) throw new RuntimeException("Operation not allowed");
		this.upToDate = aVal;
	}

	public String getTheImpositionFk()
	{
		return this.theImpositionFk;
	}

	public void setTheImpositionFk(String aVal)
	{
		// Unlike the attribute setters, this one has no lock check, so the key can be changed on a
		// locked object.
		this.theImpositionFk = aVal;
	}

	public String getTheIncomingFileFk()
	{
		return this.theIncomingFileFk;
	}

	public void setTheIncomingFileFk(String aVal)
	{
		this.theIncomingFileFk = aVal;
	}

	public String getTheNormalizedFileFk()
	{
		return this.theNormalizedFileFk;
	}

	public void setTheNormalizedFileFk(String aVal)
	{
		this.theNormalizedFileFk = aVal;
	}

	/* equals and hashcode */

	public boolean equals(Object o)
	{
		// Identity is the id alone, so two snapshots with the same id are equal even when their
		// other fields differ.
		if (o == null || !(o instanceof FileProxyValueObject)) return false;
		FileProxyValueObject c = (FileProxyValueObject) o;
		// A null id makes this throw NullPointerException, and hashCode does the same, so the id
		// must be set before the object is compared or hashed.
		return this.getId().equals(c.getId());
	}

	public int hashCode()
	{
		return this.getId().hashCode();
	}

	public void markDirty()
	{
		// not used

	}

	/* standard toString method */

	public String toString()
	{
		// Related elements appear as their foreign key ids rather than being resolved, so building
		// the string makes no model lookups.
		return "FileProxy{id=" + this.getId() + ";jid=" + this.getJid() + ";url=" + this.getUrl() + ";timeStamp="
				+ this.getTimeStamp() + ";smartId=" + this.getSmartId() + ";available=" + this.getAvailable()
				+ ";timeStampValid=" + this.getTimeStampValid() + ";smartIdValid=" + this.getSmartIdValid()
				+ ";lastCheck=" + this.getLastCheck() + ";fileType=" + this.getFileType() + ";upToDate="
				+ this.getUpToDate() + ";TheImposition=" + this.getTheImpositionFk() + ";TheIncomingFile="
				+ this.getTheIncomingFileFk() + ";TheNormalizedFile=" + this.getTheNormalizedFileFk() + ";}";
	}

	/** Inner class Collection */

	public static class Collection extends ValueObject.Collection
	{
		public Collection(java.util.Collection aCollection, FastTrackContext model)
		{
			super(aCollection, model);
		}

		public java.util.Iterator iterator()
		{
			// The iterator walks the stored ids and resolves each one through the model only when
			// next() is called.
			return new FileProxyValueObject.Iterator(this.ids.iterator(), this.model);
		}

		public String getElementType()
		{
			return "FileProxy";
		}

		public FileProxyValueObject.Collection sort(Comparator c)
		{
			// The elements are copied into a Vector and sorted with the given comparator, which
			// therefore sees resolved elements rather than ids.
			Vector vectorToSort = new Vector(this);
			Collections.sort(vectorToSort, c);
			for (int i = 0; i < vectorToSort.size(); ++i)
			{
				// Each sorted element is swapped for its id, because the new Collection is built
				// from ids. For example, elements with ids "b" then "a", sorted by id, end as
				// ["a", "b"].
				vectorToSort.set(i, ((ValueObject) vectorToSort.get(i)).getId());
			};
			return new FileProxyValueObject.Collection(vectorToSort, this.model);
		}

		public static FileProxyValueObject.Collection create(java.util.Collection sourceVO, java.util.Collection ret, FastTrackContext model)
		{
			// ret is cleared and filled in place and then wrapped, so the caller's collection
			// becomes the id store. A null sourceVO leaves it empty.
			ret.clear();
			if (sourceVO != null)
			{
				for (java.util.Iterator it = sourceVO.iterator(); it.hasNext();)
				{
					// Each source element must be a FileProxyValueObject; otherwise
					// ClassCastException stops the copy part-way, leaving ret partly filled.
					FileProxyValueObject hfvo = (FileProxyValueObject) it.next();
					ret.add(hfvo.getId());
				}
			}
			return new FileProxyValueObject.Collection(ret, model);
		}
	}

	/** Inner class FileProxyValueObject.Iterator */

	public static class Iterator extends ValueObject.Iterator
	{
		public Iterator(java.util.Iterator aIterator, FastTrackContext model)
		{
			super(aIterator, model);
		}

		public Object next()
		{
			try
			{
				// Any exception from the lookup becomes a RuntimeException wrapping the cause.
				// This differs from the relation getters above, which return null instead.
				return model.getFileProxyElement((String) ids.next());
			}
			catch (Exception e)
			{
				throw new RuntimeException("model inconsistency", e);
			}
		}
	}

}
