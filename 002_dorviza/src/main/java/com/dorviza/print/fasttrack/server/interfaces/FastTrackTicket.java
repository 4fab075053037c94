/*
 * Holds a task name, an optional parent, an AT_TTicket and the ids of related elements grouped by
 * element type. addElements passes each id to addElement, which creates the per-type Vector on
 * first use and skips null and repeated entries.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public class FastTrackTicket implements Serializable {

    private String parent = null;
    private String iTaskName = null;
    private AT_TTicket iTicket = null;
    private Hashtable iRelatedElements = new Hashtable();

    public String getParent() {
        return parent;
    }

    public void setParent(String aParent) {
        parent = aParent;
    }

    public FastTrackTicket(String aTaskName) {
        iTaskName = aTaskName;
    }

    /**
     * A null type or id is ignored, so nothing is stored for it.
     */
    public void addElement(String aType, String aId) {
        if (aId == null || aType == null)
            return;
        Vector vec = (Vector) iRelatedElements.get(aType);
        if (vec == null) {
            vec = new Vector();
            iRelatedElements.put(aType, vec);
        }
        if (!vec.contains(aId)) vec.addElement(aId);
    }

    /**
     * Each element must be a String, or the cast throws ClassCastException.
     */
    public void addElements(String aType, Collection aIds) {
        if (aIds == null) return;
        java.util.Iterator i = aIds.iterator();
        while (i.hasNext()) addElement(aType, (String) i.next());
    }

    /**
     * True only when a ticket is set, its parameters pass contains("ipp"), and the value stored
     * under "ipp" is Boolean true.
     */
    public boolean isProofTicket() {
        if (iTicket != null && iTicket.Parameters().contains("ipp"))
            return ((Boolean) (iTicket.Parameters().get("ipp"))).booleanValue();
        return false;
    }

    public void setTicket(AT_TTicket aTicket) {
        iTicket = aTicket;
    }

    public AT_TTicket getTicket() {
        return iTicket;
    }

    /**
     * Returns the table itself, so changes made by callers affect this ticket.
     */
    public Hashtable getRelatedElements() {
        return iRelatedElements;
    }

    public String getTaskName() {
        return iTaskName;
    }

    public void setTaskName(String aTaskName) {
        iTaskName = aTaskName;
    }
}
