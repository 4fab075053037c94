/*
 * Provides an options panel with no controls, only transparency and a default border, set up at
 * construction time. Its private model overrides only ticket launching, delegating it to inherited
 * grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CM_TWaitLaunchS2WFOptionsPanel extends TGF_TAbstractOptionsPanel
{
  public CM_TWaitLaunchS2WFOptionsPanel()
  {
    super( new OptionsModel() );
    
    initialize();
  }


  /**
   * Empty, because there are no widgets to reload.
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
    /**
     * Sets no model options.
     */
    public OptionsModel()
    {
    }
    
    public AT_TTicket[] TicketsToLaunch( BG_TFileInfo[] inputFiles, AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel launchOptModel )
    {
      // Delegates ticket creation for the inputs to GroupedLaunching.
      return GroupedLaunching( inputFiles, inputTicket, launchOptModel );
    }
    
  } // private OptionsModel
}
