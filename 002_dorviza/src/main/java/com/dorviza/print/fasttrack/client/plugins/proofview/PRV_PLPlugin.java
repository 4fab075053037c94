/*
 * Plugin wrapper of the proof view that builds a PRV_MainPanel during init and turns the panel's
 * "status" property changes into plugin status. User preferences are delegated to the panel. The
 * toolbar items and the dedicated menu come from the task launcher client and are each computed
 * once and then cached.
 */
package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_PLPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;
import javax.swing.JPanel;

public class PRV_PLPlugin extends BV_PLPlugin{

	private Object[] iToolbarItems = null;
	private JMenu iDedicatedMenu = null;
		
	@Override
	public void init(PL_IFrameContext aFrameContext) {
		// Calling getPanel here makes sure the panel, and the listener that forwards its status,
		// exist before any preference or status call.
		super.init(aFrameContext);  
		// create the panel right away
		getPanel();
	}
		
	@Override
	public int getViewType() {
		return 1;
	}

	/**
	 * Synchronized so that concurrent callers build only one panel and attach only one status
	 * listener.
	 */
	@Override
	public synchronized JPanel getPanel() {
		if (iViewPanel == null) {
			JM_Log.debug("initialization of panel");
			iViewPanel = new PRV_MainPanel();
			iViewPanel.addPropertyChangeListener(new StatusChangeHandler());
		}
		return iViewPanel;
	}


	public Object GetUserPreferences()
	{
		// Relies on init having created the panel through getPanel; the cast holds because
		// getPanel only ever assigns a PRV_MainPanel.
		return ((PRV_MainPanel)iViewPanel).getUserPreferences();
	}

	public void SetUserPreferences(Object pUserPreferences)
	{
		((PRV_MainPanel)iViewPanel).setUserPreferences(pUserPreferences);
	}
	
	public PRV_MainPanel getProofPagesPanel () {
		return (PRV_MainPanel)getPanel();
	}

    
	 
	/*
	 * @return The toolbar items
	 */
	public Object[] getToolbarItems() {		
		if (iToolbarItems == null) {
			// Computed on the first call only; a null result from the task launcher becomes an
			// empty array, which is then cached.
			Object[] items = getTaskLauncherClient().getToolBarItems();
			int nrItems = (items == null) ? 0 : items.length;
			/*
			 * Only the toolbar items of the task launcher.
			 */
			iToolbarItems = new Object[0 + nrItems];
			if (nrItems > 0) {
				for (int i = 0; i < items.length; i++)
					iToolbarItems[i] = items[i];
			}			
		}
		return iToolbarItems;
	}

	/**
	 * @return the dedicated menu of this view
	 */
	public JMenu GetDedicatedMenu() {
		if (iDedicatedMenu == null) {
			// Built once, keyed by "ft_task.menu.proofview" and this view's type, 1.
			iDedicatedMenu = getTaskLauncherClient().getDedicatedMenu("ft_task.menu.proofview", getViewType());
		}
		return iDedicatedMenu;
	}
	
	
	private class StatusChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getPropertyName().equals("status")) {
				/* Set the status of the panel as the status of the plugin */
				PRV_PLPlugin.this.setStatus((String)event.getNewValue());
			}
		}

	}



}
