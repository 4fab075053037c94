/*
 * Builds a settings page that controls whether and how a preview image is made from a PDF, binding
 * each widget to a named option in the shared options model passed to the constructor. The
 * constructor creates the widgets, stacks them in a vertical page and registers lockers and
 * revealers with a parameter manager. An option-change listener reruns that manager after each
 * model change, so rows are locked, unlocked or swapped as options change. update() pulls the
 * model's values back into the widgets. The all-pages/page-range radio pair is bound to no option,
 * so updatePageRange, validatePageRange and the radio handler keep it in step with
 * PreviewPageRange, and launch() writes the final all-pages value.
 */
package com.dorviza.server.pdffileinfo.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TInsetablePanel;
import com.barco.bg.core.server.ui.general.BG_TRadioButton;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.core.measure.Unit;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JRadioButton;

public class PDFFileInfo_TJPEG extends BG_TPageBox 
{
	private TGC_TCheckBox iCreatePreview;
	private TGC_TSmartCombo iJobPreview;
	/**
	 * Radio group bound to ResolutionFixed: TRUE selects the set-resolution mode and FALSE the
	 * set-dimensions mode. The same option decides which of the two overlaid panels is revealed.
	 */
	private TGC_TRadioGroup2 iMode;

	private TGC_TFormattedTemplateTextField iResolution;
	private TGC_TCheckBox iLimitWidth;
	private TGC_TCheckBox iLimitHeight;
	private TGC_TTemplateTextField iMaximumWidth;
	private TGC_TTemplateTextField iMaximumHeight;
	private TGC_TTemplateTextField iWidth;
	private TGC_TTemplateTextField iHeight;
	private TGC_TSmartCombo iImageFormat, iCompression;
	private TGC_TSmartCombo iAntiAliasing;
	private TGC_TTemplateTextField iPages;
	
	/**
	 * These two buttons are tied to no option key. The range they represent lives in
	 * PreviewPageRange and is synced by hand in updatePageRange and RadioButtonsActionHandler.
	 */
	private JRadioButton iAllPages;
	private JRadioButton iPageRange;
	private TGC_TSmartCombo iMargins;

	/**
	 * Holds every locker and revealer registered in the constructor. Its update() re-evaluates
	 * them all, so it must run after any change that affects a lock or reveal condition.
	 */
	private TGC_TParameterManager iParameterManager;

	/**
	 * Shared options model; each widget reads and writes its value here by option key.
	 */
	private TGF_TDefaultOptionsModel iModel;
	
  	public PDFFileInfo_TJPEG(TGF_TDefaultOptionsModel inModel)
  	{
		setBorder(BG_TBorderFactory.createDefaultTabBorder());
    	iModel = inModel;
		SN_TModel model = new SN_TModel(iModel.getTemplateNames());
		// The unit string comes from the current user's RESOLUTION_UNIT preference and is cast to
		// String. The same string also forms the tgc.units localization key for the unit label.
		String unit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "RESOLUTION_UNIT");
		SN_TUnitFormat format = new SN_TUnitFormat("ppi", unit, Loc.translate("tgc.units." + unit));
		// Gives the resolution format a lower bound of 1.0, alongside setAllowEmpty(false) on the
		// field below.
		format.setMinimumValue(1.0d);
		
		RadioButtonsActionHandler		handler = new RadioButtonsActionHandler();

		iCreatePreview = new TGC_TCheckBox(iModel, Loc.translate("pdffileinfo.option.Preview"), "Preview", false);
		iCreatePreview.setDisplayName(Loc.translate("pdffileinfo.publishable.createPreview"));
		
		// Stored values and labels are paired by position, so reordering one array without the
		// other mislabels an entry; the same holds for every combo and radio group built here.
		Vector lJobPreviewValues = new Vector(Arrays.asList(new String[] {"keep", "create", "replace"}));
		String[] lJobPreviewLabels = {Loc.translate("pdffileinfo.panel.JobPreview.Keep"), Loc.translate("pdffileinfo.panel.JobPreview.Create"), Loc.translate("pdffileinfo.panel.JobPreview.Replace")};
		iJobPreview = new TGC_TSmartCombo(iModel, "JobPreview", lJobPreviewValues, lJobPreviewLabels, iModel.getTemplateNames());
		iJobPreview.setEditable(false);
		iJobPreview.setDisplayName(Loc.translate("pdffileinfo.publishable.JobPreview"));
		
		Boolean[] lModeValues = { Boolean.TRUE, Boolean.FALSE };
		String[] lModeLabels = { Loc.translate("pdffileinfo.option.SetResolution"), Loc.translate("pdffileinfo.option.SetDimensions") };
		iMode = new TGC_TRadioGroup2(iModel, "ResolutionFixed", lModeValues, lModeLabels);
		iMode.setDisplayName(Loc.translate("pdffileinfo.publishable.imageMode"));
		
		Vector lImageFormatValues = new Vector(2);
		lImageFormatValues.addElement(new String("JPEG"));
		lImageFormatValues.addElement(new String("PNG"));
		String[] lImageFormatLabels = { Loc.translate("pdffileinfo.option.JPEG"), Loc.translate("pdffileinfo.option.PNG") };
		iImageFormat = new TGC_TSmartCombo(iModel, "PreviewFormat", lImageFormatValues, lImageFormatLabels, iModel.getTemplateNames());
		iImageFormat.setEditable(false);
		iImageFormat.setDisplayName(Loc.translate("pdffileinfo.publishable.imageFormat"));

		// Fields built with the template-name model take template names as well as literal values,
		// which is why validatePageRange returns template strings untouched.
		iResolution = new TGC_TFormattedTemplateTextField(iModel, "Resolution", model);
		iResolution.setFormat(format);
		iResolution.setAllowEmpty(false);
		iResolution.setColumns(25);
		iResolution.setDisplayName(Loc.translate("pdffileinfo.publishable.resolution"));

		// Width, height and both limits pass the pixel unit as both arguments of the measure
		// format, so these values are in pixels.
		iWidth = new TGC_TTemplateTextField(iModel, "NumberOfCols", model);
		iWidth.setFormat(new SN_TMeasureFormat(Unit.getPixelUnit(), Unit.getPixelUnit()));
		iWidth.setColumns(25);
		iWidth.setDisplayName(Loc.translate("pdffileinfo.publishable.numberOfCols"));

		iHeight = new TGC_TTemplateTextField(iModel, "NumberOfRows", model);
		iHeight.setFormat(new SN_TMeasureFormat(Unit.getPixelUnit(), Unit.getPixelUnit()));
		iHeight.setColumns(25);
		iHeight.setDisplayName(Loc.translate("pdffileinfo.publishable.numberOfRows"));

		iMaximumHeight = new TGC_TTemplateTextField(iModel, "LimitNumberOfRows", model);
		iMaximumHeight.setFormat(new SN_TMeasureFormat(Unit.getPixelUnit(), Unit.getPixelUnit()));
		iMaximumHeight.setColumns(25);
		iMaximumHeight.setDisplayName(Loc.translate("pdffileinfo.publishable.maximumNumberOfRows"));

		iMaximumWidth = new TGC_TTemplateTextField(iModel, "LimitNumberOfCols", model);
		iMaximumWidth.setFormat(new SN_TMeasureFormat(Unit.getPixelUnit(), Unit.getPixelUnit()));
		iMaximumWidth.setColumns(25);
		iMaximumWidth.setDisplayName(Loc.translate("pdffileinfo.publishable.maximumNumberOfCols"));

		// Each limit checkbox writes its own option, LimitWidth or LimitHeight, which the lockers
		// further down use to unlock the matching maximum field.
		iLimitWidth  = new TGC_TCheckBox(iModel, Loc.translate("pdffileinfo.caption.LimitWidth"),  "LimitWidth",  false);
		iLimitWidth.setDisplayName(Loc.translate("pdffileinfo.publishable.limitNumberOfCols"));
		iLimitHeight = new TGC_TCheckBox(iModel, Loc.translate("pdffileinfo.caption.LimitHeight"), "LimitHeight", false);
		iLimitHeight.setDisplayName(Loc.translate("pdffileinfo.publishable.limitNumberOfRows"));

		// The stored antialiasing levels are the strings "1" to "3", not numbers; the labels pair
		// them in order with none, normal and best.
		Vector lAntiAliasingValues = new Vector(3);	
		lAntiAliasingValues.addElement("1");
		lAntiAliasingValues.addElement("2");
		lAntiAliasingValues.addElement("3");
		String lAntiAliasingLabels[] = { Loc.translate("pdffileinfo.option.NoAntialias"), Loc.translate("pdffileinfo.option.QualNormal"), Loc.translate("pdffileinfo.option.QualBest") };
		iAntiAliasing = new TGC_TSmartCombo(iModel, "AntiAliasing", lAntiAliasingValues, lAntiAliasingLabels, iModel.getTemplateNames());
		iAntiAliasing.setEditable(false);
		iAntiAliasing.setDisplayName(Loc.translate("pdffileinfo.publishable.antiAlias"));
		
		iPages = new TGC_TTemplateTextField(iModel, "PreviewPageRange", model);
		iPages.setDisplayName(Loc.translate("pdffileinfo.publishable.pageRange"));

		// The range button's caption ends with a space, which separates it from the page field
		// placed right after it in lBox.
		iAllPages = new BG_TRadioButton(Loc.translate("apdlout.ps.caption.general.pageRangeAll"));
		iAllPages.setOpaque(false);
		iAllPages.addActionListener(handler);
		iPageRange = new BG_TRadioButton(Loc.translate("apdlout.ps.caption.general.pageRangePages") + " ");
		iPageRange.setOpaque(false);
		iPageRange.addActionListener(handler);

		Vector lMarginsValues = new Vector(2);
		lMarginsValues.addElement("trimbox");
		lMarginsValues.addElement("mediabox");
		String[] lMarginsLabels = { Loc.translate("pdffileinfo.option.TrimBox"), Loc.translate("pdffileinfo.option.MediaBox")};
		iMargins = new TGC_TSmartCombo(iModel, "Content", lMarginsValues, lMarginsLabels, iModel.getTemplateNames());
		iMargins.setEditable(false);
		iMargins.setDisplayName(Loc.translate("pdffileinfo.publishable.content"));

		// Seven compression values from "100" down to "0", paired in order with seven localized
		// labels.
		Vector lCompressionValues = new Vector(7);
		lCompressionValues.addElement("100");
		lCompressionValues.addElement("95");
		lCompressionValues.addElement("85");
		lCompressionValues.addElement("75");
		lCompressionValues.addElement("50");
		lCompressionValues.addElement("25");
		lCompressionValues.addElement("0");
		String[] lCompressionLabels = { Loc.translate("apdlout.caption.compression.jpeglimited"), Loc.translate("apdlout.caption.compression.jpeglow"), Loc.translate("apdlout.caption.compression.jpegstandardlow"), Loc.translate("apdlout.caption.compression.jpegstandard"), Loc.translate("apdlout.caption.compression.jpegstandardhigh"), Loc.translate("apdlout.caption.compression.jpeghigh"), Loc.translate("apdlout.caption.compression.jpegextreme")};
		iCompression = new TGC_TSmartCombo(iModel, "JPEGCompression", lCompressionValues, lCompressionLabels, iModel.getTemplateNames());
		iCompression.setEditable(false);
		iCompression.setDisplayName(Loc.translate("pdffileinfo.publishable.compression"));

		// All top-level containers share lAlignmentGroup so their captions line up together; the
		// two limit rows instead share lWidthHeightGroup.
		TGC_TParameterGroup 		lAlignmentGroup = new TGC_TParameterGroup(true);
		BG_TParameterGroup 		lWidthHeightGroup = new BG_TParameterGroup(true);

		// Uses the limit checkbox as the caption of the maximum-width field. The override starts
		// from the inherited insets, or zero insets when there are none, and replaces only the
		// left margin with the checkbox's, so the row follows the checkbox's indent.
		BG_TParameterContainer lMaxWidthContainer = new BG_TParameterContainer(lWidthHeightGroup, iMaximumWidth.getScrollPane(), iLimitWidth, 1) 
			{
				public Insets getInsetableMarginInsets() 
				{
					Insets lInsets = super.getInsetableMarginInsets();
					if (lInsets == null)
					{
						lInsets = new Insets(0,0,0,0);
					}

					Insets lOtherInsets = iLimitWidth.getInsetableMarginInsets();
					if (lOtherInsets != null)
					{
						lInsets.left = lOtherInsets.left;
					}

					return lInsets;
				}
			};
		lMaxWidthContainer.setBorder(BG_TParameterContainer.NO_BORDER);
		lMaxWidthContainer.setLabelAlignment(2);

		// Same inset override as the width row, taking the left margin from the height checkbox.
		BG_TParameterContainer lMaxHeightContainer = new BG_TParameterContainer(lWidthHeightGroup, iMaximumHeight.getScrollPane(), iLimitHeight, 1) 
			{
				public Insets getInsetableMarginInsets() 
				{
					Insets lInsets = super.getInsetableMarginInsets();
					if (lInsets == null)
					{
						lInsets = new Insets(0,0,0,0);
					}

					Insets lOtherInsets = iLimitHeight.getInsetableMarginInsets();
					if (lOtherInsets != null)
					{
						lInsets.left = lOtherInsets.left;
					}

					return lInsets;
				}
			};
		lMaxHeightContainer.setBorder(BG_TParameterContainer.NO_BORDER);
		lMaxHeightContainer.setLabelAlignment(2);
		
		BG_TInfoTextArea lInfoTextArea =  new BG_TInfoTextArea(Loc.translate("pdffileinfo.info.resolution"));

		TGC_TParameterContainer lResolutionContainer = new TGC_TParameterContainer(lAlignmentGroup, iResolution, Loc.translate("pdffileinfo.caption.Resolution"), true);
		TGC_TParameterContainer lWidthLimitContainer = new TGC_TParameterContainer(lAlignmentGroup, lMaxWidthContainer, Loc.translate("pdffileinfo.caption.Limit"), true);
		// A null caption leaves this row's caption cell empty, so the height limit sits under the
		// single Limit caption of the width row.
		TGC_TParameterContainer lHeightLimitContainer = new TGC_TParameterContainer(lAlignmentGroup, lMaxHeightContainer, null, true); 
		TGC_TParameterContainer lInfoResLimitContainer = new TGC_TParameterContainer(lAlignmentGroup, lInfoTextArea, null, true);

		BG_TPageBox lMaximizePanel = new BG_TPageBox();
		lMaximizePanel.add(lResolutionContainer);
		lMaximizePanel.add(lWidthLimitContainer);
		lMaximizePanel.add(lHeightLimitContainer);
		lMaximizePanel.add(lInfoResLimitContainer);

		TGC_TParameterContainer lColsContainer = new TGC_TParameterContainer(lAlignmentGroup, iWidth.getScrollPane(), Loc.translate("pdffileinfo.caption.Width"), true);
		TGC_TParameterContainer lRowsContainer = new TGC_TParameterContainer(lAlignmentGroup, iHeight.getScrollPane(), Loc.translate("pdffileinfo.caption.Height"), true);

		BG_TPageBox lSetPanel = new BG_TPageBox();
		lSetPanel.add(lColsContainer);
		lSetPanel.add(lRowsContainer);
		
		// Both panels share the same space; the revealers below show only one of them
		BG_TInsetablePanel lWidthHeightPanel = new BG_TInsetablePanel();
		lWidthHeightPanel.setOpaque(false);
		BG_TOverlayLayout lOverLayoutManager = new BG_TOverlayLayout();
		lWidthHeightPanel.setLayout(lOverLayoutManager);

		lWidthHeightPanel.add(lMaximizePanel);
		lWidthHeightPanel.add(lSetPanel);

		// The range button and the page field share one box, wrapped in an info pane that shows
		// the localized range-syntax example.
		TGC_TParameterBox lBox = new TGC_TParameterBox();
		lBox.add(iPageRange);
		lBox.add(iPages.getScrollPane());
		BG_TInfoPane lInfoPane = new BG_TInfoPane(lBox, Loc.translate("pdffileinfo.option.pagerangeex"));

		TGC_TParameterContainer lCompressionContainer = new TGC_TParameterContainer(lAlignmentGroup, iCompression, Loc.translate("pdffileinfo.caption.Compression"));
		TGC_TParameterContainer lPageRangeContainer = new TGC_TParameterContainer(lAlignmentGroup, lInfoPane, null, true);
		lPageRangeContainer.setBorder(TGC_TParameterContainer.NO_BORDER);

		BG_TLineBox lBuDo = new BG_TLineBox();
		// The buttons are taken out of the radio group so they can sit side by side in a line box
		// under their own caption.
		JRadioButton[] lRadiosModes = iMode.GetRadioButtons();
		for(int buttonCounter = 0; buttonCounter < lRadiosModes.length; buttonCounter++)
		{
			lBuDo.add(lRadiosModes[buttonCounter]);
		}

		TGC_TParameterContainer lJobPreviewContainer = new TGC_TParameterContainer(lAlignmentGroup, iJobPreview, Loc.translate("pdffileinfo.panel.JobPreview"));
		TGC_TParameterContainer lPrevContainer = new TGC_TParameterContainer(lAlignmentGroup, lBuDo, Loc.translate("pdffileinfo.caption.set"));
		TGC_TParameterContainer lPropsContainer = new TGC_TParameterContainer(lAlignmentGroup, iImageFormat, Loc.translate("pdffileinfo.caption.Format"));
		TGC_TParameterContainer lAntialiasContainer = new TGC_TParameterContainer(lAlignmentGroup, iAntiAliasing, Loc.translate("pdffileinfo.caption.AntiAlias"));
		TGC_TParameterContainer lGeneralContainer = new TGC_TParameterContainer(lAlignmentGroup, iAllPages, Loc.translate("pdffileinfo.caption.PageRange"));
		TGC_TParameterContainer lDirectivesContainer = new TGC_TParameterContainer(lAlignmentGroup, iMargins, Loc.translate("pdffileinfo.caption.Content"));

		// The preview checkbox comes first and gets no locker, because its Preview option is what
		// locks nearly every other row.
		add(new TGC_TParameterContainer(lAlignmentGroup, iCreatePreview));
		add(lJobPreviewContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(lDirectivesContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(lPrevContainer);
		add(lWidthHeightPanel);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(lPropsContainer);
		add(lCompressionContainer);
		add(lAntialiasContainer);
		add(TGC_TParameterSeparator.createGradientSeparator());
		add(lGeneralContainer);
		add(lPageRangeContainer);
	
		// Locker keyed to the Preview option with the value FALSE. It is shared by all rows below
		// and combined with a second condition through or() wherever a row has another reason to
		// be locked.
		TGC_TParameterLocker lJPEGLocker = new TGC_TParameterLocker(iModel, "Preview", Boolean.FALSE);

		iParameterManager = new TGC_TParameterManager();
		iParameterManager.addLocker(lJobPreviewContainer,	lJPEGLocker);
		iParameterManager.addLocker(lDirectivesContainer,	lJPEGLocker);
		iParameterManager.addLocker(lPrevContainer,			lJPEGLocker);
		iParameterManager.addLocker(lResolutionContainer,	lJPEGLocker);
		iParameterManager.addLocker(lWidthLimitContainer,	lJPEGLocker);
		// Maximum width is locked when Preview is FALSE or LimitWidth is FALSE, so the field opens
		// only with its checkbox ticked; height works the same way below.
		iParameterManager.addLocker(iMaximumWidth, lJPEGLocker.or(new TGC_TParameterLocker(iModel, "LimitWidth", Boolean.FALSE)));
		iParameterManager.addLocker(lHeightLimitContainer,	lJPEGLocker);
		iParameterManager.addLocker(iMaximumHeight, lJPEGLocker.or(new TGC_TParameterLocker(iModel, "LimitHeight", Boolean.FALSE)));
		iParameterManager.addLocker(lInfoResLimitContainer,	lJPEGLocker);
		iParameterManager.addLocker(lColsContainer,			lJPEGLocker);
		iParameterManager.addLocker(lRowsContainer,			lJPEGLocker);
		iParameterManager.addLocker(lPropsContainer,		lJPEGLocker);
		// Index 1 of lImageFormatValues is "PNG", so the compression row is also locked while PNG
		// is the chosen format.
		iParameterManager.addLocker(lCompressionContainer,	lJPEGLocker.or(new TGC_TParameterLocker(iModel, "PreviewFormat", lImageFormatValues.get(1))));
		iParameterManager.addLocker(lAntialiasContainer,	lJPEGLocker);
		iParameterManager.addLocker(lGeneralContainer,		lJPEGLocker);
		iParameterManager.addLocker(lPageRangeContainer,	lJPEGLocker);
		// The page field is also locked whenever PagesLocker reports the range as all pages.
		iParameterManager.addLocker(iPages,					lJPEGLocker.or(new PagesLocker()));

		// The two revealers use opposite values of ResolutionFixed, so each Boolean value matches
		// one of the two overlaid panels.
		iParameterManager.addRevealer(lMaximizePanel, new TGC_TParameterRevealer(iModel, "ResolutionFixed", Boolean.TRUE));
		iParameterManager.addRevealer(lSetPanel, new TGC_TParameterRevealer(iModel, "ResolutionFixed", Boolean.FALSE));

		// Any option change, including those this page writes itself, reruns the parameter
		// manager.
		iModel.addOptionChangeListener(new PropertyChangeHandler());
	}
	
	/**
	 * Refreshes each bound widget from the model, then derives the radio pair from
	 * PreviewPageRange.
	 */
	public void update()
	{
		iMode.update();
		iImageFormat.update();
		iCreatePreview.update();
		iJobPreview.update();
		iResolution.update();
		iHeight.update();
		iWidth.update();
		iLimitHeight.update();
		iLimitWidth.update();
		iMaximumHeight.update();
		iMaximumWidth.update();
		iMargins.update();
		iCompression.update();
		iAntiAliasing.update();
		iPages.update();
		// updatePageRange may rewrite PreviewPageRange through validatePageRange, so it runs
		// before the manager update.
		updatePageRange();

		// Runs last, so lockers and revealers see the final option values.
		iParameterManager.update();
	}
	
	/**
	 * While all pages is selected the model holds the any-null marker; launch replaces it with the
	 * literal "*" range. Nothing is written when the range button is selected.
	 */
	public void launch()
	{
		if (iAllPages.isSelected())
		{
			iModel.setOption("PreviewPageRange", "*");
		}
	}
	
	/**
	 * Sets the radio pair and the page field text from PreviewPageRange, validating any specific
	 * range.
	 */
	private void updatePageRange()
	{
		Object	lPageRange = iModel.getOption("PreviewPageRange");

		// Null, the any-null marker, the string ILLEGAL and "*" all mean all pages. PagesLocker
		// uses the same test, so the page field is locked in exactly this case.
		if ((lPageRange == null) || lPageRange.equals(BG_TAnyNull.sInstance) || (lPageRange.toString().equals("ILLEGAL")) || (((String)lPageRange).equals("*")))
		{
			iAllPages.setSelected(true);
			iPageRange.setSelected(false);
			// Resetting the field to "1" means that switching to the range button starts from page
			// 1.
			iPages.setText("1");
		}
		else
		{
			iAllPages.setSelected(false);
			iPageRange.setSelected(true);
			// The field shows the validated text, which may be shorter than the stored range or be
			// the localized all-pages caption; validatePageRange also writes the result back to
			// the model.
			String lPageRangeString = validatePageRange((String)lPageRange);
			iPages.setText(lPageRangeString);
		}
	}

	/**
	 * Cuts the page range back to its last valid, ascending part and stores it in the model;
	 * an empty result resets the option to all pages.
	 */
	private String validatePageRange(String aPageRange)
	{
		// Scan state: lIntegerBegin is the start index of the current number, lIntegerEnd its
		// length so far, lInRangeSegment is 1 after a dash, lPreviousInteger is the last accepted
		// number and lLastValidEndIndex is the end of the longest prefix accepted so far.
		String lString	 		= aPageRange;
		String lNewString 		= "";
		char[] lChar			= lString.toCharArray();
		int    lCounter			= 0;
		int    lIntegerBegin 	= 0;
  		int    lIntegerEnd    	= 0;
  		int    lPreviousInteger	= 0;
  		int	   lInRangeSegment	= 0;
  		int	   lLastValidEndIndex = 0;
  		
  		if (aPageRange.equals("*"))
  		{
  			iModel.setOption("PreviewPageRange", BG_TAnyNull.sInstance);
  			return aPageRange;
  		}
  		// Strings containing templates are returned unchanged and the model is not touched.
  		if (SmartName.ContainsTemplates(aPageRange))
  		{
  			return aPageRange;
  		}

  		try
		{
  			// A leading comma or semicolon rejects the whole string, which then becomes all pages.
  			// An empty string throws on lChar[0] and is caught below with the same result.
  			if ((lChar[0] == ',') || (lChar[0] == ';'))
  			{
  				lNewString = "";
  			}
  			else
  			{
		  		for (lCounter = 0; lCounter < lString.length(); lCounter++)
				{
		   			// The first dash of a segment closes the range start. An empty start, as in
		   			// "-5", counts as page 1, so "-5" is kept as typed.
		   			if ((lChar[lCounter] == '-') && (lInRangeSegment == 0))
		   			{
				   		String  lIntegerString = lString.substring(lIntegerBegin, lIntegerBegin + lIntegerEnd);
				   		if (lIntegerString.length() == 0)
				   		{
				   			lIntegerString = "1";
				   		}
				   		int lInteger 		    = Integer.parseInt(lIntegerString);
				   		
				   		// Every number must be positive and not below the previous one. Otherwise
				   		// everything after the last accepted segment is dropped, so "5,3" becomes
				   		// "5".
				   		if ((lInteger <= 0) || (lInteger < lPreviousInteger))
				   		{
							lNewString = lString.substring(0, lLastValidEndIndex);
				   			break;
				   		}
				   		
				   		lIntegerBegin = lIntegerBegin + lIntegerEnd + 1;
				   		lIntegerEnd = 0;
				   		lInRangeSegment = 1;
					   	lPreviousInteger = lInteger;
				   		// A range start alone is not a complete segment, so lLastValidEndIndex
				   		// does not move here.
				   		lNewString = lString.substring(0, lLastValidEndIndex);
		   			}
		   			else if ((lChar[lCounter] == '-') && (lInRangeSegment == 1))
					{
						// A second dash in one segment, as in "1-2-3", cuts back to the last
						// complete segment, which here leaves nothing.
						lNewString = lString.substring(0, lLastValidEndIndex);
				   		break;
					}
					else if (((lChar[lCounter] == ',') || (lChar[lCounter] == ';')) && (lInRangeSegment == 1))
					{
				   		// A separator after a range end accepts the whole range. For "1-3,5" the
				   		// comma at index 3 parses "3", checks 3 >= 1 and moves lLastValidEndIndex
				   		// to 3, so the kept prefix is "1-3".
				   		String  lIntegerString = lString.substring(lIntegerBegin, lIntegerBegin + lIntegerEnd);
						int  	lInteger   	   = Integer.parseInt(lIntegerString);
				   		if ((lInteger <= 0) || (lInteger < lPreviousInteger))
				   		{
							lNewString = lString.substring(0, lLastValidEndIndex);
				   			break;
				   		}
						lIntegerBegin = lIntegerBegin + lIntegerEnd + 1;
				   		lIntegerEnd = 0;
				   		lInRangeSegment = 0;
				   		lLastValidEndIndex = lIntegerBegin - 1;
					   	lPreviousInteger = lInteger;
				   		lNewString = lString.substring(0, lLastValidEndIndex);
					}
					else if (((lChar[lCounter] == ',') || (lChar[lCounter] == ';')) && (lInRangeSegment == 0))
					{				
				   		// A separator after a single page accepts that page; the separator itself
				   		// stays outside the kept prefix.
				   		String  lIntegerString = lString.substring(lIntegerBegin, lIntegerBegin + lIntegerEnd);
						int  	lInteger 	   = Integer.parseInt(lIntegerString);

				   		if ((lInteger <= 0) || (lInteger < lPreviousInteger))
				   		{
							lNewString = lString.substring(0, lLastValidEndIndex);
							break;
				   		}

				   		lIntegerBegin = lIntegerBegin + lIntegerEnd + 1;
				   		lIntegerEnd = 0;
				   		lInRangeSegment = 0;
				   		lLastValidEndIndex = lIntegerBegin - 1;
					   	lPreviousInteger = lInteger;
				   		lNewString = lString.substring(0, lLastValidEndIndex);
					}
					else
					{
						// Any other character, digit or not, lengthens the current number. A
						// non-digit then makes parseInt throw, and the catch cuts back to the last
						// valid segment, so "1, 2" becomes "1".
						lIntegerEnd++;
					}

					// The last character also closes the open segment. For "1-3,5" it parses "5",
					// checks 5 >= 3 and keeps the whole string.
					if (lCounter == lString.length() - 1)
				   	{
				  		String  lIntegerString = lString.substring(lIntegerBegin, lIntegerBegin + lIntegerEnd);
				  		int  	lInteger 	   = 0;
				   		// A trailing dash, as in "3-", leaves an empty end, which counts as
				   		// previous + 1, so the open-ended range passes and "3-" is kept. A
				   		// trailing comma also leaves an empty end, which parseInt rejects, so "1,"
				   		// becomes "1".
				   		if ((lIntegerString.length() == 0) && (lChar[lCounter] == '-'))
				   		{
				   			lInteger = lPreviousInteger + 1;
				   		}
				   		else
				   		{
							lInteger = Integer.parseInt(lIntegerString);
				   		}

				   		// For "2-1" the end 1 is below the start 2, so the range is dropped; with
				   		// nothing before it the result is all pages.
				   		if ((lInteger <= 0) || (lInteger < lPreviousInteger))
				   		{
							lNewString = lString.substring(0, lLastValidEndIndex);
						   	break;
				   		}
				   		// Moves lLastValidEndIndex to the string's length, so the full string is
				   		// kept.
				   		lIntegerBegin = lIntegerBegin + lIntegerEnd + 1;
				   		lLastValidEndIndex = lIntegerBegin - 1;
				   		lNewString = lString.substring(0, lLastValidEndIndex);
				   	}
		   		}
			}
  		}
		catch (Exception e)
		{
			// Any parse or index failure keeps only the prefix accepted before it.
			lNewString = lString.substring(0, lLastValidEndIndex);
    	}
    	
    	// An empty result stores the any-null marker, meaning all pages, and returns the localized
    	// all-pages caption for the field instead of an empty string.
    	if (lNewString.equals(""))
    	{
    		iModel.setOption("PreviewPageRange", BG_TAnyNull.sInstance);
			lNewString = Loc.translate("apdlout.caption.pageRange.all");
    	}
    	else
    	{
    		// A non-empty result replaces the stored range, so a typed range is trimmed in the
    		// model as well as in the field.
    		iModel.setOption("PreviewPageRange", lNewString);
    	}

		return lNewString;
	}
	
	/**
	 * Locks the page field whenever PreviewPageRange means all pages, using the same test as
	 * updatePageRange.
	 */
	private class PagesLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			Object	lPageRange = iModel.getOption("PreviewPageRange");
			return ((lPageRange == null) || lPageRange.equals(BG_TAnyNull.sInstance) || (lPageRange.toString().equals("ILLEGAL")) || (((String)lPageRange).equals("*")));
		}
	}
	
	private class PropertyChangeHandler implements TGF_IOptionChangeListener 
	{
		public void optionChange(TGF_TOptionChangeEvent aEvent) 
		{
			// Reruns lockers and revealers on every option change; this listener is registered at
			// the end of the constructor.
			iParameterManager.update();
		}
	}

	/**
	 * Keeps the two page-range buttons mutually exclusive and mirrors the choice into
	 * PreviewPageRange. The buttons are not placed in a ButtonGroup here, so this handler does
	 * that job.
	 */
	private class RadioButtonsActionHandler implements ActionListener 
	{
		public void actionPerformed(ActionEvent e) 
		{
			try
			{
				JRadioButton	lRadio = (JRadioButton)e.getSource();
				// A click that leaves the clicked button deselected is undone, so one of the two
				// always stays selected.
				if (!lRadio.isSelected())
				{			
					if (lRadio == iAllPages)
					{
						iAllPages.setSelected(true);
					}
					else if (lRadio == iPageRange)
					{
						iPageRange.setSelected(true);
					}
				}
				else
				{
					if (lRadio == iAllPages)
					{
						iAllPages.setSelected(true);
						iPageRange.setSelected(false);
						// All pages clears the stored range to the any-null marker and resets the
						// field to "1"; from then on PagesLocker reports the page field as locked.
						iModel.setOption("PreviewPageRange", BG_TAnyNull.sInstance);
						iPages.setText("1");
					}
					else
					{
						iAllPages.setSelected(false);
						iPageRange.setSelected(true);

						// The field text is stored without validation. After all pages it is "1",
						// so the range starts as page 1 until edited; validatePageRange runs only
						// when update() is called.
						String lPageRange = iPages.getText();
						iModel.setOption("PreviewPageRange", lPageRange);
					
						iPages.setText(lPageRange);
					}
				}
			}
		    catch (Exception lException) 
			{
				lException.printStackTrace();
		    } 
		}
	}
}
