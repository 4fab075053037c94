/*
 * Builds the settings panel for uploading files to a cloud site: a site combo, an upload path
 * field with a browse button, and two checkboxes, each bound to an option key in the private
 * OptionsModel. The widgets are built on the first update() call. Each later update() reloads them
 * from the model and passes the chain inputs to the path field. The browse action resolves the
 * chosen site through the shared site provider, opens a cloud picker rooted at that site, and
 * writes the picked folder back into "cPath" as a path relative to the site. Option changes re-run
 * the parameter manager, which holds the site combo validator.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TIconButtonUI;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TEskoCloudSiteDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TCloudFilePickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.cloud.map.clt.CM_TFolderEntry;
import com.dorviza.server.cloud.map.clt.CM_TProxy;
import com.dorviza.server.cloud.map.clt.CM_TSite;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 *  Upload File tool settings panel.  
 *
 */
public class CM_TUpload2ECSiteOptionsPanel extends TGF_TAbstractOptionsPanel
{

  /**
   * Registers the "cloudmapper" localization database when the class loads, so it is in place
   * before any Loc.translate call in this class.
   */
  static 
  { 
    Loc.addDatabase( "cloudmapper" );
  }
 
  /**
   * Guards the one-time build in update(); until the first update() call every widget field and
   * the parameter manager are still null.
   */
  private boolean mInitialized = false;
  /**
   * Built from the model's template names and shared by the site combo and the upload path field.
   */
  private SN_TModel         mTemplateModel;
  private TGC_TSmartCombo   mSite;
  private TGC_TTemplateTextField mUploadPath;
  private TGC_TCheckBox     mStartAnnotationCycle;
  private TGC_TCheckBox     mUploadStructural;  
  
  /**
   * Holds the site combo validator added in initialize(); it is re-run on every update() and on
   * every option change.
   */
  private TGC_TParameterManager   mParameterManager;
  /**
   * Feeds the site list to the combo and, in BrowseAction, turns the stored site name back into a
   * site object.
   */
  private TGC_TEskoCloudSiteDataProvider mSitesProvider;
  
  public CM_TUpload2ECSiteOptionsPanel()
  {
    // The panel always gets its own OptionsModel, which is what makes the OptionsModel casts on
    // getModel() hold.
    super( new OptionsModel() );
  }
  
  @Override
  public void update()
  {
    // The widgets are created here rather than in the constructor, so update() must run before
    // anything else that reads the widget fields.
    if ( !mInitialized )
    {
      initialize();
      mInitialized = true;
    }
    
    // Each widget reloads its value from its option key in the model.
    mSite.update();
    mUploadPath.update();
    mStartAnnotationCycle.update();
    mUploadStructural.update();
    
    mParameterManager.update();
    
    // Runs after the refresh on every call, so the path field always works with the current chain
    // inputs.
    mUploadPath.setInputs( getModel().getChainInputs() );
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
   *  Create all elements of the GUI and add it to the container.
   */
  private void initialize()
  {
    
    setOpaque( false );
    setBorder( BG_TBorderFactory.createDefaultTitledBorder( null ) );

    mParameterManager = new TGC_TParameterManager();


    /*
     *  Create templated engine model and combo for selecting a site.
     * 
     */
    mTemplateModel = new SN_TModel( getModel().getTemplateNames() );
    
    // If the lookup throws, the exception is printed and the provider below is still built, with
    // proxy left at null.
    CM_TProxy proxy = null;
    try 
    { 
      proxy = (CM_TProxy) getModel().GetProxyProvider().getResource( CM_TProxy.class );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    
    mSitesProvider = new TGC_TEskoCloudSiteDataProvider( proxy );
    
    // Binds the combo to the "site" option key; its choices come from mSitesProvider.
    mSite = new TGC_TSmartCombo( getModel(), "site", mSitesProvider, mTemplateModel.GetTName() );
    // The user can only pick from the list, and no site is chosen automatically; the two texts
    // below cover an empty site list and a model with no site set.
    mSite.setEditable( false );
    mSite.setAutoSelectAllowed( false );   
    mSite.setUnavailableChoiceAllowed( true );
    mSite.setEmptyListText( Loc.translate( "cm.mi.nositesconfigured" ) );
    mSite.setPlaceholderText( Loc.translate( "cm.mi.nositeselected" ) );
    
    TGC_TParameterBox siteParamBox = new TGC_TParameterBox();
    // The glue pushes the configure button to the far end of the row, after the combo.
    siteParamBox.add( mSite, "None" );
    siteParamBox.add(  Box.createGlue() );
    siteParamBox.add( new BG_TButton( new ConfigureAction() ) );
    
    // The browse button is not added to the layout directly; it is attached to the path field's
    // scroll pane below.
    JButton browseButton = new JButton( new BrowseAction() );
    browseButton.setUI(  new BG_TIconButtonUI() );
    browseButton.setToolTipText( Loc.translate( "applications.tooltip.Browse" ) );
    browseButton.setIcon( BG_TImageIcon.LoadImageFor( "filebrowser_textfield_button" ) );
    
 
    /*
     * Upload path - target location for file upload.   
     */
    mUploadPath = new TGC_TTemplateTextField( getModel(), "cPath", mTemplateModel );
    mUploadPath.setColumns(20);
    mUploadPath.setDisplayName( Loc.translate( "cm.publishable.uploadpath" ) );
    mUploadPath.setSupportedSchemes(new String[]{"jsonpath:"}); // only jsonpath templates supported
    mUploadPath.getScrollPane().addButton( browseButton );
    mUploadPath.installJsonPathEditor();
 
    // Wraps the path field's scroll pane so the info text appears with it in the layout.
    BG_TInfoPane infoPane = new BG_TInfoPane( mUploadPath.getScrollPane(), Loc.translate("cm.info.uploadpathnodefault" ) );

    /*
     *  Optional  items : StartAnnotation Cycle check box and Upload structural design check box.
     */ 
    mStartAnnotationCycle = new TGC_TCheckBox(getModel(),Loc.translate( "cm.checkbox.startannotationcycle"),"startannotationcycle");
    mUploadStructural = new TGC_TCheckBox(getModel(),Loc.translate( "cm.checkbox.uploadstructuraldesign"),"uploadstructural");

 
    // One group is shared by all four containers added below.
    TGC_TParameterGroup paramGroup = new TGC_TParameterGroup( true );
    TGC_TParameterContainer paramSite = new TGC_TParameterContainer(paramGroup, siteParamBox, Loc.translate( "cm.label.site" ), true);
    // Stacks the rows vertically in add order: site, upload path, annotation checkbox, structural
    // checkbox.
    this.setLayout( new BoxLayout( this, BoxLayout.PAGE_AXIS ) );
    
    this.add(paramSite);
    this.add( new TGC_TParameterContainer(paramGroup, infoPane, Loc.translate( "cm.label.uploadpath" ), true ) );
    this.add( new TGC_TParameterContainer(paramGroup, mStartAnnotationCycle ) );
    this.add( new TGC_TParameterContainer(paramGroup, mUploadStructural ) );

    // Ties the combo validator to the site row's label, so validation results attach to that row.
    mParameterManager.addValidator( paramSite.getLabel(), new TGC_TComboBoxValidator( mSite.getCombo() ) );
    
    ((OptionsModel) getModel()).addOptionChangeListener( new OptionChangeHandler() );
  }
  
  
  /**
   * Re-runs the parameter manager on any option change, so the site validation follows edits made
   * anywhere in the model.
   */
  private class OptionChangeHandler implements TGF_IOptionChangeListener
  {
    public void optionChange( TGF_TOptionChangeEvent event )
    {
      mParameterManager.update();
    }
  }  
  
 

  /**
   * Action to open the Settings dialog.
   *
   */
  private class ConfigureAction extends AbstractAction
  {
    /**
     * The button caption comes from the localization database.
     */
    public ConfigureAction()
    {
      super( Loc.translate( "tgc.caption.configure" ) );
    }

    /**
     * Opens the cloud service settings for the named config class, owned by the panel's window;
     * getWindowAncestor gives null if the panel is not in a window.
     */
    public void actionPerformed( ActionEvent e )
    {
      Window w = SwingUtilities.getWindowAncestor( CM_TUpload2ECSiteOptionsPanel.this );
      CFS_TManager.getInstance().openConfig( w, "com.dorviza.server.cloud.map.cfsedt.CFS_TEskoCloudService", null );
    }
  }
  
  
  /**
   * Action which browses for files/folders
   *
   */
  private class BrowseAction extends AbstractAction
  {

    /**
     * Lets the user pick a folder inside the selected site and stores it as the upload path.
     */
    @Override
    public void actionPerformed( ActionEvent actionevent )
    {
      try 
      {
        
        // A missing, unknown or unresolvable site name yields null here, which shows a message and
        // stops before any dialog opens.
        String siteName = (String) getModel().getOption( "site" );
        CM_TSite site = mSitesProvider.getSite( siteName );
       
        if ( site == null )
        {
          Msg.inf( CM_TUpload2ECSiteOptionsPanel.this, Loc.translate( "cm.message.nositeselected" ), Loc.translate( "cm.message.selectsiteforbrowsing" ) ); 
          return;
        }

        
        Window parent = SwingUtilities.getWindowAncestor( CM_TUpload2ECSiteOptionsPanel.this );
        TGFS_TCloudFilePickDialog dialog = new TGFS_TCloudFilePickDialog( parent );

        dialog.setFileSelectionMode( 1 );
        
        // Roots the picker at the site, so only entries under the site's full path can be chosen.
        dialog.setRoot( site.getFullPath(), site.getNodeId() );
        
        dialog.setVisible( true );
        
        // The selection is read after setVisible returns.
        CM_TFolderEntry[] entries =  dialog.getFiles();
        
        // Only a single picked entry goes on; a null result, no entries or several entries leave
        // "cPath" unchanged.
        if ( entries == null || entries.length != 1 )
          return;
        
        CM_TFolderEntry entryPath = entries[ 0 ];
        
        // A picked file that is not a folder is ignored.
        if ( entryPath.isFolder() )
        {
          String absolutePath = entryPath.getFullPath();
          // CM_TProxy.relativizePath converts the absolute folder path against the site's full
          // path, so the stored option stays tied to the site.
          String relPath = CM_TProxy.relativizePath( site.getFullPath(), absolutePath );
          getModel().setOption( "cPath", relPath );
          // Without this reload the field would keep showing the old text even though the option
          // has changed.
          mUploadPath.update();
          mUploadPath.requestFocusInWindow();
        }
        
      }
      catch ( Exception e ) 
      {
        // Any failure in the steps above is printed, and the action ends without further changes.
        e.printStackTrace();
      }
    }
    
  } // private class BrowseAction
  
  
  /**
   *  Data model for Upload File options.
   */
  static private class OptionsModel extends TGF_TDefaultOptionsModel
  {

    public OptionsModel()
    {
      // Allows public parameters in this model.
      setAllowPublicParameters( true );
    }

    public void update()
    {
      // Defaults both checkbox keys to false only when they are absent, so stored choices survive.
      setOptionIfAbsent( "uploadstructural", false );
      setOptionIfAbsent( "startannotationcycle", false);
    }
    
    public boolean IsOutputSectionDisabled()
    {
      // Always reports the output section as disabled.
      return true;
    }
    
    public AT_TTicket[] TicketsToLaunch( BG_TFileInfo[] inputFiles, AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel launchOptModel )
    {
      // Hands the grouping of input files into launch tickets to the inherited GroupedLaunching.
      return GroupedLaunching( inputFiles, inputTicket, launchOptModel );
    }
    
  } // private OptionsModel
  
  
  
}
