/*
 * Provides an options panel with no controls: it only sets transparency and a default border. Its
 * private model disables the output section and launches tickets through the inherited grouped
 * launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CM_TUpload2S2JobOptionsPanel extends TGF_TAbstractOptionsPanel
{
  public CM_TUpload2S2JobOptionsPanel()
  {
    // Unlike the lazily built panels, this one builds at construction time because it has no
    // widgets to refresh.
    super( new OptionsModel() );
    
    initialize();
  }


  /**
   * Empty, because there are no widgets to reload from the model.
   */
  public void update()
  {
  }

  private void initialize()
  {
    setOpaque( false );
    setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );
  }
  
 
  
  /**
   *  Data model for the options panel.
   */
  static private class OptionsModel extends TGF_TDefaultOptionsModel
  {
    public OptionsModel()
    {
    }
    
    public boolean IsOutputSectionDisabled()
    {
      // Always reports the output section as disabled.
      return true;
    }
    
    public AT_TTicket[] TicketsToLaunch( BG_TFileInfo[] inputFiles, AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel launchOptModel )
    {
      // Delegates ticket creation for the input files to GroupedLaunching.
      return GroupedLaunching( inputFiles, inputTicket, launchOptModel );
    }
    
  } // private OptionsModel
}
