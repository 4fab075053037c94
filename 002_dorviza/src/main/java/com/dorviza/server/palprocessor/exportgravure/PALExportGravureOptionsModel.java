/*
 * Options model for the gravure export task. It turns the chain's input file into ink and layer
 * tables and keeps the output path in step with the folder and file-name options. Ink rows come
 * from a per-URL cache of file-info queries made through mPmProxy; they are deduplicated by Color
 * and Type and enriched with UI names, book and registration flags from mCmsProxy. Layer rows come
 * from a GetAllInks remote call to the PDF file info server, with the standard processing-step
 * list as fallback. InksDictionary and LayersDictionary map generic property keys onto those row
 * hashtables.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.lotus.Workflow.Imaging.task.PM_IServer;
import com.barco.bg.core.lotus.Workflow.Imaging.task.PM_TProxy;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TLayerUtilities;
import com.barco.bg.core.server.ui.tgf.TGF_IMain;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;
import com.dorviza.core.predicate.BG_IDictionary;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class PALExportGravureOptionsModel extends TGF_TDefaultOptionsModel {

	// Ink selection
	public static final String sINK_SELECTION_ALL = "All";
	public static final String sSELECTION_CRITERIA = "SelectionCriteria";
	public static final String sMANUALLY = "Manually";
	/**
	 * Option key read by getInksFromFile and setSelectedInks; a value equal to "All" (ignoring
	 * case) means every ink counts as selected.
	 */
	public static final String sInkSelection = "EGR_InkSelection";
	public static final String sInkSelectionCriteria = "EGR_InkSelectionCriteria";
	/**
	 * Option name that PALExportGravureOptionsPanel's listener watches to refresh its document
	 * inks tab.
	 */
	public static final String sLayerSelectionCriteria = "EGR_LayerSelectionCriteria";
	/**
	 * Used as the option name of the change event that setSelectedInks fires, with values 0 and 1.
	 */
	public static final String sSelectedInksChangedOption = "SELECTEDINKSHAVECHANGED";
	public static final String sPrintingConditionChangedOption = "PRINTINGCONDITIONHAVECHANGED";

	// Ink attributes
	public final static String sAttribute = "Attribute";
	/**
	 * Canonical attribute values below are what updateInkAttributes normalizes legacy attribute
	 * names to.
	 */
	public final static String sPrintingMethod = "PrintingMethod";
	public final static String sNormal = "Normal";
	public final static String sOpaque = "Opaque";
	public final static String sVarnish = "Varnish";
	public final static String sTechnical = "Technical";

	// Printable attribute for processing steps table model
	public static final String sPrintable = "Printable";
	/**
	 * Row key for the checked state: ink rows start false, layer rows start with their printable
	 * flag.
	 */
	public static final String sSelected = "Selected";

	// Layers
	public static final String sLayerName = "Name";
	public static final String sProcStepsType = "ProcStepsType";
	public static final String sProcStepsGroup = "ProcStepsGroup";

	// pdf file info server
	public static final String sPDFFileInfoServer = "PDFFileInfoServer";

	protected InksDictionary mInksDictionary = null;

	/**
	 * Stays -1 until set explicitly or until getInksFromFile sees the "All" selection; it is not
	 * recomputed from mSelectedInks.
	 */
	protected int mNrOfSelectedInks;

	/**
	 * Null when "All" is selected and null was passed in; an empty vector when nothing is chosen
	 * under another selection.
	 */
	protected Vector<Hashtable<String, Object>> mSelectedInks = null;

	/**
	 * Cached ink rows for the single chain input. Null when not loaded yet, when the input is not
	 * PDF, or when there are several inputs, so a null cache is retried on the next call.
	 */
	protected Vector<Hashtable<String, Object>> mInks = null;

	protected CMS_TProxy mCmsProxy = null;

	protected PM_TProxy mPmProxy = null;
	/**
	 * Last GetAllInks result, paired with the URL it was fetched for so that a change of input can
	 * be detected.
	 */
	private Hashtable<String, Object> mPrintingInfo = null;
	private BG_TURL mPrintingInfoInputFile = null;
	private Vector<Hashtable<String, Object>> mLayers = null;
	private LayersDictionary mLayersDictionary = null;

	/**
	 * File-info tables keyed by URL string. Nothing here clears it, so each URL is queried at most
	 * once per model.
	 */
	private Hashtable<String, Hashtable<String, Object>> mFileInfo = null;

	public PALExportGravureOptionsModel() {
		super();
		mFileInfo = new Hashtable<>();
		// -1 marks the selected-ink count as not yet known.
		mNrOfSelectedInks = -1;
		mCmsProxy = Finder.getCMSServer();
		// If the lookup fails, mPmProxy stays null; getFileInfo's catch then fills its table with
		// "ILLEGAL" values.
		try {
			mPmProxy = PM_TProxy.getPMProxy(Finder.getHost());
		} catch (Exception e) {
		}
		setAllowPublicParameters(true);
		// Any change of EGR_OutputFolder or EGR_FileName recomputes the output path through
		// ChangeOutput.
		addOptionChangeListener(
				new TGF_IOptionChangeListener() {
					public void optionChange(TGF_TOptionChangeEvent aEvent) {
						String optionName = aEvent.getOptionName();
						if ("EGR_OutputFolder".equals(optionName)
								|| "EGR_FileName".equals(optionName)) {
							updateOutputPath();
						}
					}
				});
	}

	private void updateOutputPath() {
		String lOutputForlder = (String) getOption("EGR_OutputFolder");
		String lOutputFileName = (String) getOption("EGR_FileName");
		ChangeOutput(lOutputForlder, lOutputFileName);

	}

	/**
	 * Public refresh hook; it only recomputes the output path.
	 */
	public void update() {
		updateOutputPath();
	}

	@Override
	public boolean OKToLaunch() {
		return true;
	}

	public BG_IDictionary<Hashtable<String, Object>> getInksDictionary() {
		if (mInksDictionary == null)
			mInksDictionary = new InksDictionary();
		return mInksDictionary;
	}

	/**
	 * Returns true regardless of what was passed to setAllowPublicParameters.
	 */
	public boolean getAllowPublicParameters() {
		return true;
	}

	public boolean IsOutputSectionDisabled() {
		// output section will be replaced by a self made output tab
		return true;
	}

	public void setNrOfSelectedInks(int aNrOfSelectedInks) {
		mNrOfSelectedInks = aNrOfSelectedInks;
	}

	public int getNrOfSelectedInks() {
		return mNrOfSelectedInks;
	}

	/**
	 * Loads the ink rows once from the chain inputs and caches them. On each call with a non-null
	 * result and the "All" selection, the selected count becomes the ink count, e.g. 5 inks gives
	 * 5. Any other selection leaves the count as setNrOfSelectedInks left it.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Hashtable<String, Object>> getInksFromFile() {
		if (mInks == null) {
			mInks = getInks(getChainInputs());
		}
		if (mInks != null) {
			Object lSelection = getOption(PALExportGravureOptionsModel.sInkSelection);
			if (lSelection instanceof String && ((String) lSelection).equalsIgnoreCase("All")) {
				mNrOfSelectedInks = mInks.size();
			}
		}
		return mInks;
	}

	/**
	 * Dropping the cache forces a new getInks call, but mFileInfo still caches by URL, so the same
	 * input yields the same row objects.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Hashtable<String, Object>> getInksFromFile(boolean aRefresh) {
		if (aRefresh) {
			mInks = null;// clear cache
		}
		return getInksFromFile();
	}

	/**
	 * Prefers the workflow inputs reached through reflection and falls back to the chain inputs.
	 * Freshly extracted ink rows go to PALExportGravurePublicOptionsUpdater without touching
	 * mInks. getInks still decides PDF-ness from the chain inputs.
	 */
	public void updateTicketOptions() {
		BG_TFileInfo[] lInputs = getWorkflowInputs();
		if (lInputs == null)
			lInputs = getChainInputs();
		PALExportGravurePublicOptionsUpdater.updateOptions(getOptions(), mCmsProxy,
				getInks(lInputs));
	}

	/**
	 * Returns "PDF" only when every chain input reports the same Type (compared ignoring case) and
	 * that type contains "PDF". Mixed types, no inputs or a non-PDF type give null. Example: two
	 * inputs of Type "PDF" give "PDF"; one "PDF" and one "TIFF" give null.
	 */
	@SuppressWarnings("unchecked")
	public String getInputType() {
		String lType = null;
		BG_TFileInfo[] lInputs = getChainInputs();
		for (int i = 0; i < lInputs.length; i++) {
			Hashtable<String, Object> lFileInfo = getFileInfo(lInputs[i].GetURL());
			String type = (String) lFileInfo.get("Type");
			if (lType == null)
				lType = type;
			else if (!lType.equalsIgnoreCase(type)) {
				// mixed input types!
				return null;
			}
		}
		if (lType != null && lType.contains("PDF")) {
			// PDF input
			return "PDF";
		}
		return null;
	}

	/**
	 * Reads the inputs of the workflow through the non-public getMain method of
	 * the options model.
	 */
	private BG_TFileInfo[] getWorkflowInputs() {
		BG_TFileInfo[] inputs = null;
		// Without a SWFT model there is no main to ask, so null is returned and the caller falls
		// back to the chain inputs.
		if (getSWFTModel() != null) {
			try {
				// getDeclaredMethod sees only declarations of TGF_TAbstractOptionsModel itself,
				// and setAccessible allows the non-public method to be invoked. Any reflection
				// failure is printed and yields null.
				Method main = TGF_TAbstractOptionsModel.class.getDeclaredMethod("getMain");
				main.setAccessible(true);
				TGF_IMain iMain = (TGF_IMain) main.invoke(getSWFTModel());
				if (iMain != null) {
					inputs = iMain.getInputs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inputs;
	}

	/**
	 * Queries a URL's file info once and caches it by its string form. A failed query puts
	 * "ILLEGAL" under every required key, so getInputType sees a non-PDF type instead of an
	 * exception. The derived ink rows are stored in the same table under "$InksInfo$".
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<String, Object> getFileInfo(BG_TURL aURL) {
		String key = aURL.toString();
		Hashtable<String, Object> lResult = new Hashtable<>();
		if (!mFileInfo.containsKey(key)) {
			try {
				lResult = mPmProxy.Query(aURL, PM_IServer.sAllRequiredFileInfo);
			} catch (Exception ex) {
				for (String lName : PM_IServer.sAllRequiredFileInfo) {
					lResult.put(lName, "ILLEGAL");
				}
			}
			lResult.put("$InksInfo$", getInksFromFileInfo(lResult));
			mFileInfo.put(key, lResult);

		} else {
			lResult = mFileInfo.get(key);
		}
		return lResult;
	}

	@SuppressWarnings("unchecked")
	private Vector<Hashtable<String, Object>> getInks(BG_TFileInfo[] inputs) {
		String lType = getInputType();
		if (lType == null) {
			// File is not pdf -> don't use mPmProxy!
			return null;
		}

		// Ink rows are only offered for exactly one input; two or more PDF inputs give null.
		if (inputs.length == 1) {
			return (Vector<Hashtable<String, Object>>) getFileInfo(inputs[0].GetURL()).get("$InksInfo$");
		} else {
			return null;
		}

	}

	/**
	 * @param aInks a vector of Hashtable objects representing inks
	 * @param aInk  a Hashtable representing an ink
	 * @return true if <code>aInk</code> is already stored in
	 *         <code>aInks</code>, false otherwise
	 */
	private boolean isDuplicateInk(Vector<Hashtable<String, Object>> aInks, Hashtable<String, Object> aInk) {
		for (Hashtable<String, Object> lInk : aInks) {
			// Two inks match when both Color and Type are equal; other keys such as PrintingUnit
			// are ignored, so the first occurrence wins.
			if (lInk.get("Color").equals(aInk.get("Color")) && lInk.get("Type").equals(aInk.get("Type"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a file-info "Inks" vector into ink rows: null when it is missing or empty, otherwise
	 * non-Hashtable entries are skipped, duplicates dropped and each kept row updated. The first
	 * pass decides for the whole file whether printing units exist, because updateInkAttributes
	 * adds or removes PrintingUnit on every row from that single flag.
	 */
	@SuppressWarnings("unchecked")
	private Vector<Hashtable<String, Object>> getInksFromFileInfo(Hashtable<String, Object> aFileInfo) {
		Vector<Hashtable<String, Object>> lResult = null;

		Object lPrintingInks = aFileInfo.get("Inks");

		if (lPrintingInks instanceof Vector && !((Vector<?>) lPrintingInks).isEmpty()) {
			boolean lHasPrintingUnit = false;
			Vector<?> lInks = (Vector<?>) lPrintingInks;

			// check if inks have printing units
			for (Object lObject : lInks) {
				if (!(lObject instanceof Hashtable))
					continue;
				Hashtable<String, Object> lInk = (Hashtable<String, Object>) lObject;
				Object lPN = lInk.get("PrintingUnit");
				// One ink with an Integer unit of 0 or more is enough; negative units do not
				// count.
				if (lPN instanceof Integer && ((Integer) lPN).intValue() >= 0) {
					lHasPrintingUnit = true;
					break;
				}
			}

			// remove duplicates
			// process new properties on ink
			lResult = new Vector<>();
			for (Object lObject : lInks) {
				if (!(lObject instanceof Hashtable))
					continue;
				Hashtable<String, Object> lInk = (Hashtable<String, Object>) lObject;
				// Rows are updated in place, so the Hashtables inside the file info's "Inks"
				// vector change as well.
				if (!isDuplicateInk(lResult, lInk)) {
					updateInkAttributes(lInk, lHasPrintingUnit);
					lResult.add(lInk);
				}
			}

		}

		return lResult;
	}

	/**
	 * Normalizes one ink row: defaults PrintingMethod to "unknown", clears Selected, maps
	 * attribute names to canonical ones, adds ColorUI, Book, BookUI and Registered from mCmsProxy,
	 * and aligns PrintingUnit with the file-wide flag.
	 */
	private void updateInkAttributes(Hashtable<String, Object> aInk, boolean aHasPrintingUnit) {
		if (aInk.get(sPrintingMethod) == null) {
			aInk.put(sPrintingMethod, "unknown");
		}

		// initialy no ink selected
		aInk.put(sSelected, false);

		// Fix broken attributes
		String lAttribute = (String) aInk.get(sAttribute);
		// Transparent becomes Normal, Background becomes Varnish and Knife becomes Technical;
		// matching names get the constant's casing. Unmatched values such as "varnish" or "None"
		// are kept as they are.
		if (lAttribute.equalsIgnoreCase("Transparent"))
			lAttribute = sNormal;
		else if (lAttribute.equalsIgnoreCase(sNormal))
			lAttribute = sNormal;
		else if (lAttribute.equalsIgnoreCase(sOpaque))
			lAttribute = sOpaque;
		else if (lAttribute.equalsIgnoreCase("Background"))
			lAttribute = sVarnish;
		else if (lAttribute.equalsIgnoreCase("Knife"))
			lAttribute = sTechnical;
		aInk.put(sAttribute, lAttribute);

		// Extend color name in file infos with correct UI names (defined by CMS).
		String lInkType = (String) aInk.get("Type");
		String lColor = (String) aInk.get("Color");
		String lColorUI = lColor;
		// If the lookup throws, ColorUI stays the raw Color value.
		try {
			lColorUI = mCmsProxy.TIDB_BGNameToGUINameOfInk(lInkType, lColor);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Process inks get fixed English names for the single-letter colors, overriding the
		// lookup; e.g. Type "process" with Color "M" gives ColorUI "Magenta".
		if ("process".equalsIgnoreCase(lInkType)) {
			if ("C".equalsIgnoreCase(lColor))
				lColorUI = "Cyan";
			else if ("K".equalsIgnoreCase(lColor))
				lColorUI = "Black";
			else if ("Y".equalsIgnoreCase(lColor))
				lColorUI = "Yellow";
			else if ("M".equalsIgnoreCase(lColor))
				lColorUI = "Magenta";
		}

		aInk.put("ColorUI", lColorUI);

		// Registered is true only when mCmsProxy knows the color in the ink's book. A failure
		// prints the trace and leaves Registered, Book and BookUI unset; a null Type skips the
		// block entirely.
		try {
			if (lInkType != null) {
				String lBG_BOOK_NAME = lInkType;
				String lGUI_BOOK_NAME = mCmsProxy.BGNameToGUINameOfBook(lBG_BOOK_NAME);

				// use cms server book definition to specify, if ink is from a book
				// defined by cms server
				boolean lInkExists = true;
				if (!mCmsProxy.TIDB_InkExists(lBG_BOOK_NAME, lColor))
					lInkExists = false;
				aInk.put("Registered", lInkExists);
				aInk.put("Book", lBG_BOOK_NAME);
				aInk.put("BookUI", lGUI_BOOK_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the file has printing units, inks without one get -1 so every row carries the key;
		// otherwise the key is removed from every row.
		if (aHasPrintingUnit) {
			if (!aInk.containsKey("PrintingUnit")) {
				aInk.put("PrintingUnit", -1);
			}
		} else {
			aInk.remove("PrintingUnit");
		}
	}

	/**
	 * Maps the ink table's generic property keys onto row values; unknown keys return null.
	 */
	private class InksDictionary implements BG_IDictionary<Hashtable<String, Object>> {

		@Override
		public Object get(Hashtable<String, Object> aEntry, String aProperty) {
			if ("INK_NAME".equals(aProperty))
				return aEntry.get("ColorUI");
			else if ("INK_BOOK".equals(aProperty))
				return aEntry.get("BookUI");
			else if ("INK_TYPE".equals(aProperty)) {
				// Repeats the attribute mapping of updateInkAttributes, so rows that were not
				// normalized still report a canonical type; any other attribute gives null.
				String lAttribute = (String) aEntry.get(sAttribute);
				if (sNormal.equalsIgnoreCase(lAttribute))
					return sNormal;
				if ("Transparent".equalsIgnoreCase(lAttribute))
					return sNormal;
				else if (sOpaque.equalsIgnoreCase(lAttribute))
					return sOpaque;
				else if ("Background".equalsIgnoreCase(lAttribute))
					return sVarnish;
				else if (sVarnish.equalsIgnoreCase(lAttribute))
					return sVarnish;
				else if ("Knife".equalsIgnoreCase(lAttribute))
					return "Technical";
				else if (sTechnical.equalsIgnoreCase(lAttribute))
					return "Technical";
				else if ("None".equalsIgnoreCase(lAttribute))
					return "None";
			} else if ("PRINTING_METHOD".equals(aProperty))
				return aEntry.get(sPrintingMethod);
			else if ("SCREEN_RULING".equals(aProperty)) {
				// LPI and Angle must be stored as Double; they are wrapped as Measures in lines
				// per inch and degrees.
				return new Measure((Double) aEntry.get("LPI"), Unit.getLinesPerInchUnit());
			} else if ("SCREEN_ANGLE".equals(aProperty)) {
				return new Measure((Double) aEntry.get("Angle"), Unit.getDegreeUnit());
			} else if ("DOTSHAPE".equals(aProperty))
				return aEntry.get("Dotshape");
			return null;

		}

	}

	/**
	 * Stores the chosen ink rows and notifies listeners. A null list becomes an empty vector
	 * unless the selection is "All", where null is kept; e.g. "Manually" with null stores an empty
	 * vector.
	 */
	public void setSelectedInks(Vector<Hashtable<String, Object>> aSelectedInks) {
		String lSelection = (String) getOption(PALExportGravureOptionsModel.sInkSelection);
		if (aSelectedInks == null && !lSelection.equalsIgnoreCase("All")) {
			mSelectedInks = new Vector<>();
		} else {
			mSelectedInks = aSelectedInks;
		}

		fireOptionChangeEvent(
				new TGF_TOptionChangeEvent(this, sSelectedInksChangedOption, 0, 1));

	}

	public Vector<Hashtable<String, Object>> getLayers() {
		updatePrintingInfo(); // update printing info and layers if printing info changed
		return mLayers;
	}

	/**
	 * Builds a row for a group without steps and returns it without adding it anywhere. The name
	 * doubles as group, the type is empty, and Printable and Selected both start at
	 * aDefaultPrintable.
	 */
	public Hashtable<String, Object> addGroupingLayer(String aGroupName, Boolean aDefaultPrintable) {
		Hashtable<String, Object> lResult = new Hashtable<>();
		lResult.put(sLayerName, aGroupName);
		lResult.put(sProcStepsGroup, aGroupName);
		lResult.put(sProcStepsType, "");
		lResult.put(sPrintable, aDefaultPrintable);
		lResult.put(sSelected, aDefaultPrintable);
		return lResult;
	}

	/**
	 * A step row uses the step as both its name and its type.
	 */
	private Hashtable<String, Object> addProcessingStepLayer(
			String lProcessingStep,
			String lGroup,
			Boolean aDefaultPrintable) {
		Hashtable<String, Object> lResult = new Hashtable<>();
		lResult.put(sLayerName, lProcessingStep);
		lResult.put(sProcStepsGroup, lGroup);
		lResult.put(sProcStepsType, lProcessingStep);
		lResult.put(sPrintable, aDefaultPrintable);
		lResult.put(sSelected, aDefaultPrintable);
		return lResult;
	}

	/**
	 * Fallback layer list from TGC_TLayerUtilities. Each group contributes one row per step type,
	 * or a single group row when it has none. One group row per custom step follows, and every row
	 * starts printable.
	 */
	private Vector<Hashtable<String, Object>> getStandardLayers() {
		Vector<Hashtable<String, Object>> aLayers = new Vector<>();
		String[] lGroups = TGC_TLayerUtilities.getProcessingStepGroups();
		Hashtable<String, String[]> lTypes = TGC_TLayerUtilities.getProcessingStepTypes();
		for (String lGroup : lGroups) {
			String[] aStringsPartialResult = lTypes.get(lGroup);
			if (aStringsPartialResult != null && aStringsPartialResult.length > 0) {
				for (String lProcessingStep : aStringsPartialResult)
					aLayers.add(addProcessingStepLayer(lProcessingStep, lGroup, Boolean.TRUE));
			} else {
				aLayers.add(addGroupingLayer(lGroup, Boolean.TRUE));
			}
		}

		String lCustomNames[] = TGC_TLayerUtilities.getCustomProcessingSteps();
		for (String name : lCustomNames) {
			aLayers.add(addGroupingLayer(name, Boolean.TRUE));
		}
		return aLayers;
	}

	private class LayersDictionary implements BG_IDictionary<Hashtable<String, Object>> {

		@Override
		public Object get(Hashtable<String, Object> aEntry, String aProperty) {
			// An empty group name yields the layer name, and an empty type yields the group name,
			// as for group rows; otherwise the type is returned. Example: group "Cutting" with
			// type "" gives "Cutting".
			if ("PROCESSING_STEP".equals(aProperty)) {
				String lGroupName = (String) aEntry.get(sProcStepsGroup);
				if (lGroupName != null && lGroupName.isEmpty())
					return aEntry.get(sLayerName);
				String procStep = (String) aEntry.get(sProcStepsType);
				if (procStep != null && procStep.isEmpty())
					return lGroupName;
				return procStep;
			}
			return null;

		}

	}

	public BG_IDictionary<Hashtable<String, Object>> getLayersDictionary() {
		if (mLayersDictionary == null)
			mLayersDictionary = new LayersDictionary();
		return mLayersDictionary;
	}

	/**
	 * @return The proxy to the server that returns the pdf printing information
	 *         resource for the current host.
	 */
	private BGM_TClient getPDFFileInfoServerProxy() {
		PL_TProxyProvider lProxyProvider = GetProxyProvider();
		BGM_TClient lClient = (BGM_TClient) lProxyProvider
				.GetResource(PALExportGravureOptionsModel.sPDFFileInfoServer);
		// The client is created once and registered under the same key, so later calls reuse it.
		if (lClient == null) {
			lClient = new BGM_TClient();
			lClient.SetConnectionAddress(GetHost(), PALExportGravureOptionsModel.sPDFFileInfoServer);
			lProxyProvider
					.RegisterResource(PALExportGravureOptionsModel.sPDFFileInfoServer, lClient);
		}
		return lClient;
	}

	/**
	 * For one input, GetAllInks runs only when the URL differs from the cached one or the last
	 * result is null, so a failed call is retried next time. A failure leaves printing info null,
	 * and the layers fall back to the standard list. For zero or several inputs, printing info is
	 * cleared and the standard layers are rebuilt on every call.
	 */
	private void updatePrintingInfo() {
		BG_TFileInfo[] lInputs = getChainInputs();
		if (lInputs.length == 1) {
			BG_TURL lInput = lInputs[0].GetURL();
			if (!lInput.equals(mPrintingInfoInputFile) || mPrintingInfo == null) {
				mPrintingInfoInputFile = lInput;
				try {
					mPrintingInfo = (Hashtable<String, Object>) getPDFFileInfoServerProxy().RPC(
							30000,
							"GetAllInks",
							new Object[] { lInput });
				} catch (Throwable e) {
					mPrintingInfo = null;
					e.printStackTrace();
				}
				mLayers = getProcessingStepLayers(mPrintingInfo);
				if (mLayers == null)
					mLayers = getStandardLayers();
			}
		} else {
			mPrintingInfo = null;
			mLayers = getStandardLayers();
		}
	}

	public Hashtable<String, Object> getPrintingInfo() {
		updatePrintingInfo();
		return mPrintingInfo;
	}

	/**
	 * Collects names from "Ink.Names" whose entries at the same index match and whose
	 * PrintingLayer flag is true. The other three vectors must be at least as long as Ink.Names. A
	 * null table gives an empty set, and the set collapses repeated names.
	 */
	public Set<String> getPrintingInksByProcessingStep(
			Hashtable<String, Object> aPrinting,
			String aStep,
			String aGroup) {
		Set<String> lResult = new HashSet<>();

		if (aPrinting == null)
			return lResult;

		@SuppressWarnings("unchecked")
		Vector<String> lInks = (Vector<String>) aPrinting.get("Ink.Names");
		@SuppressWarnings("unchecked")
		Vector<String> lProcessingStepGroups = (Vector<String>) aPrinting.get("ProcStepsGroup");
		@SuppressWarnings("unchecked")
		Vector<String> lProcessingSteps = (Vector<String>) aPrinting.get("ProcStepsType");
		@SuppressWarnings("unchecked")
		Vector<Boolean> lPrintingLayers = (Vector<Boolean>) aPrinting.get("PrintingLayer");
		// iterate the ink data and check the flags
		for (int i = 0; i < lInks.size(); i++) {
			// aStep is matched against the ProcStepsGroup entry and aGroup against the
			// ProcStepsType entry at the same index.
			if (aStep.equals(lProcessingStepGroups.get(i)) &&
					aGroup.equals(lProcessingSteps.get(i))) {
				if (lPrintingLayers.get(i)) {
					lResult.add(lInks.get(i));
				}
			}
		}

		return lResult;
	}

	/**
	 * Builds one layer row per distinct group-type pair, keyed as "group-type", and skips pairs
	 * that are both empty (key "-"). Printable and Selected come from the first occurrence's
	 * PrintingLayer flag; e.g. pairs (A,x),(A,x),(B,y) give two rows.
	 */
	private Vector<Hashtable<String, Object>> getProcessingStepLayers(Hashtable<String, Object> aPrinting) {
		if (aPrinting == null)
			return null;
		Vector<Hashtable<String, Object>> lResults = new Vector<>();
		@SuppressWarnings("unchecked")
		Vector<String> lStepGroups = (Vector<String>) aPrinting.get("ProcStepsGroup");
		@SuppressWarnings("unchecked")
		Vector<String> lProcessingSteps = (Vector<String>) aPrinting.get("ProcStepsType");
		@SuppressWarnings("unchecked")
		Vector<Boolean> lPrintingLayers = (Vector<Boolean>) aPrinting.get("PrintingLayer");

		Set<String> ls = new HashSet<>();
		for (int i = 0; i < lStepGroups.size(); i++) {
			String lStep = lStepGroups.get(i) + "-" + lProcessingSteps.get(i);
			if (lStep.equals("-") || ls.contains(lStep))
				continue;
			lResults.add(addProcessingStepLayer(lProcessingSteps.get(i), lStepGroups.get(i), lPrintingLayers.get(i)));
			ls.add(lStep);
		}
		// Sorting by group name puts each group's steps together, and since Collections.sort is
		// stable, steps within a group keep their input order.
		Collections.sort(lResults, new Comparator<Hashtable<String, Object>>() {
			@Override
			public int compare(Hashtable<String, Object> lHash, Hashtable<String, Object> lHash2) {
				if (lHash.get("ProcStepsGroup") != null && lHash2.get("ProcStepsGroup") != null) {
					return (((String) lHash.get("ProcStepsGroup")).compareTo((String) lHash2.get("ProcStepsGroup")));
				}
				return -1;
			}
		});
		return lResults;
	}
}
