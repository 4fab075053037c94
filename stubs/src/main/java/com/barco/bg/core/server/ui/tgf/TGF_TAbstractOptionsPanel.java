// Stand-in for the task options framework's panel (TGF_TAbstractOptionsPanel): a JPanel showing the options of its model; the host calls update() after binding the model to a ticket and launch() before launching.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class TGF_TAbstractOptionsPanel extends JPanel
{
	private TGF_TAbstractOptionsModel iModel;
	private SN_TModel iTemplateModel;

	public TGF_TAbstractOptionsPanel()
	{
		this(new TGF_TDefaultOptionsModel());
	}

	public TGF_TAbstractOptionsPanel(TGF_TAbstractOptionsModel pModel)
	{
		this(pModel, null);
	}

	public TGF_TAbstractOptionsPanel(TGF_TAbstractOptionsModel pModel, SN_TModel pTemplateModel)
	{
		iModel = pModel;
		iTemplateModel = pTemplateModel;
	}

	protected TGF_TAbstractOptionsModel getModel()
	{
		return iModel;
	}

	/** The smart name model the panel was built with, if any. */
	protected SN_TModel getTemplateModel()
	{
		return iTemplateModel;
	}

	/** Shows the options of the model's ticket. */
	public void update()
	{
	}

	/** Called before the task is launched or saved. */
	public void launch()
	{
	}

	public boolean isPackable()
	{
		return false;
	}

	public boolean hasSettings()
	{
		return true;
	}

	public String getTitle()
	{
		return null;
	}

	/** Asks the window to fit the panel's new size, no larger than the screen. */
	public void requestResize()
	{
		revalidate();
		Window lWindow = SwingUtilities.getWindowAncestor(this);
		if (lWindow != null && isPackable())
		{
			TGF_TTicketEditor.fit(lWindow);
		}
	}
}
