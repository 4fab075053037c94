/*
 * Options model for the Book2Imposition task. It allows public parameters, disables the output
 * section, supplies defaults for two keys and launches one ticket for all chosen files. setOption
 * fires a property change only when the new value is a different object.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.Book2ImpositionTicketParameters;

import java.util.Hashtable;
import java.util.Vector;

class Book2Imposition_TOptionsModel extends TGF_TDefaultOptionsModel {
    public Book2Imposition_TOptionsModel() {
    }

    public boolean getAllowPublicParameters() {
        return true;
    }

    public boolean IsOutputSectionDisabled() {
        return true;
    }

    /** Launches the input ticket once with all files as its inputs. */
    public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel modelForServer) {
        // A null or empty file list launches nothing.
        if (files == null || files.length < 1) {
            return null;
        }

        // The input ticket itself is returned and its inputs vector is emptied and refilled in
        // place, e.g. three files give one ticket with three URLs in file order.
        AT_TTicket returnTickets[] = new AT_TTicket[1];
        returnTickets[0] = inputTicket;

        Vector inputs = inputTicket.Inputs();
        inputs.removeAllElements();
        inputs.ensureCapacity(files.length);
        for (int i = 0, n = files.length; i < n; ++i) {
            inputs.addElement(files[i].GetURL());
        }

        return returnTickets;
    }

    public void update() {
        makeValidTicket();
    }

    private void makeValidTicket() {}

    @Override
    public Object getOption(String aKey) {
        Object result = super.getOption(aKey);

        // Only ASSEMBLY and WORK_SHEET get defaults, taken from parameters built on an empty
        // table; other missing keys stay null.
        if (result == null) { // fill in defaults when necessary
            Book2ImpositionTicketParameters tp = new Book2ImpositionTicketParameters(new Hashtable());
            if (aKey.equals("ASSEMBLY")) {
                result = tp.getAssembly();
            } else if (aKey.equals("WORK_SHEET")) {
                result = tp.getWorkSheet();
            }

        }
        return result;
    }

    @Override
    public Object setOption(String aKey, Object aValue) {
        Object oldValue = null;
        Object prevValue = getOptions().get(aKey);
        // Compares by reference: the same object skips the set and returns null, while an equal
        // but distinct object is still stored and fires a change carrying the value read before
        // the set.
        if (!(prevValue == aValue)) {
            oldValue = super.setOption(aKey, aValue);
            firePropertyChange(aKey, prevValue, aValue);
        }
        return oldValue;
    }

}
