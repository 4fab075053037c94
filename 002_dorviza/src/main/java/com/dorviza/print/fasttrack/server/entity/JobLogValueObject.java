/*
 * Holds a detached, lockable copy of one job log entry: level, time stamp, text, source location
 * and a raw trace log. The constructor and updateData copy every element and then lock the object,
 * after which each setter throws. It holds no foreign keys, so its reference hooks do nothing. The
 * nested Collection keeps only ids, and its Iterator fetches each job log from the model as it is
 * reached.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * Represents JobLog entity.  
 * @model.interface
 * @model.value.object bean-name="JobLogValueObject" entity-bean-ref="JobLog"
 */
public class JobLogValueObject extends ValueObject implements JobLog {

    /**
     * @model.element
     */
    private String id;
    /**
     * @model.element
     */
    private String jid;
    /**
     * @model.element
     */
    private String level;
    /**
     * @model.element
     */
    private Date timeStamp;
    /**
     * @model.element
     */
    private String text;
    /**
     * @model.element
     */
    private String sourceClass;
    /**
     * @model.element
     */
    private String sourceMethod;
    /**
     * @model.element
     */
    private int sourceLine;
    /**
     * @model.element
     */
    private byte[] traceLog;
    
    /**
     * All setters must run before lock(), since each one throws once the object is locked. The
     * Date and byte array are stored as given, without copying here.
     */
    public JobLogValueObject(JobLog entity) {
        setId(entity.getId());
        setJid(entity.getJid());
        setLevel(entity.getLevel());
        setTimeStamp(entity.getTimeStamp());
        setText(entity.getText());
        setSourceClass(entity.getSourceClass());
        setSourceMethod(entity.getSourceMethod());
        setSourceLine(entity.getSourceLine());
        setTraceLog(entity.getTraceLog());
        lock();
    }
    

    /**
     * Both reference hooks are empty because this object holds no foreign keys to link or unlink.
     */
    public void unsetReferences() {
    }


    public void setReferences() {
    }
    

    public String getInfoElementType() {
        return "JobLog";
    }

    /**
     * Copies every element from another job log value object while unlocked, then relocks. The
     * cast comes after unlock(), so a different ValueObject type throws ClassCastException and
     * leaves this object unlocked. The trace log array ends up shared with the source object.
     */
    public void updateData(ValueObject vo) {
        unlock();
        JobLogValueObject newVO = (JobLogValueObject)vo;
        setId(newVO.getId());
        setJid(newVO.getJid());
        setLevel(newVO.getLevel());
        setTimeStamp(newVO.getTimeStamp());
        setText(newVO.getText());
        setSourceClass(newVO.getSourceClass());
        setSourceMethod(newVO.getSourceMethod());
        setSourceLine(newVO.getSourceLine());
        setTraceLog(newVO.getTraceLog());
        lock();
    }
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getId()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getId() {
	    return id;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="String"
	 */
	public void setId(String fieldValue) {
        // Every setter has this guard, so writes succeed only between unlock() and lock().
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    id = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getJid()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getJid() {
	    return jid;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="String"
	 */
	public void setJid(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    jid = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getLevel()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getLevel() {
	    return level;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="String"
	 */
	public void setLevel(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    level = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getTimeStamp()
	 * @model.field-getter transient="false" type="Date"
	 */
	public Date getTimeStamp() {
	    return timeStamp;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="Date"
	 */
	public void setTimeStamp(Date fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    timeStamp = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getText()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getText() {
	    return text;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="String"
	 */
	public void setText(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    text = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getSourceClass()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getSourceClass() {
	    return sourceClass;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="String"
	 */
	public void setSourceClass(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    sourceClass = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getSourceMethod()
	 * @model.field-getter transient="false" type="String"
	 */
	public String getSourceMethod() {
	    return sourceMethod;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="String"
	 */
	public void setSourceMethod(String fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    sourceMethod = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getSourceLine()
	 * @model.field-getter transient="false" type="int"
	 */
	public int getSourceLine() {
	    return sourceLine;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="int"
	 */
	public void setSourceLine(int fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    sourceLine = fieldValue;
	}
	
	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog#getTraceLog()
	 * @model.field-getter transient="false" type="byte[]"
	 */
	public byte[] getTraceLog() {
	    return traceLog;
	}

	/**
	 * @see com.dorviza.print.fasttrack.server.entity.JobLog
	 * @model.field-setter transient="false" type="byte[]"
	 */
	public void setTraceLog(byte[] fieldValue) {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
	    traceLog = fieldValue;
	}
	
    /**
     * Equality uses only id, so this object's id must be non-null or getId().equals throws
     * NullPointerException.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof JobLogValueObject)) {
            return false;
        }
        
        JobLogValueObject obj = (JobLogValueObject)o;
        return getId().equals(obj.getId());
    }
    
    /**
     * Hashes only the id to stay consistent with equals.
     */
    public int hashCode() {
        return getId().hashCode();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("JobLog{").append("id=").append(getId()).append(";");
        buf.append("jid=").append(getJid()).append(";");
        buf.append("level=").append(getLevel()).append(";");
        buf.append("timeStamp=").append(getTimeStamp()).append(";");
        buf.append("text=").append(getText()).append(";");
        buf.append("sourceClass=").append(getSourceClass()).append(";");
        buf.append("sourceMethod=").append(getSourceMethod()).append(";");
        buf.append("sourceLine=").append(getSourceLine()).append(";");
        // Appends the array as an Object, which prints its type and identity hash, not its bytes,
        // so the output stays short whatever the trace size.
        buf.append("traceLog=").append((Object) getTraceLog()).append(";}");
        return buf.toString();
    }
    
    
    
    
    
    /**
     * @model.interface
     * @model.value.object.collection bean-name="JobLogSafeValueObjectCollection" value-object-ref="JobLogSafeValueObject"
     */
    public static class Collection extends ValueObject.Collection {

        public Collection(java.util.Collection ids, FastTrackContext model) { 
            super(ids, model);
        }

        public java.util.Iterator iterator() {
            return new Iterator(ids.iterator(), model);
        }

        public String getElementType() {
            return "JobLog";
        }
        
        /**
         * Resolves every element through iterator(), sorts the elements with the comparator, swaps
         * each for its id, and returns a new id-backed collection. This collection itself is not
         * changed.
         */
        public Collection sort(Comparator comp) {
            Vector list = new Vector(this);            
            Collections.sort(list, comp);
            for(int i=0; i<list.size(); i++) {
                list.set(i, ((ValueObject)list.get(i)).getId());
            }
            return new Collection(list, model);
        }

        /**
         * Clears the caller's ids, refills it with the ids of the given value objects, and wraps
         * that same collection; a null valueObjects gives an empty collection.
         */
        public static Collection create(java.util.Collection valueObjects, java.util.Collection ids, FastTrackContext model) {
            ids.clear();
            if (valueObjects != null) {
                for (java.util.Iterator it = valueObjects.iterator(); it.hasNext();) {
                    JobLogValueObject vo = (JobLogValueObject)it.next();
                    ids.add(vo.getId());
                }
            }
            return new Collection(ids, model);
        }

    }
    


    
    public static class Iterator extends ValueObject.Iterator {

        public Iterator(java.util.Iterator idIterator, FastTrackContext model) {
            super(idIterator, model);
        }

        /**
         * Any failure, including reading past the last id, is rethrown as a RuntimeException with
         * the message "model inconsistency".
         */
        public Object next() {
            try {
                return model.getJobLogElement((String)ids.next());
            } 
            catch(Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }

}
