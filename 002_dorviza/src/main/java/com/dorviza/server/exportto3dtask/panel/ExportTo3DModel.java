/*
 * Holds the option set for a 3D export task panel as string keys mapped to values in the inherited
 * options store, and fills in its defaults. update() calls addDefaults(), which sends every
 * default through setDefaultOption, so values already in the store are kept and only missing keys
 * are added. TicketsToLaunch marks the launch options for grouped launching.
 */
package com.dorviza.server.exportto3dtask.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class ExportTo3DModel extends TGF_TDefaultOptionsModel {
	 /*------------------------------------*/
	 /*			PUBLIC CONSTANTS          */
	 /*------------------------------------*/
	 public static final String OPTION_EXPORTTYPE = "ExportType";
	 public static final String OPTION_IMAGEWIDTHUNIT = "ImageWidthUnit";
	 public static final String OPTION_IMAGEWIDTHMM = "ImageWidthMM";
	 public static final String OPTION_IMAGEWIDTHPX = "ImageWidthPX";
	 public static final String OPTION_IMAGEHEIGHTUNIT = "ImageHeightUnit";
	 public static final String OPTION_IMAGEHEIGHTMM = "ImageHeightMM";
	 public static final String OPTION_IMAGEHEIGHTPX = "ImageHeightPX";
	 public static final String OPTION_IMAGERESOLUTION = "ImageResolution";
	 public static final String OPTION_IMAGEQUALITY = "ImageQuality";
	 public static final String OPTION_PAGEWIDTH = "PageWidth";
	 public static final String OPTION_PAGEHEIGHT = "PageHeight";
	 public static final String OPTION_PAGEFOOTER = "PageFooter";
	 public static final String OPTION_ARTWORKRESOLUTION = "ArtworkResolution";
	 public static final String OPTION_AVOIDTEXTURESLICING = "AvoidTextureSlicing";
	 public static final String OPTION_AVOIDARTEFACTS = "AvoidArtefacts";
	 public static final String OPTION_BACKGROUNDTRANSPARENT = "BackgroundTransparent";
	 public static final String OPTION_OPTIMIZEFOROFFICE = "OptimizeForOffice";
	 public static final String OPTION_SCENE = "Scene";
	 public static final String OPTION_VIEWHEADING = "ViewHeading";
	 public static final String OPTION_VIEWTILT = "ViewTilt";
	 public static final String OPTION_VIEWPERSPECTIVE = "ViewPerspective";
	 public static final String OPTION_FLOORSHADOW = "FloorShadow";
	 public static final String OPTION_BACKGROUNDCOLOR = "BackgroundColor";
	 
	 /**
	  * Values for OPTION_EXPORTTYPE; addDefaults chooses EXPORTTYPE_TIFF.
	  */
	 public static final String EXPORTTYPE_TIFF = "tiff";
	 public static final String EXPORTTYPE_PNG = "png";
	 public static final String EXPORTTYPE_JPEG = "jpeg";
	 public static final String EXPORTTYPE_PDF = "pdf";
	 public static final String EXPORTTYPE_COLLADA = "collada";
	 public static final String EXPORTTYPE_U3D = "u3d";
	 public static final String EXPORTTYPE_GLB = "glb";
	 
	 /**
	  * Values for OPTION_IMAGEQUALITY; the default is IMAGEQUALITY_HIGH.
	  */
	 public static final String IMAGEQUALITY_MAX = "maximum";
	 public static final String IMAGEQUALITY_HIGH = "high";
	 public static final String IMAGEQUALITY_MEDIUM = "medium";	 
	 public static final String IMAGEQUALITY_LOW = "low";
	
	 public static final String UNIT_MM = "mm";
	 public static final String UNIT_PX = "px";
	 
	 public static final String BACKGROUNDCOLOR_WHITE = "white";
	 public static final String BACKGROUNDCOLOR_BLACK = "black";
	 /*------------------------------------*/
	 /*			PUBLIC METHODS            */
	 /*------------------------------------*/		
	 public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] brLstSelectedFiles,
			 AT_TTicket tktUserTicketChosen, TGFS_ITaskLaunchOptionsModel modelLaunchOptions)
	 {
		 // launch all working trays grouped
        modelLaunchOptions.SetLaunchOption("forceGroupedLaunching", true);
        
        return null;
    }
	 
	 /**
	  * Always reports true, whatever options are set.
	  */
	 public boolean getAllowPublicParameters()
	 {
		return true;
	 }

	 /**
	  * Can be called again without losing edits, because addDefaults skips every key that is
	  * already in the store.
	  */
	 public void update() 
	 { 
	 	addDefaults();
	 	
	 }
	 
	 private void addDefaults() {
		 	setDefaultOption( OPTION_EXPORTTYPE, EXPORTTYPE_TIFF );
		 	
		 	// Both unit keys default to pixels, so the px sizes below are the ones paired with the
		 	// default unit.
		 	setDefaultOption( OPTION_IMAGEWIDTHUNIT, UNIT_PX );
		 	setDefaultOption( OPTION_IMAGEWIDTHMM, "210" );
		 	// The pixel defaults match the millimetre defaults at the 300 resolution default: 210
		 	// / 25.4 * 300 ≈ 2480.3 gives 2480, and 297 / 25.4 * 300 ≈ 3507.9 gives 3508.
		 	setDefaultOption( OPTION_IMAGEWIDTHPX, "2480" );
		 	setDefaultOption( OPTION_IMAGEHEIGHTUNIT, UNIT_PX );
		 	setDefaultOption( OPTION_IMAGEHEIGHTMM, "297" );
		 	setDefaultOption( OPTION_IMAGEHEIGHTPX, "3508" );
		 	setDefaultOption( OPTION_IMAGERESOLUTION, "300" );
		 	setDefaultOption( OPTION_IMAGEQUALITY, IMAGEQUALITY_HIGH );
		 	
		 	setDefaultOption( OPTION_PAGEWIDTH, "210" );
		 	setDefaultOption( OPTION_PAGEHEIGHT, "297" );
		 	setDefaultOption( OPTION_PAGEFOOTER, "" );
		 	
		 	setDefaultOption( OPTION_ARTWORKRESOLUTION, "300" );
		 	// Flags are stored as the string "false", not as Boolean objects, so code reading
		 	// these keys gets strings back.
		 	setDefaultOption( OPTION_AVOIDTEXTURESLICING, "false" );
		 	setDefaultOption( OPTION_AVOIDARTEFACTS, "false" );
		 	setDefaultOption( OPTION_BACKGROUNDTRANSPARENT, "false" );
		 	setDefaultOption( OPTION_OPTIMIZEFOROFFICE, "false" );
		 	
		 	setDefaultOption( OPTION_SCENE, "" );
		 	// View angles are also stored as numeric strings, not numbers.
		 	setDefaultOption( OPTION_VIEWHEADING, "45" );
		 	setDefaultOption( OPTION_VIEWTILT, "15" );
		 	setDefaultOption( OPTION_VIEWPERSPECTIVE, "45" );
		 	setDefaultOption( OPTION_FLOORSHADOW, "false" );
		 	
		 	setDefaultOption( OPTION_BACKGROUNDCOLOR, BACKGROUNDCOLOR_WHITE );
	}
	 
	 /**
	  * Writes strOptionValue only when the key is absent. Returns the existing value if the key is
	  * present, otherwise whatever setOption returns. Returns null and leaves the store unchanged
	  * if the name, the value or getOptions() is null. For example, if ImageQuality already holds
	  * "low", a call with "high" keeps "low" and returns it.
	  */
	 private Object setDefaultOption(String strOptionName, Object strOptionValue) {
	 	Object ret = null;
	 	
	 	if ( null != strOptionName && null != strOptionValue && null != getOptions() ) {
	 		if( getOptions().containsKey(strOptionName) ) {
	 			ret =  getOption(strOptionName);
	 		}
	 		else ret = setOption(strOptionName, strOptionValue);
	 		
	 	}
	 	
	 	return ret;
	 }

}
