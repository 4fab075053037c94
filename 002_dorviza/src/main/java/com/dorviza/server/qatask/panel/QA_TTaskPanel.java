/*
 * Builds and drives a Swing options panel for a QA task, where the chosen operation mode (a short
 * code picked in a combo) decides which sub panel of editors is visible and which output names the
 * ticket carries. Each editor is bound to a named option key in one shared options model, so the
 * editors read and write that model rather than holding their own state. The first update call
 * runs initialize, which writes a few defaults, builds every sub panel once and registers a
 * listener. Each update then refreshes all editors from the model and recomputes ticket outputs
 * and visibility. A change of COMPAREMODE repeats those last two steps and asks for a resize. A
 * nested data provider fills the server-name chooser through an RPC call.
 */
package com.dorviza.server.qatask.panel;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;
import com.barco.bg.core.server.ui.tgc.TGC_NumericUnitEditField;
import com.barco.bg.core.server.ui.tgc.TGC_TAbstractSelectProviderAdapter;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TList;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Unit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The panel is built lazily: its editor fields stay null until update runs once. Every method that
 * touches them depends on that first update call.
 */
public class QA_TTaskPanel extends TGF_TAbstractOptionsPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Operation mode codes stored under COMPAREMODE. The numbers do not follow the combo order:
	 * file time compare is 16 yet is listed third. Range checks in updateOutputs depend on these
	 * exact values.
	 */
	private static final short sQA_VisualCompare = 0;
	private static final short sQA_FileSizeCompare = 1;
	private static final short sQA_FileTimeCompare = 16;
	private static final short sQA_XMLCompare = 2;
	private static final short sQA_FolderCompare = 3;
	private static final short sQA_PDFObjectCompare = 4;
	private static final short sQA_TextCompare = 5;
	private static final short sQA_TicketCompare = 6;
	private static final short sQA_TiffCompare = 7;
	private static final short sQA_TiffDiff = 8;
	private static final short sQA_ComparePDF = 9;
	private static final short sQA_GenerateReport = 10;
	private static final short sQA_UpdateReferences = 11;
	private static final short sQA_XMLValidate = 12;
	private static final short sQA_TestLink = 13;
	private static final short sQA_ExtractXMP = 14;
	private static final short sQA_RemoteInvocation = 15;
	private static final short sQA_ViewLENTags = 17;
	private static final short sQA_TicketToJSON = 18;
	private static final short sQA_ViewTIFFTags = 19;
	/**
	 * Status codes offered by the test status combo and stored under TESTSTATUS. They are matched
	 * to their labels by position in buildCompTestLink.
	 */
	private static final short sTL_Failed = 0;
	private static final short sTL_Blocked = 1;
	private static final short sTL_Passed = 2;
	private static final short sTL_NotRun = 3;
	private static final short sTL_NotAvailable = 4;
	private static final short sTL_Unknown = 5;
	private static final short sTL_All = 6;

	/**
	 * One sub panel per group of options. updateVisibility shows or hides each of them by the
	 * current mode, and all are stacked in one vertical box.
	 */
	private JComponent mCompOpMode;
	private JComponent mCompRefFolder;
	private JComponent mCompFileSize;
	private JComponent mCompFileTime;
	private JComponent mCompVisParams;
	private JComponent mCompTiffParams; // Compare TIFF
	private JComponent mTiffDiffParams;
	private JComponent mComparePDFParams;
	private JComponent mCompTestLink;
	private JComponent mCompXMLExcludes;
	private JComponent mCompObjectComp;
	private JComponent mCompTextExcludes;
	private JComponent mCompTicketExcludes;
	private JComponent mGenerateReportParams;
	private JComponent mExtractXMPParams;
	private JComponent mRemoteInvocationPanel;
	private JComponent mViewLENTagsParams;
	private JComponent mTicketToJSONParams;
	private JComponent mViewTIFFTagsParams;
	/**
	 * Preferred size of a sample label widened by 10 pixels. It is computed in initialize before
	 * any sub panel is built.
	 */
	private Dimension mLabelDimensions;
	/**
	 * Label of the reference folder row. It is kept so updateVisibility can retitle it for report
	 * generation.
	 */
	private JLabel mFolderLabel;

	// editors
	private T_TName mTemplateBag;
	/**
	 * Template name model built from mTemplateBag. It is shared by the template text editors of
	 * the test and remote invocation panels.
	 */
	private SN_TModel mTemplateModel;
	private TGC_TComboBox mCompareMode;
	private TGC_TCheckBox mFileSizeCheck;
	private TGC_TNumericField mFileSizeTolerance;

	private TGC_TCheckBox mFileTimeCheck;
	private TGC_TNumericField mFileTimeTolerance;
	private TGC_TCheckBox mUseRenderCache;
	private TGC_TCheckBox mIgnoreXMP;
	private TGC_TCheckBox mCheckXMPOnly;
	private TGC_TCheckBox mUsePDFLib;
	private TGC_NumericUnitEditField mResolution;
	private TGC_NumericUnitEditField mNumberTolerance;
	private TGC_NumericUnitEditField mImageTolerance;
	private TGC_NumericUnitEditField mTiffTolerance;
	private TGC_TCheckBox mSaveTiffDiff;
	/**
	 * Two editors bound to the same MINPIX key, one in the visual compare panel and one in the
	 * TIFF diff panel. A value typed in one is stored in the option that the other also shows.
	 */
	private TGC_TNumericField mMinPix, mMinPix2;
	private TGC_TNumericField mFilter;

	private TGC_TSmartDestinationSelector mReferenceFolder;

	private TGC_TList mXMPKeywords;
	private TGC_TList mXMLExcludes;
	private TGC_TList mXMLAttributes;
	private TGC_TList mExcludeXPaths;
	private TGC_TList mIncludeXPaths;
	private TGC_TList mTextExcludes;
	private TGC_TCheckBox mTextExcludesRegex;
	private TGC_TList mObjectExcludes;
	private TGC_TList mTicketExcludes;
	private TGC_TCheckBox mErrorsOnly;

	private TGC_TTemplateTextField mInvocationServer;
	private TGC_TTemplateTextField mInvocationRequest;
	private TGC_TSmartCombo mInvocationResponseFormat;
	private TGC_TFormattedTemplateTextField mInvocationTimeout;
	private TGC_TTemplateTextField mInvocationHost;
	private TGC_TTemplateTextField mInvocationAuthenticationToken;

	private TGC_TComboBox mTiffComparisonMode;
	private TGC_TComboBox mTiffOutputMode;

	private TGC_NumericUnitEditField mComparePDFNoiseTolerance;
	private TGC_TComboBox mComparePDFReferenceBox;
	private TGC_TComboBox mComparePDFDifferenceFormat;
	private TGC_NumericUnitEditField mComparePDFResolution;
	private TGC_TCheckBox mComparePDFAdobeRendering;
	private TGC_TCheckBox mComparePDFAdobeRenderingAntialiasText;
	private TGC_TCheckBox mComparePDFAdobeRenderingAntialiasVectors;

	private TGC_TTemplateText mTestCaseName;
	private TGC_TTemplateText mTestPlanName;
	private TGC_TTemplateText mTestSuiteName;
	private TGC_TTemplateText mTestProjectName;
	private TGC_TTemplateText mBuildNumber;
	private TGC_TComboBox mTestStatus;

	/**
	 * Guards initialize so the sub panels, defaults and option listener are created exactly once
	 * per panel instance.
	 */
	private boolean mInitialized = false;

	// construction
	public QA_TTaskPanel() {
		// The panel always uses its own QA_OptionsModel, so getModel can be cast to that type in
		// initialize.
		super(new QA_OptionsModel());
	}

	/**
	 * Update the panel to reflect the current entries in the model.
	 */
	public void update() {
		// On the first call the editors do not exist yet, so they must be built before any of the
		// update calls below. Without this guard those calls would hit null fields.
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}
		// Each editor reloads its value from the option key it was created with. The order among
		// these calls does not matter, as each reads a separate key, except the two MINPIX
		// editors, which read the same one.
		mCompareMode.update();
		mFileSizeCheck.update();
		mFileTimeCheck.update();
		mReferenceFolder.update();
		mUseRenderCache.update();
		mResolution.update();
		mTestCaseName.update();
		mTestPlanName.update();
		mTestSuiteName.update();
		mTestProjectName.update();
		mBuildNumber.update();
		mTestStatus.update();
		mFileSizeTolerance.update();
		mFileTimeTolerance.update();
		mFilter.update();
		mMinPix.update();
		mMinPix2.update();
		mIgnoreXMP.update();
		mCheckXMPOnly.update();
		mUsePDFLib.update();
		mXMPKeywords.update();
		mXMLExcludes.update();
		mXMLAttributes.update();
		mExcludeXPaths.update();
		mIncludeXPaths.update();
		mTextExcludes.update();
		mTextExcludesRegex.update();
		mTicketExcludes.update();
		mNumberTolerance.update();
		mImageTolerance.update();
		mTiffTolerance.update();
		mSaveTiffDiff.update();
		mTiffComparisonMode.update();
		mTiffOutputMode.update();
		mObjectExcludes.update();
		mErrorsOnly.update();
		mComparePDFAdobeRendering.update();
		mComparePDFNoiseTolerance.update();
		mComparePDFReferenceBox.update();
		mComparePDFResolution.update();
		mComparePDFDifferenceFormat.update();
		mComparePDFAdobeRenderingAntialiasText.update();
		mComparePDFAdobeRenderingAntialiasVectors.update();
		mInvocationServer.update();
		mInvocationRequest.update();
		mInvocationResponseFormat.update();
		mInvocationTimeout.update();
		mInvocationHost.update();
		mInvocationAuthenticationToken.update();

		// Outputs and visibility both read the compare mode combo, so they run only after
		// mCompareMode has been refreshed above.
		updateOutputs();
		updateVisibility();
	}

	/**
	 * The panel can be packed.
	 */
	public boolean isPackable() {
		return true;
	}

	/**
	 * Updates which of the compare option sub panels is visible.
	 */
	private void updateVisibility() {
		// The selected combo item is unboxed as a Short mode code, so each branch below is a plain
		// numeric comparison.
		short compareMode = ((Short) mCompareMode.getSelectedItem()).shortValue();
		// Report generation reuses the reference folder editor for its output location, and only
		// the label text changes. Switching back to any other mode restores the reference label.
		mFolderLabel.setText(compareMode == sQA_GenerateReport ? "Reports Folder:" : "Reference Folder:");
		// The folder row is hidden for seven modes: XML validation, test link update, XMP
		// extraction, remote invocation, LEN tags, TIFF tags and ticket to JSON. It stays visible
		// for all compare modes, report generation and reference update.
		mCompRefFolder.setVisible(
				compareMode != sQA_XMLValidate && compareMode != sQA_TestLink && compareMode != sQA_ExtractXMP
						&& compareMode != sQA_RemoteInvocation && compareMode != sQA_ViewLENTags
						&& compareMode != sQA_ViewTIFFTags && compareMode != sQA_TicketToJSON);
		// Folder compare is the one mode that shows both the file size and the file time rows.
		// Visual compare shows the size row but not the time row.
		mCompFileSize.setVisible(compareMode == sQA_VisualCompare || compareMode == sQA_FolderCompare
				|| compareMode == sQA_FileSizeCompare);
		mCompFileTime.setVisible(compareMode == sQA_FolderCompare || compareMode == sQA_FileTimeCompare);
		// Each remaining sub panel belongs to exactly one mode. Update references (11) has none of
		// its own, so it shows only the operation mode and folder rows.
		mCompVisParams.setVisible(compareMode == sQA_VisualCompare);
		mCompTestLink.setVisible(compareMode == sQA_TestLink);
		mCompXMLExcludes.setVisible(compareMode == sQA_XMLCompare);
		mCompTextExcludes.setVisible(compareMode == sQA_TextCompare);
		mCompTicketExcludes.setVisible(compareMode == sQA_TicketCompare);
		mCompObjectComp.setVisible(compareMode == sQA_PDFObjectCompare);
		mCompTiffParams.setVisible(compareMode == sQA_TiffCompare);
		mTiffDiffParams.setVisible(compareMode == sQA_TiffDiff);
		mComparePDFParams.setVisible(compareMode == sQA_ComparePDF);
		mExtractXMPParams.setVisible(compareMode == sQA_ExtractXMP);
		mGenerateReportParams.setVisible(compareMode == sQA_GenerateReport);
		mRemoteInvocationPanel.setVisible(compareMode == sQA_RemoteInvocation);
		mViewLENTagsParams.setVisible(compareMode == sQA_ViewLENTags);
		mTicketToJSONParams.setVisible(compareMode == sQA_TicketToJSON);
		mViewTIFFTagsParams.setVisible(compareMode == sQA_ViewTIFFTags);

		// Both MINPIX editors are refreshed after the switch, so whichever one becomes visible
		// shows the value last written to the shared key through the other.
		mMinPix.update();
		mMinPix2.update();
	}

	/**
	 * Set the user outputs. Updates the output names in the ticket depending on
	 * the compare mode.
	 */
	private void updateOutputs() {
		// The ticket is taken from the model object obtained through getModel; the cast fails if
		// that object is not a ticket.
		AT_TTicket tic = (AT_TTicket) getModel().M1();
		Short compareMode = (Short) mCompareMode.getSelectedItem();
		// Modes 0 to 9 are the compare modes and get Match, Mismatch and Error outputs. File time
		// compare is 16 and lies above that range, so it is tested on its own. Values above 19
		// would also get the outputs, but no listed mode is above 19. For example, mode 8 (TIFF
		// diff) gets the three outputs, while mode 10 (generate report) and mode 17 (LEN tags)
		// fall to the else branch.
		if (compareMode.shortValue() < sQA_GenerateReport || compareMode.shortValue() == sQA_FileTimeCompare
				|| compareMode.shortValue() > sQA_ViewTIFFTags) {
			tic.SetOutputContextDefinitions(new String[] { "Match", "Mismatch", "Error" });
		} else {
			// Clearing the definitions removes the outputs a previous compare mode may have set on
			// the same ticket.
			tic.SetOutputContextDefinitions((String[]) null);
		}
	}

	/**
	 * Put the option defaults into the model and build the sub panels.
	 */
	private void initialize() {
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// Defaults are written only if the key is absent, so stored settings survive. They are set
		// before the editors are built, so the editors start from these values. The timeout of
		// 120000 is read by a field formatted in milliseconds, which makes it 120 seconds.
		getModel().setOptionIfAbsent("INVOCATIONTIMEOUT", "120000");
		getModel().setOptionIfAbsent("INVOCATIONHOST", "");
		getModel().setOptionIfAbsent("INVOCATIONAUTHENTICATIONTOKEN", "");
		getModel().setOptionIfAbsent("INVOCATIONRESPONSEFORMAT", "JSON");
		// All sub panels share one template bag and one template model, which must exist before
		// any build method runs.
		mTemplateBag = getModel().getTemplateNames();
		mTemplateModel = new SN_TModel(mTemplateBag);
		// A single parameter group is passed to every build method, so rows in all sub panels are
		// created against the same group.
		TGC_TParameterGroup paramGrp = new TGC_TParameterGroup(true);

		mLabelDimensions = (new JLabel("Ignore XMP Keywords:")).getPreferredSize();
		mLabelDimensions.width += 10;

		// Each build method both returns its sub panel and assigns the editor fields that update
		// later calls. Skipping one would leave its editors null.
		mCompOpMode = buildCompOpMode(paramGrp);
		mCompRefFolder = buildCompRefFolder(paramGrp);
		mCompFileSize = buildCompFileSize(paramGrp);
		mCompFileTime = buildCompFileTime(paramGrp);
		mCompVisParams = buildCompVisParams(paramGrp);
		mCompTestLink = buildCompTestLink(paramGrp);
		mCompXMLExcludes = buildCompXMLExcludes(paramGrp);
		mCompObjectComp = buildCompObjectComp(paramGrp);
		mCompTextExcludes = buildCompTextExcludes(paramGrp);
		mCompTicketExcludes = buildCompTicketExcludes(paramGrp);
		mCompTiffParams = buildCompTiffParams(paramGrp);
		mTiffDiffParams = buildTiffDiffParams(paramGrp);
		mComparePDFParams = buildComparePDFParams(paramGrp);
		mExtractXMPParams = buildExtractXMPParams(paramGrp);
		mGenerateReportParams = buildCompGenerateReport(paramGrp);
		mRemoteInvocationPanel = buildRemoteInvocationPanel(paramGrp);
		mViewLENTagsParams = buildViewLENTagsParams(paramGrp);
		mTicketToJSONParams = buildTicketToJSONParams(paramGrp);
		mViewTIFFTagsParams = buildViewTIFFTagsParams(paramGrp);
		// Sub panels are stacked top to bottom in this order, which differs from the build order.
		// All of them are added, and updateVisibility hides those not used by the current mode.
		Box box = new Box(BoxLayout.PAGE_AXIS);
		box.add(mCompOpMode);
		box.add(mCompRefFolder);
		box.add(mCompFileSize);
		box.add(mCompFileTime);
		box.add(mCompVisParams);
		box.add(mCompTiffParams);
		box.add(mTiffDiffParams);
		box.add(mComparePDFParams);
		box.add(mCompTestLink);
		box.add(mCompObjectComp);
		box.add(mCompTextExcludes);
		box.add(mCompTicketExcludes);
		box.add(mCompXMLExcludes);
		box.add(mGenerateReportParams);
		box.add(mExtractXMPParams);
		box.add(mRemoteInvocationPanel);
		box.add(mViewLENTagsParams);
		box.add(mTicketToJSONParams);
		box.add(mViewTIFFTagsParams);
		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);
		((QA_OptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Builds the panel for the options of comparison mode 'XML Compare'.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompXMLExcludes(TGC_TParameterGroup group) {
		// Each list edits a separate option key. The exclude and include XPath lists use XPATHS
		// and XPATHS_CHECK respectively.
		mXMLExcludes = new TGC_TList(getModel(), "XMLNODES");
		mXMLExcludes.setPreferredWidth(100);
		mXMLAttributes = new TGC_TList(getModel(), "XMLATTRIBUTES");
		mXMLAttributes.setPreferredWidth(100);
		mExcludeXPaths = new TGC_TList(getModel(), "XPATHS");
		mExcludeXPaths.setPreferredWidth(100);
		mIncludeXPaths = new TGC_TList(getModel(), "XPATHS_CHECK");
		mIncludeXPaths.setPreferredWidth(100);
		// The XPath builder button opens a helper dialog and writes no option by itself.
		// Horizontal glue pushes it to the right edge of its row.
		BG_TButton xpathBuilderBTN = new BG_TButton(new OpenXPathBuilderAction());
		BG_TParameterBox buttonPanel = new BG_TParameterBox();
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(xpathBuilderBTN);

		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mXMLExcludes, "Ignore Nodes:", true));
		box.add(new TGC_TParameterContainer(group, mXMLAttributes, "Ignore Attributes:", true));
		box.add(new TGC_TParameterContainer(group, mExcludeXPaths, "Ignore XPaths:", true));
		box.add(new TGC_TParameterContainer(group, mIncludeXPaths, "Include XPaths:", true));
		box.add(new TGC_TParameterContainer(group, buttonPanel, "", true));
		return box;
	}

	/**
	 * Builds the operation mode panel.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompOpMode(TGC_TParameterGroup group) {
		// Data and labels are matched by position, so the two arrays must keep the same length and
		// order. The list mixes Short mode values with one Character entry whose label is null,
		// placed between the compare modes and the other operations.
		Vector<Object> data = new Vector<Object>();
		data.add(Short.valueOf(sQA_VisualCompare));
		data.add(Short.valueOf(sQA_FileSizeCompare));
		data.add(Short.valueOf(sQA_FileTimeCompare));
		data.add(Short.valueOf(sQA_XMLCompare));
		data.add(Short.valueOf(sQA_FolderCompare));
		data.add(Short.valueOf(sQA_PDFObjectCompare));
		data.add(Short.valueOf(sQA_TextCompare));
		data.add(Short.valueOf(sQA_TicketCompare));
		data.add(Short.valueOf(sQA_TiffCompare));
		data.add(Short.valueOf(sQA_TiffDiff));
		data.add(Short.valueOf(sQA_ComparePDF));
		data.add(Character.valueOf('\uF001'));
		data.add(Short.valueOf(sQA_GenerateReport));
		data.add(Short.valueOf(sQA_UpdateReferences));
		data.add(Short.valueOf(sQA_XMLValidate));
		data.add(Short.valueOf(sQA_TestLink));
		data.add(Short.valueOf(sQA_ExtractXMP));
		data.add(Short.valueOf(sQA_ViewLENTags));
		data.add(Short.valueOf(sQA_RemoteInvocation));
		data.add(Short.valueOf(sQA_TicketToJSON));
		data.add(Short.valueOf(sQA_ViewTIFFTags));
		String[] labels = new String[] { "EG Compare (Visual)", "Filesize Compare Only", "Filetime Compare Only",
				"XML Compare", "Folder Compare", "PDF Object Compare", "Text Compare", "Ticket Compare",
				"TIFF Compare (lcms)", "TIFF Diff", "Compare PDF", null, "Generate Report", "Update References",
				"XML Validation", "Update TestLink", "Extract XMP", "Extract LEN tags", "Remote Invocation",
				"Ticket to JSON", "Extract TIFF tags" };
		// The combo stores the selected Short under COMPAREMODE, which is the key
		// OptionChangeHandler listens for.
		mCompareMode = new TGC_TComboBox(getModel(), "COMPAREMODE", data, labels);
		// Setting the visible row count to the full list length shows every entry without a
		// scrollbar.
		mCompareMode.setMaximumRowCount(data.size());
		BG_TPageBox pageBox = new BG_TPageBox();
		pageBox.add(new TGC_TParameterContainer(group, mCompareMode, "Operation Mode:"));
		return pageBox;
	}

	/**
	 * Builds the reference folder panel.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompRefFolder(TGC_TParameterGroup group) {
		// The destination selector lets the user browse for directories only, and its value may
		// use template names from the shared bag.
		mReferenceFolder = new TGC_TSmartDestinationSelector(getModel(), "REFERENCEFOLDER");
		mReferenceFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
		mReferenceFolder.setTemplate(mTemplateBag);
		TGC_TParameterContainer folderParamContainer = new TGC_TParameterContainer(group, mReferenceFolder,
				"Reference Folder:", true);
		// The label is captured here so updateVisibility can change its text later without
		// rebuilding the row.
		mFolderLabel = folderParamContainer.getLabel();
		BG_TPageBox box = new BG_TPageBox();
		box.add(folderParamContainer);
		return box;
	}

	/**
	 * Builds the File Size Compare options for the main options window.
	 * 
	 * @param paramGrp
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompFileSize(TGC_TParameterGroup paramGrp) {
		mFileSizeCheck = new TGC_TCheckBox(getModel(), "File sizes must match", "FILESIZEMATCH");
		// File size tolerance is an Integer field four columns wide, limited to 0 through
		// Integer.MAX_VALUE, so negative values are rejected.
		mFileSizeTolerance = new TGC_TNumericField(getModel(), "FILESIZETOLERANCE", 4, Integer.class);
		mFileSizeTolerance.setMin(0);
		mFileSizeTolerance.setMax(Integer.MAX_VALUE);
		TGC_TParameterBox filesizeBox = new TGC_TParameterBox();
		filesizeBox.add(mFileSizeCheck);
		filesizeBox.add(Box.createHorizontalGlue());
		filesizeBox.add(Box.createHorizontalStrut(20));
		filesizeBox.add(new JLabel("File size tolerance:"));
		filesizeBox.add(Box.createHorizontalStrut(4));
		filesizeBox.add(mFileSizeTolerance);
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(paramGrp, filesizeBox, "", true));
		return box;
	}
	
	/**
	 * Builds the File Time Compare options for the main options window.
	 * 
	 * @param paramGrp
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompFileTime(TGC_TParameterGroup paramGrp) {
		mFileTimeCheck = new TGC_TCheckBox(getModel(), "File times must match", "FILETIMEMATCH");
		// File time tolerance follows the same limits as file size, and its label gives the unit
		// as seconds.
		mFileTimeTolerance = new TGC_TNumericField(getModel(), "FILETIMETOLERANCE", 4, Integer.class);
		mFileTimeTolerance.setMin(0);
		mFileTimeTolerance.setMax(Integer.MAX_VALUE);
		TGC_TParameterBox filetimeBox = new TGC_TParameterBox();
		filetimeBox.add(mFileTimeCheck);
		filetimeBox.add(Box.createHorizontalGlue());
		filetimeBox.add(Box.createHorizontalStrut(20));
		filetimeBox.add(new JLabel("File time tolerance (sec):"));
		filetimeBox.add(Box.createHorizontalStrut(4));
		filetimeBox.add(mFileTimeTolerance);
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(paramGrp, filetimeBox, "", true));
		return box;
	}

	/**
	 * Builds the 'Visual Compare' options for the main options window.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompVisParams(TGC_TParameterGroup group) {
		mUseRenderCache = new TGC_TCheckBox(getModel(), "Use cached render of reference file", "USERENDERCACHE");
		// Preview resolution is limited to 10 through 600. The info text below warns that a cached
		// reference render made at another resolution should not be reused.
		mResolution = new TGC_NumericUnitEditField(getModel(), "RESOLUTION", null,
				TGC_NumericUnitEditField.UNITSET_RESOLUTION);
		mResolution.setMin(10.0);
		mResolution.setMax(600.0);
		mMinPix = new TGC_TNumericField(getModel(), "MINPIX", 4, Integer.class);
		mMinPix.setMin(0);
		mMinPix.setMax(Integer.MAX_VALUE);
		// The filter value is limited to 0 through 5, while the minimum pixel count may go up to
		// Integer.MAX_VALUE.
		mFilter = new TGC_TNumericField(getModel(), "FILTER", 4, Integer.class);
		mFilter.setMin(0);
		mFilter.setMax(5);
		mIgnoreXMP = new TGC_TCheckBox(getModel(), "Ignore Entire XMP Blob", "IGNOREXMP");
		mCheckXMPOnly = new TGC_TCheckBox(getModel(), "Check Only XMP Blob", "CHECKXMPONLY");
		mUsePDFLib = new TGC_TCheckBox(getModel(), "Use Adobe PDF Lib for rendering", "USEPDFLIB");
		mXMPKeywords = new TGC_TList(getModel(), "XMPKEYWORDS");
		mXMPKeywords.setPreferredWidth(100);
		mXMPKeywords.setMinimumSize(getPreferredSize());

		BG_TInfoTextArea infoText = new BG_TInfoTextArea(
				"If you change the preview resolution, make sure you you disable the use of the Render Cache if the reference files were rendered with a different resolution before.");

		// This row holds the MINPIX and FILTER fields side by side, separated by glue and a 20
		// pixel strut, under one row label.
		TGC_TParameterBox filesizeBox = new TGC_TParameterBox();
		filesizeBox.add(mMinPix);
		filesizeBox.add(Box.createHorizontalGlue());
		filesizeBox.add(Box.createHorizontalStrut(20));
		filesizeBox.add(new JLabel("Filter:"));
		filesizeBox.add(Box.createHorizontalStrut(4));
		filesizeBox.add(mFilter);

		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mUseRenderCache));
		box.add(new TGC_TParameterContainer(group, mResolution, "Preview Resolution:"));
		box.add(new TGC_TParameterContainer(group, filesizeBox, "Min Different Pixels:", true));
		box.add(new TGC_TParameterContainer(group, mIgnoreXMP));
		box.add(new TGC_TParameterContainer(group, mCheckXMPOnly));
		box.add(new TGC_TParameterContainer(group, mUsePDFLib));
		box.add(new TGC_TParameterContainer(group, mXMPKeywords, "Ignore Keywords:", true));
		box.add(Box.createVerticalStrut(23));
		box.add(infoText);

		return box;
	}

	/**
	 * Builds the test link options for the main panel
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompTestLink(TGC_TParameterGroup group) {
		// The five name fields accept template names through mTemplateModel, so their values can
		// be built from ticket data.
		mTestCaseName = new TGC_TTemplateText(getModel(), "TESTCASENAME", mTemplateModel);
		mTestPlanName = new TGC_TTemplateText(getModel(), "TESTPLANNAME", mTemplateModel);
		mTestSuiteName = new TGC_TTemplateText(getModel(), "TESTSUITENAME", mTemplateModel);
		mTestProjectName = new TGC_TTemplateText(getModel(), "TESTPROJECTNAME", mTemplateModel);
		mBuildNumber = new TGC_TTemplateText(getModel(), "BUILDNUMBER", mTemplateModel);

		Vector<Short> data = new Vector<Short>();
		data.add(Short.valueOf(sTL_Failed));
		data.add(Short.valueOf(sTL_Blocked));
		data.add(Short.valueOf(sTL_Passed));
		data.add(Short.valueOf(sTL_NotRun));
		data.add(Short.valueOf(sTL_NotAvailable));
		data.add(Short.valueOf(sTL_Unknown));
		data.add(Short.valueOf(sTL_All));
		String[] labels = new String[] { "Failed", "Blocked", "Passed", "Not Run", "Not Available", "Unknown", "All" };
		// For example, picking the third label stores the Short value 2 (sTL_Passed) under
		// TESTSTATUS.
		mTestStatus = new TGC_TComboBox(getModel(), "TESTSTATUS", data, labels);

		BG_TInfoTextArea infoText = new BG_TInfoTextArea(
				"The name of the test suite is optional, but can help to pinpoint the testcase in case the testcase's name isn't unique. The build number can be left blank as well, in which case it will use the last build number that was defined in the TestLink database.");

		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mTestCaseName, "Test Case:", true));
		box.add(new TGC_TParameterContainer(group, mTestPlanName, "Test Plan:", true));
		box.add(new TGC_TParameterContainer(group, mTestSuiteName, "Test Suite:", true));
		box.add(new TGC_TParameterContainer(group, mTestProjectName, "Test Project:", true));
		box.add(new TGC_TParameterContainer(group, mBuildNumber, "Build Number:", true));
		box.add(new TGC_TParameterContainer(group, mTestStatus, "Test Status:"));
		box.add(Box.createVerticalStrut(23));
		box.add(infoText);

		return box;
	}

	/**
	 * Builds the PDF Object comparison options for the main panel.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompObjectComp(TGC_TParameterGroup group) {
		// Numeric and image tolerance both use the relative unit set. The info text says the
		// numeric tolerance covers coordinate numbers and matrices.
		mNumberTolerance = new TGC_NumericUnitEditField(getModel(), "NUMBERTOLERANCE", null,
				TGC_NumericUnitEditField.UNITSET_RELATIVE);
		mImageTolerance = new TGC_NumericUnitEditField(getModel(), "IMAGETOLERANCE", null,
				TGC_NumericUnitEditField.UNITSET_RELATIVE);
		mObjectExcludes = new TGC_TList(getModel(), "OBJECTEXCLUDES");
		mObjectExcludes.setPreferredWidth(100);
		BG_TInfoTextArea infoText = new BG_TInfoTextArea(
				"The numeric tolerance is considered when comparing all coordinate related numbers, including matrices. The image tolerance is how much we allow a pixel to differ in any separation.");
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mNumberTolerance, "Numeric Tolerance:", true));
		box.add(new TGC_TParameterContainer(group, mImageTolerance, "Image Tolerance:", true));
		box.add(new TGC_TParameterContainer(group, mObjectExcludes, "Ignore Prefixes:", true));
		box.add(Box.createVerticalStrut(23));
		box.add(infoText);
		return box;
	}

	/**
	 * Builds the TIFF compare options.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompTiffParams(TGC_TParameterGroup group) {
		// The TIFF compare tolerance also uses the relative unit set, and a check box controls
		// whether a difference file is saved.
		mTiffTolerance = new TGC_NumericUnitEditField(getModel(), "TIFFTOLERANCE", null,
				TGC_NumericUnitEditField.UNITSET_RELATIVE);
		mSaveTiffDiff = new TGC_TCheckBox(getModel(), "Save Diff", "SAVETIFFDIFF");
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mTiffTolerance, "Tolerance:", true));
		box.add(new TGC_TParameterContainer(group, mSaveTiffDiff));
		return box;
	}

	/**
	 * Builds the TIFF 1-bit diff options
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildTiffDiffParams(TGC_TParameterGroup group) {
		// The combo stores the lowercase code strings, not the labels. For example, choosing the
		// third label writes imageonly under TIFFDIFFCOMPARISONMODE.
		Vector<String> data = new Vector<String>();
		data.add("strict");
		data.add("casual");
		data.add("imageonly");
		String[] labels = new String[] { "Strict", "Casual", "Image Only" };
		mTiffComparisonMode = new TGC_TComboBox(getModel(), "TIFFDIFFCOMPARISONMODE", data, labels);

		Vector<String> data2 = new Vector<String>();
		data2.add("none");
		data2.add("binary");
		data2.add("graduated");
		data2.add("both");
		String[] labels2 = new String[] { "None", "Binary", "Graduated", "Both" };
		mTiffOutputMode = new TGC_TComboBox(getModel(), "TIFFDIFFOUTPUTMODE", data2, labels2);

		// This second MINPIX editor is labelled Threshold here, but it writes the same key as the
		// visual compare field.
		mMinPix2 = new TGC_TNumericField(getModel(), "MINPIX", 4, Integer.class);
		mMinPix2.setMin(0);
		mMinPix2.setMax(Integer.MAX_VALUE);

		BG_TInfoTextArea infoText = new BG_TInfoTextArea("This only works with 1-bit TIFF files.");
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mTiffComparisonMode, "Comparison Mode:"));
		box.add(new TGC_TParameterContainer(group, mTiffOutputMode, "Output Mode:"));
		box.add(new TGC_TParameterContainer(group, mMinPix2, "Threshold:", true));
		box.add(Box.createVerticalStrut(23));
		box.add(infoText);
		return box;
	}

	/**
	 * Builds the PDF compare options
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildComparePDFParams(TGC_TParameterGroup group) {
		// The reference box codes are stored in upper case with underscores and are matched to
		// their display labels by position.
		Vector<String> data = new Vector<String>();
		data.add("MEDIA_BOX");
		data.add("CROP_BOX");
		data.add("TRIM_BOX");
		data.add("BLEED_BOX");
		data.add("ART_BOX");
		String[] referenceboxvalues = new String[] { "Media Box", "Crop Box", "Trim Box", "Bleed Box", "Art Box" };
		mComparePDFReferenceBox = new TGC_TComboBox(getModel(), "REFERENCE_BOX", data, referenceboxvalues);

		Vector<String> data2 = new Vector<String>();
		data2.add("NONE");
		data2.add("COMP");
		data2.add("XFDF");
		String[] differenceformatvalues = new String[] { "NONE", "Comp (Neo)", "XFDF (Acrobat)" };
		// The difference format stores NONE, COMP or XFDF under DIFFERENCE_FORMAT, while the list
		// shows the descriptive labels.
		mComparePDFDifferenceFormat = new TGC_TComboBox(getModel(), "DIFFERENCE_FORMAT", data2, differenceformatvalues);

		mComparePDFResolution = new TGC_NumericUnitEditField(getModel(), "COMPARE_RESOLUTION", null,
				TGC_NumericUnitEditField.UNITSET_RESOLUTION);
		// Comparison resolution allows up to 1200, double the 600 limit of the visual compare
		// preview.
		mComparePDFResolution.setMin(10.0);
		mComparePDFResolution.setMax(1200.0);

		mComparePDFNoiseTolerance = new TGC_NumericUnitEditField(getModel(), "NOISE_TOLERANCE", null,
				TGC_NumericUnitEditField.UNITSET_DIMENSION);
		// Noise tolerance uses the dimension unit set and is limited to 0 through 100.
		mComparePDFNoiseTolerance.setMin(0);
		mComparePDFNoiseTolerance.setMax(100);
		mComparePDFAdobeRendering = new TGC_TCheckBox(getModel(), "Use Adobe PDF Lib for rendering",
				"USEADOBERENDERING");
		mComparePDFAdobeRenderingAntialiasText = new TGC_TCheckBox(getModel(), "Antialias Text",
				"USEADOBERENDERINGANTIALIASTEXT");
		mComparePDFAdobeRenderingAntialiasVectors = new TGC_TCheckBox(getModel(), "Antialias Vectors",
				"USEADOBERENDERINGANTIALIASVECTORS");
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mComparePDFResolution, "Comparison Resolution:"));
		box.add(new TGC_TParameterContainer(group, mComparePDFNoiseTolerance, "Noise Tolerance:"));
		box.add(new TGC_TParameterContainer(group, mComparePDFReferenceBox, "Reference Box:"));
		box.add(new TGC_TParameterContainer(group, mComparePDFDifferenceFormat, "Difference Output:"));
		box.add(new TGC_TParameterContainer(group, mComparePDFAdobeRendering));
		box.add(new TGC_TParameterContainer(group, mComparePDFAdobeRenderingAntialiasText));
		box.add(new TGC_TParameterContainer(group, mComparePDFAdobeRenderingAntialiasVectors));
		return box;
	}

	/**
	 * Builds the Text compare options.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompTextExcludes(TGC_TParameterGroup group) {
		mTextExcludesRegex = new TGC_TCheckBox(getModel(), "Use Regex for excludes", "TEXTEXCLUDESREGEX");
		mTextExcludes = new TGC_TList(getModel(), "TEXTEXCLUDES");
		mTextExcludes.setPreferredWidth(100);
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mTextExcludesRegex));
		box.add(new TGC_TParameterContainer(group, mTextExcludes, "Ignore Prefixes:", true));
		return box;
	}

	/**
	 * Builds the Ticket compare options.
	 * 
	 * @param group
	 *            a parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompTicketExcludes(TGC_TParameterGroup group) {
		mTicketExcludes = new TGC_TList(getModel(), "TICKETEXCLUDES");
		mTicketExcludes.setPreferredWidth(100);
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mTicketExcludes, "Ignore Prefixes:", true));
		return box;
	}

	/**
	 * Builds the options for the Remote Invocation operation mode.
	 * 
	 * @param group
	 *            the parameter group to use
	 * @return a JComponent for the created panel
	 */
	private JComponent buildRemoteInvocationPanel(TGC_TParameterGroup group) {
		// The server field can be typed, or filled from ServerNamesSelectProvider, whose list is
		// built by an RPC call.
		mInvocationServer = new TGC_TTemplateTextField(getModel(), "INVOCATIONSERVER", mTemplateModel);
		mInvocationServer.setSelectProvider(new ServerNamesSelectProvider());
		mInvocationRequest = new TGC_TTemplateTextField(getModel(), "INVOCATIONREQUEST", mTemplateModel, false);
		// The request is an eight-row template field, and an empty array of illegal characters is
		// passed for it. It is wrapped in a text field container in the layout below.
		mInvocationRequest.setRows(8);
		mInvocationRequest.DefineIllegalCharacters(new char[0]);
		Vector<String> responseFormatData = new Vector<String>(Arrays.asList(new String[] { "RAW", "JSON", "TEXT" }));
		String[] responseFormatLabels = new String[] { "Raw", "JSON", "Text" };

		// The response format combo is not editable and offers RAW, JSON and TEXT. Its default of
		// JSON is written in initialize.
		mInvocationResponseFormat = new TGC_TSmartCombo(getModel(), "INVOCATIONRESPONSEFORMAT", responseFormatData,
				responseFormatLabels, mTemplateBag);
		mInvocationResponseFormat.setEditable(false);
		// The format shows and parses whole milliseconds only: zero fraction digits and
		// integer-only parsing.
		SN_TMeasureFormat format = new SN_TMeasureFormat(Unit.getMillisecondUnit(), Unit.getMillisecondUnit());
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(0);
		format.setParseIntegerOnly(true);
		mInvocationTimeout = new TGC_TFormattedTemplateTextField(getModel(), "INVOCATIONTIMEOUT", mTemplateModel);
		mInvocationTimeout.setFormat(format);
		mInvocationHost = new TGC_TTemplateTextField(getModel(), "INVOCATIONHOST", mTemplateModel);
		mInvocationAuthenticationToken = new TGC_TTemplateTextField(getModel(), "INVOCATIONAUTHENTICATIONTOKEN",
				mTemplateModel);

		TGC_TTemplateTextFieldContainer editorContainer = new TGC_TTemplateTextFieldContainer(mInvocationRequest);
		BG_TPageBox box = new BG_TPageBox();
		// The server, host and token rows add the fields' scroll panes rather than the fields
		// themselves.
		box.add(new TGC_TParameterContainer(group, mInvocationServer.getScrollPane(), "Server:", true));
		box.add(new TGC_TParameterContainer(group, editorContainer, new JLabel("Request:"), 2));
		box.add(new TGC_TParameterContainer(group, mInvocationResponseFormat, "Response Format:"));
		box.add(TGC_TParameterSeparator.createGradientSeparator());
		box.add(new TGC_TParameterContainer(group, mInvocationTimeout, "Timeout:", true));
		box.add(TGC_TParameterSeparator.createGradientSeparator());
		box.add(new TGC_TParameterContainer(group, mInvocationHost.getScrollPane(), "Host:", true));
		box.add(new TGC_TParameterContainer(group, mInvocationAuthenticationToken.getScrollPane(), "Authentication Token:", true));
		return box;
	}

	/**
	 * Build the panel for the Generate Report operation mode.
	 * 
	 * @param group
	 *            the parameter group to use
	 * @return the created panel
	 */
	private JComponent buildCompGenerateReport(TGC_TParameterGroup group) {
		// The check box writes ERRORSONLY, and its sub panel appears only in report generation
		// mode.
		mErrorsOnly = new TGC_TCheckBox(getModel(), "Errors only", "ERRORSONLY");
		BG_TPageBox box = new BG_TPageBox();
		box.add(new TGC_TParameterContainer(group, mErrorsOnly));
		return box;
	}

	/**
	 * Build the panel for 'Extract XMP' operation mode.
	 * 
	 * @param group
	 *            the parameter group to use
	 * @return the created (empty) panel
	 */
	private JComponent buildExtractXMPParams(TGC_TParameterGroup group) {
		// Extract XMP has no options of its own, so an empty box is returned. This keeps
		// mExtractXMPParams non-null for updateVisibility.
		return new BG_TPageBox();
	}

	/**
	 * An empty box for LEN tag extraction, which has no extra options. It still needs a component
	 * for updateVisibility to toggle.
	 */
	private JComponent buildViewLENTagsParams(TGC_TParameterGroup group) {
		return new BG_TPageBox();
	}

	/**
	 * An empty box for ticket to JSON conversion, returned so that its visibility toggle has a
	 * component to act on.
	 */
	private JComponent buildTicketToJSONParams(TGC_TParameterGroup group) {
		return new BG_TPageBox();
	}

	/**
	 * An empty box for TIFF tag extraction, which, like the other extraction modes, has no extra
	 * options.
	 */
	private JComponent buildViewTIFFTagsParams(TGC_TParameterGroup group) {
		return new BG_TPageBox();
	}

	/**
	 * Button action that opens the XPath helper dialog. It has no link to the XPath lists, which
	 * the user fills in by hand.
	 */
	private class OpenXPathBuilderAction extends AbstractAction {
		public OpenXPathBuilderAction() {
			super("XPath Builder...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The window ancestor is null while the panel is not inside a window, and the dialog
			// is then created without an owner.
			Window parentWindow = SwingUtilities.getWindowAncestor(QA_TTaskPanel.this);
			BG_TXPathGeneratorDialog dialog = new BG_TXPathGeneratorDialog(parentWindow);
			// The dialog opens with no XML loaded. setLocationRelativeTo(null) centres it on the
			// screen, not on the panel.
			dialog.setXML(null);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			// With the cancel button hidden and modality off, the dialog stays open beside the
			// options panel and does not block it.
			dialog.getCancelButton().setVisible(false);
			dialog.setModal(false);
			dialog.setVisible(true);
		}
	}

	/**
	 * Observer for changes in the user options.
	 * 
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener {
		/**
		 * handle an option change
		 * 
		 * @param option
		 *            the option change event
		 */
		public void optionChange(TGF_TOptionChangeEvent option) {
			// Only compare mode changes matter here; other option keys are ignored. Visibility and
			// outputs are recomputed, and a resize is then requested because the visible sub
			// panels change the needed size.
			if ("COMPAREMODE".equals(option.getOptionName())) {
				updateVisibility();
				updateOutputs();
				requestResize();
			}
		}
	}

	/**
	 * Options model used by this panel. Its one override routes ticket launching to the inherited
	 * GroupedLaunching with the same three arguments.
	 */
	public static class QA_OptionsModel extends TGF_TDefaultOptionsModel {
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] inputs, AT_TTicket mainTicket, TGFS_ITaskLaunchOptionsModel nodeModel) {
			return GroupedLaunching(inputs, mainTicket, nodeModel);
		}
	}
	
	private static class ServerNamesDataProvider extends TGC_TSmartCombo.TAbstractDataProvider {
		/**
		 * Builds the server list by starting with the fixed entry #8088 and then adding names
		 * returned by an RPC call to port 8088 on the host from Finder.getHost. For example,
		 * returned names A, empty, A and B give #8088, A, B, because null, empty and duplicate
		 * names are skipped.
		 */
		public Vector<?> getChoices(boolean forceNew) {
			Vector<String> defaultChoices = new Vector<String>();
			defaultChoices.add("#8088");
			BGM_TClient clClient = null;
			try {
				clClient = new BGM_TClient(Finder.getHost(), 8088);
				BG_TList servers = (BG_TList) clClient.RPC("Servers");
				for (Enumeration<?> serverEnum = servers.elements(); serverEnum.hasMoreElements();) {
					// Each server entry is expected to be a Hashtable holding a String under Name.
					Hashtable<?, ?> h = (Hashtable<?, ?>) serverEnum.nextElement();
					// The inner catch skips a single malformed entry, such as one whose Name is
					// not a String, without losing the names already collected.
					try {
						String n = (String) h.get("Name");
						if (n != null && !n.isEmpty() && !defaultChoices.contains(n))
							defaultChoices.add(n);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The connection is cancelled on every path, but only if the client was created,
				// because the constructor itself may throw.
				if (clClient != null)
					clClient.CancelConnection();
			}
			return defaultChoices;
		}
	}
	
	/**
	 * Connects the server-name data provider to the server field's select dialog, with a fixed
	 * prompt and a single column named Server Name.
	 */
	private static class ServerNamesSelectProvider extends TGC_TAbstractSelectProviderAdapter {
		public ServerNamesSelectProvider() {
			super(new ServerNamesDataProvider());
		}

		public String getMessage() {
			return "Select a Server Name";
		}

		public String[] getAttributeNames() {
			return new String[] { "Server Name" };
		}
	}
}
