/*
 * Provides an admin configuration page for the viewer settings stored under the config server's
 * /Resources/Viewer tree. These settings are the graphic engine for PDF, PDF SC, ArtPro and ripped
 * or raster data, the tickets used for normalizing, external images and viewing preparation, and
 * the anti-aliasing and ink-merging flags. GetConfigPanel builds the main-panel widgets once, each
 * bound by option key to one map-backed options adapter. RecallConfigPanel loads the config tree
 * into that adapter, and Consolidate writes it back and asks the job server to reconfigure. Any
 * option change marks the page dirty and re-evaluates the parameter lockers, and the Advanced
 * button edits some of the same options through a transaction committed only on Yes.
 */
package com.dorviza.server.viewer.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.ELM_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_THelpButton;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.help.BG_THelpManager;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTicketComboBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterUnlocker;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketFilterModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.barco.bg.core.server.ui.tgf.TGF_TTransactionalOptionsAdapter;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CFS_TViewer extends CFS_TDefaultDummyPlugIn
{
	static {	
	  	// Registers the cfsviewer localization database once, when the class loads, ahead of the
	  	// Loc.translate keys used below; a failure is only printed, so loading the class never
	  	// fails here.
	  	try
	  	{
	  		Loc.addDatabase( "cfsviewer" );
	  	}
	  	catch(Exception e) 
	  	{
	  		e.printStackTrace();
	  	}
	}
	
	// CONSTANTS
	// ======================================================================
	
	private static final String CFS_KEY_VIEWER 				= "/Resources/Viewer";
	/**
	 * TASK_SCOPEVIEWER feeds the dialog's vfg ticket combo, TASK_PSIN the norm combo and
	 * TASK_ARTPRO_TO_PDF the artpro combo; each is used both as the monitor filter and as the
	 * combo's task name.
	 */
	private static final String TASK_SCOPEVIEWER 			= "scopeviewer";
	private static final String TASK_PSIN 					= "batchbrix.psin";
	private static final String TASK_ARTPRO_TO_PDF 			= "ARTPROTOPDFTASK";

	// MEMBERS
	// ======================================================================
	private TGF_TOptionsAdapter					iOptions;
	
	/**
	 * Built lazily by GetConfigPanel and cached; BGFree releases it and sets it back to null, and
	 * AdvancedAction uses it to find the dialog's parent window.
	 */
	private JPanel								iPanel;
	
	/**
	 * Widgets bound to iOptions by option key; they are created in createConfigPanel, so they stay
	 * null until GetConfigPanel has run, and RecallConfigPanel depends on them.
	 */
	private TGC_TComboBox						iGraphicEngineForPdf;
	private TGC_TTicketComboBox					iTicketForNormalize;
	private TGC_TComboBox						iGraphicEngineForPdfSc;
	private TGC_TComboBox						iGraphicEngineForArtPro;
	private TGC_TTicketComboBox					iTicketForExternalImages;
	private TGC_TComboBox						iGraphicEngineForRippedData;

	/**
	 * Holds lockers that set container states from the current option values; update()
	 * re-evaluates them after a load and on every option change.
	 */
	private TGC_TParameterManager				iParameterManager;

	/**
	 * Set by any option change and cleared after a load or a save; Consolidate writes only while
	 * it is true.
	 */
	private boolean								iDirty					= false;
	  
    /**
     * Passes the translated page caption and the icon to the base plug-in; no widgets are built
     * here.
     */
    public CFS_TViewer()
    {
    	super( Loc.translate( "cfsviewer.cap.ViewerConfig" ), new BG_TImageIcon( "Config_Viewer" ) );
    }

    /**
     * Returns two license names as one comma-separated string.
     */
    public String GetLicense()
    {
    	return "flbstviewer,flwcviewer";
    }
    
    public CFS_IPlugIn.AccessLevel GetAccessLevel()
    {
    	// Restricts this page to the ADMIN access level.
    	return CFS_IPlugIn.AccessLevel.ADMIN;
    }
    
    public JPanel GetConfigPanel()
    {
   		 // Builds the panel on the first call and returns the same instance afterwards until
   		 // BGFree clears it; RecallConfigPanel and Consolidate rely on the fields this build sets.
   		 if ( iPanel == null ) iPanel = createConfigPanel();
    	 return iPanel;
     }
 
    public void RecallConfigPanel( JPanel  pPanel )
    {
    	String aTicketForSpeedUpForViewing = null;
    	String aTicketForENM = null;
    	
    	try
		{
			// Needs GetConfigPanel to have run first, because iOptions, the combos and the
			// parameter manager used below are only created there.
			CFS_TProxy aConfigServer = Finder.getConfigServer();
			
			BG_TTree aViewerCfg = (BG_TTree)aConfigServer.Get( CFS_KEY_VIEWER );
			// A stored ticket name may start with a slash; exactly one leading slash is removed,
			// e.g. "/Prep" becomes "Prep", and null stays null.
			String aTicketToPreProcess = (String)aViewerCfg.GetDataOfChild( "TicketVFG", 47 );
			if (  aTicketToPreProcess != null &&  aTicketToPreProcess.startsWith( "/" ) ) 
			{
				aTicketToPreProcess = aTicketToPreProcess.substring(1);
			}

			 aTicketForENM = (String)aViewerCfg.GetDataOfChild( "TicketN", 47 );
			 
			if (  aTicketForENM != null && aTicketForENM.startsWith( "/" ) )
			{
				aTicketForENM = aTicketForENM.substring(1);
			}
			
			aTicketForSpeedUpForViewing = (String)aViewerCfg.GetDataOfChild( "TicketAP", 47 );
			if (  aTicketForSpeedUpForViewing != null && aTicketForSpeedUpForViewing.startsWith( "/" ) ) 
			{
				aTicketForSpeedUpForViewing = aTicketForSpeedUpForViewing.substring(1);
			}
			
			// ViewEngine may be absent; each engine then reads as null and falls back to a default
			// when set below.
			BG_TTree aViewEngine = aViewerCfg.GetChild("ViewEngine");  
			
			String aValENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("ArtP" );
			String aPDFENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("PDF" );
			String aPDFSCENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("PDFSC" );
			String aLENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("CDI_bitmap" ); // for all raster formats
			
			// AntiAliasing and MergeSeps are passed on unchanged, null included.
			String aAntiAliasing = (String)aViewerCfg.GetDataOfChild( "AntiAliasing", 47 );
			String aMergeSeparations = (String)aViewerCfg.GetDataOfChild( "MergeSeps", 47 );

			// Default for the PDF SC and raster engines: PACKEDGE when classic is allowed,
			// otherwise ARTPROPLUSNEW. The PDF engine always defaults to ARTPROPLUSNEW and ArtPro
			// to ARTPRO.
			String aDefaultEngine = ( BG_TPerm.AllowClassic() ? "PACKEDGE" : "ARTPROPLUSNEW" );

			// Refreshes the combo choices before the values are set, so the engine lists match the
			// current classic permission.
			updateChoices();
			
			// These option keys must match the keys the widgets were bound to in createConfigPanel
			// and in the dialog, and the keys Consolidate reads back.
			iOptions.setOption( "PDFGRAPHICENGINE", aPDFENGRAPHICENGINE == null ? "ARTPROPLUSNEW" : aPDFENGRAPHICENGINE );
			iOptions.setOption( "norm", aTicketForENM );
			iOptions.setOption( "PDFSCGRAPHICENGINE", aPDFSCENGRAPHICENGINE == null ? aDefaultEngine : aPDFSCENGRAPHICENGINE );
			iOptions.setOption( "APGRAPHICENGINE", aValENGRAPHICENGINE == null ? "ARTPRO" : aValENGRAPHICENGINE );
			iOptions.setOption( "artpro", aTicketForSpeedUpForViewing );
			iOptions.setOption( "LENGRAPHICENGINE", aLENGRAPHICENGINE == null ? aDefaultEngine : aLENGRAPHICENGINE );
			iOptions.setOption( "ANTIALIASING", aAntiAliasing );
			iOptions.setOption( "MERGESIMILARINKS", aMergeSeparations );
			iOptions.setOption( "vfg", aTicketToPreProcess );
			
			// Widgets are refreshed only after every option is set, then the lockers are
			// re-evaluated so their states match the loaded engines.
			iGraphicEngineForPdf.update();
			iTicketForNormalize.update();
			iGraphicEngineForPdfSc.update();
			iGraphicEngineForArtPro.update();
			iTicketForExternalImages.update();
			iGraphicEngineForRippedData.update();
			iParameterManager.update();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
    	// Runs after the try, so the page is marked clean even when loading failed part way; the
    	// values just loaded count as unedited.
    	setDirty( false );
    }
    
    
	private void updateChoices()
	{
		// Value lists and caption arrays pair up by position. PDF and PDF SC share ARTPROPLUSNEW
		// and ARTPROPLUSOLD, plus PACKEDGE when classic is allowed, giving two or three entries.
		// Ripped data gets ARTPROPLUSNEW plus the optional PACKEDGE, giving one or two. This must
		// run after all three combos exist.
		Vector aPdfDefaultValues = new Vector<String>();		aPdfDefaultValues.add( "ARTPROPLUSNEW" );		aPdfDefaultValues.add( "ARTPROPLUSOLD" );
		List aPdfDefaultCaps = new ArrayList<String>();			aPdfDefaultCaps.add( Loc.translate( "cfsviewer.AsInArtProPlusNew" ) );		aPdfDefaultCaps.add( Loc.translate( "cfsviewer.AsInArtProPlusOld" ) );
		if ( BG_TPerm.AllowClassic() )
		{
			aPdfDefaultValues.add( "PACKEDGE" );
			aPdfDefaultCaps.add( Loc.translate( "cfsviewer.AsInPackEdgeOld" ) );
		}
		
		// toArray fills the presized array, so each caption keeps the same index as its value.
		String[] aPdfDefaultCapArray = new String[aPdfDefaultCaps.size()];
		aPdfDefaultCaps.toArray( aPdfDefaultCapArray );
		
		iGraphicEngineForPdf.SetChoices( aPdfDefaultValues, aPdfDefaultCapArray );
		iGraphicEngineForPdfSc.SetChoices( aPdfDefaultValues, aPdfDefaultCapArray );
		
		Vector aLenDefaultValues = new Vector<String>();		aLenDefaultValues.add( "ARTPROPLUSNEW" );
		List aLenDefaultCaps = new ArrayList<String>();			aLenDefaultCaps.add( Loc.translate( "cfsviewer.AsInArtProPlusNew" ) );
		if ( BG_TPerm.AllowClassic() )
		{
			aLenDefaultValues.add( "PACKEDGE" );
			aLenDefaultCaps.add( Loc.translate( "cfsviewer.AsInPackEdgeOld" ) );
		}
		String[] aLenDefaultCapArray = new String[aLenDefaultCaps.size()];
		aLenDefaultCaps.toArray( aLenDefaultCapArray );

		iGraphicEngineForRippedData.SetChoices( aLenDefaultValues, aLenDefaultCapArray );
	}
	

	/**
	 * Rewrites each stored engine entry equal to PACKEDGE to ARTPROPLUSNEW, then asks the job
	 * server to reconfigure. Only PDF, PDFSC and CDI_bitmap are checked; ArtP is left as it is.
	 * Failures are printed, not thrown, so a caller cannot tell whether anything changed.
	 */
	public static void forceNonClassic()
	{
		CFS_TProxy aConfigServer = null;
		try
		{
			aConfigServer = Finder.getConfigServer();
			BG_TTree aViewerCfg = (BG_TTree)aConfigServer.Get( CFS_KEY_VIEWER );
			BG_TTree aViewEngine = aViewerCfg.GetChild("ViewEngine");

			String aPDFENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("PDF" );
			String aPDFSCENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("PDFSC" );
			String aLENGRAPHICENGINE = aViewEngine == null ? null : (String)aViewEngine.GetDataOfChild("CDI_bitmap" ); // for all raster formats

			if ( aPDFENGRAPHICENGINE != null &&
				 "PACKEDGE".equals( aPDFENGRAPHICENGINE ) )
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDF", "ARTPROPLUSNEW" );
			// PDFSC is written together with PDFPLA and PDFSTA, as Consolidate does, so the three
			// keys stay equal.
			if ( aPDFSCENGRAPHICENGINE != null &&
				 "PACKEDGE".equals( aPDFSCENGRAPHICENGINE ) )
			{
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDFSC", "ARTPROPLUSNEW" );
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDFPLA", "ARTPROPLUSNEW" );
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDFSTA", "ARTPROPLUSNEW" );
			}
			if ( aLENGRAPHICENGINE != null &&
				 "PACKEDGE".equals( aLENGRAPHICENGINE ) )
			{
				// The CDI_bitmap value also goes to CDI_crystal and TIFF, keeping the raster keys
				// in step.
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/CDI_bitmap", "ARTPROPLUSNEW" ); // for all raster formats
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/CDI_crystal", "ARTPROPLUSNEW" );
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/TIFF", "ARTPROPLUSNEW" );
			}
			// The job server is asked to reconfigure even when no entry was rewritten.
			ELM_TProxy aJobServer = (ELM_TProxy)Finder.getJobServer();
			aJobServer.ReconfigureVFG();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Writes the edited options to the config server after the user confirms. It returns null,
     * and failures are printed and passed on to the caller.
     */
    public String Consolidate() 
    	throws Exception
    {
    	String anErrorId = null;
    	
    	// Only save when dirty and the user did not decline (1 = "no")
    	if ( isDirty() && Msg.yesno( iPanel, Loc.translate( "cfsedt.msg.Confirm_save" ) ) != 1 )
    	{
	    	CFS_TProxy aConfigServer = null;  	
	    	
	    	try
			{
	        	String aTicketToPreProcess = (String)iOptions.getOption( "vfg" );
	        	String aTicketForENM = (String)iOptions.getOption( "norm" );
	        	String aTicketForSpeedUpForViewing = (String)iOptions.getOption( "artpro" );
				String aValENGRAPHICENGINE = (String)iOptions.getOption( "APGRAPHICENGINE" );
				String aPDFENGRAPHICENGINE = (String)iOptions.getOption( "PDFGRAPHICENGINE" );
				String aPDFSCENGRAPHICENGINE = (String)iOptions.getOption( "PDFSCGRAPHICENGINE" );
				String aLENGRAPHICENGINE = (String)iOptions.getOption( "LENGRAPHICENGINE" );
	        	
	        	// Tickets and engines are written only when non-null, so an empty selection leaves
	        	// the stored value as it was; AntiAliasing and MergeSeps below are written every
	        	// time.
	        	aConfigServer = Finder.getConfigServer();
		        if (aTicketToPreProcess != null)
		        	aConfigServer.SetAt( CFS_KEY_VIEWER + "/TicketVFG", aTicketToPreProcess );
		        
		        if (aTicketForENM != null)
		        	aConfigServer.SetAt( CFS_KEY_VIEWER + "/TicketN", aTicketForENM );
		        
		        if (aTicketForSpeedUpForViewing != null)
		        	aConfigServer.SetAt( CFS_KEY_VIEWER + "/TicketAP", aTicketForSpeedUpForViewing );
		        
		        if (aValENGRAPHICENGINE != null)
		        	 aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/ArtP", aValENGRAPHICENGINE );
		        
				if (aPDFENGRAPHICENGINE != null )
				{
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDF", aPDFENGRAPHICENGINE );
				}
				if (aPDFSCENGRAPHICENGINE != null )
				{
			         // The PDF SC engine is mirrored into PDFPLA and PDFSTA; RecallConfigPanel
			         // reads back only PDFSC.
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDFSC", aPDFSCENGRAPHICENGINE );
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDFPLA", aPDFSCENGRAPHICENGINE );
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/PDFSTA", aPDFSCENGRAPHICENGINE );
				}
				
		        if (aLENGRAPHICENGINE != null )
		        {
			         // The raster engine is mirrored into CDI_crystal and TIFF; only CDI_bitmap is
			         // read back on load.
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/CDI_bitmap", aLENGRAPHICENGINE ); // for all raster formats
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/CDI_crystal", aLENGRAPHICENGINE );
			         aConfigServer.SetAt( CFS_KEY_VIEWER + "/ViewEngine/TIFF", aLENGRAPHICENGINE );
				}
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/AntiAliasing", (String)iOptions.getOption( "ANTIALIASING" ) );
				aConfigServer.SetAt( CFS_KEY_VIEWER + "/MergeSeps", (String)iOptions.getOption( "MERGESIMILARINKS" ) );
				
				// Cleared before the job server call, so if ReconfigureVFG throws, the settings
				// are already stored and the page reads clean, yet the exception still reaches the
				// caller.
				setDirty( false );
				ELM_TProxy aJobServer = (ELM_TProxy)Finder.getJobServer();
				aJobServer.ReconfigureVFG();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				throw e;
			}
    	}
		
		return anErrorId;
    }
    
    public void BGFree()
    {
    	// Releases the two ticket combos, which were started on the ticket monitor, then the panel
    	// tree. The fields are nulled so a later GetConfigPanel builds a new panel.
    	if ( iTicketForNormalize != null ) iTicketForNormalize.BGFree();
    	iTicketForNormalize = null;
    	if ( iTicketForExternalImages != null ) iTicketForExternalImages.BGFree();
    	iTicketForExternalImages = null;
    	if ( iPanel != null ) BG_TFree.BGFree( iPanel );
    	iPanel = null;
    }        

    
    // DIRTY FLAG
	// ======================================================================

	private void setDirty( boolean pDirty )
	{
		iDirty = pDirty;
	}
	
	private boolean isDirty()
	{
		return iDirty;
	}
	
    // CREATE CONFIG PANEL
	// ======================================================================
	
    private JPanel createConfigPanel()
    {
    	// Order matters here: the parameter manager and the options adapter must exist before any
    	// widget binds to them or any locker is added.
    	iParameterManager = new TGC_TParameterManager();
    	
    	iOptions = new TGF_TOptionsAdapter( new HashMap<Object, Object> () );
    	// One registered ticket monitor, taken from the resource container, feeds both ticket
    	// combos on this page.
    	TGFS_TTicketMonitor aTicketMonitor = TGFS_TTicketMonitor.getRegisteredInstance( BG_TResourceContainer.getInstance() ); 
    	
    	Vector aPdfDefaultValues = new Vector<String>();			aPdfDefaultValues.add( "ARTPROPLUSNEW" );		aPdfDefaultValues.add( "ARTPROPLUSOLD" );
    	List aPdfDefaultCaps = new ArrayList<String>();			aPdfDefaultCaps.add( Loc.translate( "cfsviewer.AsInArtProPlusNew" ) );		aPdfDefaultCaps.add( Loc.translate( "cfsviewer.AsInArtProPlusOld" ) );
    	if ( BG_TPerm.AllowClassic() )
		{
			aPdfDefaultValues.add( "PACKEDGE" );
			aPdfDefaultCaps.add( Loc.translate( "cfsviewer.AsInPackEdgeOld" ) );
		}
    	String[] aPdfDefaultCapArray = new String[aPdfDefaultCaps.size()];
		aPdfDefaultCaps.toArray( aPdfDefaultCapArray );
		
		// The PDF and PDF SC combos start with no choices, and updateChoices fills them once every
		// engine combo exists. Public parameter support is turned off on each engine combo except
		// the ArtPro one.
		iGraphicEngineForPdf = new TGC_TComboBox( iOptions, "PDFGRAPHICENGINE", new Vector<String>(), new String[] {} );
		iGraphicEngineForPdf.setAllowPublicParameterSupport( false );
		iTicketForNormalize = new TGC_TTicketComboBox( iOptions, "norm" );
		iTicketForNormalize.setUpdatePolicy( TGC_TTicketComboBox.UpdatePolicy.NullSelection );
		// start subscribes the combo to the monitor with the task filter and the Global ticket
		// filter, and setTaskName sets that same task on it.
		iTicketForNormalize.start( aTicketMonitor, TASK_PSIN, TGFS_TTicketFilterModel.TicketFilter.Global );
		iTicketForNormalize.setTaskName( TASK_PSIN );

    	// Wraps the combo with an info text; the wrapper, not the bare combo, is what goes into
    	// the container.
    	BG_TInfoPane aTicketForENMInfo = new BG_TInfoPane( iTicketForNormalize, Loc.translate( "cfsviewer.info.normalize" ) );
    	
		iGraphicEngineForPdfSc = new TGC_TComboBox( iOptions, "PDFSCGRAPHICENGINE", new Vector<String>(),  new String[] {} );
		iGraphicEngineForPdfSc.setAllowPublicParameterSupport( false );
		// Both must run before updateChoices, which calls SetChoices on the ripped-data combo
		// built here.
		buildArtProSelector();
		buildRippedDataSelector();
		updateChoices();
		
		iTicketForExternalImages = new TGC_TTicketComboBox( iOptions, "artpro" );
		iTicketForExternalImages.setUpdatePolicy( TGC_TTicketComboBox.UpdatePolicy.NullSelection );
		iTicketForExternalImages.start( aTicketMonitor, TASK_ARTPRO_TO_PDF, TGFS_TTicketFilterModel.TicketFilter.Global );
		iTicketForExternalImages.setTaskName( TASK_ARTPRO_TO_PDF );
		BG_TInfoPane aTicketForSpeedUpForViewingInfo = new BG_TInfoPane( iTicketForExternalImages, Loc.translate( "cfsviewer.info.artpro" ) );
		
		BG_TInfoTextArea aViewerMessage = new BG_TInfoTextArea( Loc.translate( "cfsviewer.disclaimer" ) );

		// One group is shared by every container on the page.
		TGC_TParameterGroup
				aGroup = new TGC_TParameterGroup( true);
		
		TGC_TParameterContainer
				aTmpExternalContainer = new TGC_TParameterContainer( aGroup, iGraphicEngineForPdf, Loc.translate( "cfsviewer.label.ViewPDFFiles" ) ), 
				aTmpNormalizeContainer = new TGC_TParameterContainer( aGroup, aTicketForENMInfo, Loc.translate( "cfsviewer.label.normalize" ), true );
		BG_TParameterContainer
				aTmpExternalPdfSCContainer = new BG_TParameterContainer( aGroup, iGraphicEngineForPdfSc, new JLabel( Loc.translate( "cfsviewer.label.ViewPDFSCFiles" ) ) ), 
				aTmpExternalArtProContainer = new BG_TParameterContainer( aGroup, iGraphicEngineForArtPro, new JLabel( Loc.translate( "cfsviewer.label.ViewArtProFiles" ) ) );
		TGC_TParameterContainer
				aTmpExternalImageContainer = new TGC_TParameterContainer( aGroup, aTicketForSpeedUpForViewingInfo, Loc.translate( "cfsviewer.label.externalimages" ), true );
		BG_TParameterContainer
				aRippedDataFileContainer =  new BG_TParameterContainer( aGroup, iGraphicEngineForRippedData, new JLabel( Loc.translate( "cfsviewer.label.ViewRippedData" ) ) );

    	BG_THelpButton aHelpButton = new BG_THelpButton();
    	aHelpButton.addActionListener( new HelpActionHandler() );
    	
		// Horizontal glue pushes the Advanced and Help buttons to the right edge; the 5-unit gap
		// between them is added everywhere except on Mac OS X.
		BG_TLineBox aTmpButtonsPanel = new BG_TLineBox();
		aTmpButtonsPanel.add( Box.createHorizontalGlue() );
		aTmpButtonsPanel.add( new BG_TButton( new AdvancedAction() ) );
		if ( !BG_TSystem.MAC_OS_X ) aTmpButtonsPanel.add( Box.createHorizontalStrut( BG_TSwingUtilities.toPixels( 5 ) ) );
		aTmpButtonsPanel.add( aHelpButton );
		
		// Containers stack top to bottom, with gradient separators between the PDF, PDF SC, ArtPro
		// and ripped-data sections. The vertical glue takes the spare height, so the disclaimer
		// and the buttons sit at the bottom.
		BG_TPageBox aMainPanel = new BG_TPageBox();
		aMainPanel.add( aTmpExternalContainer );
		aMainPanel.add( aTmpNormalizeContainer );
		aMainPanel.add( TGC_TParameterSeparator.createGradientSeparator() );
		aMainPanel.add( aTmpExternalPdfSCContainer );
		aMainPanel.add( TGC_TParameterSeparator.createGradientSeparator() );
		aMainPanel.add( aTmpExternalArtProContainer );
		aMainPanel.add( aTmpExternalImageContainer );
		aMainPanel.add( TGC_TParameterSeparator.createGradientSeparator() );
		aMainPanel.add( aRippedDataFileContainer );
		aMainPanel.add( Box.createVerticalStrut( 5 ) );
		aMainPanel.add( Box.createVerticalGlue(), "Vertical" );
		aMainPanel.add( aViewerMessage, "Horizontal" );
		aMainPanel.add( Box.createVerticalStrut( 13 ) );
		aMainPanel.add( aTmpButtonsPanel, "Horizontal" );

	    // Each locker ties a container to an option key and the value PACKEDGE: the normalize
	    // ticket to the PDF engine, the external-images ticket to the ArtPro engine. The manager
	    // re-evaluates them on update().
	    iParameterManager.addLocker( aTmpNormalizeContainer, new TGC_TParameterUnlocker( iOptions, "PDFGRAPHICENGINE", "PACKEDGE" ) );
	    iParameterManager.addLocker( aTmpExternalImageContainer, new TGC_TParameterUnlocker( iOptions, "APGRAPHICENGINE", "PACKEDGE" ) );
	    
	    // Registered last, once every widget is bound, so each later option change marks the page
	    // dirty and refreshes the lockers.
	    iOptions.addOptionChangeListener( new OptionChangeHandler() );

		return aMainPanel;
    }

	private void buildArtProSelector()
	{
		// The ArtPro combo gets a fixed two-entry list, ARTPRO and PACKEDGE, whatever the classic
		// permission; updateChoices never changes it.
		Vector aDefaultValues = new Vector<String>();
		aDefaultValues.add( "ARTPRO" );
		aDefaultValues.add( "PACKEDGE" );

		String [] aDefaultCaps = new String[]
		{
			Loc.translate( "cfsviewer.AsInArtProOld" ),
			Loc.translate( "cfsviewer.AsInPackEdgeOld" )
		};
		iGraphicEngineForArtPro = new TGC_TComboBox( iOptions, "APGRAPHICENGINE", aDefaultValues, aDefaultCaps );
	}

	private void buildRippedDataSelector()
	{
		Vector aLenDefaultValues = new Vector<String>();		aLenDefaultValues.add( "ARTPROPLUSNEW" );
		List  aLenDefaultCaps = new ArrayList<String>();		aLenDefaultCaps.add( Loc.translate( "cfsviewer.AsInArtProPlusNew" ) );
		if ( BG_TPerm.AllowClassic() )
		{
			aLenDefaultValues.add( "PACKEDGE" );
			aLenDefaultCaps.add( Loc.translate( "cfsviewer.AsInPackEdgeOld" ) );
		}
		String[] aLenDefaultCapArray = new String[aLenDefaultCaps.size()];
		aLenDefaultCaps.toArray( aLenDefaultCapArray );

		// Creates the ripped-data combo bound to LENGRAPHICENGINE with no choices; updateChoices
		// supplies its entries.
		iGraphicEngineForRippedData = new TGC_TComboBox( iOptions, "LENGRAPHICENGINE", new Vector<String>(),  new String[] {} );
		iGraphicEngineForRippedData.setAllowPublicParameterSupport( false );
	}
	
    // ADVANCED OPTIONS DIALOG
    // ======================================================================
    
	private static class HelpActionHandler implements ActionListener
	{
		public void actionPerformed( ActionEvent pEvent )
		{
			// Shared by the page's help button and the dialog's; both open the ViewerConfig
			// context help topic.
			BG_THelpManager.getInstance().openContextHelp( "ViewerConfig" );
		}
	}
    private static class AdvancedOptionsDialog extends BG_TOptionDialog
    {
    	/**
    	 * Widgets bound to the transactional adapter passed in, not to iOptions directly, so edits
    	 * stay in the transaction until AdvancedAction commits or rolls it back.
    	 */
    	private TGC_TCheckBox 
				iAntiAliasing, 
				iMergeSimilarInks;
    	private TGC_TTicketComboBox	iTicketForSpeedUpForViewing;

    	private TGC_TParameterManager
			   iParameterManager;
    	
    	public AdvancedOptionsDialog( 
    		Window pParent, 
    		TGF_TTransactionalOptionsAdapter pOptions )
    	{
    		super( pParent );
    		setTitle( Loc.translate( "cfsviewer.title.Advanced" ) );
    		setModal( true );
    		setHeightForWidth( true );
    		
    		TGFS_TTicketMonitor aTicketMonitor = TGFS_TTicketMonitor.getRegisteredInstance( BG_TResourceContainer.getInstance() ); 

    		// The check boxes store these strings rather than booleans, which is what Consolidate
    		// casts to String when it saves AntiAliasing and MergeSeps.
    		String[] aBooleanValues = new String[] { "0", "1" };
    		
    		iAntiAliasing = new TGC_TCheckBox( pOptions, Loc.translate("cfsviewer.cap.antialias" ), "ANTIALIASING" );
    		iAntiAliasing.setAllowPublicParameterSupport( false );
    		iAntiAliasing.setUseStringValues( aBooleanValues );
    		iMergeSimilarInks = new TGC_TCheckBox( pOptions, Loc.translate("cfsviewer.cap.mergesep" ), "MERGESIMILARINKS" );
    		iMergeSimilarInks.setAllowPublicParameterSupport( false );
    		iMergeSimilarInks.setUseStringValues( aBooleanValues );
    		BG_TInfoPane aMergeSepInfo = new BG_TInfoPane( iMergeSimilarInks, Loc.translate( "cfsviewer.info.mergesep" ), BG_TInfoPane.ComponentPlacementPolicy.LEADING );    		
    		
    		iTicketForSpeedUpForViewing = new TGC_TTicketComboBox( pOptions, "vfg" );
    		iTicketForSpeedUpForViewing.setAllowPublicParameterSupport( false );
    		iTicketForSpeedUpForViewing.setUpdatePolicy( TGC_TTicketComboBox.UpdatePolicy.NullSelection );
    		iTicketForSpeedUpForViewing.start( aTicketMonitor, TASK_SCOPEVIEWER, TGFS_TTicketFilterModel.TicketFilter.Global );
    		iTicketForSpeedUpForViewing.setTaskName( TASK_SCOPEVIEWER );
    		BG_TInfoPane aTicketToPrepareInfo = new BG_TInfoPane( iTicketForSpeedUpForViewing, Loc.translate( "cfsviewer.info.prepare" ) );
    		
    		TGC_TParameterGroup
    				aGroup = new TGC_TParameterGroup( true );
    		
    		TGC_TParameterContainer
    				aPreferenceContainer = new TGC_TParameterContainer( aGroup, iAntiAliasing, Loc.translate( "cfsviewer.label.ViewerPreferences" ) ),
    				aMergeSepContainer = new TGC_TParameterContainer( aGroup, aMergeSepInfo, null, true );

			TGC_TParameterContainer
					aPrepareContainer =  new TGC_TParameterContainer( aGroup, aTicketToPrepareInfo, Loc.translate( "cfsviewer.label.speed" ), true );

    		aMergeSepContainer.setBorder( TGC_TParameterContainer.NO_BORDER );
    		BG_TPageBox aPanel = new BG_TPageBox();
    		aPanel.add( aPreferenceContainer );
    		aPanel.add( aMergeSepContainer );
    		aPanel.add(	TGC_TParameterSeparator.createGradientSeparator());
    		aPanel.add( aPrepareContainer );
    		
    		setContent( aPanel );
    		// Shows Yes, Cancel and Help; AdvancedAction treats only Yes as a commit.
    		getYesButton().setVisible( true );
    		getCancelButton().setVisible( true );
    		getHelpButton().addActionListener( new HelpActionHandler() );
    		getHelpButton().setVisible(true); 
    		
    		iParameterManager = new TGC_TParameterManager();
    	    // The merge-separations info pane is locked or unlocked from the three engine options
    	    // read through MergeSepLocker.
    	    iParameterManager.addLocker( aMergeSepInfo, new MergeSepLocker( pOptions ) );
    	    
    	    // This listener only re-evaluates the locker; the page's dirty flag is not touched
    	    // from the dialog.
    	    pOptions.addOptionChangeListener( new OptionChangeHandler() );
    	    
    	    // Loads the widget states from the adapter once everything is built.
    	    update();
    	}
    	
    	public Dimension getPreferredSize()
    	{
    		Dimension aPref = super.getPreferredSize();
    		// Sets a width floor of 600 scaled units: a packed width below toPixels(600) is raised
    		// to it, and a wider one is kept.
    		aPref.width = Math.max( BG_TSwingUtilities.toPixels( 600 ), aPref.width );
    		return aPref;
    	}
    	
    	public void dispose()
    	{
    		// Frees the ticket combo before disposing of the window; nulling it makes a second
    		// dispose skip the release.
    		if ( iTicketForSpeedUpForViewing != null ) iTicketForSpeedUpForViewing.BGFree();
    		iTicketForSpeedUpForViewing = null;
    		super.dispose();
    	}
    	
    	private void update()
    	{    	            
    		// Widgets are refreshed first and the lockers last, so the lock states see the
    		// refreshed values.
    		iAntiAliasing.update();
    		iMergeSimilarInks.update();
    		iTicketForSpeedUpForViewing.update();
    		
    		iParameterManager.update();
    	}
    	
    	private class OptionChangeHandler implements TGF_IOptionChangeListener
        {
    		public void optionChange( TGF_TOptionChangeEvent pEvent )
    		{
			    iParameterManager.update();
    		}
    	}
    }
    

    
    //A D V A N C E D   A C T I O N
    // =========================================================================
    
    private class AdvancedAction extends AbstractAction
    {
    	public AdvancedAction()
    	{
    		// The button label comes from the action NAME.
    		putValue( AbstractAction.NAME, Loc.translate( "cfsviewer.button.Advanced" ) );
    	}
    	
    	public void actionPerformed( ActionEvent pEvent )
    	{
    		// The dialog's parent is the window holding the config panel.
    		Window aDialog = SwingUtilities.getWindowAncestor( iPanel );
    		TGF_TTransactionalOptionsAdapter aAdapter = new TGF_TTransactionalOptionsAdapter( iOptions );
    		// Begins a transaction on a wrapper around iOptions. The modal dialog blocks until it
    		// closes, then Yes commits and any other result, closing the window included, rolls
    		// back.
    		aAdapter.beginTransaction();
    		AdvancedOptionsDialog aOptionDialog = new AdvancedOptionsDialog( aDialog, aAdapter );
    		aOptionDialog.pack();
    		// Minimum size is pinned to the preferred size with its 600-unit width floor;
    		// setLocationRelativeTo(null) centers the dialog on screen.
    		aOptionDialog.setMinimumSize( aOptionDialog.getPreferredSize() );
    		aOptionDialog.setLocationRelativeTo( null );
    		aOptionDialog.setVisible( true );
    	
    		if ( BG_TOptionPane.Option.YES.equals( aOptionDialog.getOption() ) )
    		{
    			aAdapter.commit();
    		}
    		else
    		{
    			aAdapter.rollback();
    		}
    	}
    }


    
    // O P T I O N   C H A N G E   R E C E I V E R
    // =========================================================================

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
    	public void optionChange( TGF_TOptionChangeEvent pEvent )
    	{
		     // Every change to the page options marks the page dirty, so Consolidate knows there
		     // is something to save, and re-evaluates the lockers.
		     setDirty( true );		
			 iParameterManager.update();
    	}
    }
    
    // L O C K E R
	// =========================================================================

    private static class MergeSepLocker implements TGC_ILocker
    {
    	private TGF_IOptions
    			iOptions;
    	
    	public MergeSepLocker( TGF_IOptions pOptions )
    	{
    		super();
    		// Options are read again on each isLocked call, so the lock always reflects the values
    		// at that moment.
    		iOptions = pOptions;
    	}
    	
    	public boolean isLocked()
    	{
    		// Locked when none of the PDF, PDF SC and ArtPro engines is PACKEDGE; the ripped-data
    		// engine is not considered. For example, PDF ARTPROPLUSNEW, PDF SC PACKEDGE and ArtPro
    		// ARTPRO give false, so the merge option is unlocked; three non-PACKEDGE values lock
    		// it. A null option counts as non-PACKEDGE.
    		Object aPdfEngine 	= iOptions.getOption( "PDFGRAPHICENGINE" );
    		Object aPdfSCEngine = iOptions.getOption( "PDFSCGRAPHICENGINE" );
    		Object aArtProEngine	= iOptions.getOption( "APGRAPHICENGINE" );
    	
    		return !"PACKEDGE".equals( aPdfEngine ) && !"PACKEDGE".equals( aPdfSCEngine ) && !"PACKEDGE".equals( aArtProEngine );
    	}
    	
    }
    
}
