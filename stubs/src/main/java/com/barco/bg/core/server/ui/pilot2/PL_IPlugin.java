// Stand-in for the Pilot client's plug-in base (PL_IPlugin): a view the shell places in its frame and drives (init, getPanel, show, hide, destroy, menus, toolbar).
package com.barco.bg.core.server.ui.pilot2;

import com.barco.bg.core.server.ui.general.BG_TAction;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public abstract class PL_IPlugin
{
	private String iStatus = "";

	public abstract void init(PL_IFrameContext pContext);

	public abstract JPanel getPanel();

	public void show()
	{
	}

	public void hide()
	{
	}

	public void destroy()
	{
	}

	public BG_TAction[] getActions()
	{
		return null;
	}

	public Action GetActionForMenuItem(String pIdentifier)
	{
		return null;
	}

	/** a menu item built from GetActionForMenuItem, or null when the plug-in has no action for it */
	public JMenuItem getMenuItem(String pIdentifier)
	{
		Action lAction = GetActionForMenuItem(pIdentifier);
		return lAction == null ? null : new JMenuItem(lAction);
	}

	public ArrayList<String> GetHiddenMenuItems()
	{
		return new ArrayList<String>();
	}

	public Object[] getToolbarItems()
	{
		return new Object[0];
	}

	public JMenu GetDedicatedMenu()
	{
		return null;
	}

	public Hashtable GetExtraMenuItems()
	{
		return new Hashtable();
	}

	public JMenu[] getToolMenus()
	{
		return null;
	}

	public Object GetUserPreferences()
	{
		return null;
	}

	public void SetUserPreferences(Object pPreferences)
	{
	}

	public PL_ISearchHandler getSearchHandler()
	{
		return null;
	}

	public boolean usePanelBorder()
	{
		return true;
	}

	public boolean useNativeToolbar()
	{
		return false;
	}

	public boolean ShowMonitor()
	{
		return false;
	}

	public void setStatus(String pStatus)
	{
		iStatus = pStatus == null ? "" : pStatus;
		PL_TFrame lFrame = PL_TFrame.FrameOf(this);
		if (lFrame != null)
			lFrame.SetStatus(iStatus);
	}

	public String getStatus()
	{
		return iStatus;
	}
}
