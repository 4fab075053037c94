/*
 * Options panel for the PDF2Book task, with an output (runlist) name field and a plate-reuse check
 * box, both bound to a PDF2Book_TOptionsModel. The first update builds them through initialize,
 * and later updates only refresh the two controls.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.BoxLayout;

public class PDF2Book_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private PDF2Book_TOptionsModel iModel;

	private TGC_TCheckBox iPlateReuse;
	private TGC_TTemplateText iOutputName;

	/**
	 * Guards the one-time build, and the control fields stay null until it turns true.
	 */
	private boolean iInitialized = false;

	static
	{
		Loc.addDatabase("tgc");
		Loc.addDatabase("fasttrack_task");
	}

	public PDF2Book_TOptionsPanel()
	{
		super(new PDF2Book_TOptionsModel());

		// initialize model
		iModel = (PDF2Book_TOptionsModel) super.getModel();
	}

	public void update()
	{
		if (!iInitialized )
		{
			initialize();
			iInitialized = true;
		}

		iOutputName.update();
		iPlateReuse.update();
	}


	private void initialize()
	{
		// This text field is ten columns wide, is bound to OUTPUTNAME and takes the model's
		// template names.
		iOutputName = new TGC_TTemplateText(iModel,"OUTPUTNAME",10);
		iOutputName.setTemplate(iModel.getTemplateNames());
        iOutputName.setDisplayName(Loc.translate("ft_task.publishable.RUNLIST_NAME"));
        
        iPlateReuse = new TGC_TCheckBox(iModel,Loc.translate("FT.JobSetup.Imposition.Variant.ReusePlates"),"PLATE_REUSE",false);

		// layout the panel elements
		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
		this.setBorder( BG_TBorderFactory.createDefaultTitledBorder(null) );
		// Both rows share one parameter group, and the page-axis layout puts the name row above
		// the plate-reuse row.
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		add( new TGC_TParameterContainer(paramGroup,iOutputName,Loc.translate("ft_task.assignpdfpages.label.runlist"),true) );
		add( new TGC_TParameterContainer(paramGroup,iPlateReuse));
	}
}
