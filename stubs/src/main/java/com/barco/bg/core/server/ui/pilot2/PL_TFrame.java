// Stand-in for the Pilot client's main window (PL_TFrame): a JFrame hosting view plug-ins in tabs and job-setup tabs, with a job selector that sends JobSelected to its listeners.
package com.barco.bg.core.server.ui.pilot2;

import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PL_TFrame extends JFrame
{
	/** the shell's menus and the item identifiers it asks the shown plug-in for */
	private static final String[][] sMenus = {
		{ "File", "open", "upload", "rename", "delete", "properties", "summary" },
		{ "Edit", "selectall", "find", "search" },
		{ "View", "refresh", "columns", "viewsearchcriteria" } };

	private static final Map<PL_IPlugin, PL_TFrame> sPluginFrames = new WeakHashMap<PL_IPlugin, PL_TFrame>();

	private final PL_TProxyProvider iProxyProvider;
	private final Context iContext = new Context();
	private final List<PL_IHandler> iHandlers = new CopyOnWriteArrayList<PL_IHandler>();
	private final List<PL_IPlugin> iPlugins = new ArrayList<PL_IPlugin>();
	private final List<PL_TJobPanelComponent> iJobPanels = new ArrayList<PL_TJobPanelComponent>();
	private final JTabbedPane iViews = new JTabbedPane();
	private final JTabbedPane iJobTabs = new JTabbedPane();
	private final JToolBar iToolBar = new JToolBar();
	private final JComboBox<String> iJobSelector = new JComboBox<String>();
	private final JLabel iStatus = new JLabel(" ");
	private PL_TJobElement iJob;
	private PL_IPlugin iShown;

	public PL_TFrame(String pTitle, PL_TProxyProvider pProxyProvider)
	{
		super(pTitle);
		iProxyProvider = pProxyProvider;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		iJobSelector.setEditable(true);
		JButton lSelect = new JButton("Select job");
		lSelect.addActionListener(e -> SelectJob((String) iJobSelector.getSelectedItem()));
		JButton lSave = new JButton("Save job setup");
		lSave.addActionListener(e -> {
			String lError = SaveJobPanels();
			JOptionPane.showMessageDialog(this, lError == null ? "Saved" : lError);
		});
		JPanel lTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lTop.add(new JLabel("Job:"));
		lTop.add(iJobSelector);
		lTop.add(lSelect);
		lTop.add(lSave);
		JPanel lNorth = new JPanel(new BorderLayout());
		lNorth.add(lTop, BorderLayout.NORTH);
		lNorth.add(iToolBar, BorderLayout.SOUTH);
		iViews.addChangeListener(e -> ShowSelected());
		getContentPane().add(lNorth, BorderLayout.NORTH);
		getContentPane().add(iViews, BorderLayout.CENTER);
		getContentPane().add(iStatus, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent pEvent)
			{
				Hashtable<String, Object> lEvent = new Hashtable<String, Object>();
				lEvent.put("Operation", "WindowClosing");
				FireCEEvent(lEvent);
				for (PL_IPlugin lPlugin : iPlugins)
					lPlugin.destroy();
			}
		});
		setSize(1100, 750);
	}

	/** the frame the plug-in was added to, or null */
	public static PL_TFrame FrameOf(PL_IPlugin pPlugin)
	{
		synchronized (sPluginFrames) {
			return sPluginFrames.get(pPlugin);
		}
	}

	public PL_IFrameContext GetFrameContext()
	{
		return iContext;
	}

	public PL_TProxyProvider GetProxyProvider()
	{
		return iProxyProvider;
	}

	public PL_TJobElement GetJob()
	{
		return iJob;
	}

	public List<PL_IPlugin> GetPlugins()
	{
		return iPlugins;
	}

	public void AddKnownJob(String pJID)
	{
		iJobSelector.addItem(pJID);
	}

	/** the host's part for a view: init, getPanel, panel placed in the frame, show when its tab is current */
	public void AddPlugin(PL_IPlugin pPlugin, String pTitle)
	{
		synchronized (sPluginFrames) {
			sPluginFrames.put(pPlugin, this);
		}
		pPlugin.init(iContext);
		JPanel lPanel = pPlugin.getPanel();
		iPlugins.add(pPlugin);
		iViews.addTab(pTitle, lPanel);
		ShowSelected();
	}

	/** a job-setup tab: opened on the selected job (SetJob, Init, Show) and saved with Save */
	public void AddJobPanel(PL_TJobPanelComponent pPanel, String pTitle)
	{
		pPanel.SetProxyProvider(iProxyProvider);
		iJobPanels.add(pPanel);
		if (iJobTabs.getParent() == null)
			iViews.addTab("Job setup", iJobTabs);
		iJobTabs.addTab(pTitle, pPanel);
		if (iJob != null)
			OpenJobPanel(pPanel);
	}

	/** saves every job-setup tab; the first error text, or null */
	public String SaveJobPanels()
	{
		for (PL_TJobPanelComponent lPanel : iJobPanels) {
			String lError = lPanel.Save();
			if (lError != null)
				return lError;
		}
		return null;
	}

	/** loads the job from the job server and selects it */
	public void SelectJob(String pJID)
	{
		PL_TJobElement lJob = null;
		if (pJID != null && pJID.trim().length() > 0) {
			try {
				lJob = new PL_TJobElement(iProxyProvider.GetJobProxy().GetJob(pJID.trim()));
			} catch (Exception e) {
				SetStatus("Job " + pJID + ": " + e);
				return;
			}
		}
		SelectJob(lJob);
	}

	/** the job selector's event: every listener gets Operation=JobSelected with the job under "Job" */
	public void SelectJob(PL_TJobElement pJob)
	{
		iJob = pJob;
		Hashtable<String, Object> lEvent = new Hashtable<String, Object>();
		lEvent.put("Operation", "JobSelected");
		if (pJob != null)
			lEvent.put("Job", pJob);
		FireCEEvent(lEvent);
		if (pJob != null) {
			for (PL_TJobPanelComponent lPanel : iJobPanels)
				OpenJobPanel(lPanel);
		}
		SetStatus(pJob == null ? "No job" : "Job " + pJob);
	}

	public void FireCEEvent(Hashtable<?,?> pEvent)
	{
		for (PL_IHandler lHandler : iHandlers)
			lHandler.HandleCEEvent(pEvent);
	}

	public void FireEBEvent(Hashtable<?,?> pEvent)
	{
		for (PL_IHandler lHandler : iHandlers)
			lHandler.HandleEBEvent(pEvent);
	}

	public void SetStatus(String pStatus)
	{
		Runnable lSet = () -> iStatus.setText(pStatus == null || pStatus.length() == 0 ? " " : pStatus);
		if (SwingUtilities.isEventDispatchThread())
			lSet.run();
		else
			SwingUtilities.invokeLater(lSet);
	}

	private void OpenJobPanel(PL_TJobPanelComponent pPanel)
	{
		pPanel.SetJob(iJob);
		pPanel.Init();
		pPanel.Show();
	}

	private void ShowSelected()
	{
		Component lSelected = iViews.getSelectedComponent();
		PL_IPlugin lNew = null;
		for (PL_IPlugin lPlugin : iPlugins)
			if (lPlugin.getPanel() == lSelected)
				lNew = lPlugin;
		if (lNew == iShown)
			return;
		if (iShown != null)
			iShown.hide();
		iShown = lNew;
		if (iShown != null) {
			iShown.show();
			FillToolBar(iShown);
			FillMenus(iShown);
		}
	}

	/** the plug-in's items of the shell menus (less its hidden ones), its extra items, dedicated and tool menus */
	private void FillMenus(PL_IPlugin pPlugin)
	{
		JMenuBar lBar = new JMenuBar();
		List<String> lHidden = new ArrayList<String>();
		Hashtable lExtra = new Hashtable();
		try {
			lHidden = pPlugin.GetHiddenMenuItems();
			lExtra = pPlugin.GetExtraMenuItems();
		} catch (RuntimeException e) {
			SetStatus("Menus: " + e);
		}
		for (String[] lMenuItems : sMenus) {
			JMenu lMenu = new JMenu(lMenuItems[0]);
			for (int i = 1; i < lMenuItems.length; i++) {
				if (lHidden != null && lHidden.contains(lMenuItems[i]))
					continue;
				try {
					JMenuItem lItem = pPlugin.getMenuItem(lMenuItems[i]);
					if (lItem != null)
						lMenu.add(lItem);
				} catch (RuntimeException e) {
					// the plug-in has no item for this identifier
				}
			}
			Object lMore = lExtra == null ? null : lExtra.get(lMenuItems[0] + "Menu");
			if (lMore instanceof List)
				for (Object lEntry : (List) lMore)
					lMenu.add((Component) ((Object[]) lEntry)[1]);
			if (lMenu.getMenuComponentCount() > 0)
				lBar.add(lMenu);
		}
		try {
			if (pPlugin.GetDedicatedMenu() != null)
				lBar.add(pPlugin.GetDedicatedMenu());
			if (pPlugin.getToolMenus() != null)
				for (JMenu lMenu : pPlugin.getToolMenus())
					lBar.add(lMenu);
		} catch (RuntimeException e) {
			SetStatus("Menus: " + e);
		}
		setJMenuBar(lBar);
		lBar.revalidate();
	}

	private void FillToolBar(PL_IPlugin pPlugin)
	{
		iToolBar.removeAll();
		Object[] lItems = null;
		try {
			lItems = pPlugin.getToolbarItems();
		} catch (RuntimeException e) {
			SetStatus("Toolbar: " + e);
		}
		if (lItems != null) {
			for (Object lItem : lItems) {
				if (lItem == null)
					iToolBar.addSeparator();
				else if (lItem instanceof Action)
					iToolBar.add((Action) lItem);
				else if (lItem instanceof JComponent)
					iToolBar.add((JComponent) lItem);
			}
		}
		iToolBar.revalidate();
		iToolBar.repaint();
	}

	private class Context implements PL_IFrameContext
	{
		public void AddListener(PL_IHandler pHandler)
		{
			if (!iHandlers.contains(pHandler))
				iHandlers.add(pHandler);
		}

		public void RemoveListener(PL_IHandler pHandler)
		{
			iHandlers.remove(pHandler);
		}

		public Object GetJob()
		{
			return iJob;
		}

		public PL_TProxyProvider GetProxyProvider()
		{
			return iProxyProvider;
		}

		/** the consumer registered with the proxy provider under TM_IEventConsumer's name, or null */
		public TM_IEventConsumer GetTaskMonitorEventConsumer()
		{
			return (TM_IEventConsumer) iProxyProvider.GetResource(TM_IEventConsumer.class.getCanonicalName());
		}
	}
}
