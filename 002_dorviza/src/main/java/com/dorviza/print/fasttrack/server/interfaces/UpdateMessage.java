/*
 * Collects the changes of one update round: updated and removed entries keyed in two tables, sets
 * of created items and removed thumbnails, and opaque checkpoint objects. Messages are combined
 * with merge, where a later value replaces an earlier one under the same key, and hasProduct scans
 * the updated values for a product entry.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.dorviza.print.fasttrack.server.entity.ValueObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class UpdateMessage implements Serializable {
	private Hashtable updates;
	private Hashtable removed;
	private HashSet created;
	private HashSet removedThumbnails;

    /**
     * Merge and clone leave checkpoints out, so a clone starts with none, yet isEmpty still counts
     * them.
     */
    private HashSet checkpoints = new HashSet();

	/**
	 * Keeps the given collections themselves, so the caller's later changes show here.
	 */
	public UpdateMessage(Hashtable updates, Hashtable removed, HashSet created, HashSet removedThumbnails) {
		this.updates = updates;
		this.removed = removed;
		this.created = created;
		this.removedThumbnails = removedThumbnails;
	}

	public UpdateMessage() {
		updates = new Hashtable();
		removed = new Hashtable();
		created = new HashSet();
		removedThumbnails = new HashSet();
	}

	public Hashtable getUpdates() {
		return updates;
	}

	public Hashtable getRemoved() {
		return removed;
	}

	public HashSet getCreated() {
		return created;
	}

	public HashSet getRemovedThumbnails() {
		return removedThumbnails;
	}

	public void merge(UpdateMessage m) {
		updates.putAll(m.getUpdates());
		removed.putAll(m.getRemoved());
		created.addAll(m.getCreated());
		removedThumbnails.addAll(m.getRemovedThumbnails());
	}

	@Override
	public Object clone() {
		// Each collection is copied, so changing the clone leaves this message unchanged; the
		// entries themselves are shared.
		Hashtable us = new Hashtable();
		us.putAll(updates);
		HashSet cs = new HashSet();
		cs.addAll(created);
		Hashtable rm = new Hashtable();
		rm.putAll(removed);
		HashSet rt = new HashSet();
		rt.addAll(removedThumbnails);
		return new UpdateMessage(us, rm, cs, rt);
	}

	public boolean isEmpty() {
	    return updates.isEmpty() && removed.isEmpty() && created.isEmpty() &&
	            removedThumbnails.isEmpty() && checkpoints.isEmpty();
	}

    public void addCheckpoint(Object o) {
        checkpoints.add(o);
    }

    public HashSet getCheckpoints() {
        return checkpoints;
    }

    public boolean hasProduct() {
        Collection values = updates.values();
        for (Iterator iterator = values.iterator(); iterator.hasNext();)
        {
            // Every value must be a ValueObject, or this cast throws ClassCastException.
            ValueObject valueObject = (ValueObject) iterator.next();
            String infoElementType = valueObject.getInfoElementType();
            if (infoElementType.equals("Product"))
            {
                return true;
            }
        }
        return false;
    }
}
