/*
 * Provides the options model for this task. The output section is reported as disabled and public
 * parameters as not allowed. At launch, it turns a non-empty file selection into one ticket whose
 * input list holds exactly the selected files' URLs. Setting an option fires a property change
 * only when the new value is a different object from the stored one.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Vector;

/**
 * The task options model for Selection Converter
 */
class SelectionConverter_TOptionsModel
        extends TGF_TDefaultOptionsModel {

    public SelectionConverter_TOptionsModel() {
        super();
    }

    public boolean IsOutputSectionDisabled() {
        return true;
    }

    public boolean getAllowPublicParameters() {
        return false;
    }

    public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] iFIs, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel options) {
        // A missing or empty selection returns null rather than an empty array.
        if ((iFIs == null) || (iFIs.length < 1)) {
            return null;
        }

        // The ticket passed in is the one returned, and its inputs are changed in place.
        AT_TTicket[] tickets = new AT_TTicket[1];
        tickets[0] = ticket;

        // the ticket's input list is refilled with the selected files
        Vector vInputs = ticket.Inputs();
        // Clearing first keeps inputs from an earlier launch from remaining; with two files
        // selected, the list ends up holding exactly their two URLs.
        vInputs.removeAllElements();
        vInputs.ensureCapacity(iFIs.length);

        for (int i = 0, I = iFIs.length; i < I; i++ ) {
            vInputs.addElement(iFIs[i].GetURL());
        }

        return tickets;
    }

    public void update() {
        makeValidTicket();

    }

    private void makeValidTicket() {
    }

    @Override
    public Object getOption(String name) {
        return super.getOption(name);
    }

    @Override
    public Object setOption(String name, Object value) {
        Object oldValue = null;
        Object o = getOptions().get(name);
        // The comparison is by reference, so an equal but distinct value still counts as a change
        // and fires an event.
        if (o != value) {
            oldValue = super.setOption(name, value);
            // The event reports the value read before the set as the old value.
            firePropertyChange(name, o, value);
        }
        return oldValue;
    }

}
