/*
 * Options model that always disables the output section and leaves ticket creation to the
 * inherited grouped launch.
 */
package com.dorviza.dfs.st.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

class TSubmit2DFSOptionsModel extends TGF_TDefaultOptionsModel
{
  @Override
  public boolean IsOutputSectionDisabled()
  {
    return true;
  }
  
  @Override
  public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] infoList, AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel optionsModel)
  {
    // Passes all three arguments through unchanged, so the result is whatever GroupedLaunching
    // returns.
    return GroupedLaunching(infoList, inputTicket, optionsModel);
  }
}
