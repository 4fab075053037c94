/*
 * Swing options panel that edits the page range option of the PALExportPictureListModel created in
 * the constructor. Controls are built lazily: the first update call runs createPanel, which binds
 * a template text field to the model's page range key and stacks it above a description text area
 * in a vertical box layout. Each later update only refreshes that field from the model. Because
 * mPageRange is assigned only in createPanel, update must run before the field is used anywhere
 * else.
 */
package com.dorviza.server.palprocessor.exportpicturelist;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.BoxLayout;

public class PALExportPictureListPanel extends TGF_TAbstractOptionsPanel
{

	/**
	 * Set once createPanel has run, so repeated update calls never add the components a second
	 * time.
	 */
	private boolean					mInitialized_B = false;
	private TGC_TTemplateTextField	mPageRange;
	


	public PALExportPictureListPanel()
		{super(new PALExportPictureListModel());}
	
	
	private void createPanel()
	{
		T_TName		lNames	= getModel().getTemplateNames();
		SN_TModel	lModel	= new SN_TModel(lNames);
		
		mPageRange = new TGC_TTemplateTextField(getModel(), PALExportPictureListModel.OPTION_PAGE_RANGE, lModel, true);
		mPageRange.setColumns(15);
		mPageRange.setDisplayName(Msg.getString("ExportPictureList.public.PageRange"));

		BG_TInfoTextArea lInfoText = new BG_TInfoTextArea();
		
		lInfoText.setText( Msg.getString("ExportPictureList.panel.PageRangeDescription"));
		
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		TGC_TParameterGroup	lParameterGroup = new TGC_TParameterGroup(true);
				
		add(new TGC_TParameterContainer(lParameterGroup, 
							mPageRange.getScrollPane(), 
							Msg.getString("ExportPictureList.panel.PageRange"), 
							true));

		add(new TGC_TParameterContainer(lParameterGroup, 
							lInfoText,
							null, 
							true));

	}

	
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
		
		mPageRange.update();
	}
	
	

	public boolean isPackable()
		{ return true; }
	
}
