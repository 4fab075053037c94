/*
 * Options panel with no task-specific controls. Its first update() only makes it non-opaque and
 * gives it the default titled border, and later calls do nothing. Its nested model allows public
 * parameters and launches tickets through GroupedLaunching, in the same way as JoinPDFPagesPanel.
 */
package com.dorviza.server.joinpdfpages.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class MergePDFFilesPanel extends TGF_TAbstractOptionsPanel
{

  /**
   * Guards the one-time styling in initialize().
   */
  private                       boolean mInitialized      = false;

  static
  {
    Loc.addDatabase("joinpdfpagespanel");
  }


  public MergePDFFilesPanel()
  {
    super(new OptionsModel());
  }


  public void update()
  {
    if (!mInitialized)
    {
      initialize();
      mInitialized = true;
    }
  }


  public boolean isPackable()
  {
    return true;
  }


  private void initialize()
  {
    setOpaque(false);
    setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
  }


  private static class OptionsModel extends TGF_TDefaultOptionsModel
  {


    public OptionsModel()
    {
      setAllowPublicParameters(true);
    }

    public AT_TTicket[] TicketsToLaunch(BG_TFileInfo fileInfos[], AT_TTicket newTicket, TGFS_ITaskLaunchOptionsModel fromModel)
    {
      // Launching is the same as in JoinPDFPagesPanel's model: the inherited GroupedLaunching
      // handles the file infos.
      return GroupedLaunching(fileInfos, newTicket, fromModel);
    }


  }
}
