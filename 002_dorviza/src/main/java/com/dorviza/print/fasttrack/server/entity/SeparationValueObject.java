/*
 * Holds a locked snapshot of a separation. The constructor copies the id, jid, status and
 * visibility, and reduces each link to a foreign-key id, keeping a list of ids for the plates.
 * Single links are resolved again through the shared model on each get. The plates returned by
 * getThePlate come from the model's reverse references for this separation, not from the stored
 * plate ids. setReferences and unsetReferences walk the stored ids and add or drop this separation
 * under each target's reverse key, while the nested Collection and Iterator carry separation ids
 * and resolve them only as they are iterated.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Vector;

public class SeparationValueObject extends ValueObject implements Separation{
    private String id;
    private String jid;
    private int status;
    private boolean visible;
    
    private String theSheetSideFk;
    /**
     * Ids of the plates captured when the snapshot was built. They are used by setReferences,
     * unsetReferences and toString, but not by getThePlate, and stay null when the entity returned
     * no plate collection.
     */
    private java.util.Collection thePlateFks;
    private String theImpositionLayerFk;
    /**
     * Id of the separation that replaces this one, resolved through the same model lookup as any
     * other separation.
     */
    private String replacedByFk;
    private String theInkFk;
    
    
    // Constructor for the ejb stub
    public SeparationValueObject(Separation entity){
        this.setId(entity.getId());
        this.setJid(entity.getJid());
        this.setStatus(entity.getStatus());
        this.setVisible(entity.getVisible());

        if(entity.getTheSheetSide()!=null){
            this.setTheSheetSideFk(entity.getTheSheetSide().getId());
        }
        
        if(entity.getThePlate()!=null){
            LinkedList ids = new LinkedList();
            
            for(java.util.Iterator i = entity.getThePlate().iterator();
                i.hasNext();
            ){
                ids.add(((Plate)i.next()).getId());
            }
            this.setThePlateFks(ids);
        }
        
        if(entity.getTheImpositionLayer()!=null){
            this.setTheImpositionLayerFk(entity.getTheImpositionLayer().getId());
        }
        
        if(entity.getReplacedBy()!=null){
            this.setReplacedByFk(entity.getReplacedBy().getId());
        }
        
        if(entity.getTheInk()!=null){
            this.setTheInkFk(entity.getTheInk().getId());
        }
        
        
        lock();
    }
    
    /**
     * A null result covers both a missing fk and a failed model lookup; the other single-link
     * getters below follow the same rule.
     */
    public SheetSide getTheSheetSide(){
        if(getTheSheetSideFk()!=null){
            try{
                return model.getSheetSideElement(getTheSheetSideFk());
            }
            catch(Exception e){
                return null;
            }
        }
        
        return null;
    }
    
    public SheetSideValueObject getTheSheetSide_(){
        return (SheetSideValueObject)getTheSheetSide();
    }
    
    /**
     * Every relationship setter of the entity interface throws here; links change only through the
     * fk setters or updateData.
     */
    public void setTheSheetSide(SheetSide theSheetSide){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    /**
     * Builds a new collection on each call from the model's references under this id and
     * TheSeparation_ThePlate. Plates registered after the snapshot was taken therefore show up
     * here, independent of thePlateFks.
     */
    public java.util.Collection getThePlate(){
        return new PlateValueObject.Collection(
            model.getReferences(
                this.getId(),
                "TheSeparation_ThePlate"
            ),
            model
        );
    }
    
    public PlateValueObject.Collection getThePlate_(){
        return (PlateValueObject.Collection)getThePlate();
    }
    
    public void setThePlate(java.util.Collection thePlate){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    public ImpositionLayer getTheImpositionLayer(){
        if(getTheImpositionLayerFk()!=null){
            try{
                return model.getImpositionLayerElement(getTheImpositionLayerFk());
            }
            catch(Exception e){
                return null;
            }
        }
        
        return null;
    }
    
    public ImpositionLayerValueObject getTheImpositionLayer_(){
        return (ImpositionLayerValueObject)getTheImpositionLayer();
    }
    
    public void setTheImpositionLayer(ImpositionLayer theImpositionLayer){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    /**
     * The replacing separation comes from the same model lookup that this class's Iterator uses
     * for its elements.
     */
    public Separation getReplacedBy(){
        if(getReplacedByFk()!=null){
            try{
                return model.getSeparationElement(getReplacedByFk());
            }
            catch(Exception e){
                return null;
            }
        }
        
        return null;
    }
    
    public SeparationValueObject getReplacedBy_(){
        return (SeparationValueObject)getReplacedBy();
    }
    
    public void setReplacedBy(Separation replacedBy){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    public Ink getTheInk(){
        if(getTheInkFk()!=null){
            try{
                return model.getInkElement(getTheInkFk());
            }
            catch(Exception e){
                return null;
            }
        }
        
        return null;
    }
    
    public InkValueObject getTheInk_(){
        return (InkValueObject)getTheInk();
    }
    
    public void setTheInk(Ink theInk){
        throw new RuntimeException("Operation not allowed");
    }
    
    
    /**
     * Drops this separation's id from each linked target under the key matching the link, with one
     * call per plate id. It reads the fks at call time, so it must run while they still hold the
     * old targets. It covers the sheet side, plates, imposition layer and replacing separation;
     * the ink fk is not used here.
     */
    public void unsetReferences(){
        if(getTheSheetSideFk()!=null){
            model.unsetReference(
                getTheSheetSideFk(),
                "TheSheetSide_TheSeparation",
                this.getId()
            );
        }
        if(getThePlateFks()!=null){
            for(java.util.Iterator i = getThePlateFks().iterator();i.hasNext();){
                model.unsetReference(
                    (String)i.next(),
                    "ThePlate_TheSeparation",
                    this.getId()
                );
            }
        }
        if(getTheImpositionLayerFk()!=null){
            model.unsetReference(
                getTheImpositionLayerFk(),
                "TheImpositionLayer_TheSeparation",
                this.getId()
            );
        }
        if(getReplacedByFk()!=null){
            model.unsetReference(
                getReplacedByFk(),
                "replacedBy_TheSeparation",
                this.getId()
            );
        }
        
    }
    
    /**
     * Mirror of unsetReferences with the same four keys. For separation s1 with sheet side ss1,
     * plates p1 and p2 and no other links, it makes three calls, on ss1, p1 and p2, each passing
     * s1 as the id.
     */
    public void setReferences(){
        if(getTheSheetSideFk()!=null){
            model.setReference(
                getTheSheetSideFk(),
                "TheSheetSide_TheSeparation",
                this.getId()
            );
        }
        if(getThePlateFks()!=null){
            for(java.util.Iterator i = getThePlateFks().iterator();i.hasNext();){
                model.setReference(
                    (String)i.next(),
                    "ThePlate_TheSeparation",
                    this.getId()
                );
            }
        }
        if(getTheImpositionLayerFk()!=null){
            model.setReference(
                getTheImpositionLayerFk(),
                "TheImpositionLayer_TheSeparation",
                this.getId()
            );
        }
        if(getReplacedByFk()!=null){
            model.setReference(
                getReplacedByFk(),
                "replacedBy_TheSeparation",
                this.getId()
            );
        }
        
    }
    
    public String getInfoElementType(){
        return "Separation";
    }
    
    /**
     * Unlocks, copies every field and link id from the other value object, then locks again. The
     * plate list is taken by reference, so both objects share the same collection afterwards. The
     * argument must be a SeparationValueObject or the cast throws.
     */
    public void updateData(ValueObject voObject){
        unlock();
        
        SeparationValueObject vo = (SeparationValueObject)voObject;
        
        this.setId(vo.getId());
        this.setJid(vo.getJid());
        this.setStatus(vo.getStatus());
        this.setVisible(vo.getVisible());
        this.setTheSheetSideFk(vo.getTheSheetSideFk());
        this.setThePlateFks(vo.getThePlateFks());
        this.setTheImpositionLayerFk(vo.getTheImpositionLayerFk());
        this.setReplacedByFk(vo.getReplacedByFk());
        this.setTheInkFk(vo.getTheInkFk());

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
    
    public int getStatus(){
        return status;
    }
    public void setStatus(int status){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.status=status;
    }
    
    public boolean getVisible(){
        return visible;
    }
    public void setVisible(boolean visible){
        if(locked()) throw new RuntimeException("Operation not allowed");
        this.visible=visible;
    }
    
    public String getTheSheetSideFk(){
        return theSheetSideFk;
    }
    /**
     * The fk setters skip the lock check, so links can be re-pointed on a locked snapshot while
     * the scalar fields cannot.
     */
    public void setTheSheetSideFk(String theSheetSideFk){
        this.theSheetSideFk=theSheetSideFk;
    }
    
    public java.util.Collection getThePlateFks(){
        return thePlateFks;
    }
    public void setThePlateFks(java.util.Collection thePlateFks){
        this.thePlateFks=thePlateFks;
    }
    
    public String getTheImpositionLayerFk(){
        return theImpositionLayerFk;
    }
    public void setTheImpositionLayerFk(String theImpositionLayerFk){
        this.theImpositionLayerFk=theImpositionLayerFk;
    }
    
    public String getReplacedByFk(){
        return replacedByFk;
    }
    public void setReplacedByFk(String replacedByFk){
        this.replacedByFk=replacedByFk;
    }
    
    public String getTheInkFk(){
        return theInkFk;
    }
    public void setTheInkFk(String theInkFk){
        this.theInkFk=theInkFk;
    }
    
    
    /**
     * Identity is the id alone; a null id makes equals and hashCode throw NullPointerException.
     */
    public boolean equals(Object vo){
        if(vo==null || !(vo instanceof SeparationValueObject)) return false;
        SeparationValueObject o = (SeparationValueObject)vo;
        
        return (
            this.getId().equals(o.getId())
        );
    }
    
    public int hashCode(){
        return this.getId().hashCode();
    }
    
    /**
     * Prints link ids instead of resolved objects, so it makes no model lookups; the plate list
     * prints in its collection's own string form.
     */
    public String toString(){
        return "Separation{"+
        "id="+getId()+
        ";jid="+getJid()+
        ";status="+getStatus()+
        ";visible="+getVisible()+
        ";TheSheetSide="+getTheSheetSideFk()+
        ";ThePlate="+getThePlateFks()+
        ";TheImpositionLayer="+getTheImpositionLayerFk()+
        ";ReplacedBy="+getReplacedByFk()+
        ";TheInk="+getTheInkFk()+
        ";}";
    }
    
    public static class Collection extends ValueObject.Collection{
        public Collection(java.util.Collection ids, FastTrackContext model){
            super(ids,model);
        }
        
        public java.util.Iterator iterator(){
            return new SeparationValueObject.Iterator(ids.iterator(),model);
        }
        
        public String getElementType(){
            return "Separation";
        }
        
        /**
         * Clears and refills the caller-supplied ids collection with the ids of vos, in iteration
         * order; a null vos yields an empty collection backed by that same object.
         */
        public static SeparationValueObject.Collection create(java.util.Collection vos, java.util.Collection ids, FastTrackContext model){
            ids.clear();
            if(vos!=null)
            for(java.util.Iterator i = vos.iterator(); i.hasNext();)
                ids.add(((SeparationValueObject)i.next()).getId());
            return new SeparationValueObject.Collection(ids,model);
        }
        
        /**
         * new Vector(this) resolves each id through the iterator, so the comparator sees
         * separation elements. After sorting, each slot is replaced by its id and a new id-based
         * collection is returned.
         */
        public SeparationValueObject.Collection sort(Comparator c){     
					 Vector ret = new Vector(this);        					 					 Collections.sort(ret,c);
					 
					 for (int i=0; i<ret.size(); i++) {
					 	ret.set(i, ((ValueObject)ret.get(i)).getId() );
					 }
					 
				 	 return new SeparationValueObject.Collection(ret,model);
        }    
    }
    
    public static class Iterator extends ValueObject.Iterator{
        public Iterator(java.util.Iterator i,FastTrackContext model){
            super(i,model);
        }
        
        /**
         * A lookup failure here surfaces as a RuntimeException with the cause attached, unlike the
         * single-link getters, which return null.
         */
        public Object next(){
            try{
                return model.getSeparationElement((String)ids.next());
            }
            catch(Exception e){
                throw new RuntimeException("model inconsistency",e);
            }
        }
    }
}
