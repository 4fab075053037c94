// Stand-in for the Pilot client's main window (PL_TFrame): a JFrame hosting view plug-ins in tabs and job-setup tabs, with a job selector that sends JobSelected to its listeners.
package com.barco.bg.core.server.ui.pilot2;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.ui.fileselector.FS_IPopupListener;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobPanelComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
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
	/** the plug-ins added whose view was not chosen yet, by their placeholder tab */
	private final Map<Component, PL_IPlugin> iWaiting = new java.util.HashMap<Component, PL_IPlugin>();
	private final List<PL_TJobPanelComponent> iJobPanels = new ArrayList<PL_TJobPanelComponent>();
	private final JTabbedPane iViews = new JTabbedPane();
	private final JTabbedPane iJobTabs = new JTabbedPane();
	private final List<FS_IPopupListener> iFilesPopups = new ArrayList<FS_IPopupListener>();
	private final JList<BG_TFileInfo> iFiles = new JList<BG_TFileInfo>();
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
					if (!iWaiting.containsValue(lPlugin))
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

	/**
	 * the host's part for a view: a tab whose plug-in is set up when the tab is first chosen (init,
	 * getPanel, panel placed in the frame, show), so a plug-in hears the frame's events only from then on
	 */
	public void AddPlugin(PL_IPlugin pPlugin, String pTitle)
	{
		synchronized (sPluginFrames) {
			sPluginFrames.put(pPlugin, this);
		}
		JPanel lPlaceholder = new JPanel();
		iPlugins.add(pPlugin);
		iWaiting.put(lPlaceholder, pPlugin);
		iViews.addTab(pTitle, lPlaceholder);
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

	/** a Files view popup plug-in: the Files tab lists the selected job's folder; right-click shows the items of every popup plug-in */
	public void AddFilesPopup(FS_IPopupListener pListener)
	{
		iFilesPopups.add(pListener);
		if (iFiles.getParent() != null)
			return;
		iFiles.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent pEvent)
			{
				mouseReleased(pEvent);
			}

			public void mouseReleased(MouseEvent pEvent)
			{
				if (pEvent.isPopupTrigger())
					FilesPopupMenu().show(iFiles, pEvent.getX(), pEvent.getY());
			}
		});
		iViews.addTab("Files", new JScrollPane(iFiles));
		FillFiles();
	}

	public JList<BG_TFileInfo> GetFilesList()
	{
		return iFiles;
	}

	/** the popup of the files selected in the Files tab: the items the popup plug-ins give for them */
	public JPopupMenu FilesPopupMenu()
	{
		JPopupMenu lMenu = new JPopupMenu();
		BG_TFileInfo[] lSelected = iFiles.getSelectedValuesList().toArray(new BG_TFileInfo[0]);
		for (FS_IPopupListener lListener : iFilesPopups) {
			JMenuItem[] lItems = lListener.popupSelectionChanged(lSelected);
			if (lItems != null)
				for (JMenuItem lItem : lItems)
					lMenu.add(lItem);
		}
		if (lMenu.getComponentCount() == 0)
			lMenu.add(new JMenuItem("(no actions)")).setEnabled(false);
		return lMenu;
	}

	private void FillFiles()
	{
		DefaultListModel<BG_TFileInfo> lFiles = new DefaultListModel<BG_TFileInfo>();
		try {
			if (iJob != null)
				for (Object lFile : iProxyProvider.GetFileServerProxy().Children(iJob.GetJobFolder(), "*", "*", false, 2))
					lFiles.addElement((BG_TFileInfo) lFile);
		} catch (Exception e) {
			SetStatus("Files: " + e);
		}
		iFiles.setModel(lFiles);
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
		if (!iFilesPopups.isEmpty())
			FillFiles();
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
		PL_IPlugin lCreate = iWaiting.remove(lSelected);
		if (lCreate != null) {
			lCreate.init(iContext);
			lSelected = lCreate.getPanel();
			iViews.setComponentAt(iViews.getSelectedIndex(), lSelected);
		}
		PL_IPlugin lNew = null;
		for (PL_IPlugin lPlugin : iPlugins)
			if (!iWaiting.containsValue(lPlugin) && lPlugin.getPanel() == lSelected)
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
