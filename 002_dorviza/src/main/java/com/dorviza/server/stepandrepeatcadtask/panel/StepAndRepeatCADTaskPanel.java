/*
 * Top-level options panel for the step-and-repeat CAD task; it owns a StepAndRepeatCADTaskModel.
 * On the first update it builds the General, CAD Layout, Sheet and Plate tabs, all sharing that
 * model, inside a tabbed pane. Every update call, including the first, then forwards to all four
 * tab panels.
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.awt.BorderLayout;

public class StepAndRepeatCADTaskPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * is panel already initialized?
	 */
	private boolean mInitialized = false;
	private GeneralPanel mGeneralPanel;
	private CADLayoutPanel mCADLayoutPanel;
	private SheetPanel mSheetPanel;
	private PlatePanel mPlatePanel;

	public StepAndRepeatCADTaskPanel()
	{
		super(new StepAndRepeatCADTaskModel());
	}	
	
	///////////////////////////////////////////////////////////////////////////////////
		
	public boolean isPackable()
	{
		return true;
	}

	public void update()
	{
	    // Tabs are created on the first update only; the four panel fields are null until then,
	    // and later calls reuse the same panels.
	    if (mInitialized == false)
	    {
			createTabs();
	      mInitialized = true;
	    }
	    
		mGeneralPanel.update();
		mCADLayoutPanel.update();
		mSheetPanel.update();
		mPlatePanel.update();		
	}
	
	///////////////////////////////////////////////////////////////////////////////

	private void createTabs()
	{
		StepAndRepeatCADTaskModel model = (StepAndRepeatCADTaskModel)getModel();
		mGeneralPanel = new GeneralPanel(model);
		mCADLayoutPanel = new CADLayoutPanel(model);
		mSheetPanel = new SheetPanel(model);
		mPlatePanel = new PlatePanel(model);
		
		BG_TTabbedPane tp = new BG_TTabbedPane();
		tp.addTab(Msg.getString("StepAndRepeatCADTaskPanel.tab.General"), mGeneralPanel); //$NON-NLS-1$
		tp.addTab(Msg.getString("StepAndRepeatCADTaskPanel.tab.CADLayout"), mCADLayoutPanel); //$NON-NLS-1$
		tp.addTab(Msg.getString("StepAndRepeatCADTaskPanel.tab.Sheet"), mSheetPanel); //$NON-NLS-1$
		tp.addTab(Msg.getString("StepAndRepeatCADTaskPanel.tab.Plate"), mPlatePanel); //$NON-NLS-1$
		
		setLayout(new BorderLayout());
		// The tabbed pane fills the whole panel through the CENTER region of BorderLayout.
		add(tp, BorderLayout.CENTER);
	}	
}
