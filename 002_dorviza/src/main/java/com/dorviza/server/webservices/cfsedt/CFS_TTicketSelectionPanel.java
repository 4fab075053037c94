/*
 * A Swing panel that shows one ticket as a label with an icon, next to a browse button that opens
 * a ticket pick dialog. The stored ticket ID and the label are kept in step by setTicket and by
 * the browse handler, and getTicket returns the last stored ID. The label resolves the ID through
 * the ticket monitor passed to the constructor. When the monitor has no proxy for that ID, the
 * label falls back to the static formatTicket text.
 */
package com.dorviza.server.webservices.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TPackedBorderLayout;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketNameFormatter;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketSelectionModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketTaskNameFormatter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel to select a ticket.
 */
class CFS_TTicketSelectionPanel extends JPanel {

    /* GUI components */
    private TicketLabel iTicketLabel;
    private JButton iBrowseButton;

    /* Data */
    private String iTicketID;

    public CFS_TTicketSelectionPanel(TGFS_TTicketMonitor aTicketMonitor) {

        // The panel paints no background of its own, so the parent's background shows through.
        setOpaque(false);

        // create GUI components
        iTicketLabel = new TicketLabel(aTicketMonitor);
        iBrowseButton = new JButton(Loc.translate("cfswebservices.btn.seltic"));

        // construct panels and panes
        BG_TPackedBorderLayout layout = new BG_TPackedBorderLayout(false, true);
        layout.setHgap(5);
        this.setLayout(layout);

        this.add(iTicketLabel, BorderLayout.CENTER);
        this.add(iBrowseButton, BorderLayout.EAST);

        // register listeners
        iBrowseButton.addActionListener(new BrowseHandler());

    }

    /**
     * The label is refreshed before the field is stored; a null or empty ID shows "-" and no icon.
     */
    public void setTicket(String aTicketID){
        iTicketLabel.setTicket(aTicketID);
        iTicketID = aTicketID;
    }

    public String getTicket(){
        return iTicketID;
    }

    /**
     * Null or empty input gives "-". Any other ID gives the short ticket name followed by the
     * localized task name in parentheses, in the form "name (task)".
     */
    public static String formatTicket(String ticketID) {
        if (ticketID == null || ticketID.isEmpty()) {
            return "-";
        }
        else {
            return TGFS_TTicket.ShortTicketName(ticketID) + " (" + TGFS_TTicketSelectionModel.GetLocalizedTaskName(TGFS_TTicket.TaskNameFromTicketName(ticketID)) + ")";
        }
    }

    private class BrowseHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent aEvent) {

            // The Vector starts with a capacity of 150, is filled with every action, and is passed
            // to the pick dialog.
            Vector actions = new Vector(150);

            TGFS_TActions.FillWithAllActions(actions);

            BG_TJFRef jfref = new BG_TJFRef(new Object[]{null, null, BG_TJFRef.sTypeJF, null, null});
            // The dialog is parented to this panel's window and returns the chosen ticket ID, or
            // null.
            String ticketID = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(CFS_TTicketSelectionPanel.this),
                    Loc.translate("cfswebservices.tit.seltic"), jfref,
                    null, actions);

            // A null result keeps the previous ticket ID and label untouched.
            if (ticketID != null){ // Something was selected
                iTicketID = ticketID;
                iTicketLabel.setTicket(iTicketID);
            }
        }
    }

    private static class TicketLabel extends JLabel {

        /**
         * The icon is static, so one instance is shared by every label.
         */
        private static final BG_TImageIcon GLOBAL_TICKET_ICON = new BG_TImageIcon("f_ticket_global");

        private TGFS_TTicketNameFormatter mTicketNameFormatter = new TGFS_TTicketNameFormatter();
        private TGFS_TTicketTaskNameFormatter mTicketTaskNameFormatter = new TGFS_TTicketTaskNameFormatter();
        private TGFS_TTicketMonitor iTicketMonitor;

        public TicketLabel(TGFS_TTicketMonitor aTicketMonitor) {
            super ("-");
            iTicketMonitor = aTicketMonitor;
        }

        public void setTicket(String ticketID) {
            // Null and empty IDs both take the else branch, which resets the label to its initial
            // "-" state.
            if (ticketID != null && ticketID.length() > 0) {
                final TGFS_ITicketProxy ticket = iTicketMonitor.getTicketProxy(ticketID);
                // Without a proxy, the label uses the same text formatTicket builds for the static
                // case.
                if (ticket == null) {
                    setText(formatTicket(ticketID));
                }
                else {
                    setText(mTicketNameFormatter.getString(ticket) + " (" + mTicketTaskNameFormatter.getString(ticket) + ")");
                }
                setIcon(GLOBAL_TICKET_ICON);
            }
            else {
                setText("-");
                setIcon(null);
            }
        }

        @Override
        public Dimension getMinimumSize() {
            // A minimum width of 0 lets the packed layout shrink the label below its text width
            // instead of pushing the button out.
            Dimension dim = super.getMinimumSize();
            dim.width = 0;
            return dim;
        }
    }

}
