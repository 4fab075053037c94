/*
 * Displays a ticket as "name (task)" with a global or job icon, or "-" with no icon when there is
 * no ticket. When the monitor knows the ticket, the text and icon come from its proxy and
 * formatters. Otherwise they are derived by parsing the ticket name.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketNameFormatter;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketSelectionModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketTaskNameFormatter;

import javax.swing.JLabel;

public class FT_TicketLabel extends JLabel
{
   /**
    * The icons are static, so every label shares the same two instances.
    */
   private static final BG_TImageIcon JOB_TICKET_ICON = new BG_TImageIcon("f_jtick");
   private static final BG_TImageIcon GLOBAL_TICKET_ICON = new BG_TImageIcon("f_ticket_global");

   private TGFS_TTicketNameFormatter mTicketNameFormatter = new TGFS_TTicketNameFormatter();
   private TGFS_TTicketTaskNameFormatter mTicketTaskNameFormatter = new TGFS_TTicketTaskNameFormatter();

   public FT_TicketLabel()
   {
      super("-");
   }

   public void setTicket(final String aTicketName, final FT_TicketMonitor aTicketMonitor)
   {
      // A null name resets the label to its initial "-" text with no icon, and the monitor is not
      // used.
      if (aTicketName == null)
      {
         setText("-");
         setIcon(null);
      }
      else
      {
         // The monitor must be non-null whenever a name is given, because it is called without a
         // check.
         final TGFS_ITicketProxy ticketProxy = aTicketMonitor.getTicketProxy(aTicketName);
         if (ticketProxy == null)
         {
            // Without a proxy, a name that yields no job folder is treated as a global ticket.
            final boolean isGlobal = TGFS_TTicket.JobFolderFromTicketName(aTicketName) == null;
            setText(TGFS_TTicket.ShortTicketName(aTicketName) + " (" + TGFS_TTicketSelectionModel.GetLocalizedTaskName(TGFS_TTicket.TaskNameFromTicketName(aTicketName)) + ")");
            setIcon(isGlobal ? GLOBAL_TICKET_ICON : JOB_TICKET_ICON);
         }
         else
         {
            setText(mTicketNameFormatter.getString(ticketProxy) + " (" + mTicketTaskNameFormatter.getString(ticketProxy) + ")");
            setIcon(ticketProxy.isGlobal() ? GLOBAL_TICKET_ICON : JOB_TICKET_ICON);
         }
      }
   }
}
