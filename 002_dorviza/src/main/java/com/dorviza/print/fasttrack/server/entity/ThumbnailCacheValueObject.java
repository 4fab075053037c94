/*
 * Holds a locked, in-memory snapshot of one thumbnail-cache record and lets groups of such records
 * be passed around as lists of ids. The constructor copies every property from any ThumbnailCache
 * and then locks the object, after which each setter throws. updateData reopens the object,
 * overwrites all fields from another snapshot and locks it again. The nested Collection keeps ids,
 * and its Iterator turns each id back into an element by asking the shared FastTrackContext, so
 * elements are fetched while iterating rather than held. Equality and hashing rest on the id
 * alone.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Date;

public class ThumbnailCacheValueObject extends ValueObject implements ThumbnailCache
{
    /**
     * Resolves ids lazily: each next() call takes one id from the wrapped id iterator and looks it
     * up in the model.
     */
    public static class Iterator extends ValueObject.Iterator
    {
        public Iterator(final java.util.Iterator ids, final FastTrackContext model)
        {
            super(ids, model);
        }

        public Object next()
        {
            // Any failure becomes an unchecked 'model inconsistency' exception with the cause
            // attached. This includes running past the last id, an id that is not a String, and an
            // id the model cannot resolve.
            try {
                final String id = (String) ids.next();
                return model.getThumbnailCacheElement(id);
            }
            catch (final Exception e) {
                throw new RuntimeException("model inconsistency", e);
            }
        }
    }

    /**
     * Backed by ids, while iterator() yields elements, so callers see ThumbnailCache objects
     * without the collection holding them.
     */
    public static class Collection extends ValueObject.Collection
    {
        public Collection(final java.util.Collection ids, final FastTrackContext model)
        {
            super(ids, model);
        }

        public java.util.Iterator iterator()
        {
            return new Iterator(ids.iterator(), model);
        }

        public String getElementType()
        {
            return "ThumbnailCache";
        }

        /**
         * Sorting goes through elements and back to ids. The Vector copy iterates this collection,
         * so every id is resolved by the model first. The comparator then orders those elements,
         * and each slot is replaced by its element's id. For ids [t2, t1] whose elements compare
         * t1 before t2, the vector goes from [elem t1, elem t2] to [t1, t2]. The result is a new
         * Collection, and this one is left unchanged.
         */
        public Collection sort(final java.util.Comparator comparator)
        {
            final java.util.Vector vector = new java.util.Vector(this);
            java.util.Collections.sort(vector, comparator);
            for (int i = 0; i < vector.size(); i++) {
                vector.set(i, ((ValueObject) vector.get(i)).getId());
            }
            return new Collection(vector, model);
        }

        /**
         * Builds an id-backed collection from value objects. Every element must be a
         * ThumbnailCacheValueObject, or the cast throws ClassCastException.
         */
        public static Collection create(final java.util.Collection collection,
                                        final java.util.Collection ids, final FastTrackContext model)
        {
            // The given ids collection is cleared before use, so anything it held is lost. A null
            // source leaves it empty.
            ids.clear();
            if (collection != null) {
                final java.util.Iterator iter = collection.iterator();
                while (iter.hasNext()) {
                    final ThumbnailCacheValueObject vo = (ThumbnailCacheValueObject) iter.next();
                    ids.add(vo.getId());
                }
            }
            return new Collection(ids, model);
        }
    }

    /**
     * Both reference hooks do nothing for this type, which has no fields linking to other
     * elements.
     */
    public void unsetReferences()
    {
    }

    public void setReferences()
    {
    }

    public String getInfoElementType()
    {
        return "ThumbnailCache";
    }

    /**
     * Copies all fields from another snapshot in place. The argument must be a
     * ThumbnailCacheValueObject.
     */
    public void updateData(final ValueObject valueObject)
    {
        // unlock() has to come first because each setter throws while locked(); lock() at the end
        // restores read-only use. The cast below runs after unlock(), so a ClassCastException
        // leaves this object unlocked.
        unlock();
        final ThumbnailCacheValueObject thumbnailcache = (ThumbnailCacheValueObject) valueObject;
        setId(thumbnailcache.getId());
        setJid(thumbnailcache.getJid());
        setUrl(thumbnailcache.getUrl());
        setWidth(thumbnailcache.getWidth());
        setHeight(thumbnailcache.getHeight());
        setPageIndex(thumbnailcache.getPageIndex());
        setTimeStamp(thumbnailcache.getTimeStamp());
        setImage(thumbnailcache.getImage());
        setRealWidth(thumbnailcache.getRealWidth());
        setRealHeight(thumbnailcache.getRealHeight());
        setMaxWidth(thumbnailcache.getMaxWidth());
        setMaxHeight(thumbnailcache.getMaxHeight());
        setElementId(thumbnailcache.getElementId());
        lock();
    }

    /**
     * Copies every property through the setters, which pass only if the object starts unlocked;
     * after lock() the values change only through updateData.
     */
    public ThumbnailCacheValueObject(final ThumbnailCache thumbnailcache)
    {
        setId(thumbnailcache.getId());
        setJid(thumbnailcache.getJid());
        setUrl(thumbnailcache.getUrl());
        setWidth(thumbnailcache.getWidth());
        setHeight(thumbnailcache.getHeight());
        setPageIndex(thumbnailcache.getPageIndex());
        setTimeStamp(thumbnailcache.getTimeStamp());
        setImage(thumbnailcache.getImage());
        setRealWidth(thumbnailcache.getRealWidth());
        setRealHeight(thumbnailcache.getRealHeight());
        setMaxWidth(thumbnailcache.getMaxWidth());
        setMaxHeight(thumbnailcache.getMaxHeight());
        setElementId(thumbnailcache.getElementId());
        lock();
    }

    public String getId()
    {
        return id;
    }

    /**
     * Every setter in this class follows the same rule: it throws 'Operation not allowed' while
     * locked() is true, so values change only while unlocked, as in the constructor and
     * updateData.
     */
    public void setId(final String id)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.id = id;
    }

    public String getJid()
    {
        return jid;
    }

    public void setJid(final String jid)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.jid = jid;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(final String url)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.url = url;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(final int width)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(final int height)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.height = height;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(final int pageIndex)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.pageIndex = pageIndex;
    }

    public Date getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(final Date timeStamp)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.timeStamp = timeStamp;
    }

    public byte[] getImage()
    {
        return image;
    }

    /**
     * The array reference is stored as given, not copied, so later changes to the caller's array
     * show through this snapshot.
     */
    public void setImage(final byte[] image)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.image = image;
    }

    public double getRealWidth()
    {
        return realWidth;
    }

    public void setRealWidth(final double realWidth)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.realWidth = realWidth;
    }

    public double getRealHeight()
    {
        return realHeight;
    }

    public void setRealHeight(final double realHeight)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.realHeight = realHeight;
    }

    public int getMaxWidth()
    {
        return maxWidth;
    }

    public void setMaxWidth(final int maxWidth)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight()
    {
        return maxHeight;
    }

    public void setMaxHeight(final int maxHeight)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.maxHeight = maxHeight;
    }

    public String getElementId()
    {
        return elementId;
    }

    public void setElementId(final String elementId)
    {
        if (locked()) {
            throw new RuntimeException("Operation not allowed");
        }
        this.elementId = elementId;
    }

    /**
     * Two snapshots are equal when their ids are equal, whatever their other fields hold. getId()
     * must be non-null here and in hashCode, or a NullPointerException is thrown.
     */
    public boolean equals(final Object obj)
    {
        if ((obj != null) && (obj instanceof ThumbnailCacheValueObject)) {
            final ThumbnailCacheValueObject valueobject = (ThumbnailCacheValueObject) obj;
            return getId().equals(valueobject.getId());
        } else {
            return false;
        }
    }

    /**
     * Matches equals by hashing only the id.
     */
    public int hashCode()
    {
        return getId().hashCode();
    }

    /**
     * Lists every field in declaration order. The image array goes through String.valueOf, so its
     * type and identity hash appear rather than its bytes, and a null field prints as "null".
     */
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("ThumbnailCache{").append("id=").append(getId())
                .append(";").append("jid=").append(getJid()).append(";")
                .append("url=").append(getUrl()).append(";").append("width=")
                .append(getWidth()).append(";").append("height=")
                .append(getHeight()).append(";").append("pageIndex=")
                .append(getPageIndex()).append(";").append("timeStamp=")
                .append(getTimeStamp()).append(";").append("image=")
                .append(getImage()).append(";").append("realWidth=")
                .append(getRealWidth()).append(";").append("realHeight=")
                .append(getRealHeight()).append(";").append("maxWidth=")
                .append(getMaxWidth()).append(";").append("maxHeight=")
                .append(getMaxHeight()).append(";").append("elementId=")
                .append(getElementId()).append(";").append("}");
        return buffer.toString();
    }

    private String id;
    private String jid;
    private String url;
    private int width;
    private int height;
    private int pageIndex;
    private Date timeStamp;
    private byte image[];
    private double realWidth;
    private double realHeight;
    private int maxWidth;
    private int maxHeight;
    private String elementId;
}
