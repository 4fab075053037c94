package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The model
 *
 */
class OptimizePDFModel extends TGF_TDefaultOptionsModel {

	static final String OPTION_REMOVE_UNUSED_SEPARATIONS = "OPTPDF_REMOVE_UNUSED_SEPARATIONS"; //$NON-NLS-1$

	static final String OPTION_UNLOCK_ALL_LAYERS = "OPTPDF_UNLOCK_ALL_LAYERS"; //$NON-NLS-1$

	static final String OPTION_EXPAND_PLACED_ART = "OPTPDF_EXPAND_PLACED_ART"; //$NON-NLS-1$
	static final String OPTION_EXPAND_MARKS = "OPTPDF_EXPAND_MARKS"; //$NON-NLS-1$
	static final String OPTION_EXPAND_BARCODES = "OPTPDF_EXPAND_BARCODES"; //$NON-NLS-1$
	static final String OPTION_EXPAND_DIMENSIONS = "OPTPDF_EXPAND_DIMENSIONS"; //$NON-NLS-1$
	static final String OPTION_EXPAND_GRIDS = "OPTPDF_EXPAND_GRIDS"; //$NON-NLS-1$
	
	static final String OPTION_ROTATE_PAGE = "OPTPDF_ROTATE_PAGE"; //$NON-NLS-1$
	
	static final String OPTION_REMOVE_COLOR_TAGS = "OPTPDF_REMOVE_COLOR_TAGS"; //$NON-NLS-1$
	
	static final String OPTION_UPDATE_SPOT_PREVIEW = "OPTPDF_UPDATE_SPOT_CMYK_PREVIEW"; //$NON-NLS-1$
	
	static final String OPTION_UPDATE_SPOT_PREVIEW_INKBOOK = "OPTPDF_UPDATE_SPOT_CMYK_PREFERRED_INK_BOOK"; //$NON-NLS-1$
	static final String OPTION_UPDATE_SPOT_PREVIEW_SPOTINKS = "OPTPDF_UPDATE_SPOT_CMYK_SPOT_INKS"; //$NON-NLS-1$
	static final String OPTION_UPDATE_SPOT_PREVIEW_PANTONES = "OPTPDF_UPDATE_SPOT_CMYK_PANTONE_INKS"; //$NON-NLS-1$
	
	static final String OPTION_ASSIGN_DOCUMENT_PROFILE = "OPTPDF_ASSIGN_DOCUMENT_PROFILE"; //$NON-NLS-1$
	static final String OPTION_DOCUMENT_PROFILE = "OPTPDF_DOCUMENT_PROFILE"; //$NON-NLS-1$
	
	static final String OPTION_LAY_APPLY_PROCESSING_STEP = "OPTPDF_LAY_APPLY_PROCESSING_STEP"; //$NON-NLS-1$
	static final String OPTION_SEP_APPLY_PROCESSING_STEP = "OPTPDF_SEP_APPLY_PROCESSING_STEP"; //$NON-NLS-1$

	static final String REMOVE_COLOR_TAGS_KEEP = "keep"; //$NON-NLS-1$
	static final String REMOVE_COLOR_TAGS_DISCARD = "discard"; //$NON-NLS-1$
	static final String REMOVE_COLOR_TAGS_APPLY = "apply"; //$NON-NLS-1$
	
	static final String UPDATE_SPOT_SPOTINKS_INKBOOKSFIRST = "InkBooksFirst"; //$NON-NLS-1$
	static final String UPDATE_SPOT_SPOTINKS_INKBOOKSONLY = "InkBooksOnly"; //$NON-NLS-1$
	static final String UPDATE_SPOT_SPOTINKS_COLORSINFILE = "UseColorsInFile"; //$NON-NLS-1$
	
	static final String UPDATE_SPOT_PANTONES_USEPROFILE = "UseProfile"; //$NON-NLS-1$
	static final String UPDATE_SPOT_PANTONES_HPICMYK10 = "HPIndigoCMYK10"; //$NON-NLS-1$
	static final String UPDATE_SPOT_PANTONES_HPICMYK11 = "HPIndigoCMYK11"; //$NON-NLS-1$
	static final String UPDATE_SPOT_PANTONES_COLORBRIDGE = "PantoneColorBridge"; //$NON-NLS-1$

	static final String PS_SEPARATION_NAME	= "SEPARATION_NAME"; //$NON-NLS-1$
	static final String PS_LAYER_NAME		= "LAYER_NAME"; //$NON-NLS-1$
	static final String PS_PROCESSING_STEP	= "PROCESSING_STEP"; //$NON-NLS-1$
	static final String PS_LAYER_POSITION	= "MOVE_PS_LAYER"; //$NON-NLS-1$

	static final String PS_LAYER_POSITION_KEEP 		= "KeepPlace"; //$NON-NLS-1$
	static final String PS_LAYER_POSITION_TOP 		= "OnTopOfAllLayers"; //$NON-NLS-1$
	static final String PS_LAYER_POSITION_ARTWORK 	= "OnTopOfArtworkLayers"; //$NON-NLS-1$
	static final String PS_LAYER_POSITION_BOTTOM 	= "BelowAllLayers"; //$NON-NLS-1$
	
	static final String ROTATE_PAGE_0 = "0"; //$NON-NLS-1$
	static final String ROTATE_PAGE_90 = "90"; //$NON-NLS-1$
	static final String ROTATE_PAGE_180 = "180"; //$NON-NLS-1$
	static final String ROTATE_PAGE_270 = "270"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public OptimizePDFModel() {
		super();
		setAllowPublicParameters(true);
	}

	/* (non-Javadoc)
	 * @see com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel#setDefaultOption(java.lang.String, java.lang.Object)
	 */
	public Object setDefaultOption(String option, Object value) {
		// Only a missing key is filled. A key that is present keeps its value, even a different
		// one, and that value is returned. A null option, a null value or a null options table
		// gives null and changes nothing.
		if( option == null || value == null ) {
			return null;
		}
		if( getOptions() == null ) {
			return null;
		}
		if(getOptions().containsKey(option) == true) {
			return getOption(option);
		} else {
			return setOption(option, value);
		}
	}

	/* (non-Javadoc)
	 * @see com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel#TicketsToLaunch(com.barco.bg.core.server.bgtypes.BG_TFileInfo[], com.barco.bg.core.server.ticket.AT_TTicket, com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel)
	 */
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] source, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel option_model) {
		return GroupedLaunching(source, ticket, option_model);
	}

	/* (non-Javadoc)
	 * @see com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel#update()
	 */
	public void update() {

		// ----------------------------------------------------------------------------------------------------------
		// Launch Options

		// Split separation options into by-name and by-printing-method lists
		Hashtable option_table = getOptions();
		// Each entry of the list key has FIELD and VALUE. FIELD "NAME" sends VALUE to the _BY_NAME
		// string list; any other FIELD sends it to _BY_PRINTING_METHOD as a dict. For example,
		// [{FIELD:"NAME",VALUE:"Cyan"},{FIELD:other,VALUE:"Offset"}] becomes ["Cyan"] and
		// [{PRINTING_METHOD:"Offset"}].
		String[] prefixes = {"REMOVE", "KEEP"}; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < prefixes.length; i++) {
			if (option_table.containsKey(OptimizePDFPanel.sOptionPrefix + prefixes[i] + "_SEPARATIONS")) { //$NON-NLS-1$
				Vector name_vec = (Vector)getOption(OptimizePDFPanel.sOptionPrefix + prefixes[i] + "_SEPARATIONS"); //$NON-NLS-1$
				// An empty list is left in place under the old key, and nothing is written under
				// the new keys.
				if (name_vec.size() > 0) {
					Vector removeNameVec = new Vector();
					Vector removePMethodVec = new Vector();
					for (int j = 0; j < name_vec.size(); j++) {
						Hashtable table = (Hashtable)name_vec.elementAt(j);
						if("NAME".equals((String)table.get("FIELD"))){ //$NON-NLS-1$ //$NON-NLS-2$
							removeNameVec.add((String)table.get("VALUE")); //$NON-NLS-1$
						}
						else {
							Hashtable pMethodTable = new Hashtable();
							pMethodTable.put("PRINTING_METHOD", (String)table.get("VALUE")); //$NON-NLS-1$ //$NON-NLS-2$
							removePMethodVec.add(pMethodTable);
						}
					}
					// A non-empty result overwrites any list already stored under the new key. An
					// empty one leaves it alone.
					if (removeNameVec.size() > 0) {
						getOptions().put(OptimizePDFPanel.sOptionPrefix + prefixes[i] + "_SEPARATIONS_BY_NAME", removeNameVec); //$NON-NLS-1$
					}
					if (removePMethodVec.size() > 0) {
						option_table.put(OptimizePDFPanel.sOptionPrefix + prefixes[i] + "_SEPARATIONS_BY_PRINTING_METHOD", removePMethodVec); //$NON-NLS-1$
					}
					// The source list is removed only after both split lists are stored.
					option_table.remove(OptimizePDFPanel.sOptionPrefix + prefixes[i] + "_SEPARATIONS"); //$NON-NLS-1$
				}
			}
		}

		// Conversion runs only while the _EX key is absent. It must come before the
		// setDefaultOption calls below: an empty default _EX Vector would make this check fail and
		// the old list would be lost.
		if (!option_table.containsKey("OPTPDF_REMOVE_LAYERS_EX") && option_table.containsKey("OPTPDF_REMOVE_LAYERS")) { //$NON-NLS-1$ //$NON-NLS-2$
			convertLayerNameList("OPTPDF_REMOVE_LAYERS", "OPTPDF_REMOVE_LAYERS_EX"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!option_table.containsKey("OPTPDF_KEEP_LAYERS_EX") && option_table.containsKey("OPTPDF_KEEP_LAYERS")) { //$NON-NLS-1$ //$NON-NLS-2$
			convertLayerNameList("OPTPDF_KEEP_LAYERS", "OPTPDF_KEEP_LAYERS_EX"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Remove older version of layer option when present
		option_table.remove("OPTPDF_REMOVE_LAYERS"); //$NON-NLS-1$
		option_table.remove("OPTPDF_KEEP_LAYERS"); //$NON-NLS-1$

		// The entries are changed in place inside the stored Vector, so update() can run
		// repeatedly without further change.
		convertProcessingStepsDict("OPTPDF_LAY_APPLY_PROCESSING_STEP"); //$NON-NLS-1$
		convertProcessingStepsDict("OPTPDF_SEP_APPLY_PROCESSING_STEP"); //$NON-NLS-1$

		// Initialize default values for options that are not set yet
		setDefaultOption("OPTPDF_REMOVE_UNUSED_SEPARATIONS", Boolean.FALSE); //$NON-NLS-1$
		setDefaultOption(OPTION_UNLOCK_ALL_LAYERS, Boolean.FALSE);
		setDefaultOption(OPTION_EXPAND_PLACED_ART, Boolean.FALSE);
		setDefaultOption(OPTION_EXPAND_MARKS, Boolean.FALSE);
		setDefaultOption(OPTION_EXPAND_BARCODES, Boolean.FALSE);
		setDefaultOption(OPTION_EXPAND_DIMENSIONS, Boolean.FALSE);
		setDefaultOption(OPTION_EXPAND_GRIDS, Boolean.FALSE);
		setDefaultOption(OPTION_ROTATE_PAGE, ROTATE_PAGE_0);
		
		setDefaultOption(OPTION_ASSIGN_DOCUMENT_PROFILE, Boolean.FALSE);
		setDefaultOption(OPTION_DOCUMENT_PROFILE, "ISOcoated_v2_300_eci.icc"); //$NON-NLS-1$
		
		setDefaultOption(OPTION_REMOVE_COLOR_TAGS, REMOVE_COLOR_TAGS_KEEP);

		setDefaultOption(OPTION_UPDATE_SPOT_PREVIEW, Boolean.FALSE);
		setDefaultOption(OPTION_UPDATE_SPOT_PREVIEW_SPOTINKS, UPDATE_SPOT_SPOTINKS_INKBOOKSFIRST);
		setDefaultOption(OPTION_UPDATE_SPOT_PREVIEW_INKBOOK, ""); //$NON-NLS-1$
		setDefaultOption(OPTION_UPDATE_SPOT_PREVIEW_PANTONES, UPDATE_SPOT_PANTONES_USEPROFILE);

		// Each default Vector is a new instance, so no two options share one list.
		setDefaultOption(OPTION_SEP_APPLY_PROCESSING_STEP, new Vector()); 	//array of dicts
		setDefaultOption(OPTION_LAY_APPLY_PROCESSING_STEP, new Vector()); 	//array of dicts

		setDefaultOption("OPTPDF_RENAME_LAYERS", new Vector()); //array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_REMOVE_LAYERS_EX", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_KEEP_LAYERS_EX", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_REMOVE_LAYERS_BY_PROCESSING_STEP", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_KEEP_LAYERS_BY_PROCESSING_STEP", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_ADD_LAYERS", new Vector()); 		//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_UPDATE_LAYER_PRINTABILITY", "DONT_CHANGE_LAYER_PRINTABILITY"); 	 //string //$NON-NLS-1$ //$NON-NLS-2$
		
		setDefaultOption("OPTPDF_RENAME_SEPARATIONS", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_REORDER_SEPARATIONS", new Vector()); //array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_CONVERT_INKS", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_NOCONVERT_INKS", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_SPOT_COLOR_LOOKUP_MODE", "SPOTS_IN_INK_BOOK");		//string //$NON-NLS-1$ //$NON-NLS-2$
		
		setDefaultOption("OPTPDF_REMOVE_SEPARATIONS_BY_NAME", new Vector()); //array of strings //$NON-NLS-1$
		setDefaultOption("OPTPDF_KEEP_SEPARATIONS_BY_NAME", new Vector()); 	//array of strings //$NON-NLS-1$
		
		setDefaultOption("OPTPDF_REMOVE_SEPARATIONS_BY_PRINTING_METHOD", new Vector()); //array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_KEEP_SEPARATIONS_BY_PRINTING_METHOD", new Vector()); 	//array of dicts //$NON-NLS-1$
		
		setDefaultOption("OPTPDF_APPLY_INK_TYPE", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_APPLY_PRINTING_METHOD", new Vector()); 	//array of dicts //$NON-NLS-1$
		
		setDefaultOption(OptimizeDocumentPanel.OPTION_CONTOURIZE_TEXT, Boolean.FALSE);
		setDefaultOption(OptimizeDocumentPanel.OPTION_MERGE_PATH_TEXT, Boolean.FALSE);
		setDefaultOption(OptimizeDocumentPanel.OPTION_OUTLINE_STROKES, Boolean.FALSE);
		
		setDefaultOption(OptimizeDocumentPanel.OPTION_APPLY_CLIPPING_MASKS, Boolean.FALSE);
		setDefaultOption(OptimizeDocumentPanel.OPTION_INCREASE_LINE_WIDTH, Boolean.FALSE);
		setDefaultOption(OptimizeDocumentPanel.OPTION_CLEAN_GROUPS_MASKS, Boolean.FALSE);
		setDefaultOption(OptimizeDocumentPanel.OPTION_MINIMUM_LINE_WIDTH, "0.1"); //$NON-NLS-1$
		
		setDefaultOption("OPTPDF_SET_PAGE_BOXES", new Vector()); 	//array of dicts //$NON-NLS-1$
		setDefaultOption("OPTPDF_STROKE_PAGE_BOXES", new Vector()); //array of dicts //$NON-NLS-1$
	}

	/**
	 * Convert a layer name list.
	 * 
	 * @param from From
	 * @param to To
	 */
	private void convertLayerNameList(String from, String to) {
		// The stored value must be a Vector of Strings. Each name becomes a dict with SUBLAYERS
		// off, so ["A"] gives [{NAME:"A",SUBLAYERS:FALSE}].
		Vector name_vec = (Vector)getOption(from);
		Vector table_vec = new Vector();
		for (String name : (Vector<String>)name_vec) {
			Hashtable table = new Hashtable();
			table.put("NAME", name); //$NON-NLS-1$
			table.put("SUBLAYERS", Boolean.FALSE); //$NON-NLS-1$
			table_vec.add(table);
		}
		// The old key is not removed here; update() removes it.
		setOption(to, table_vec);
	}

	/**
	 * Convert a processing steps dictionary.
	 * 
	 * @param option Option
	 */
	private void convertProcessingStepsDict(String option) {
		Vector table_vec = (Vector)getOption(option);
		// A missing option is skipped. An empty Vector leaves nothing to change.
		if (table_vec == null) {
			return;
		}
		for (Hashtable table : (Vector<Hashtable>)table_vec) {
			// The key and value match PS_LAYER_POSITION and PS_LAYER_POSITION_TOP. An entry that
			// already has a position keeps it.
			if (!table.containsKey("MOVE_PS_LAYER")) { //$NON-NLS-1$
				// Layer is not moved: default to move on top of all
				table.put("MOVE_PS_LAYER", "OnTopOfAllLayers"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
