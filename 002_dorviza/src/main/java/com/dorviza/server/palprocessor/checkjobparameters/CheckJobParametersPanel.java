/*
 * Shows the separation and barcode check options as two drop-down lists bound to
 * CheckJobParametersModel, with a description text below them. The components are built lazily on
 * the first update call, guarded by the mInitialized flag, and every update then refreshes both
 * combos from the model. Each combo pairs the stored option values with localized labels given in
 * the same order, so the value at index i is shown with the label at index i.
 */
package com.dorviza.server.palprocessor.checkjobparameters;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;

public class CheckJobParametersPanel extends TGF_TAbstractOptionsPanel
{
	//********************************************************************************************
	// Declarations
	//********************************************************************************************

	// pal server
	private boolean mInitialized = false;
	
	// swing 
	private TGC_TSmartCombo mCheckSeparationsCombo;
	private TGC_TSmartCombo mCheckBarcodesCombo;
	
	//*******************************************************************
	// Construction/Destruction
	//*******************************************************************

	public CheckJobParametersPanel()
	{
		// Passes a new model to the superclass. createPanel later reads it back through getModel
		// to bind the combos to its options.
		super(new CheckJobParametersModel());
	}
	
	//*******************************************************************
	// Interface
	//*******************************************************************
	
	private void createPanel()
	{
		TGF_TAbstractOptionsModel optionsModel = getModel();
		T_TName name = optionsModel.getTemplateNames();
		
		// Binds the combo to this option key, so the selection is read from and written to that
		// model entry.
		mCheckSeparationsCombo = createCheckSeparationsCombo(optionsModel, CheckJobParametersModel.OPTION_CHECKSEPARATIONS, name);
		mCheckSeparationsCombo.setDisplayName(Msg.getString("CheckJobParameters.public.CheckSeparations"));

		mCheckBarcodesCombo = createCheckBarcodesCombo(optionsModel, CheckJobParametersModel.OPTION_CHECKBARCODES, name);
		mCheckBarcodesCombo.setDisplayName(Msg.getString("CheckJobParameters.public.CheckBarcodes"));
		
		BG_TInfoTextArea description = new BG_TInfoTextArea(Msg.getString("CheckJobParameters.panel.Description"));
		
		TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
		TGC_TParameterContainer checkSeparationsContainer = new TGC_TParameterContainer(parameterGroup, mCheckSeparationsCombo, Msg.getString("CheckJobParameters.panel.CheckSeparations"));
		TGC_TParameterContainer checkBarcodesContainer = new TGC_TParameterContainer(parameterGroup, mCheckBarcodesCombo, Msg.getString("CheckJobParameters.panel.CheckBarcodes"));
		
		setOpaque(false);
		setLayout(new BG_TPageBoxLayout());
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		add(checkSeparationsContainer);
		add(checkBarcodesContainer);
		// Puts a 16-pixel vertical gap between the parameter rows and the description text.
		add(Box.createVerticalStrut(16));
		add(description, "Horizontal");
	}
	
	private TGC_TSmartCombo createCheckSeparationsCombo(TGF_TAbstractOptionsModel model, String optionName, T_TName name)
	{
		// The order here must match the labels in the next statement, because the value at index i
		// is shown with the label at index i. For example, index 3 stores "CheckInks" under the
		// CheckInksAndOrder label.
		Vector optionsChoices = new Vector(
				Arrays.asList(new String[] { CheckJobParametersModel.OPTION_CHECKSEPARATIONS_NOCHECK, 
						CheckJobParametersModel.OPTION_CHECKSEPARATIONS_APPLYINKS,
						CheckJobParametersModel.OPTION_CHECKSEPARATIONS_APPLYINKSANDORDER,
						CheckJobParametersModel.OPTION_CHECKSEPARATIONS_CHECKINKSANDORDER }));
		
		String fields[] = {	Msg.getString("CheckJobParameters.panel.CheckSeparations.NoCheck"), 
				Msg.getString("CheckJobParameters.panel.CheckSeparations.ApplyInks"),
				Msg.getString("CheckJobParameters.panel.CheckSeparations.ApplyInksAndOrder"),
				Msg.getString("CheckJobParameters.panel.CheckSeparations.CheckInksAndOrder")};
		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, optionsChoices, fields, name);
		combo.setEditable(false);
		return combo;
	}
	
	private TGC_TSmartCombo createCheckBarcodesCombo(TGF_TAbstractOptionsModel model, String optionName, T_TName name)
	{
		// The same pairing rule applies as for the separations list: four values and four labels,
		// matched by position.
		Vector optionsChoices = new Vector(
				Arrays.asList(new String[] { 
						CheckJobParametersModel.OPTION_CHECKBARCODES_NOCHECK, 
						CheckJobParametersModel.OPTION_CHECKBARCODES_APPLY,
						CheckJobParametersModel.OPTION_CHECKBARCODES_CHECK,
						CheckJobParametersModel.OPTION_CHECKBARCODES_CHECKRECURSIVE }));
		
		String fields[] = {	Msg.getString("CheckJobParameters.panel.CheckBarcodes.NoCheck"), 
				Msg.getString("CheckJobParameters.panel.CheckBarcodes.Apply"),
				Msg.getString("CheckJobParameters.panel.CheckBarcodes.Check"),
				Msg.getString("CheckJobParameters.panel.CheckBarcodes.CheckRecursive")};
		TGC_TSmartCombo combo = new TGC_TSmartCombo(model, optionName, optionsChoices, fields, name);
		combo.setEditable(false);
		return combo;
	}

	//*******************************************************************
	// TGF_TAbstractOptionsPanel 
	//*******************************************************************

	public void update() 
	{
        // The first call builds the components and sets mInitialized. Later calls go straight to
        // refreshing, so createPanel runs only once per panel.
        if(! mInitialized) {
        	createPanel();
        	mInitialized = true;
        }
        // Refreshes each combo from the model. This relies on createPanel having run above,
        // because until then both combo fields are null.
        mCheckSeparationsCombo.update();
        mCheckBarcodesCombo.update();
	}
	
	//*******************************************************************
	// SWING
	//*******************************************************************

	public boolean isPackable()
	{
		return true;
	}
}
