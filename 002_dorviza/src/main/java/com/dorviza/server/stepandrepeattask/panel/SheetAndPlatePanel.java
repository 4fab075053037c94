/*
 * Builds a Swing form for one step-and-repeat task with fields for plate size, horizontal and
 * vertical distortion, a distortion mode combo, sheet size, the sheet's anchor position and its
 * offset. Each control is bound to an option key of the shared StepAndRepeatTaskModel, so edits go
 * straight into the model. The constructor lays out the grid first and then registers one listener
 * on the four plate and sheet size options. That listener keeps the sheet no larger than the plate
 * in either direction by copying a new value into the opposite option, then refreshes that
 * option's field. update() pulls the model's current values back into every control.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TSeparator;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.server.tasktools.Formatters;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Form panel over a StepAndRepeatTaskModel. Its controls and its size listener share the model
 * through the iModel and iAccessor fields.
 */
public class SheetAndPlatePanel
	extends JPanel
{
	/**
	 * Editor fields are kept as fields because update() and the size listener refresh them after
	 * the model changes.
	 */
	private TGC_TFormattedTemplateTextField editPlateSizeW;
	private TGC_TFormattedTemplateTextField editPlateSizeH;
	private TGC_TFormattedTemplateTextField editDistortionH;
	private TGC_TFormattedTemplateTextField editDistortionV;
    /**
     * Combo for the ApplyDistortion option, built by GeneralPanel rather than here.
     */
    private SmartCombo cmbApplyDistortion;
	private TGC_TFormattedTemplateTextField editSheetSizeW;
	private TGC_TFormattedTemplateTextField editSheetSizeH;
	/**
	 * Selector bound to the TrimAnchorPoint option, shown as a bordered grid in the position row.
	 */
	private PositionSelector editPositionOnPlate;
	private TGC_TFormattedTemplateTextField editOffsetW;
	private TGC_TFormattedTemplateTextField editOffsetH;

	/**
	 * Task model that every control reads and writes, and on which the size listener is
	 * registered.
	 */
	private StepAndRepeatTaskModel iModel;
	/**
	 * Accessor built over the same model; the listener uses it to read options as doubles, test
	 * for smart names and write the corrected size.
	 */
	private OptionsModelAccessor iAccessor;

    /**
     * Option keys in the model. The same strings bind the editor fields, register the listener and
     * look up the display names, so renaming one must keep all three uses in step.
     */
    public static final String OPTION_SHEET_MEDIABOXWIDTH = "MediaBoxWidth";
    public static final String OPTION_SHEET_MEDIABOXHEIGHT = "MediaBoxHeight";
    public static final String OPTION_SHEET_TRIMBOXWIDTH = "TrimBoxWidth";
    public static final String OPTION_SHEET_TRIMBOXHEIGHT = "TrimBoxHeight";
    public static final String OPTION_SHEET_TRIMANCHORPOINT = "TrimAnchorPoint";
    public static final String OPTION_SHEET_TRIMOFFSETX = "TrimOffsetX";
    public static final String OPTION_SHEET_TRIMOFFSETY = "TrimOffsetY";

    /**
     * Maps an option key to the localized name shown for its icon label. It is filled once when
     * the class loads; the keys not listed here fall back to the key itself in getPublicName.
     */
    private static final Hashtable<String, String> sPublishableNames;
    static {
    	sPublishableNames = new Hashtable<String, String>();
    	sPublishableNames.put(OPTION_SHEET_MEDIABOXWIDTH, Msg.getString("StepAndRepeat.SheetAndPlatePanel.public.PlateWidth"));
    	sPublishableNames.put(OPTION_SHEET_MEDIABOXHEIGHT, Msg.getString("StepAndRepeat.SheetAndPlatePanel.public.PlateHeight"));
    	sPublishableNames.put(OPTION_SHEET_TRIMBOXWIDTH, Msg.getString("StepAndRepeat.SheetAndPlatePanel.public.SheetX"));
    	sPublishableNames.put(OPTION_SHEET_TRIMBOXHEIGHT, Msg.getString("StepAndRepeat.SheetAndPlatePanel.public.SheetY"));
    	sPublishableNames.put(OPTION_SHEET_TRIMOFFSETX, Msg.getString("StepAndRepeat.SheetAndPlatePanel.public.OffsetX"));
    	sPublishableNames.put(OPTION_SHEET_TRIMOFFSETY, Msg.getString("StepAndRepeat.SheetAndPlatePanel.public.OffsetY"));


    	// The distortion keys have no constants, so these literals must match the ones passed to
    	// the distortion fields and the combo in createPanel.
    	sPublishableNames.put("DistortionHorizontal",
				  			Msg.getString("StepAndRepeat.Distortion.public.DistortionX"));
    	sPublishableNames.put("DistortionVertical",
				  			Msg.getString("StepAndRepeat.Distortion.public.DistortionY"));
    	sPublishableNames.put("ApplyDistortion",
				  			Msg.getString("StepAndRepeat.Distortion.public.ApplyDistortion"));
    }

    /**
     * Returns the localized name for an option key, or the key unchanged when it is not in the
     * map; for example "TrimAnchorPoint" has no entry and comes back as "TrimAnchorPoint".
     */
    private static String getPublicName(String pKey)
    {
		String publicName = sPublishableNames.get(pKey);
		if(publicName == null)
			publicName = pKey;
		return publicName;
    }

    /**
     * Builds the controls before registering the listener, because the listener calls update() on
     * the sheet and plate fields and needs them to exist.
     */
    public SheetAndPlatePanel(StepAndRepeatTaskModel pModel)
	{
		iModel = pModel;
		iAccessor = new OptionsModelAccessor(iModel);
		createPanel();
		registerListeners();
	}

	private StepAndRepeatTaskModel getModel()
	{
		return iModel;
	}

    /**
     * Lays out a three column grid: column 0 holds the section captions, column 1 the icon labels
     * and column 2 the editors. Rows 0 to 13 are used in order from plate size down to the glue
     * row.
     */
    private void createPanel()
	{
		StepAndRepeatTaskModel model = getModel();
		T_TName templateNames = model.getTemplateNames();
		SN_TModel formulaSNModel = model.getFormulaSNModel();

		setOpaque(false);

		GridBagLayout gridBagLayout= new GridBagLayout();
		gridBagLayout.columnWidths= new int[] {0, 0, 0, 0};
		gridBagLayout.rowHeights= new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Only column 2 has weight, so extra width widens the editors. The last entry of each
		// weight array is for the grid slot past the used columns and rows.
		gridBagLayout.columnWeights= new double[] {0.0, 0.0, 1.0, Double.MIN_VALUE};
		// Row 13 gets all spare height, and it holds only glue, so the controls stay packed at the
		// top.
		gridBagLayout.rowWeights= new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

	//---<  Plate size  >-------------------------
		TGC_TLabel plateSizeLabel = new TGC_TLabel(Msg.getString("StepAndRepeat.SheetAndPlatePanel.label.PlateSize")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints_8= new GridBagConstraints();
		gridBagConstraints_8.fill= GridBagConstraints.VERTICAL;
		gridBagConstraints_8.anchor= GridBagConstraints.EAST;
		gridBagConstraints_8.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_8.gridx= 0;
		gridBagConstraints_8.gridy= 0;
		// The caption spans only column 0 and sits at the right edge next to the width icon; it
		// labels both plate rows.
		add(plateSizeLabel, gridBagConstraints_8);

		// Icon-only label. setDisplayName gives it the localized public name, since it carries no
		// visible text.
		TGC_TLabel lblPlateSizeW = new TGC_TLabel(new BG_TImageIcon("snr_platesize_x"));
		lblPlateSizeW.setDisplayName(getPublicName(OPTION_SHEET_MEDIABOXWIDTH));
		GridBagConstraints gridBagConstraints_1= new GridBagConstraints();
		gridBagConstraints_1.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_1.gridx= 1;
		gridBagConstraints_1.gridy= 0;
		add(lblPlateSizeW, gridBagConstraints_1);

		// Bound to the MediaBoxWidth option. The smart-name model lets the field hold a formula or
		// smart name as well as a number, which is why the listener has to check for smart names.
		editPlateSizeW= new TGC_TFormattedTemplateTextField(model, OPTION_SHEET_MEDIABOXWIDTH, formulaSNModel);
		editPlateSizeW.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editPlateSizeW.setFormat(Formatters.createSizeFormat());
		// Linking the icon label to the field ties the label's display name to the editor.
		lblPlateSizeW.setLabelFor(editPlateSizeW);
		GridBagConstraints gridBagConstraints_10= new GridBagConstraints();
		gridBagConstraints_10.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_10.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_10.gridx= 2;
		gridBagConstraints_10.gridy= 0;
		add(editPlateSizeW, gridBagConstraints_10);
		editPlateSizeW.setColumns(10);

		TGC_TLabel lblPlateSizeY= new TGC_TLabel(new BG_TImageIcon("snr_platesize_y"));
		lblPlateSizeY.setDisplayName(getPublicName(OPTION_SHEET_MEDIABOXHEIGHT));
		GridBagConstraints gridBagConstraints_2= new GridBagConstraints();
		gridBagConstraints_2.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_2.gridx= 1;
		gridBagConstraints_2.gridy= 1;
		add(lblPlateSizeY, gridBagConstraints_2);

		editPlateSizeH= new TGC_TFormattedTemplateTextField(model, OPTION_SHEET_MEDIABOXHEIGHT, formulaSNModel);
		editPlateSizeH.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editPlateSizeH.setFormat(Formatters.createSizeFormat());
		lblPlateSizeY.setLabelFor(editPlateSizeH);
		GridBagConstraints gridBagConstraints_11= new GridBagConstraints();
		gridBagConstraints_11.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_11.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11.gridx= 2;
		gridBagConstraints_11.gridy= 1;
		add(editPlateSizeH, gridBagConstraints_11);
		editPlateSizeH.setColumns(10);

	//---<  distortion tool  >--------------------------
		BG_TSeparator separator3 = new BG_TSeparator();
		GridBagConstraints gbc_separator3= new GridBagConstraints();
		gbc_separator3.gridwidth= 3;
		gbc_separator3.fill= GridBagConstraints.BOTH;
		gbc_separator3.insets= new Insets(6, 0, 10, 0);
		gbc_separator3.gridx= 0;
		gbc_separator3.gridy= 2;
		add(separator3, gbc_separator3);
		
		TGC_TLabel lblDistortionSource= new TGC_TLabel(Msg.getString("StepAndRepeat.Distortion.label.DistortionSource")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints_1b= new GridBagConstraints();
		gridBagConstraints_1b.fill= GridBagConstraints.VERTICAL;
		gridBagConstraints_1b.anchor= GridBagConstraints.EAST;
		gridBagConstraints_1b.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_1b.gridx= 0;
		gridBagConstraints_1b.gridy= 3;
		add(lblDistortionSource, gridBagConstraints_1b);
		
		TGC_TLabel lblDistortionH= new TGC_TLabel(new BG_TImageIcon("shrink_horizontal"));
		lblDistortionH.setDisplayName(getPublicName("DistortionHorizontal"));
		GridBagConstraints gridBagConstraints_2b= new GridBagConstraints();
		gridBagConstraints_2b.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_2b.gridx= 1;
		gridBagConstraints_2b.gridy= 3;
		add(lblDistortionH, gridBagConstraints_2b);

		// Distortion fields are in percent, unlike the millimetre size fields around them.
		editDistortionH= new TGC_TFormattedTemplateTextField(model, "DistortionHorizontal", formulaSNModel);
		editDistortionH.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.Percent, true));
		editDistortionH.setFormat(Formatters.createPercentFormat(0.1, 100000.0));
		lblDistortionH.setLabelFor(editDistortionH);
		GridBagConstraints gridBagConstraints_11b= new GridBagConstraints();
		gridBagConstraints_11b.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_11b.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11b.gridx= 2;
		gridBagConstraints_11b.gridy= 3;
		add(editDistortionH, gridBagConstraints_11b);
		editDistortionH.setColumns(10);
		
		TGC_TLabel lblDistortionV= new TGC_TLabel(new BG_TImageIcon("shrink_vertical"));
		lblDistortionV.setDisplayName(getPublicName("DistortionVertical"));
		GridBagConstraints gridBagConstraints_2c= new GridBagConstraints();
		gridBagConstraints_2c.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_2c.gridx= 1;
		gridBagConstraints_2c.gridy= 4;
		add(lblDistortionV, gridBagConstraints_2c);

		editDistortionV= new TGC_TFormattedTemplateTextField(model, "DistortionVertical", formulaSNModel);
		editDistortionV.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.Percent, true));
		editDistortionV.setFormat(Formatters.createPercentFormat(0.1, 100000.0));
		lblDistortionV.setLabelFor(editDistortionV);
		GridBagConstraints gridBagConstraints_11c= new GridBagConstraints();
		gridBagConstraints_11c.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_11c.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11c.gridx= 2;
		gridBagConstraints_11c.gridy= 4;
		add(editDistortionV, gridBagConstraints_11c);
		editDistortionV.setColumns(10);
		
		// The caption spans columns 0 and 1 because this row has no icon, keeping the combo
		// aligned in column 2.
		TGC_TLabel lblApplyDistortion= new TGC_TLabel(Msg.getString("StepAndRepeat.Distortion.label.ApplyDistortion")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints_11d= new GridBagConstraints();
		gridBagConstraints_11d.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_11d.anchor= GridBagConstraints.EAST;
		gridBagConstraints_11d.gridwidth = 2;
		gridBagConstraints_11d.gridx= 0;
		gridBagConstraints_11d.gridy= 5;
		add(lblApplyDistortion, gridBagConstraints_11d);

        // The helper creates the combo for the ApplyDistortion key, using the template names taken
        // from the model at the start of this method.
        cmbApplyDistortion = GeneralPanel.createApplyDistortionCombo(model, "ApplyDistortion", templateNames);
        
		lblApplyDistortion.setLabelFor(cmbApplyDistortion);
		GridBagConstraints gridBagConstraints_11e= new GridBagConstraints();
		gridBagConstraints_11e.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_11e.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11e.gridx= 2;
		gridBagConstraints_11e.gridy= 5;
		add(cmbApplyDistortion, gridBagConstraints_11e);
		
		// Explanatory text under the combo in column 2, row 6. It is not bound to any option and
		// update() never touches it.
		BG_TInfoTextArea iTxtDistortionDescription = new BG_TInfoTextArea();
		iTxtDistortionDescription.setText(Msg.getString("StepAndRepeat.Distortion.label.ApplyDistortionDescription"));
		GridBagConstraints gbc_iTxtDistortionDescription= new GridBagConstraints();
		gbc_iTxtDistortionDescription.insets= new Insets(0, 0, 4, 0);
		gbc_iTxtDistortionDescription.fill= GridBagConstraints.HORIZONTAL;
		gbc_iTxtDistortionDescription.gridx= 2;
		gbc_iTxtDistortionDescription.gridy= 6;
		add(iTxtDistortionDescription, gbc_iTxtDistortionDescription);


	//---<  Sheet size  >-------------------------
		BG_TSeparator separator2= new BG_TSeparator();
		GridBagConstraints gbc_separator2= new GridBagConstraints();
		gbc_separator2.gridwidth= 3;
		gbc_separator2.fill= GridBagConstraints.BOTH;
		gbc_separator2.insets= new Insets(6, 0, 10, 0);
		gbc_separator2.gridx= 0;
		gbc_separator2.gridy= 7;
		add(separator2, gbc_separator2);

		TGC_TLabel lblSheetSize= new TGC_TLabel(Msg.getString("StepAndRepeat.SheetAndPlatePanel.label.SheetSize")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints= new GridBagConstraints();
		gridBagConstraints.fill= GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor= GridBagConstraints.EAST;
		gridBagConstraints.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints.gridx= 0;
		gridBagConstraints.gridy= 8;
		add(lblSheetSize, gridBagConstraints);

		TGC_TLabel lblSheetSizeW= new TGC_TLabel(new BG_TImageIcon("snr_sheetsize_x"));
		lblSheetSizeW.setDisplayName(getPublicName(OPTION_SHEET_TRIMBOXWIDTH));
		GridBagConstraints gridBagConstraints_3= new GridBagConstraints();
		gridBagConstraints_3.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_3.gridx= 1;
		gridBagConstraints_3.gridy= 8;
		add(lblSheetSizeW, gridBagConstraints_3);

		// Sheet width is the TrimBoxWidth option; the listener compares it against the plate width
		// MediaBoxWidth.
		editSheetSizeW= new TGC_TFormattedTemplateTextField(model, OPTION_SHEET_TRIMBOXWIDTH, formulaSNModel);
		editSheetSizeW.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editSheetSizeW.setFormat(Formatters.createSizeFormat());
		lblSheetSizeW.setLabelFor(editSheetSizeW);
		GridBagConstraints gridBagConstraints_20= new GridBagConstraints();
		gridBagConstraints_20.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_20.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_20.gridx= 2;
		gridBagConstraints_20.gridy= 8;
		add(editSheetSizeW, gridBagConstraints_20);
		editSheetSizeW.setColumns(10);

		TGC_TLabel lblSheetSizeY= new TGC_TLabel(new BG_TImageIcon("snr_sheetsize_y"));
		lblSheetSizeY.setDisplayName(getPublicName(OPTION_SHEET_TRIMBOXHEIGHT));
		GridBagConstraints gridBagConstraints_4= new GridBagConstraints();
		gridBagConstraints_4.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_4.gridx= 1;
		gridBagConstraints_4.gridy= 9;
		add(lblSheetSizeY, gridBagConstraints_4);

		editSheetSizeH= new TGC_TFormattedTemplateTextField(model, OPTION_SHEET_TRIMBOXHEIGHT, formulaSNModel);
		editSheetSizeH.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editSheetSizeH.setFormat(Formatters.createSizeFormat());
		lblSheetSizeY.setLabelFor(editSheetSizeH);
		GridBagConstraints gridBagConstraints_21= new GridBagConstraints();
		gridBagConstraints_21.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_21.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_21.gridx= 2;
		gridBagConstraints_21.gridy= 9;
		add(editSheetSizeH, gridBagConstraints_21);
		editSheetSizeH.setColumns(10);


	//---<  Position  >---------------------------
		TGC_TLabel lblPositionOnPlate= new TGC_TLabel(Msg.getString("StepAndRepeat.SheetAndPlatePanel.label.Position")); //$NON-NLS-1$
		// Top alignment keeps the caption level with the top of the taller position selector
		// instead of centred beside it.
		lblPositionOnPlate.setVerticalAlignment(SwingConstants.TOP);
		GridBagConstraints gridBagConstraints_14= new GridBagConstraints();
		gridBagConstraints_14.gridwidth= 2;
		gridBagConstraints_14.fill= GridBagConstraints.VERTICAL;
		gridBagConstraints_14.anchor= GridBagConstraints.EAST;
		gridBagConstraints_14.insets= new Insets(4, 0, 4, 4);
		gridBagConstraints_14.gridx= 0;
		gridBagConstraints_14.gridy= 10;
		add(lblPositionOnPlate, gridBagConstraints_14);

		// The selector writes the anchor option directly. The size listener does not watch this
		// option, so changing it never alters any size.
		editPositionOnPlate= new PositionSelector(model, OPTION_SHEET_TRIMANCHORPOINT);
		// Grey line border marking out the selector's area.
		editPositionOnPlate.setBorder(new LineBorder(new Color(105, 105, 105)));
		GridBagConstraints gridBagConstraints_12= new GridBagConstraints();
		// WEST anchor with only vertical fill keeps the selector at its own width at the left of
		// column 2.
		gridBagConstraints_12.anchor= GridBagConstraints.WEST;
		gridBagConstraints_12.fill= GridBagConstraints.VERTICAL;
		gridBagConstraints_12.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_12.gridx= 2;
		gridBagConstraints_12.gridy= 10;
		add(editPositionOnPlate, gridBagConstraints_12);

		
	//---<  Offset  >-----------------------------
		TGC_TLabel lblOffset= new TGC_TLabel(Msg.getString("StepAndRepeat.SheetAndPlatePanel.label.Offset")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints_15= new GridBagConstraints();
		gridBagConstraints_15.anchor= GridBagConstraints.EAST;
		gridBagConstraints_15.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_15.gridx= 0;
		gridBagConstraints_15.gridy= 11;
		add(lblOffset, gridBagConstraints_15);

		TGC_TLabel lblOffsetW= new TGC_TLabel(new BG_TImageIcon("offset-horizontal"));
		lblOffsetW.setDisplayName(getPublicName(OPTION_SHEET_TRIMOFFSETX));
		GridBagConstraints gridBagConstraints_16= new GridBagConstraints();
		gridBagConstraints_16.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_16.gridx= 1;
		gridBagConstraints_16.gridy= 11;
		add(lblOffsetW, gridBagConstraints_16);

		// The offsets use the distance format, while the plate and sheet sizes use the size
		// format. The listener does not watch them, so they are never clamped.
		editOffsetW= new TGC_TFormattedTemplateTextField(model, OPTION_SHEET_TRIMOFFSETX, formulaSNModel);
		editOffsetW.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editOffsetW.setFormat(Formatters.createDistanceFormat());
		lblOffsetW.setLabelFor(editOffsetW);
		GridBagConstraints gridBagConstraints_17= new GridBagConstraints();
		gridBagConstraints_17.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_17.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_17.gridx= 2;
		gridBagConstraints_17.gridy= 11;
		add(editOffsetW, gridBagConstraints_17);
		editOffsetW.setColumns(10);

		TGC_TLabel lblOffsetH= new TGC_TLabel(new BG_TImageIcon("offset-vertical"));
		lblOffsetH.setDisplayName(getPublicName(OPTION_SHEET_TRIMOFFSETY));
		GridBagConstraints gridBagConstraints_18= new GridBagConstraints();
		gridBagConstraints_18.insets= new Insets(0, 0, 4, 4);
		gridBagConstraints_18.gridx= 1;
		gridBagConstraints_18.gridy= 12;
		add(lblOffsetH, gridBagConstraints_18);

		editOffsetH= new TGC_TFormattedTemplateTextField(model, OPTION_SHEET_TRIMOFFSETY, formulaSNModel);
		editOffsetH.setTypeInfo(new AT_TUnitType(AT_TUnitType.Unit.MM, true));
		editOffsetH.setFormat(Formatters.createDistanceFormat());
		lblOffsetH.setLabelFor(editOffsetH);
		GridBagConstraints gridBagConstraints_19= new GridBagConstraints();
		gridBagConstraints_19.insets= new Insets(0, 0, 4, 0);
		gridBagConstraints_19.fill= GridBagConstraints.HORIZONTAL;
		gridBagConstraints_19.gridx= 2;
		gridBagConstraints_19.gridy= 12;
		add(editOffsetH, gridBagConstraints_19);
		editOffsetH.setColumns(10);

	//---<  Glue  >---------------------------
		Component glue= Box.createGlue();
		GridBagConstraints gridBagConstraints_22= new GridBagConstraints();
		gridBagConstraints_22.fill= GridBagConstraints.BOTH;
		gridBagConstraints_22.gridwidth= 3;
		gridBagConstraints_22.gridx= 0;
		gridBagConstraints_22.gridy= 13;
		add(glue, gridBagConstraints_22);
	}

	/**
	 * Refreshes each of the ten bound controls from the model. Call it after the model is changed
	 * outside this panel so that the fields show the current values.
	 */
	public void update()
	{
		editPlateSizeW.update();
		editPlateSizeH.update();
		editDistortionH.update();
		editDistortionV.update();
		cmbApplyDistortion.update();
		editSheetSizeW.update();
		editSheetSizeH.update();
		editOffsetW.update();
		editOffsetH.update();
		editPositionOnPlate.update();
	}


    /**
     * One listener instance serves all four size keys and tells them apart by property name.
     * Distortion, anchor and offset changes are not watched.
     */
    private void registerListeners()
	{
		TGF_TAbstractOptionsModel model = getModel();
		SheetAndPlateSizeListener sheetAndPlateSizeListener = new SheetAndPlateSizeListener();
		model.addPropertyChangeListener(OPTION_SHEET_MEDIABOXWIDTH, sheetAndPlateSizeListener);
		model.addPropertyChangeListener(OPTION_SHEET_MEDIABOXHEIGHT, sheetAndPlateSizeListener);
		model.addPropertyChangeListener(OPTION_SHEET_TRIMBOXWIDTH, sheetAndPlateSizeListener);
		model.addPropertyChangeListener(OPTION_SHEET_TRIMBOXHEIGHT, sheetAndPlateSizeListener);
	}

    /**
     * Keeps sheet width not above plate width and sheet height not above plate height. The side
     * the user changed wins, and the other option is set to the same value.
     */
    public class SheetAndPlateSizeListener
    	implements PropertyChangeListener
    {
        /**
         * Each branch compares the new value with the opposite option's stored value and copies
         * the new value only on a strict inequality, so equal sizes cause no write. If a write
         * fires a change for the opposite option, the reverse branch then sees equal values and
         * stops there.
         */
        public void propertyChange(PropertyChangeEvent pEvent)
        {
            String name = pEvent.getPropertyName();
            Object newValue = pEvent.getNewValue();
            // A smart-name value has no number to compare, so no adjustment is made.
            if (OptionsModelAccessor.isSmartName(newValue)) //----- if smart name, ignore
                return;

            if (OPTION_SHEET_MEDIABOXWIDTH.equals(name))
            {
                // When the sheet width is a smart name it is left alone even if the plate is now
                // narrower.
                if (iAccessor.isOptionSmartName(OPTION_SHEET_TRIMBOXWIDTH)) //----- if smart name, ignore
                    return;

                // Plate narrowed below the sheet. For example, with a sheet width of 450 and the
                // plate set to 400, 400 < 450, so the sheet width becomes 400; setting the plate
                // to 500 changes nothing.
                if (iAccessor.getDouble(newValue) < iAccessor.getOptionDouble(OPTION_SHEET_TRIMBOXWIDTH)) //----- adjust width
                {
                    iAccessor.setOption(OPTION_SHEET_TRIMBOXWIDTH, newValue);
                    // The field must be refreshed because the option was changed behind it.
                    editSheetSizeW.update();
                }
            }
            else if (OPTION_SHEET_MEDIABOXHEIGHT.equals(name))
            {
                if (iAccessor.isOptionSmartName(OPTION_SHEET_TRIMBOXHEIGHT)) //----- if smart name, ignore
                    return;

                // Plate height case: a plate height lower than the current sheet height pulls the
                // sheet height down to the same value.
                if (iAccessor.getDouble(newValue) < iAccessor.getOptionDouble(OPTION_SHEET_TRIMBOXHEIGHT)) //----- adjust height
                {
                    iAccessor.setOption(OPTION_SHEET_TRIMBOXHEIGHT, newValue);
					editSheetSizeH.update();
				}
			}
            else if (OPTION_SHEET_TRIMBOXWIDTH.equals(name))
            {
                // When the plate width is a smart name, a wider sheet does not enlarge it.
                if (iAccessor.isOptionSmartName(OPTION_SHEET_MEDIABOXWIDTH)) //----- if smart name, ignore
                    return;

                // Sheet widened past the plate. For example, with a plate width of 400 and the
                // sheet set to 420, 400 < 420, so the plate width becomes 420; setting the sheet
                // to 400 leaves the plate as it is.
                if (iAccessor.getOptionDouble(OPTION_SHEET_MEDIABOXWIDTH) < iAccessor.getDouble(newValue)) //----- adjust width
                {
                    iAccessor.setOption(OPTION_SHEET_MEDIABOXWIDTH, newValue);
                    editPlateSizeW.update();
                }
            }
            else if (OPTION_SHEET_TRIMBOXHEIGHT.equals(name))
            {
                if (iAccessor.isOptionSmartName(OPTION_SHEET_MEDIABOXHEIGHT)) //----- if smart name, ignore
                    return;

                // Sheet height case: a sheet height above the plate height pushes the plate height
                // up to match, then refreshes the plate height field.
                if (iAccessor.getOptionDouble(OPTION_SHEET_MEDIABOXHEIGHT) < iAccessor.getDouble(newValue)) //----- adjust height
                {
                    iAccessor.setOption(OPTION_SHEET_MEDIABOXHEIGHT, newValue);
                    editPlateSizeH.update();
				}
			}
		}
    }
}
