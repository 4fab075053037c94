/*
 * Wraps a TGFS_TTicketMonitor and passes each ticket-name lookup straight to it, returning
 * whatever proxy it reports.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;

public class FT_TicketMonitor
{
   private TGFS_TTicketMonitor mTicketMonitor;
   
   public FT_TicketMonitor(final TGFS_TTicketMonitor theTicketMonitor)
   {
      super();
      mTicketMonitor = theTicketMonitor;
   }

   public TGFS_ITicketProxy getTicketProxy(final String aTicketName)
   {
      return mTicketMonitor.getTicketProxy(aTicketName);
   }
}
