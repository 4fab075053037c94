/*
 * Holds a locked snapshot of a sheet. The constructor copies the scalar fields from any Sheet and
 * keeps the related print group, paper definition and plate definition only as id strings, then
 * locks so the checked setters throw. The relation getters resolve those ids through the inherited
 * model on each call, and the relation setters always throw. updateData is the path for changing a
 * locked snapshot: it unlocks, copies from another instance, then locks again. The nested
 * Collection stores ids, and its Iterator turns each id into a sheet element through the model
 * only when that element is reached.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SheetValueObject extends ValueObject implements Sheet
{
    /**
     * Identity of the snapshot; equals and hashCode use only this value.
     */
    private String id;

    private String jid;

    private int sheetIndex;

    private String sheetName;

    private String jdfSheetName;

    private String jdfSignatureName;

    private int web;

    /**
     * Id of the related print group, or null when there is none; getThePrintGroup resolves it, and
     * setReferences and unsetReferences use it as the reference key.
     */
    private String thePrintGroupFk;

    /**
     * Id of the paper definition, or null; unlike the print group id, setReferences does not
     * register it.
     */
    private String thePaperDefFk;

    private String thePlateDefFk;

    /**
     * Reads every field from the given sheet before locking; the related objects are fetched here
     * only to take their ids, and a null relation leaves its Fk null.
     */
    public SheetValueObject(Sheet sheet)
    {
        setId(sheet.getId());
        setJid(sheet.getJid());
        setSheetIndex(sheet.getSheetIndex());
        setSheetName(sheet.getSheetName());
        setJdfSheetName(sheet.getJdfSheetName());
        setJdfSignatureName(sheet.getJdfSignatureName());
        setWeb(sheet.getWeb());
        if(sheet.getThePrintGroup() != null)
        {
            setThePrintGroupFk(sheet.getThePrintGroup().getId());
        }
        if(sheet.getThePaperDef() != null)
        {
            setThePaperDefFk(sheet.getThePaperDef().getId());
        }
        if(sheet.getThePlateDef() != null)
        {
            setThePlateDefFk(sheet.getThePlateDef().getId());
        }

        // Locking has to come last, because the checked setters above throw once the object is
        // locked.
        lock();
    }

    /**
     * Returns null when there is no Fk. A failed model lookup becomes an unchecked exception.
     */
    public PrintGroup getThePrintGroup()
    {
        if(getThePrintGroupFk() != null)
        {
            try
            {
                // Each call asks the model again; this object caches nothing.
                return model.getPrintGroupElement(getThePrintGroupFk());
            }
            catch(Exception e)
            {
                throw new RuntimeException("model inconsistency", e);
            }
        }

        return null;
    }

    /**
     * Casts the model's result; null passes through the cast, and a PrintGroup of any other class
     * raises ClassCastException.
     */
    public com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject getThePrintGroup_()
    {
        return (com.dorviza.print.fasttrack.server.entity.PrintGroupValueObject) getThePrintGroup();
    }

    public void setThePrintGroup(PrintGroup printGroup)
    {
        // Relations are carried only by the Fk fields, so every call to assign one directly is
        // rejected.
        throw new RuntimeException("Operation not allowed");
    }

    public java.util.Collection getTheSheetSide()
    {
        // Builds a new id-backed collection on each call from the model's TheSheet_TheSheetSide
        // reference list for this id; sheet sides are looked up only when iterated.
        return new SheetSideValueObject.Collection(model.getReferences(getId(), "TheSheet_TheSheetSide"), model);
    }

    public com.dorviza.print.fasttrack.server.entity.SheetSideValueObject.Collection getTheSheetSide_()
    {
        return (SheetSideValueObject.Collection) getTheSheetSide();
    }

    public void setTheSheetSide(java.util.Collection theSheetSide)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Follows the same pattern as getThePrintGroup: a null Fk gives null, and a failing lookup
     * becomes a RuntimeException with the cause attached.
     */
    public PaperDef getThePaperDef()
    {
        if(getThePaperDefFk() != null)
        {
            try
            {
                return model.getPaperDefElement(getThePaperDefFk());
            }
            catch(Exception e)
            {
                throw new RuntimeException("model inconsistency", e);
            }
        }

        return null;
    }

    public com.dorviza.print.fasttrack.server.entity.PaperDefValueObject getThePaperDef_()
    {
        return (com.dorviza.print.fasttrack.server.entity.PaperDefValueObject) getThePaperDef();
    }

    public void setThePaperDef(PaperDef paperDef)
    {
        throw new RuntimeException("Operation not allowed");
    }

    public PlateDef getThePlateDef()
    {
        if(getThePlateDefFk() != null)
        {
            try
            {
                return model.getPlateDefElement(getThePlateDefFk());
            }
            catch(Exception e)
            {
                throw new RuntimeException("model inconsistency", e);
            }
        }

        return null;
    }

    public com.dorviza.print.fasttrack.server.entity.PlateDefValueObject getThePlateDef_()
    {
        return (com.dorviza.print.fasttrack.server.entity.PlateDefValueObject) getThePlateDef();
    }

    public void setThePlateDef(PlateDef plateDef)
    {
        throw new RuntimeException("Operation not allowed");
    }

    /**
     * Removes this sheet's id from the print group's ThePrintGroup_TheSheet reference list; paper
     * and plate ids are not touched, and nothing happens when there is no print group Fk.
     */
    public void unsetReferences()
    {
        if(getThePrintGroupFk() != null)
        {
            model.unsetReference(getThePrintGroupFk(), "ThePrintGroup_TheSheet", getId());
        }
    }

    /**
     * Counterpart of unsetReferences: adds this sheet's id under the same print group key, again
     * only when a print group Fk is set.
     */
    public void setReferences()
    {
        if(getThePrintGroupFk() != null)
        {
            model.setReference(getThePrintGroupFk(), "ThePrintGroup_TheSheet", getId());
        }
    }

    /**
     * Type tag; it matches the string that Collection.getElementType returns.
     */
    public String getInfoElementType()
    {
        return "Sheet";
    }

    /**
     * Copies all fields from another sheet snapshot, including its Fk ids, between unlock and
     * lock, because the checked setters throw while locked; voData must be a SheetValueObject or
     * the cast fails.
     */
    public void updateData(ValueObject voData)
    {
        unlock();

        SheetValueObject sheetVO = (SheetValueObject) voData;

        setId(sheetVO.getId());
        setJid(sheetVO.getJid());
        setSheetIndex(sheetVO.getSheetIndex());
        setSheetName(sheetVO.getSheetName());
        setJdfSheetName(sheetVO.getJdfSheetName());
        setJdfSignatureName(sheetVO.getJdfSignatureName());
        setWeb(sheetVO.getWeb());
        setThePrintGroupFk(sheetVO.getThePrintGroupFk());
        setThePaperDefFk(sheetVO.getThePaperDefFk());
        setThePlateDefFk(sheetVO.getThePlateDefFk());

        lock();
    }

    //
    // Implementations of accessor methods
    //
    public String getId()
    {
        return this.id;
    }

    /**
     * Every scalar setter carries this check: it throws while locked, so assignment works only
     * between unlock() and lock(), as the constructor and updateData arrange.
     */
    public void setId(String id)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid()
    {
        return this.jid;
    }

    public void setJid(String jid)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public int getSheetIndex()
    {
        return this.sheetIndex;
    }

    public void setSheetIndex(int sheetIndex)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.sheetIndex = sheetIndex;
    }

    public String getSheetName()
    {
        return this.sheetName;
    }

    public void setSheetName(String sheetName)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.sheetName = sheetName;
    }

    public String getJdfSheetName()
    {
        return this.jdfSheetName;
    }

    public void setJdfSheetName(String jdfSheetName)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.jdfSheetName = jdfSheetName;
    }

    public String getJdfSignatureName()
    {
        return this.jdfSignatureName;
    }

    public void setJdfSignatureName(String jdfSignatureName)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.jdfSignatureName = jdfSignatureName;
    }

    public int getWeb()
    {
        return this.web;
    }

    public void setWeb(int web)
    {
        if (locked())
        {
            throw new RuntimeException("Operation not allowed");
        }
        this.web = web;
    }

    public String getThePrintGroupFk()
    {
        return this.thePrintGroupFk;
    }

    /**
     * Unlike the scalar setters, the Fk setters skip the lock check, so the relations of a locked
     * snapshot can still be repointed.
     */
    public void setThePrintGroupFk(String thePrintGroupFk)
    {
        this.thePrintGroupFk = thePrintGroupFk;
    }

    public String getThePaperDefFk()
    {
        return this.thePaperDefFk;
    }

    public void setThePaperDefFk(String thePaperDefFk)
    {
        this.thePaperDefFk = thePaperDefFk;
    }

    public String getThePlateDefFk()
    {
        return this.thePlateDefFk;
    }

    public void setThePlateDefFk(String thePlateDefFk)
    {
        this.thePlateDefFk = thePlateDefFk;
    }

    /**
     * Equality is by id alone, so two snapshots of the same sheet with different names compare
     * equal.
     */
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof SheetValueObject))
        {
            return false;
        }
        SheetValueObject s = (SheetValueObject) o;
        return getId().equals(s.getId());
    }

    /**
     * Hashes the id only, which keeps it consistent with equals.
     */
    public int hashCode()
    {
        return getId().hashCode();
    }

    /**
     * Prints the Fk ids rather than the resolved objects, so it triggers no model lookup.
     */
    public String toString()
    {
        return "Sheet{id=" + getId() + ";jid=" + getJid() + ";sheetIndex=" + getSheetIndex() + ";sheetName=" + getSheetName() + ";jdfSheetName=" + getJdfSheetName() + ";jdfSignatureName=" + getJdfSignatureName() + ";web=" + getWeb() + ";ThePrintGroup=" + getThePrintGroupFk() + ";ThePaperDef=" + getThePaperDefFk() + ";ThePlateDef=" + getThePlateDefFk() + ";}";
    }

    /**
     * Id-backed collection of sheets; the inherited ids and model fields feed the lazy iterator.
     */
    public static class Collection extends ValueObject.Collection
    {
        public Collection(java.util.Collection ids, FastTrackContext model)
        {
            super(ids, model);
        }

        public java.util.Iterator iterator()
        {
            return new SheetValueObject.Iterator(ids.iterator(), model);
        }

        public String getElementType()
        {
            return "Sheet";
        }

        /**
         * Loads every element through the iterator, sorts the elements with the comparator, then
         * replaces each element by its id. For example, ids [s1, s2] whose elements sort as s2
         * before s1 yield a new collection over [s2, s1]. The ids of this collection are left as
         * they were.
         */
        public Collection sort(Comparator comparator)
        {
            Vector v = new Vector(this);
            Collections.sort(v, comparator);
            for(int i = 0; i < v.size(); ++i)
            {
                v.set(i, ((ValueObject) v.get(i)).getId());
            }
            return new Collection(v, model);
        }

        /**
         * Clears the ids collection the caller passes in and refills it with the ids of the
         * elements in iteration order, then wraps that same object, so the caller's ids collection
         * becomes the backing store; a null elements argument gives an empty collection.
         */
        public static Collection create(java.util.Collection elements, java.util.Collection ids, FastTrackContext model)
        {
            ids.clear();
            if(elements != null)
            {
                java.util.Iterator i = elements.iterator();
                while(i.hasNext())
                {
                    ids.add(((SheetValueObject) i.next()).getId());
                }
            }
            return new Collection(ids, model);
        }
    }

    /**
     * Resolves each id through model.getSheetElement as next is called; any failure, including
     * reading past the last id, surfaces as a RuntimeException with the message "model
     * inconsistency".
     */
    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(java.util.Iterator ids, FastTrackContext model)
        {
            super(ids, model);
        }

        public Object next()
        {
            try
            {
                return model.getSheetElement((String) ids.next());
            }
            catch(Exception e)
            {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }
}
