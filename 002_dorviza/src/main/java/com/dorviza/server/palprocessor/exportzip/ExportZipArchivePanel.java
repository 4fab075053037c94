/*
 * Swing options panel with one check box bound to the include-fonts option of the
 * ExportZipArchiveModel created in the constructor. Building is deferred: the first update call
 * runs createPanel, which wires the check box and an explanatory text area into two parameter
 * containers sharing one group and adds them under a page box layout. Each later update only
 * refreshes the check box from the model. mIncludeFonts stays null until that first update.
 */
package com.dorviza.server.palprocessor.exportzip;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

public class ExportZipArchivePanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Set after the first createPanel so the components are added only once.
	 */
	private boolean					mInitialized_B = false;

	
	private TGC_TTemplateCheckBox	mIncludeFonts;
	

	public ExportZipArchivePanel()
		{super(new ExportZipArchiveModel());}

	
	/**
	 * Update model and panel fields
	 * 
	 */
	public void update()
	{
		if( !mInitialized_B )
		{
			createPanel();
			mInitialized_B = true;
		}
		
		mIncludeFonts.update();
	}

	
	public boolean isPackable()
		{ return true; }
	
	

	private void createPanel()
	{
		TGF_TAbstractOptionsModel	lFileNameModel	= getModel();
		T_TName						lNames			= lFileNameModel.getTemplateNames();
		SN_TModel					lSNModel		= new SN_TModel(lNames);

		mIncludeFonts = new TGC_TTemplateCheckBox(lFileNameModel, 
				ExportZipArchiveModel.OPTION_INCLUDEFONTS, 
				Msg.getString("ExportZIP.panel.IncludeFonts"), 
				lSNModel);
		mIncludeFonts.setDisplayName(Msg.getString("ExportZIP.public.IncludeFonts"));

		BG_TInfoTextArea lInfoText = new BG_TInfoTextArea(Msg.getString("ExportZIP.panel.IncludeFontsInfo"));

		TGC_TParameterGroup	lParameterGroup = new TGC_TParameterGroup(true);
		
		TGC_TParameterContainer mParameterCnt = new TGC_TParameterContainer(lParameterGroup, mIncludeFonts);

		TGC_TParameterContainer mInfo = new TGC_TParameterContainer(lParameterGroup, lInfoText, null, true);
		
		
		// Layout and border are set after the containers are built but before they are added, so
		// both children are placed by the page box layout.
		setOpaque(false);
		setLayout(new BG_TPageBoxLayout());
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		this.add(mParameterCnt);
		this.add(mInfo);
	}
	
}
