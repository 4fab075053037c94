/*
 * Holds a locked snapshot of a RippedPlate. The constructor copies its scalar fields and the ids
 * of its plate and file proxy, then locks the object so the guarded setters throw. The plate and
 * file proxy are resolved by id through the inherited model on each call, and exposed plates come
 * from the model's reference list for this id. setReferences and unsetReferences add and drop this
 * plate's id in the back-reference lists of both targets, and the nested Collection and Iterator
 * hold ids that become RippedPlates as they are iterated.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

public class RippedPlateValueObject extends ValueObject implements RippedPlate {
	private String id;
	private String jid;
	private String pid;
	private String taskId;
	private Date created;
	private int changed;
	private int pageIndex;
	/**
	 * Only the linked plate's id is kept; it stays null when the source had no plate.
	 */
	private String thePlateFk;
	private String theFileProxyFk;
	
	public RippedPlateValueObject(RippedPlate e) {
		super();

		this.setId(e.getId());
		this.setJid(e.getJid());
		this.setPid(e.getPid());
		this.setTaskId(e.getTaskId());
		this.setCreated(e.getCreated());
		this.setChanged(e.getChanged());
		this.setPageIndex(e.getPageIndex());
		// Each link is optional; a missing one leaves its key null instead of failing the copy.
		if (e.getThePlate() != null) {
			this.setThePlateFk(e.getThePlate().getId());
		}
		if (e.getTheFileProxy() != null) {
			this.setTheFileProxyFk(e.getTheFileProxy().getId());
		}
		// Locking comes after every copy because the guarded setters throw once the object is
		// locked.
		this.lock();
	}
	
	/**
	 * A failing lookup returns null, the same result as a null key; ReaderSpreadValueObject's book
	 * lookup throws in that case.
	 */
	public Plate getThePlate() {
		if (this.getThePlateFk() != null){
			try {
				return model.getPlateElement(this.getThePlateFk());
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public PlateValueObject getThePlate_() {
		return (PlateValueObject)this.getThePlate();
	}
	
	public void setThePlate(Plate arg) {
		throw new RuntimeException("Operation not allowed");
	}
	
	/**
	 * Follows the same rule as getThePlate: a null key and a failing lookup both give null.
	 */
	public FileProxy getTheFileProxy() {
		if (this.getTheFileProxyFk() != null){
			try {
				return model.getFileProxyElement(this.getTheFileProxyFk());
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public FileProxyValueObject getTheFileProxy_() {
		return (FileProxyValueObject)this.getTheFileProxy();
	}
	
	public void setTheFileProxy(FileProxy arg) {
		throw new RuntimeException("Operation not allowed");
	}
		
	/**
	 * Returns a new collection on every call, built from the ids the model holds under this
	 * plate's id for the exposed-plate relation.
	 */
	public java.util.Collection getTheExposedPlate() {
		return new ExposedPlateValueObject.Collection(model.getReferences(this.getId(),"TheRippedPlate_TheExposedPlate"), model);
	}

	public ExposedPlateValueObject.Collection getTheExposedPlate_() {
		return (ExposedPlateValueObject.Collection)this.getTheExposedPlate();
	}

	public void setTheExposedPlate(java.util.Collection arg) {
		throw new RuntimeException("Operation not allowed");
	}
	
	
	/**
	 * Drops this id from both targets' lists using the current keys, so run it before updateData
	 * or the foreign-key setters change them; otherwise the old targets keep the entry.
	 */
	public void unsetReferences(){
		if (this.getThePlateFk() != null){
			model.unsetReference(this.getThePlateFk(), "ThePlate_TheRippedPlate", this.getId());
		}
		if (this.getTheFileProxyFk() != null){
			model.unsetReference(this.getTheFileProxyFk(), "TheFileProxy_TheRippedPlate", this.getId());
		}
	}
	
	/**
	 * Registers under the same relation keys that unsetReferences removes, and skips any null key.
	 */
	public void setReferences() {
		if (this.getThePlateFk() != null){
			model.setReference(this.getThePlateFk(), "ThePlate_TheRippedPlate", this.getId());
		}
		if (this.getTheFileProxyFk() != null){
			model.setReference(this.getTheFileProxyFk(), "TheFileProxy_TheRippedPlate", this.getId());
		}
	}
	
	
  public String getInfoElementType() {
    return "RippedPlate";
  }
  /**
   * Replaces all nine fields, id included, from a RippedPlateValueObject delta, and unlocks only
   * while copying.
   */
  public void updateData(ValueObject vo) {
    this.unlock();
    RippedPlateValueObject delta = (RippedPlateValueObject)vo;
    this.setId(delta.getId());
    this.setJid(delta.getJid());
    this.setPid(delta.getPid());
    this.setTaskId(delta.getTaskId());
    this.setCreated(delta.getCreated());
    this.setChanged(delta.getChanged());
    this.setPageIndex(delta.getPageIndex());
    this.setThePlateFk(delta.getThePlateFk());
    this.setTheFileProxyFk(delta.getTheFileProxyFk());
    this.lock();
  }


    public String getId() {
          return id;
    }
    public void setId(String arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.id = arg;
    }
    public String getJid() {
          return jid;
    }
    public void setJid(String arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.jid = arg;
    }
    public String getPid() {
          return pid;
    }
    public void setPid(String arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.pid = arg;
    }
    public String getTaskId() {
          return taskId;
    }
    public void setTaskId(String arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.taskId = arg;
    }
    public Date getCreated() {
          return created;
    }
    /**
     * Stores the Date reference as given, and getCreated returns that same reference.
     */
    public void setCreated(Date arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.created = arg;
    }
    public int getChanged() {
          return changed;
    }
    public void setChanged(int arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.changed = arg;
    }
    public int getPageIndex() {
          return pageIndex;
    }
    public void setPageIndex(int arg) {
    if (this.locked()) {throw new RuntimeException("Operation not allowed");}
          this.pageIndex = arg;
    }

    public String getThePlateFk() {
          return thePlateFk;
    }
    /**
     * Both foreign-key setters skip the lock check, so they stay writable after lock().
     */
    public void setThePlateFk(String arg) {
          this.thePlateFk = arg;
    }

    public String getTheFileProxyFk() {
          return theFileProxyFk;
    }
    public void setTheFileProxyFk(String arg) {
          this.theFileProxyFk = arg;
    }

	/**
	 * Identity is the id alone; both sides need a non-null id.
	 */
	public boolean equals(Object other) {
		if (other == null || !(other instanceof RippedPlateValueObject)) {
			return false;
		}
		RippedPlateValueObject v = (RippedPlateValueObject)other;
		return this.getId().equals(v.getId());
	}
	public int hashCode() {
		return this.getId().hashCode();		
	}
	/**
	 * Shows the foreign keys instead of resolved objects, so it makes no model lookups.
	 */
	public String toString() {
		return 	"RippedPlate{"+
				"id="+this.getId()+
				";jid="+this.getJid()+
				";pid="+this.getPid()+
				";taskId="+this.getTaskId()+
				";created="+this.getCreated()+
				";changed="+this.getChanged()+
				";pageIndex="+this.getPageIndex()+
				";ThePlate="+this.getThePlateFk()+
				";TheFileProxy="+this.getTheFileProxyFk()+
				";}";
	}

	public static class Collection 
		extends ValueObject.Collection {

		public Collection(java.util.Collection idSet, FastTrackContext model) {
			super(idSet, model);
		}

		public java.util.Iterator iterator() {
			return new RippedPlateValueObject.Iterator(ids.iterator(), model);
		}

  public String getElementType() {
    return "RippedPlate";
  }

  /**
   * Sorts the elements with the comparator, then replaces each by its id. For example, plates p1
   * and p2 with pageIndex 5 and 2, sorted by pageIndex, give ids p2, p1.
   */
  public RippedPlateValueObject.Collection sort(Comparator comparator) {
    Vector v = new Vector(this);
    Collections.sort(v, comparator);

    for (int i=0; i<v.size(); i++)
      v.set(i, ((ValueObject)v.get(i)).getId());
            
    return new RippedPlateValueObject.Collection(v, model);  
  }

		/**
		 * Empties the caller's idSet, fills it with the ids of data and wraps that same set; null
		 * data leaves it empty.
		 */
		public static RippedPlateValueObject.Collection create(java.util.Collection data, java.util.Collection idSet, FastTrackContext model) {
			idSet.clear();
    if (data != null)
      for (java.util.Iterator i = data.iterator(); i.hasNext(); )
        idSet.add(((RippedPlateValueObject)i.next()).getId());
			return new RippedPlateValueObject.Collection(idSet, model);
		}

	}

	public static class Iterator 
		extends ValueObject.Iterator {

		public Iterator(java.util.Iterator it, FastTrackContext model) {
			super(it, model);
		}

		/**
		 * Any exception from the lookup, or from ids.next() once the ids run out, is wrapped as a
		 * model inconsistency.
		 */
		public Object next() {
			try {
				return model.getRippedPlateElement((String)ids.next());
			} catch (Exception e) {
				throw new RuntimeException("model inconsistency", e);
			}
		}

	}

}
