/*
 * Provides an options panel whose first update() sets up the border, a vertical layout and a
 * parameter manager, and adds no input widgets. The private model turns off both the input section
 * and the output section, so the panel carries no options of its own. Option changes re-run the
 * parameter manager, as do later update() calls. Tickets are launched through the inherited
 * grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.BoxLayout;

public class CM_TUploadProductOptionsPanel extends TGF_TAbstractOptionsPanel
{
  /**
   * Registers the "cloudmapper" localization database when the class loads.
   */
  static 
  { 
    Loc.addDatabase( "cloudmapper" );
  }
 
  /**
   * Guards the one-time setup; mParameterManager is null until the first update() call.
   */
  private boolean mInitialized = false;
  private TGC_TParameterManager   mParameterManager;

  
  public CM_TUploadProductOptionsPanel()
  {
    super( new OptionsModel() );
  }
  
  @Override
  public void update()
  {
    // Setup runs on the first update(), so update() must come before anything that reads
    // mParameterManager.
    if ( !mInitialized )
    {
      initialize();
      mInitialized = true;
    }
    
    // Runs on every update(), including the first one, right after setup.
    mParameterManager.update();
  }
  
  
  /**
   * to make the panel is packable.   
   */
  @Override
  public boolean isPackable()
  {
    return true;
  }

  
  /**
   *  Set up the panel and its parameter manager.
   */
  private void initialize()
  {
    
    setOpaque( false );
    setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );

    mParameterManager = new TGC_TParameterManager();

    TGC_TParameterGroup paramGroup = new TGC_TParameterGroup( true );
    
    // Vertical layout, so any rows added later stack from top to bottom.
    this.setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );

    ((OptionsModel) getModel()).addOptionChangeListener( new OptionChangeHandler() );
  }
  
  
  private class OptionChangeHandler implements TGF_IOptionChangeListener
  {
    public void optionChange( TGF_TOptionChangeEvent event )
    {
      mParameterManager.update();
    }
  }  
  
 

  /**
   *  Data model 
   */
  static private class OptionsModel extends TGF_TDefaultOptionsModel
  {

    public OptionsModel()
    {
      // Allows public parameters in this model.
      setAllowPublicParameters( true );
    }

    public boolean NeedInputSection()
    {
      // Reports that this task needs no input section.
      return false;
    }    
    
    public boolean IsOutputSectionDisabled()
    {
      // Always reports the output section as disabled.
      return true;
    }
    
    public AT_TTicket[] TicketsToLaunch( BG_TFileInfo[] inputFiles, AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel launchOptModel )
    {
      // Delegates ticket creation to GroupedLaunching.
      return GroupedLaunching( inputFiles, inputTicket, launchOptModel );
    }
    
  } // private OptionsModel
  
  
  
}
