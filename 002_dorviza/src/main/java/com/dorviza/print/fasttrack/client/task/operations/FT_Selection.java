/*
 * Holds the client's current job model and selection, with one collection of value objects per
 * element type, and tells registered listeners when either of them changes. set compares the new
 * selection with the stored one, always stores it and refreshes the version from the job model.
 * Only on a change does it clear the shared cache and fire the listeners. Entries in the cache
 * handed out by cache() last until the selection next changes.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FT_Selection
{
    public static interface SelectionChangedListener
    {
        public void selectionChanged();
    }

    protected PL_TFrame iFrame = null;
    protected JM_Client iJobModel = null;
    protected Hashtable iCache = new Hashtable();
    protected Vector iSelectionListeners = new Vector();
    /**
     * -1 when there is no job model; set copies the model's version on every call, and setVersion
     * overrides it in between.
     */
    private int iVersion = -1;

    /**
     * Ordered array of per-type collections; set compares them by index.
     */
    protected ValueObject.Collection[] iSelectedElements = null;
    
    
    public FT_Selection(PL_TFrame frame) {iFrame = frame; }
    public PL_TFrame frame() { return iFrame; }

    /**
     * Change rules, in order: the job model differs (null-aware), or the array lengths differ with
     * null counted as -1, so null and an empty array differ, or at some index the type or size
     * differs, or the new collection lacks an old element. Equal size plus containsAll counts as
     * the same elements, so reordering within one collection is no change, but swapping two
     * collections in the array is.
     */
    public synchronized boolean set(JM_Client jobModel, ValueObject.Collection[] selectedElements)
    {
        boolean isChanged = false; // check for changes

        if (jobModel == null ? iJobModel != null : !jobModel.equals(iJobModel)) { isChanged = true; }
        else if ((iSelectedElements == null ? -1 : iSelectedElements.length)
                 != (selectedElements == null ? -1 : selectedElements.length))
        {
            isChanged = true;
        }
        else if (selectedElements != null) {
        for (int i = 0; i < selectedElements.length; i++)
        {
            if (!selectedElements[i].getElementType().equals(
                    iSelectedElements[i].getElementType()))
            {
                isChanged = true;
                break;
            }
            if ((selectedElements[i].size() != iSelectedElements[i].size())
                || !selectedElements[i].containsAll(iSelectedElements[i]))
            {
                isChanged = true;
                break;
            }
        }
        }

        // Stored even when nothing changed, so the new collection objects replace the old ones.
        iJobModel = jobModel;
        iSelectedElements = selectedElements;
        

        iVersion = (iJobModel == null) ? (-1) : (iJobModel.getVersion());

        //-- Notify
        if (isChanged)
        {
            JM_Log.debug("selection changed (client)");
            // The cache is cleared before listeners run, so they never see entries from the
            // previous selection.
            iCache.clear();
            fireSelectionChanged();
        }
        return isChanged;
    }
    public synchronized JM_Client jobModel() { return iJobModel; }
    public synchronized ValueObject.Collection[] selectedElements() { return iSelectedElements; }
    public Hashtable cache() { return iCache; }

    public int getVersion() { return iVersion; }
    public void setVersion(int version) { iVersion = version; }

    public String toString()
    {
        if (iSelectedElements == null) { return "<no selection>"; }

        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < iSelectedElements.length; i++)
        {
            // Produces, for example, [Plate/2,Imposition/1].
            s.append( ((i > 0) ? (",") : ("")) + iSelectedElements[i].getElementType() + "/" + iSelectedElements[i].size());
        }
        s.append("]");
        return s.toString();
    }

    public void addListener(SelectionChangedListener l) { iSelectionListeners.add(l); }
    public void removeListener(SelectionChangedListener l) { iSelectionListeners.remove(l); }
    public void removeAllListeners() { iSelectionListeners.clear(); }
    /**
     * Calls each listener on the caller's thread while this object's lock is held, also when
     * called from set.
     */
    public synchronized void fireSelectionChanged() {
        Enumeration e = iSelectionListeners.elements();
        while (e.hasMoreElements()) { ((SelectionChangedListener)e.nextElement()).selectionChanged(); }
    }

    public static String[] getTypes(ValueObject.Collection[] cllns)
    {
    	// Null in gives null out; otherwise one element type per collection, in the same order.
    	if (cllns == null) { return null; }

        String[] rvl = new String[cllns.length];
        for (int i = 0; i < cllns.length; i++) { rvl[i] = cllns[i].getElementType(); }
        return rvl;
    }
}
