/*
 * Swing options panel that edits the folders option of the PALImportPictureListModel created in
 * the constructor. The first update call runs createPanel, which binds a TGC_TURLList to that
 * option and places a caption label above it in a vertical box layout, with both containers in one
 * parameter group. Later calls skip creation and only refresh the list from the model. mFolders is
 * null until that first update.
 */
package com.dorviza.server.palprocessor.importpicturelist;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TURLList;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class PALImportPictureListPanel extends TGF_TAbstractOptionsPanel
{

	/**
	 * Set after the first createPanel so repeated update calls never add the components twice.
	 */
	private boolean		mInitialized_B = false;
	private TGC_TURLList mFolders;
	
	
	public PALImportPictureListPanel()
		{super(new PALImportPictureListModel());}

	
	private void createPanel()
	{
		TGF_TAbstractOptionsModel	lPictureListModel		= getModel();
		
		T_TName						lNames					= lPictureListModel.getTemplateNames();
		SN_TModel					lModel					= new SN_TModel(lNames);
		mFolders = new TGC_TURLList(lPictureListModel, PALImportPictureListModel.OPTION_FOLDERS, true, lModel, true);
		
		mFolders.setDisplayName(Msg.getString("ImportPictureList.public.Folders"));

		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		TGC_TParameterGroup	lParameterGroup = new TGC_TParameterGroup(true);
				
		add(new TGC_TParameterContainer(lParameterGroup, 
										new JLabel(Msg.getString("ImportPictureList.panel.Folders"))
										));
		
		add(new TGC_TParameterContainer(lParameterGroup, 
										mFolders, 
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
		
		mFolders.update();
	}

	
	public boolean isPackable()
		{ return true; }
	
	
}
