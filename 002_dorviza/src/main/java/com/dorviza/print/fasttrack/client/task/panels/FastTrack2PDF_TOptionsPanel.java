/*
 * Options panel for flats per file, flat name, and the color-mapping and plate-creation check
 * boxes. It uses the same FastTrack2JDF_TOptionsModel as the JDF panel. The controls are created
 * lazily: the first update runs initialize, and each update then refreshes all four controls from
 * the model.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class FastTrack2PDF_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private FastTrack2JDF_TOptionsModel iModel;

	private TGC_TNumericField iFlatsPerFile;
	private TGC_TTemplateText iFlatName;
	private TGC_TCheckBox iCBCreatePlates;
	private TGC_TCheckBox iCBApplyColorMappings;

	/**
	 * Stays false until the first update has built the controls, and update would reach null
	 * fields without this guard.
	 */
	private boolean initialized = false;

	static
	{
		Loc.addDatabase("tgc");
		Loc.addDatabase("fasttrack_task");
	}

	public FastTrack2PDF_TOptionsPanel()
	{
		super(new FastTrack2JDF_TOptionsModel());

		// initialize model
		iModel = (FastTrack2JDF_TOptionsModel) super.getModel();
	}

	public void update()
	{
		if (!initialized )
		{
			initialize();
			initialized = true;
		}
		iFlatsPerFile.update();
		iFlatName.update();
		iCBCreatePlates.update();
		iCBApplyColorMappings.update();
	}


	private void initialize()
	{
		// This numeric field is four columns wide, bound to FLATS_PER_FILE and typed as Integer.
		iFlatsPerFile = new TGC_TNumericField(iModel,"FLATS_PER_FILE",4,Integer.class);

		iFlatName = new TGC_TTemplateText(iModel,"FLAT_NAME",10);
		// The flat-name field takes the model's template names as its template list.
		iFlatName.setTemplate(iModel.getTemplateNames());

		iCBCreatePlates = new TGC_TCheckBox(iModel,Loc.translate("ft_task.Apply.CE"),"CREATE_PLATES",false);
		iCBCreatePlates.setSelected(false);

		iCBApplyColorMappings = new TGC_TCheckBox(iModel, Loc.translate("ft_task.applycolormappings"), "APPLY_COLOR_MAPPINGS", false);
		iCBApplyColorMappings.setSelected(false);

		// layout the panel elements
		this.setBorder( BG_TBorderFactory.createDefaultTitledBorder(null) );

		// All four rows are placed in the same parameter group and stacked in adding order.
		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		add( new TGC_TParameterContainer(paramGroup,iFlatsPerFile,Loc.translate("ft_task.flatsperfile"),true) );
		add( new TGC_TParameterContainer(paramGroup,iFlatName,Loc.translate("ft_task.flatlabel"),true) );
		add( new TGC_TParameterContainer(paramGroup,iCBApplyColorMappings));
		add( new TGC_TParameterContainer(paramGroup,iCBCreatePlates));

		//
		// Add extra glue to keep all components on top
		//
		add( Box.createGlue() );
	}
}
