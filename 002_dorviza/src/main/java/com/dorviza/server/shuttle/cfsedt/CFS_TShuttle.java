/*
 * Provides a configuration panel for the shuttle server that edits its port, spool folder,
 * parameter-assistant flag and always-running flag, and shows whether the server is running.
 * RecallConfigPanel loads these values from two config-server trees into the panel. Consolidate
 * validates the folder, asks the user, and writes both trees back. The panel's change flag decides
 * whether Consolidate prompts at all. GetConfigPanel starts a background thread that refreshes the
 * status every 15 seconds through updateStatus, which also locks the editors while the server
 * runs, and BGFree stops that thread.
 */
package com.dorviza.server.shuttle.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TUInt16;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IBG_TURLChangeListener;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TNumericTextField;
import com.barco.bg.core.server.ui.general.EG_TMultiLineLabel;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.server.shuttle.clt.SH_TProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Configurationtool for changing parameters for the shuttleserver.
 */
public class CFS_TShuttle extends CFS_TDefaultDummyPlugIn {
	/**
	 * Config-server tree holding the Port, SpoolFolder and ParameterAssistant entries that are
	 * both read and written here.
	 */
	private static final String CFS_SHUTTLE_PATH = "Resources/Shuttle/Server";
	/**
	 * Config-server tree holding the AlwaysRunning entry.
	 */
	private static final String CFS_SERVER_PATH = "Servers/BGMD/Servers/ShuttleServer";
	/**
	 * Initial value of the port field and fallback when the stored Port entry is missing or not a
	 * BG_TUInt16.
	 */
	private static final int DEFAULT_PORT = 5182;
	/**
	 * Passed as the SH_TProxy timeout in StartServer; 120000 ms is two minutes.
	 */
	private static final int START_TIMEOUT = 120000; // timeout to start ShuttleServer in msec
	static {
		// Runs once at class load, before the constructor translates its caption; a failure is
		// only printed and class loading continues.
		try {
			// load the plugin specific localization database
			Loc.addDatabase("cfsshuttle");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null until GetConfigPanel or RecallConfigPanel assigns it, and reset by BGFree; updateStatus
	 * and Consolidate dereference it.
	 */
	private ServerPanel iPanel;
	private StatusRetriever iStatusRetriever;
		
	public CFS_TShuttle() {
		super(Loc.translate("cfsshuttle.caption.ShuttleConfig"), new BG_TImageIcon("Config_Shuttle"));
	}
	
	public String GetLicense() {
		return "flshuttlesrv"; 
	}
		
	/**
	 * Builds the panel and starts the poller only on the first call, so repeated calls return the
	 * same panel and start no extra thread until BGFree clears both.
	 */
	public JPanel GetConfigPanel() {
		if (iPanel == null) {
			iPanel = new ServerPanel();
			iStatusRetriever = new StatusRetriever();
			iStatusRetriever.start();
		}
		return iPanel;
	}
	
	public void RecallConfigPanel(JPanel aPanel) {
		try {
			// The argument must be a ServerPanel; any other panel throws here and is only printed
			// by the outer catch.
			iPanel = (ServerPanel)aPanel;
			CFS_TProxy server = Finder.getConfigServer();
			BG_TTree aTree = (BG_TTree)server.Get(CFS_SHUTTLE_PATH);
			BG_TTree aServerTree = (BG_TTree) server.Get(CFS_SERVER_PATH);
			// read Resources/Shuttle/Server
			try {
				// Each entry is read in its own try, so one missing or mistyped entry falls back
				// to its default without skipping the others.
				iPanel.setPort(((BG_TUInt16)aTree.GetDataOfChild("Port", 47)).intValue());
			} catch (Exception e) {
				iPanel.setPort(DEFAULT_PORT);
			}
			try {
				iPanel.setSpoolFolder((BG_TURL)aTree.GetDataOfChild("SpoolFolder", 47));
			} catch (Exception e) {
				// Null clears the folder control.
				iPanel.setSpoolFolder(null);
			}
			try {
				iPanel.setParameterHistory(((Boolean)aTree.GetDataOfChild("ParameterAssistant", 47)).booleanValue());
			} catch (Exception e) {
				iPanel.setParameterHistory(false);
			}
			// read Servers/BGMD/Servers/ShuttleServer
			try {
				iPanel.setAlwaysRunning(((Boolean)aServerTree.GetDataOfChild("AlwaysRunning", 47)).booleanValue());
			} catch (Exception e) {
				iPanel.setAlwaysRunning(false);
			}
		} catch (Exception e) {
			// If either tree cannot be fetched, no setter runs and the panel keeps its previous
			// values.
			e.printStackTrace();
		}
	}
	
	/**
	 * consolidate user options
	 * @return null or error
	 * @throws Exception
	 */
	public String Consolidate() throws Exception {
		// Validation runs before the change check, so an unreachable spool folder throws out of
		// Consolidate even when nothing was edited.
		validate();
		String retVal = null;
		if (iPanel.isChanged()) {
			// Result 0 writes the settings, 1 discards the edits by clearing the flag without
			// writing, and any other result leaves the flag set so the question comes back next
			// time.
			switch(Msg.yesno(iPanel, Loc.translate("cfsshuttle.message.SaveSettings"), new Object[0])) {
				case 0 :
					try {
						CFS_TProxy server = Finder.getConfigServer();
						BG_TTree aTree = (BG_TTree)server.Get(CFS_SHUTTLE_PATH);
						// Entries are added to the fetched trees and each whole tree is then
						// written back with SetAt.
						aTree.Add("Port", new BG_TTree(new BG_TUInt16(iPanel.getPort())));
						aTree.Add("SpoolFolder", new BG_TTree(iPanel.getSpoolFolder()));
						aTree.Add("ParameterAssistant", new BG_TTree(iPanel.getParameterHistory()));
						BG_TTree aServerTree = (BG_TTree)server.Get(CFS_SERVER_PATH);
						aServerTree.Add("AlwaysRunning", new BG_TTree(iPanel.getAlwaysRunning()));
						server.SetAt(CFS_SHUTTLE_PATH, aTree);
						server.SetAt(CFS_SERVER_PATH, aServerTree);
						// Cleared only after both writes succeed; on failure the flag stays set
						// and the error text is returned.
						iPanel.setChanged(false);
					} catch (Exception e) {
						e.printStackTrace();
						retVal = e.getMessage();
						// Some exceptions carry no message, so toString keeps the returned error
						// non-null.
						if (retVal == null) {
							retVal = e.toString();
						}
					}
					break;
				case 1 :
					iPanel.setChanged(false);
					break;
				case 2 :
					break;
			}
		}
		return retVal;
	}
	
	public void BGFree() {
		// stopUpdating only sets a flag, so the poller leaves its loop after its current sleep
		// ends.
		if (iStatusRetriever != null) {
			iStatusRetriever.stopUpdating();
			iStatusRetriever = null;
		}
		iPanel = null;
	}
	
	/**
	 * Checks the chosen folder by listing its children on the file server, turning any failure
	 * into a localized RuntimeException; a null folder is not checked.
	 */
	private void validate() throws Exception {
		if (iPanel.getSpoolFolder() != null) {
			try {
				Finder.getFileServer().Children(iPanel.getSpoolFolder());
			} catch (Exception e) {
				throw new RuntimeException(Loc.translate("cfsshuttle.error.InvalidUploadFolder"));
			}
		}
	}
	
	/**
	 * With a non-null proxy the statistics come from it and closing is left to the caller; with
	 * null, a proxy is opened and closed here.
	 */
	private void updateStatus(SH_TProxy aProxy) {
		// check if shuttle server is running
		boolean isRunning = false;
		try {
			// Asks the launcher whether ShuttleServer runs; any failure leaves isRunning false, so
			// the panel shows the server as stopped.
			BGM_TProxy proxy = new BGM_TProxy(Finder.getHost());
			isRunning = proxy.IsRunning("ShuttleServer");
			proxy.CancelConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String status;
		if (isRunning) {
			int noJobs = 0;
			int noQueues = 0;
			// try to contact shuttleserver to count the number of publications and jobs
			try {
				Hashtable statistics;
				if ( aProxy != null) {
					statistics = aProxy.getDatabaseStatistics();
				} else {
					aProxy = new SH_TProxy(Finder.getHost());
					statistics = aProxy.getDatabaseStatistics();
					aProxy.CancelConnection();
				}
				noJobs = ((BG_TUInt32)statistics.get("NumberOfJobs")).intValue();
				// A failed statistics call leaves both counts at 0, which shows the plain running
				// message; for example 2 queues and 0 jobs instead give the publishing message
				// with arguments 2 and 0.
				noQueues = ((BG_TUInt32)statistics.get("NumberOfQueues")).intValue();
			} catch (Exception e) {}
			// check if queues or jobs exist
			if ((noQueues == 0) && (noJobs == 0)) {
				status = Loc.translate("cfsshuttle.message.ServerRunning");
			} else {
				status = Loc.translate("cfsshuttle.message.ServerRunningAndPublishing", new Object[] {new Integer(noQueues), new Integer(noJobs)});
			}
		} else {
			status = Loc.translate("cfsshuttle.message.ServerNotRunning");
		}
		// Reached from the poller thread and from the Start and Stop handlers alike.
		iPanel.setStatus(isRunning,status);
	}
	
	
	/**
	 * Holds the editors, status text and Start/Stop buttons, and tracks whether any editor changed
	 * since the last save or discard.
	 */
	private class ServerPanel extends JPanel {		
		private EG_TMultiLineLabel iShuttleDescription;
		private JPanel iStatusGroup;
		
		private BG_TNumericTextField iPort;
		private BG_TBG_TURL iSpoolFolder;
		private BG_TCheckBox iAlwaysRunning;
		private BG_TCheckBox iParameterHistory;
		private CenteredTextArea iStatus;
		private BG_TButton iStart;
		private BG_TButton iStop;
		
		/**
		 * Set true by the listener on each of the four editors; cleared only by Consolidate.
		 */
		private boolean iChanged = false;
			
		public ServerPanel() {
			super(new BorderLayout());
			setOpaque(false);
			
			iShuttleDescription = new EG_TMultiLineLabel(Loc.translate("cfsshuttle.caption.ShuttleDescription"));
			
			iPort = new BG_TNumericTextField(5); // width is 5 characters 
			iPort.SetParseIntegerOnly(true);
			iPort.setAllowEmpty(false);
			// Restricts the value to the valid TCP port range 1 to 65535.
			iPort.setMin(1);
			iPort.setMax(65535);
			iPort.setValue(DEFAULT_PORT);
			// Disabling grouping shows a value such as 5182 without a thousands separator.
			iPort.setFormat(new DecimalFormat() { public boolean isGroupingUsed() { return false; } });
			iPort.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					setChanged(true);
				}
			});
			// Pins the minimum width so the layout cannot shrink the field below five characters.
			iPort.setMinimumSize(iPort.getPreferredSize());
			
			iSpoolFolder = new BG_TBG_TURL(false, false, false, false);  // allow directory only on URL control
			iSpoolFolder.SetDirOnly(true);
			iSpoolFolder.setAcceptAllFileFilterUsed(false);
			iSpoolFolder.AddOutputSpecChangeListener(new BG_IBG_TURLChangeListener() {
				public void OutputSpecChanged (BG_TURL aURL, String aDraggedFileName)
				throws Exception {
					setChanged(true);
				}
			});
			BG_TInfoPane infoPanel = new BG_TInfoPane(iSpoolFolder, Loc.translate("cfsshuttle.caption.ServerUploadFolderDescription"));
			
			iAlwaysRunning = new BG_TCheckBox( Loc.translate("cfsshuttle.caption.ServerAlwaysRunning"));
			iAlwaysRunning.setOpaque(false);
			iAlwaysRunning.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setChanged(true);
				}
			});
			iAlwaysRunning.setMinimumSize(iAlwaysRunning.getPreferredSize());
			
			iParameterHistory = new BG_TCheckBox( Loc.translate("cfsshuttle.caption.ParameterHistory"));
			iParameterHistory.setOpaque(false);
			iParameterHistory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setChanged(true);
				}
			});
			
			iStatusGroup = new JPanel();
			iStatusGroup.setOpaque(false);
			iStatusGroup.setBorder(BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("cfsshuttle.caption.ServerStatus")));
			// Shown until the first status poll replaces it.
			iStatus = new CenteredTextArea(Loc.translate("cfsshuttle.message.ServerNotRunning"));
			iStart = new BG_TButton(Loc.translate("cfsshuttle.caption.Start"));
			iStart.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StartServer();
				}
			});
			iStop = new BG_TButton(Loc.translate("cfsshuttle.caption.Stop"));
			iStop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StopServer();
				}
			});
			// add components to UI
			final BG_TPageBox configGroup = new BG_TPageBox();
			configGroup.setBorder(BG_TBorderFactory.createDefaultTitledBorder(Loc.translate("cfsshuttle.caption.ServerConfiguration")));
			final BG_TParameterGroup parameters = new BG_TParameterGroup(true);
			final BG_TParameterGroup options = new BG_TParameterGroup(true);
			configGroup.add(new BG_TParameterContainer(parameters, iPort, new JLabel(Loc.translate("cfsshuttle.caption.ServerPort"))));
			configGroup.add(new BG_TParameterContainer(parameters, infoPanel, new JLabel(Loc.translate("cfsshuttle.caption.ServerUploadFolder")),1));
			// A 23-pixel gap separates the port and folder parameters from the two checkboxes.
			configGroup.add(Box.createVerticalStrut(23));
			configGroup.add(new BG_TParameterContainer(options, iAlwaysRunning));
			configGroup.add(new BG_TParameterContainer(options, iParameterHistory));
			
			// Weight 1.0 with horizontal fill stretches the status text across the group so its
			// centered paragraph sits mid-panel.
			iStatusGroup.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			iStatusGroup.add(iStatus,c);
			final JPanel statusButtons = new JPanel();
			statusButtons.setOpaque(false);
			statusButtons.add(iStart);
			statusButtons.add(iStop);
			
			final JPanel shuttlePanel = new JPanel();
			shuttlePanel.setOpaque(false);
			shuttlePanel.setLayout(new BoxLayout(shuttlePanel, BoxLayout.PAGE_AXIS));
			
			shuttlePanel.add(iShuttleDescription);
			shuttlePanel.add(Box.createRigidArea(new Dimension(10,10)));
			shuttlePanel.add(configGroup);
			shuttlePanel.add(Box.createRigidArea(new Dimension(5,5)));
			shuttlePanel.add(statusButtons);
			
			add(shuttlePanel,BorderLayout.NORTH);
			add(iStatusGroup,BorderLayout.CENTER);
		}
		
		public void setPort(int port) {
			iPort.setValue(port);
		}

		public int getPort() {
			// setAllowEmpty(false) is relied on so the field's value is a Number.
			return ((Number)iPort.getValue()).intValue();
		}

		public void setSpoolFolder(BG_TURL spoolFolder) {
			iSpoolFolder.update(spoolFolder, null);
		}

		public BG_TURL getSpoolFolder() {
			try {
				// Any failure to build a URL from the control is reported as no folder, which
				// skips validate and stores null.
				return iSpoolFolder.GetBG_TURL();
			} catch (Exception e) {
				return null;
			}
		}
		
		public boolean getAlwaysRunning() {
			return iAlwaysRunning.isSelected();
		}
		
		public void setAlwaysRunning(boolean state) {
			iAlwaysRunning.setSelected(state);
		}

		public boolean getParameterHistory() {
			return iParameterHistory.isSelected();
		}
		
		public void setParameterHistory(boolean state) {
			iParameterHistory.setSelected(state);
		}

		/**
		 * A true status means the server is running; it drives which controls are enabled.
		 */
		public void setStatus(boolean status, String text) {
			iStatus.setText(text);
			synchronizeUI(status);
		}

		public boolean isChanged() {
			return iChanged;
		}

		public void setChanged(boolean state) {
			iChanged = state;
		}
		
		/**
		 * starts the shuttle server (if not already running). Reconfigure shuttle server. Save parameters into db.
		 */
		private void StartServer() {			
			try {
				BGUtilities.setGlobalBusyOn(this);
				// Saves the settings (after the user's answer) before connecting; the returned
				// error string is ignored, but a validation exception aborts the start and is
				// shown as an error.
				Consolidate();
				SH_TProxy sh = new SH_TProxy(Finder.getHost(), START_TIMEOUT);
				// Passing this proxy lets updateStatus read its statistics instead of opening a
				// second connection.
				updateStatus(sh);
				sh.CancelConnection();
				// reconfigure shuttle server
				BGM_TClient bgmd = new BGM_TClient(Finder.getHost(), "ServerLauncher");
				bgmd.RPC("Reconfigure");
				bgmd.CancelConnection();
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				if (msg == null) {
					msg = e.toString();
				}
				Msg.error(this,"cfsshuttle.error.StartServer", new Object[] { msg });
			} finally {
				BGUtilities.setGlobalBusyOff(this);
			}
		}
		
		/**
		 * Stops the shuttle server
		 */
		private void StopServer() {
			try {
				BGUtilities.setGlobalBusyOn(this);
				SH_TProxy sh = new SH_TProxy(Finder.getHost());
				sh.ShutDown();
				sh.CancelConnection();
				// Refreshes the status after shutdown so the editors unlock and Start is enabled
				// again.
				updateStatus(null);
			} catch (Exception e) {
				e.printStackTrace();
				String msg = e.getMessage();
				if (msg == null) {
					msg = e.toString();
				}
				Msg.error(this,"cfsshuttle.error.StopServer", new Object[] { msg });
			} finally {
				BGUtilities.setGlobalBusyOff(this);
			}
		}
		
		/**
		 * True locks all four editors and Start and enables Stop; false does the reverse, so
		 * settings can only be edited while the server is stopped.
		 */
		private void synchronizeUI(boolean action) {
			iPort.setEnabled(!action);
			iSpoolFolder.setEnabled(!action);
			iAlwaysRunning.setEnabled(!action);
			iParameterHistory.setEnabled(!action);

			iStart.setEnabled(!action);
			iStop.setEnabled(action);
		}
		
		/**
		 * Read-only, transparent, borderless text pane used to show the status message centered.
		 */
		private class CenteredTextArea extends JTextPane {
			public CenteredTextArea(String text) {
				super();
				setText(text);
				setOpaque(false);
				setBorder(null);
				setEditable(false);
				SimpleAttributeSet attribs = new SimpleAttributeSet();
				StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
				// Zero length at offset 0 applies the centered alignment to the paragraph at the
				// start of the document.
				getStyledDocument().setParagraphAttributes(0, 0, attribs, false);
			}
		}
		
	}
	
	/**
	 * updates ServerPanel status ui in a background thread until stopped
	 */
	private class StatusRetriever extends Thread {
		/**
		 * Volatile so a flag set by BGFree on another thread is seen by the polling loop.
		 */
		private volatile boolean iInterrupted = false;
		
		public void stopUpdating() {
			iInterrupted = true;
		}
		
		public void run() {
			while (!iInterrupted) {
				// The first update runs as soon as the thread starts, then once every 15 seconds.
				updateStatus(null);
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {}
			}
		}
	}
	
}
