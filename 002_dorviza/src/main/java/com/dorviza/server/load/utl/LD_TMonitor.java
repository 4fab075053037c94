/*
 * Runs a desktop monitor that either shows live load-balancing data from a server or browses
 * stored recordings. main parses the command line, reads known servers and past users from the
 * file named by the bg.properties system property, sets up localization, and creates a per-run
 * temp folder. It then shows a server-selection dialog; the dialog's result picks TApp2 for
 * recordings or TApp1 for live data. The chosen app builds its window in start, and main blocks in
 * waitUntilFinished until closing that window calls stop, which signals the lock they share.
 * Afterwards main logs out, saves user properties, may open a logout URL in the browser, deletes
 * the temp folder and exits.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TAuthenticator;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBoxLayout;
import com.dorviza.server.auth.clt.A_TProxy;
import com.dorviza.server.auth.clt.A_TUser;
import com.dorviza.server.load.srv.LD_TProxy;

import java.awt.Desktop;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LD_TMonitor {

	private static Logger sLogger;

	/**
	 * Used for the server and user lines at the bottom of the live window. The static block sets
	 * it once per platform: plain 5-pixel side padding on Mac OS X or with the Windows 7 look,
	 * otherwise that padding inside a lowered etched border.
	 */
	private static Border DEFAULT_LABEL_BORDER;

	static {
		if (BG_TSystem.MAC_OS_X) {
			DEFAULT_LABEL_BORDER = new EmptyBorder(0, 5, 0, 5);
		}
		else if (BG_TSystem.useWindows7LookAndFeel()) {
			DEFAULT_LABEL_BORDER = new EmptyBorder(0, 5, 0, 5);
		}
		else {
			DEFAULT_LABEL_BORDER = BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					BorderFactory.createEmptyBorder(0, 5, 0, 5));
		}
	}

	public static void main(String [] args) {
		// Set before parseCommandLine because PrintUsage, which it may call, logs through this
		// logger.
		sLogger = LoggerFactory.getLogger(LD_TMonitor.class);
		TCmd cmd = parseCommandLine(args);

		// To be able to detect the monitoring clients:
		BGM_TClient.SetClientIdentification("LoadMonitor");
		// The user agent carries the product build, the Java version, and the OS name and version.
		BGM_TClient.SetUserAgent(getMonitorUserAgent());

		List<String> servers = null;
		List<String> lastUsers = null;
		// In that file, lines with bg.server= supply the server list and lines with last.user=
		// supply earlier user names for the dialog. Any read error is logged, and both lists then
		// stay null.
		String bgPropertiesFileName = System.getProperty("bg.properties");
		if (bgPropertiesFileName != null) {
			try {
				File file = new File(bgPropertiesFileName);
				List<List<String>> all = parseBGPropertiesFile(file.toPath());
				servers = all.get(0);
				Collections.sort(servers);
				lastUsers = all.get(1);

				sLogger.info("Parsed bg.properties file {}", file);
			}
			catch (Exception exception) {
				sLogger.error("Problem bg-properties: {}", bgPropertiesFileName, exception);
			}
		}

		Properties usrProperties = new Properties();
		String devDatLocale = System.getProperty("dev.dat.locale");
		// A given dev.dat.locale drives localization; without it the context gets the client root
		// from BG_TUtils.CalcRoot instead.
		if (devDatLocale != null) {
			usrProperties.setProperty("dev.dat.locale", devDatLocale);
		}
		else {
			usrProperties.setProperty("bg.client.root", BG_TUtils.CalcRoot(null));
		}
		Loc.SetContextProperties(usrProperties);

		Loc.addDatabase("applications");
		Loc.addDatabase("tasks");

		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		File tempFolder = getTempFolder();
		// The subfolder name is the start time to the second, a 14-digit string ending in 140509
		// for a start at 14:05:09, so each run gets its own folder.
		File myTempFolder = new File(tempFolder, fmt.format(new Date())); // To allow MULTIPLE LoadMonitors to be started
		myTempFolder.mkdirs();

		TApp app = null;
		A_TProxy proxy = null;
		// These user properties are loaded from ~/.ldmon/ld_tmonitor, handed to the app, and
		// written back after it finishes, so changes the app makes to them persist.
		Properties properties = getUsrProperties();
		// ldmon.temp gives the app the per-run folder; it is saved with the other properties at
		// exit.
		properties.put("ldmon.temp", myTempFolder.toString());
		String host = cmd.host;
		URI logoutUri = null;
		try {
			if (cmd.cmd.equals("view")) {
				String recFolder = null;
				String user = null;
				String actionCmd = null;
				servers = servers != null ? servers : new ArrayList<String>();
				// Removing the host and then inserting it at index 0 keeps it once and first: [a,
				// b, localhost] with host localhost becomes [localhost, a, b].
				servers.remove(host); servers.add(0, host);
				LD_TSelectServer dialog = new LD_TSelectServer(null, servers, lastUsers);
				BGUtilities.centerWindow(dialog);
				dialog.setVisible(true);
				// The result holds the action command at [0], the calling user at [1] and the
				// proxy at [2]. A null result means the dialog was cancelled, and the process
				// exits with status 0.
				Object [] res = dialog.GetResult();
				dialog.dispose();
				if (res == null) {
					System.exit(0);
				}
				actionCmd = (String)res[0];
				A_TUser caller = (A_TUser)res[1];
				proxy = (A_TProxy)res[2];
				// RECORDINGS opens the offline viewer. Its folder comes from -recfolder, else from
				// the ldmon.recordings.folder property, else it stays null.
				if ("RECORDINGS".equals(actionCmd)) {
					sLogger.info("doViewRecordings");
					app = new TApp2();
					app.setProperties(properties);
					File recordingFolder = cmd.recFolder;
					if (recordingFolder == null) {
						String name = properties.getProperty("ldmon.recordings.folder");
						if (name != null) {
							recordingFolder = new File(name);
						}
					}
					app.setRecordingFolder(recordingFolder);
					app.start();
				}
				else {
					proxy.setApplicationName("Load Monitor");
					BGM_TAuthenticator bgmAuth = proxy.getAuthenticator();
					// A non-null authenticator marks a tunneled connection. The tunnel property
					// and the global authenticator are set before TApp1 is built, and TApp1 uses
					// the same test to show its Tunneled label.
					if (bgmAuth != null) {
						System.setProperty("bgm.usetunnel", "1");
						BGM_TAuthenticator.setInstance(bgmAuth);
					}
					// Any other non-empty command starts live monitoring; an empty or null one
					// exits with status 0.
					if (actionCmd != null && actionCmd.length() > 0) {
						app = new TApp1(actionCmd, caller, proxy);
						app.setProperties(properties);
						File recordingFolder = cmd.recFolder;
						// Without -recfolder, recordings go to Recordings under the folder of the
						// AutomationEngineTmpFolder share. If that share is unknown or its folder
						// is absent, a Temp folder is created under the C: drive root, or under
						// the user's home when that root does not exist.
						if (recordingFolder == null) {
							String tmpFolder = BG_TURL.FolderForShareName("AutomationEngineTmpFolder");
							File tmpoFolder = tmpFolder != null ? new File(tmpFolder) : null;
							if (tmpoFolder == null || !tmpoFolder.exists()) {
								// Create a tmp-folder because the configured one does not exist!
								File rootFolder = new File("c:\\");
								if (!rootFolder.exists()) { // on Mac OS X...
									rootFolder = new File(System.getProperty("user.home"));
								}
								tmpoFolder = new File(rootFolder, "Temp");
								tmpoFolder.mkdirs();
							}
							recordingFolder = new File(tmpoFolder, "Recordings");
							if (!recordingFolder.exists()) {
								recordingFolder.mkdirs();
							}
						}
						app.setRecordingFolder(recordingFolder);
						app.start();
					}
					else {
						System.exit(0);
					}
				}
			}
			else if (cmd.cmd.equals("help")) {
				PrintUsage();
			}

			// This blocks main until stop runs, which happens when the app window is closed.
			if (app != null) {
				app.waitUntilFinished();
			}
		}
		catch(Exception ex) {
			sLogger.error("exiting:", ex);
			// System.exit does not return, so on this path the finally block and its logout never
			// run. The same holds for the exits in the dialog branches above.
			System.exit(3);
		}
		finally {
			if (proxy != null) {
				// The logout URL is fetched only when the app asks for it. For TApp1 that means
				// the property LOGOUT@IDP equals "1"; TApp2 keeps the default false.
				if (app.isLogoutAtIDP()) {
					sLogger.info("Performing A_TProxy.getlogouturl...");;
					try {
						String url = proxy.getLogoutUrl();
						logoutUri = new URI(url);
					}
					catch (Exception exception) {
						sLogger.error("Problem obtaining logout-url", exception);
					}
				}
				sLogger.info("Performing A_TProxy.logout...");;
				try {
					proxy.logout();
				}
				catch (Exception exception) {
					sLogger.error("Problem logging-out", exception);
				}
			}
		}

		// Properties are saved before the browser and cleanup steps, so preferences persist even
		// if those steps fail.
		saveUsrProperties(properties);
		sLogger.info("app finished:");;

		if (logoutUri != null) {
			try {
				// The logout URL opens in the system browser only after proxy.logout has been
				// attempted.
				Desktop.getDesktop().browse(logoutUri);
			}
			catch (Exception exception) {
				sLogger.error("Problem browsing to {}", logoutUri, exception);
			}
		}
		try {
			// TDeletor removes files first, then each folder once its contents are gone. An
			// IOException ends the walk and is ignored, which can leave part of the temp folder
			// behind.
			Files.walkFileTree(myTempFolder.toPath(), new TDeletor());
		}
		catch (IOException exception) {
			// do nothing
		}

		// An explicit exit ends the process even while Swing threads are still alive.
		System.exit(0);
	}

//COMMAND-LINE HANDLING.
//======================

	static class TCmd {

		/**
		 * Defaults: the view command and no recording folder. The constructor replaces the host
		 * with the bg.server system property, falling back to localhost.
		 */
		String  cmd  = "view";
		String  host = "localhost";
		File    recFolder = null;

		TCmd() {
			host = System.getProperty("bg.server", "localhost");
		}

	}

	/**
	 * Each option is accepted as -opt=value or as -opt followed by a separate value. A bare option
	 * with no value after it prints usage and exits. Any command other than view also ends in
	 * PrintUsage, so a returned TCmd always has cmd equal to "view".
	 */
	private static TCmd parseCommandLine(String [] args) {
		TCmd cmd = new TCmd();

		for (int i=0; i < args.length; i++) {
			if (args[i].startsWith("-cmd=")) {
				// 5 is the length of "-cmd="; likewise 11 for "-recfolder=" and 6 for "-host="
				// below.
				cmd.cmd = args[i].substring(5);
			}
			else if (args[i].equalsIgnoreCase("-cmd")) {
				if (++i >= args.length) PrintUsage();
				cmd.cmd = args[i];
			}
			else if (args[i].endsWith("help")) {
				cmd.cmd = "help";
			}
			else if (args[i].startsWith("-recfolder=")) {
				cmd.recFolder = new File(args[i].substring(11));
			}
			else if (args[i].equalsIgnoreCase("-recfolder")) {
				if (++i >= args.length) PrintUsage();
				cmd.recFolder = new File(args[i]);
			}
			else if (args[i].startsWith("-host=")) {
				cmd.host = args[i].substring(6);
			}
			else if (args[i].equalsIgnoreCase("-host")) {
				if (++i >= args.length) PrintUsage();
				cmd.host = args[i];
			}
			else if (args[i].indexOf("help") >= 0) {
				PrintUsage();
			}
		}

		if (cmd.cmd == null) {
			PrintUsage();
		}
		if ("help".equalsIgnoreCase(cmd.cmd)) {
			PrintUsage();
		}
		if (!"view".equals(cmd.cmd)) {
			PrintUsage();
		}

		return cmd;
	}

	/**
	 * Logs the usage text and always exits with status 0, so callers never regain control.
	 */
	public static void PrintUsage() {
		sLogger.info("");
		sLogger.info("  -help");
		sLogger.info("  [-cmd view] [-recfolder <folder>] [-host <host>]");
		sLogger.info("");
		System.exit(0);
	}
//-----------------------------------------------------------------------------

// REAL Monitoring: View loadbalancing data-points received from server.
// =====================================================================

	private abstract static class TApp {

		protected Properties       iProperties;
		/**
		 * Each subclass constructor creates this handler; setRecordingFolder depends on it being
		 * non-null.
		 */
		protected LD_TRecordingHandler iRecordingHandler;
		/**
		 * Guarded by iLock: stop sets it and calls notifyAll, and waitUntilFinished waits until it
		 * is true.
		 */
		private   boolean          iStopped  = false;
		private   Object           iLock     = new Object();

		protected void setProperties(Properties aProperties) {
			iProperties = aProperties;
		}

		protected void setRecordingFolder(File aFolder) {
			iRecordingHandler.setFolder(aFolder);
		}

		protected boolean isLogoutAtIDP() {
			return false;
		}

		protected void start() {
		}

		protected void stop() {
			synchronized (iLock) {
				iStopped = true;
				iLock.notifyAll();
			}
		}

		/**
		 * Closing the window hides it and calls stop, which releases main from waitUntilFinished.
		 */
		protected class WL1 extends WindowAdapter {
			public void windowClosing(WindowEvent e) {
				e.getWindow().setVisible(false);
				stop();
			}
		}

		protected void waitUntilFinished() {
			synchronized (iLock) {
				// The loop re-checks the flag, so spurious wakeups and swallowed interrupts cannot
				// end the wait early. If stop already ran, the method returns at once.
				while (!iStopped) {
					try {
						iLock.wait();
					} catch(Exception ex) { }
				}
			}
		}


	}

	private static class TApp1 extends TApp {

		private String                iHost;
		private A_TProxy              iAAProxy;
		private A_TUser               iUser;
		private boolean               iTunneled;
		private LD_TSummary           iSummary;
		private LD_TDataCapturer      iDataCapturer;
		private java.util.Timer       iResetTimer;

		/**
		 * main passes the dialog's action command as aHostName. That string then serves as the
		 * host for the connectivity check, master lookup, data capturer and recording handler.
		 */
		TApp1(String aHostName, A_TUser aCaller, A_TProxy aProxy) {
			iHost      = aHostName;
			iUser      = aCaller;
			iAAProxy   = aProxy;
			iTunneled  = (iAAProxy.getAuthenticator()!=null);
			iSummary   = new LD_TSummary();

			iRecordingHandler = new LD_TRecordingHandler(iHost);
			iRecordingHandler.setSummary(iSummary);
		}

		protected boolean isLogoutAtIDP() {
			Object flag = iProperties.get("LOGOUT@IDP");
			// Only the exact string "1" in the user properties enables the identity-provider
			// logout.
			return "1".equals(flag);
		}

		/**
		 * Makes one SysInfo call and prints every key and value to standard output. On failure it
		 * shows an error dialog, naming the user or "?" and giving the translated exception
		 * message, then exits with status 1. The connection is cancelled in finally only on
		 * success, because exit does not return.
		 */
		private void checkConnectivity() {
			LD_TProxy proxy = null;
			String info = null;
			try {
				proxy = new LD_TProxy(iHost);
				Hashtable info_table = proxy.SysInfo(false);
				for (String key : (Set<String>) info_table.keySet()) {
					System.out.println(key + " : "+info_table.get(key));
				}
			}
			catch(Exception ex) {
				sLogger.error("FATAL-Problem doing rpc-calls towards {}", iHost, ex);
				BG_TAlertDialog dialog = new BG_TAlertDialog(null);
				dialog.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
				info = Loc.translate("applications.logon.error.LOGIN_FAILED", iUser != null ? iUser.getName() : "?");
				dialog.setMessage(info);
				info = Loc.translate(ex.getMessage());
				dialog.setInfo(info);
				dialog.getYesButton().setVisible(true);
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
				System.exit(1);
			}
			finally {
				if (proxy != null) {
					proxy.CancelConnection();
				}
			}
		}

		/**
		 * Asks the host's middleware for its master server name. Any failure is logged, and the
		 * given name is returned unchanged.
		 */
		private String calcMasterLocalName(String localname) {
			BGM_TProxy bgm_proxy = null;
			try {
				bgm_proxy = new BGM_TProxy(localname);
				return bgm_proxy.MasterServerName();
			}
			catch(Exception ex) {
				sLogger.info("Problem calculating master local name for {}", localname, ex);
			}
			finally {
				if (bgm_proxy != null) {
					bgm_proxy.CancelConnection();
				}
			}
			return localname;
		}

		protected void start() {
			// The connectivity check comes first, so an unreachable host exits before any window
			// is built.
			checkConnectivity();

			String masterLocalname = calcMasterLocalName(iHost);

			LD_TMonitorPanel panel = new LD_TMonitorPanel(iHost, masterLocalname, iProperties);
			panel.setSummary(iSummary);
			panel.setRecordingHandler(iRecordingHandler);

			iDataCapturer = new LD_TDataCapturer(iHost);
			// The summary listens to captured events, and the user info provider is attached
			// before Start, so the first data already reaches both.
			iDataCapturer.addEventListener(iSummary);
			LD_TDefaultUserInfoProvider uiprov = new LD_TDefaultUserInfoProvider(iAAProxy);
			uiprov.useNameMapping(true);
			iDataCapturer.setUserInfoProvider(uiprov);
			panel.setDataCapturer(iDataCapturer);
			iDataCapturer.Start();
			panel.Recall();

			JPanel info = new JPanel();
			info.setLayout(new BG_TLineBoxLayout());
			final BG_TLineBox serverLine = new BG_TLineBox();
			serverLine.add(new JLabel("Server: "));
			serverLine.add(new JLabel(iHost));
			if (iTunneled) {
				serverLine.add(new JLabel(" (Tunneled) "));
			}
			final BG_TLineBox userLine   = new BG_TLineBox();
			userLine.add(new JLabel("User: "));
			// The role label appears only when a user is known: admin or user, according to
			// isAdmin.
			if (iUser != null) {
				userLine.add(new JLabel(iUser.getName()));
				userLine.add(new JLabel(" ("+(iUser.isAdmin() ? "admin" : "user")+") "));
			}
			serverLine.setBorder(DEFAULT_LABEL_BORDER);
			userLine.setBorder(DEFAULT_LABEL_BORDER);
			info.add(serverLine);
			info.add(userLine);

			JFrame frame = new JFrame();
			frame.getContentPane().add("Center", panel);
			frame.getContentPane().add("South", info);
			frame.addWindowListener(new WL1());
			JMenu  [] menus = panel.getJMenus();
			JMenuBar menuBar = new JMenuBar();
			for (int i=0; i < menus.length; i++) {
				menuBar.add(menus[i]);
			}
			frame.setJMenuBar(menuBar);
			frame.pack();
			BGUtilities.centerWindow(frame);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			frame.setTitle(String.format("LoadBalancing-Monitor on %s (Running since %s)", iHost, fmt.format(new Date())));
			frame.setVisible(true);

			// A daemon timer cannot keep the JVM alive. The summary is first reset after 30 s and
			// then every 60 s, on the timer's own thread.
			iResetTimer = new Timer("ResetTimer", true);
			iResetTimer.scheduleAtFixedRate(new TSummaryResetter(), 30*1000, 60*1000);
		}

		private class TSummaryResetter extends TimerTask {
			public void run() {
				iSummary.timerReset();
			}
		}

		/**
		 * Recording, sampling and capture stop before super.stop releases main, so main saves and
		 * exits only after this cleanup. The null checks cover stop being called before start has
		 * set things up.
		 */
		protected void stop() {
			if (iRecordingHandler != null) {
				iRecordingHandler.stopRecording(true);
			}
			iSummary.setListener(null);
			iSummary.stopSampling();
			if (iDataCapturer != null) {
				iDataCapturer.Stop();
			}
			sLogger.info("LD_TMonitor stopped.");
			super.stop();
		}

	}
//-----------------------------------------------------------------------------

// Browsing RecordingsFolder.
// ==========================

	private static class TApp2 extends TApp {

		private LD_TProfilingHandler iProfilingHandler;

		TApp2() {
			// Offline browsing needs no host, so the handler gets null.
			iRecordingHandler = new LD_TRecordingHandler(null);
			iProfilingHandler = new LD_TProfilingHandler();
			// The default profiling folder is profiling\data under the BG_DATA_FASTSERVER_V100
			// environment variable. If that variable is unset, File treats the child as a relative
			// path.
			iProfilingHandler.setFolder(new File(System.getenv("BG_DATA_FASTSERVER_V100"), "profiling\\data"));
		}

		protected void start() {
			String profilings = iProperties.getProperty("ldmon.profilings.folder");
			// The ldmon.profilings.folder property overrides that default folder.
			if (profilings != null) iProfilingHandler.setFolder(new File(profilings));

			LD_TRecordingsViewer panel = new LD_TRecordingsViewer(iProperties);
			panel.setRecordingHandler(iRecordingHandler);
			panel.setProfilingHandler(iProfilingHandler);
			panel.Recall();

			// Unlike the live window, this one has no server or user status lines.
			JFrame frame = new JFrame();
			frame.getContentPane().add("Center", panel);
			frame.addWindowListener(new WL1());

			JMenu  [] menus = panel.getJMenus();
			JMenuBar menuBar = new JMenuBar();
			for (int i=0; i < menus.length; i++) {
				menuBar.add(menus[i]);
			}
			frame.setJMenuBar(menuBar);
			frame.pack();
			BGUtilities.centerWindow(frame);
			frame.setTitle("Viewing Recordings");
			frame.setVisible(true);
		}
	}
//-----------------------------------------------------------------------------

// Misc tools.
// ===========

	private static String getMonitorUserAgent() {
		// The result has the form vendor/product.build LoadMonitor Java/version (OS name and
		// version).
		String productName =  BG_TBuildInfo.GetProductTreeName();
		String productBuild = BG_TBuildInfo.GetBuildNumber();
		String javaVersion = System.getProperty("java.version");
		String javaPlatform = System.getProperty("os.name")+ " " + System.getProperty("os.version");
		return "EskoAutomationEngine" + "/" + productName + "." + productBuild + " LoadMonitor Java/" + javaVersion + " (" + javaPlatform + ")";
	}

	/**
	 * A missing file yields empty properties. A read error is logged, and the properties object is
	 * still returned.
	 */
	private static Properties getUsrProperties() {
		Properties props = new Properties();
		File usrFile = getUsrPropertiesFile();
		if (usrFile.exists()) {
			try {
				try (FileInputStream in = new FileInputStream(usrFile)) {
					props.load(in);
				}
			}
			catch(Exception ex) {
				sLogger.error("Problem reading {}", usrFile, ex);
			}
		}
		return props;
	}

	/**
	 * Overwrites the whole file. Write errors are only logged.
	 */
	private static void saveUsrProperties(Properties aProperties) {
		File usrFile = getUsrPropertiesFile();
		try {
			try (FileOutputStream out = new FileOutputStream(usrFile)) {
				aProperties.store(out, null);
			}
		}
		catch(Exception ex) {
			sLogger.error("Problem writing towards {}", usrFile, ex);
		}
	}

	/**
	 * ~/.ldmon is created on demand; getTempFolder uses the same parent folder.
	 */
	private static File getUsrPropertiesFile() {
		File folder = new File(System.getProperty("user.home"), ".ldmon");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, "ld_tmonitor");
	}

	private static File getTempFolder() {
		File folder = new File(System.getProperty("user.home"), ".ldmon");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		folder = new File(folder, "temp");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * Returns exactly two lists: servers at [0] and last users at [1], each in first-seen order
	 * without duplicates. A prefix matches anywhere in a line and the value is the rest of that
	 * line, so "#bg.server=hostA" also yields hostA. A line holding both prefixes counts only as a
	 * server.
	 */
	private static List<List<String>> parseBGPropertiesFile(Path aFile) throws IOException {
		List<String> lines = Files.readAllLines(aFile);
		List<List<String>> vals = new ArrayList<List<String>>(3);
		List<String>       servers = new ArrayList<String>(10);
		vals.add(servers);
		List<String>       lastusers = new ArrayList<String>(10);
		vals.add(lastusers);
		String serverPrefix = "bg.server=";
		String usernamePrefix = "last.user=";
		for (String line : lines) {
			int pos = line.indexOf(serverPrefix);
			if (pos >= 0) {
				String value = line.substring(pos+serverPrefix.length());
				if (!servers.contains(value)) {
					servers.add(value);
				}
			}
			else {
				pos = line.indexOf(usernamePrefix);
				if (pos >= 0) {
					String value = line.substring(pos+usernamePrefix.length());
					if (!lastusers.contains(value)) {
						lastusers.add(value);
					}
				}
			}
		}
		return vals;
	}

	protected static class TDeletor implements FileVisitor<Path> {

		/**
		 * These counters count successful deletions during one walk.
		 */
		private int iFilesRemoved = 0;
		private int iFoldersRemoved = 0;

		int getFilesRemoved() {
			return iFilesRemoved;
		}

		int getFoldersRemoved() {
			return iFoldersRemoved;
		}

// Methods implementing controlled folder-walking...
// =================================================

		public FileVisitResult visitFile(Path aPath, BasicFileAttributes aAttrs) throws IOException {
			Files.delete(aPath);
			iFilesRemoved++;
			return FileVisitResult.CONTINUE;
		}

		public FileVisitResult visitFileFailed(Path aPath, IOException aException) throws IOException {
			if (aException != null) {
				// An entry that cannot be read rethrows its error, which aborts the whole walk.
				throw aException;
			}
			return FileVisitResult.CONTINUE;
		}

		public FileVisitResult preVisitDirectory(Path aDir, BasicFileAttributes aAttrs) throws IOException {
			return FileVisitResult.CONTINUE;
		}

		public FileVisitResult postVisitDirectory(Path aDir, IOException aException) throws IOException {
	        // aException is null if iteration of this directory completes without an error...
	        if (aException != null) {
	            throw aException;
	        }
			Files.delete(aDir);
			iFoldersRemoved++;
			return FileVisitResult.CONTINUE;
		}

	}

}
