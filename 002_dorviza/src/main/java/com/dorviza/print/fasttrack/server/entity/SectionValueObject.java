/*
 * Holds a read-only snapshot of a section record. The constructor copies the scalar fields from a
 * Section, keeps only the id of its print group, then locks the object so the checked setters
 * throw. Related objects are not stored. They are resolved on demand through the shared model
 * inherited from ValueObject: the print group by its stored id, and sheet marks through the
 * model's reverse references keyed by this section's id. setReferences and unsetReferences add or
 * drop this section in its print group's reverse list. The nested Collection and Iterator hold
 * section ids and turn each id into a section element only when iterated.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SectionValueObject extends ValueObject implements Section{
    private String id;
    private String jid;
    private String pid;
    private int sectionNumber;
    private String sectionId;
    private int firstPage;
    private int lastPage;
    
    /**
     * Id of the linked print group, or null when there is none. This id is the only form in which
     * the link is kept, and getThePrintGroup resolves it through the model on each call.
     */
    private String thePrintGroupFk;
    
    
    // Constructor for the ejb stub
    public SectionValueObject(Section entity){
        this.setId(entity.getId());
        this.setJid(entity.getJid());
        this.setPid(entity.getPid());
        this.setSectionNumber(entity.getSectionNumber());
        this.setSectionId(entity.getSectionId());
        this.setFirstPage(entity.getFirstPage());
        this.setLastPage(entity.getLastPage());

        if(entity.getThePrintGroup()!=null){
            this.setThePrintGroupFk(entity.getThePrintGroup().getId());
        }
        
        lock();
    }
    
    /**
     * Returns null both when no print group id is stored and when the model lookup throws, so a
     * null result does not tell the two cases apart.
     */
    public PrintGroup getThePrintGroup(){
        if(getThePrintGroupFk()!=null){
            try{
                return model.getPrintGroupElement(getThePrintGroupFk());
            }
            catch(Exception e){
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Casts the model's element to the value-object type; a ClassCastException follows if the
     * model returns another PrintGroup implementation.
     */
    public PrintGroupValueObject getThePrintGroup_(){
        return (PrintGroupValueObject)getThePrintGroup();
    }
    
    /**
     * Links cannot be changed through the entity interface here; the stored id changes only
     * through setThePrintGroupFk or updateData.
     */
    public void setThePrintGroup(PrintGroup thePrintGroup){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    /**
     * Builds a new collection on every call from the ids the model keeps under this section's id
     * and the key TheSection_TheSheetMark; the sheet marks themselves are looked up only while
     * iterating.
     */
    public java.util.Collection getTheSheetMark(){
        return new SheetMarkValueObject.Collection(
            model.getReferences(
                this.getId(),
                "TheSection_TheSheetMark"
            ),
            model
        );
    }
    
    public SheetMarkValueObject.Collection getTheSheetMark_(){
        return (SheetMarkValueObject.Collection)getTheSheetMark();
    }
    
    public void setTheSheetMark(java.util.Collection theSheetMark){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    /**
     * Reads the fk at call time, so to drop the old link it has to run before the fk is replaced;
     * it uses the same key and ids as setReferences.
     */
    public void unsetReferences(){
        if(getThePrintGroupFk()!=null){
            model.unsetReference(
                getThePrintGroupFk(),
                "ThePrintGroup_TheSection",
                this.getId()
            );
        }
        
    }
    
    public void setReferences(){
        if(getThePrintGroupFk()!=null){
            model.setReference(
                getThePrintGroupFk(),
                "ThePrintGroup_TheSection",
                this.getId()
            );
        }
        
    }
    
    public String getInfoElementType(){
        return "Section";
    }
    
    /**
     * Overwrites every field with those of another section value object. It unlocks first so the
     * checked setters accept the values, and locks again at the end. The argument must be a
     * SectionValueObject or the cast throws.
     */
    public void updateData(ValueObject voObject){
        unlock();
        
        SectionValueObject vo = (SectionValueObject)voObject;
        
        this.setId(vo.getId());
        this.setJid(vo.getJid());
        this.setPid(vo.getPid());
        this.setSectionNumber(vo.getSectionNumber());
        this.setSectionId(vo.getSectionId());
        this.setFirstPage(vo.getFirstPage());
        this.setLastPage(vo.getLastPage());
        this.setThePrintGroupFk(vo.getThePrintGroupFk());

        lock();
    }
    
    public String getId(){
        return id;
    }
    public void setId(String id){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.id=id;
    }
    
    public String getJid(){
        return jid;
    }
    public void setJid(String jid){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.jid=jid;
    }
    
    public String getPid(){
        return pid;
    }
    public void setPid(String pid){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.pid=pid;
    }
    
    public int getSectionNumber(){
        return sectionNumber;
    }
    public void setSectionNumber(int sectionNumber){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.sectionNumber=sectionNumber;
    }
    
    public String getSectionId(){
        return sectionId;
    }
    public void setSectionId(String sectionId){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.sectionId=sectionId;
    }
    
    public int getFirstPage(){
        return firstPage;
    }
    public void setFirstPage(int firstPage){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.firstPage=firstPage;
    }
    
    public int getLastPage(){
        return lastPage;
    }
    public void setLastPage(int lastPage){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.lastPage=lastPage;
    }
    
    public String getThePrintGroupFk(){
        return thePrintGroupFk;
    }
    /**
     * Unlike the other setters, this one does not consult the lock, so the print group id can be
     * changed on a locked object.
     */
    public void setThePrintGroupFk(String thePrintGroupFk){
        this.thePrintGroupFk=thePrintGroupFk;
    }
    
    
    
    /**
     * Equality and hash code use the id alone, so two snapshots of the same section with different
     * page ranges are equal; a null id raises NullPointerException in both.
     */
    public boolean equals(Object vo){
        if(vo==null || !(vo instanceof SectionValueObject)) return false;
        SectionValueObject o = (SectionValueObject)vo;
        
        return (
            this.getId().equals(o.getId())
        );
    }
    
    public int hashCode(){
        return this.getId().hashCode();
    }
    
    public String toString(){
        return "Section{"+
        "id="+getId()+
        ";jid="+getJid()+
        ";pid="+getPid()+
        ";sectionNumber="+getSectionNumber()+
        ";sectionId="+getSectionId()+
        ";firstPage="+getFirstPage()+
        ";lastPage="+getLastPage()+
        ";ThePrintGroup="+getThePrintGroupFk()+
        ";}";
    }
    
    /**
     * Set of section ids bound to the model: ids are stored, and elements are produced only by the
     * iterator.
     */
    public static class Collection extends ValueObject.Collection{
        public Collection(java.util.Collection ids, FastTrackContext model){
            super(ids,model);
        }
        
        public java.util.Iterator iterator(){
            return new SectionValueObject.Iterator(ids.iterator(),model);
        }
        
        public String getElementType(){
            return "Section";
        }
        
        /**
         * Reuses the caller's ids collection: it is cleared and refilled with the ids of vos, so
         * whatever it held before is lost. A null vos yields an empty collection.
         */
        public static SectionValueObject.Collection create(java.util.Collection vos, java.util.Collection ids, FastTrackContext model){
            ids.clear();
            if(vos!=null)
            for(java.util.Iterator i = vos.iterator(); i.hasNext();)
                ids.add(((SectionValueObject)i.next()).getId());
            return new SectionValueObject.Collection(ids,model);
        }
        
        /**
         * Copying into the Vector walks this collection's iterator, so each id is resolved to a
         * section before the comparator sees it; the sorted sections are then turned back into
         * ids. For ids [s2, s1] whose sections sort s1 first, the result holds [s1, s2].
         */
        public SectionValueObject.Collection sort(Comparator c){     
					 Vector ret = new Vector(this);        					 					 Collections.sort(ret,c);
					 
					 for (int i=0; i<ret.size(); i++) {
					 	ret.set(i, ((ValueObject)ret.get(i)).getId() );
					 }
					 
				 	 return new SectionValueObject.Collection(ret,model);
        }    
    }
    
    public static class Iterator extends ValueObject.Iterator{
        public Iterator(java.util.Iterator i,FastTrackContext model){
            super(i,model);
        }
        
        /**
         * Resolves the next id to a section; a failed lookup is wrapped as a RuntimeException
         * instead of being returned as null, as the single-link getters do.
         */
        public Object next(){
            try{
                return model.getSectionElement((String)ids.next());
            }
            catch(Exception e){
                throw new RuntimeException("model inconsistency",e);
            }
        }
    }
}
