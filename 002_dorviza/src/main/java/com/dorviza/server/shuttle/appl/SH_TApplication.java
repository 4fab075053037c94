package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IConnectionListener;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.eventbroker.EB_TConnectionEvent;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.notify.server.NTF_TProxy;
import com.barco.bg.core.server.todo.utl.TDV_ITodoUpdateListener;
import com.barco.bg.core.server.todo.utl.TDV_TMiscChecker;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UpdateHandler;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_EUARException;
import com.barco.bg.core.server.ui.general.BG_TAboutWindow;
import com.barco.bg.core.server.ui.general.BG_TAlertDialog;
import com.barco.bg.core.server.ui.general.BG_TAlertHandler;
import com.barco.bg.core.server.ui.general.BG_TAppletFrame;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TWelcomeWindow;
import com.barco.bg.core.server.ui.general.EG_TApplication;
import com.barco.bg.core.server.ui.general.borders.BG_TDropShadowBorder;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgf.TGFS_TActions;
import com.dorviza.server.shuttle.appl.menus.SH_TMenuBar;
import com.dorviza.server.softwareupdate.clientapps.SU_TClientApp;
import com.dorviza.server.softwareupdate.clientapps.SU_TClientAppUtils;
import com.dorviza.server.softwareupdate.clientapps.SU_TUpdateHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * Shuttle's main entry point and overall controller.
 */
public final class SH_TApplication extends EG_TApplication
{  
	public static final String MISC_SETTINGS_PREFIX     = "SHUTTLE";
	public static final String MISC_SETTINGS_VIEWS_PATH = "Users/Views";
	
	private static final String sApplicationWebURL = "http://www.company.example";
	
    // The running Shuttle instance.
	private static SH_TApplication sInstance;
	
	private PL_TProxyProvider iProxyProvider;
    private MasterShutdownHandler iMasterShutdownHandler;

	private SH_TFrame iFrame;
	private SH_TMenuBar iDefaultMenuBar;
	private Vector<SH_TFrame> iChildFrames;
	private String iUserID;
	private boolean iExiting = false;
	
	private BG_TAlertDialog iRestartRequestDialog;

	public SH_TApplication()
	{
		// Set default icons used by all windows created by this application.
		BGUtilities.SetIconsForOrphanWindows(Arrays.asList(
				new Image[]{
						BG_TImageIcon.LoadImageFor("f_shuttle_16").getImage(),
						BG_TImageIcon.LoadImageFor("f_shuttle_48").getImage()
				}
		));
	}// EO SH_TApplication

	public void init() throws Exception
	{
		// Store the current locale - will be used later to check whether preferences changed.
		Locale locale = Locale.getDefault();
		
		// Add the databases used here before logging on, so that we can properly
		// display messages if exceptions are thrown during logon.
		Loc.addDatabase("shuttle");
		Loc.addDatabase("applications");
		Loc.addDatabase("softwareupdate_clientapps");
		Loc.addDatabase("pilot2");
		Loc.addDatabase("tasksplugin");

		// Create the client update handler before the logon.
		iUpdateHandler = new ShuttleUpdateHandler();

		// Logon and set server name.
		//
		logon(Loc.translate("sh.title"), "flbspilot", null, "flbspilot_cn");

		BG_TAlertHandler alertHandler = BG_TAlertHandler.GetInstance();
		alertHandler.SetProducer(BG_TEBListener.GetInstance());
		NTF_TProxy.SetCBvE(alertHandler.GetListeningPoint());
		
		// Disable watcher events.
		BG_TEBListener.GetInstance().setWatcherEnabled(false);

		// Enable monitoring of the connection with the Event Broker.
		BG_TEBListener.GetInstance().setConnectionMonitoringEnabled(true);

		// Reload the database if the preferred locale changed.
		if (!locale.equals(Locale.getDefault()))
		{
			// Logon can change the default locale to the user's preference. Reloading the
			// databases makes later translations follow the new locale.
			Loc.addDatabase("shuttle");
			Loc.addDatabase("applications");
			Loc.addDatabase("softwareupdate_clientapps");
			Loc.addDatabase("pilot2");
			Loc.addDatabase("tasksplugin");
		}

		// The logon server is known only after logon succeeds.
		iUpdateHandler.setServerHost(UserInfo.GetLogonServer().GetHost());
		iUpdateHandler.setTunnelingEnabled(UserInfo.GetLogonServer().IsTunnelingEnabled());

		// Used to preserve the case. Used for reading and save a view.
		iUserID = UserInfo.Who().GetUserId();

		// Create the proxy.
		iProxyProvider = new PL_TProxyProvider(getServerHost());
		iProxyProvider.RegisterResource(Logon_TProxy.class.getCanonicalName(), UserInfo.GetLogonServer());
		iProxyProvider.RegisterResource(TM_IEventConsumer.class.getCanonicalName(), new TaskMonitorEventConsumer());
		
		// Resources are registered first so that users of the container can look them up.
		BG_TResourceContainer.setInstance(iProxyProvider);

		// Cache the server's resources folder.
		CFS_TProxy linksProxy = iProxyProvider.GetConfigServerProxy();
		// The server tree name is lowercased to form the cached path, e.g. Resources/<tree name>.
		linksProxy.addCacheabledPath("Resources/" + linksProxy.GetServerTreeName().toLowerCase());

		// Permission checking proxy.
		BG_TPerm.setCFSProxy(iProxyProvider.GetConfigServerProxy());
		BG_TPerm.setLogonProxy(UserInfo.GetLogonServer());

		// TGF actions proxy. Ignore device selection.
		TGFS_TActions.setIgnoreDevices(true);

		// Create the main frame but keep it invisible.
		iFrame = new SH_TFrame();
		
		// Installed after the main frame exists, since a request for a restart needs a window to
		// show on.
		installMasterShutdownHandler();
		
		((ShuttleUpdateHandler) iUpdateHandler).checkForUpdates();
		
		// Added last, once init has set up everything the connection handler may use.
		BG_TEBListener.GetInstance().addConnectionListener(new EventBrokerConnectionHandler());
	}// EO init
	
	/**
	 * Start the rendering of the frame (created in {@link #init()}).
	 */
	public void start() {
		// These proxies must be set before initFrame and retrieveUserSettings, which may use them.
		BG_EUARException.setCFSProxy(iProxyProvider.GetConfigServerProxy());
		PL_TPreferenceModel.getInstance().SetELMProxy(iProxyProvider.GetElemServerProxy());
		PL_TPreferenceModel.getInstance().SetCFSProxy(iProxyProvider.GetConfigServerProxy());
		SH_TViewsManager.
			setJobProxy(iProxyProvider.GetJobProxy());

		// Initialize the main frame and add it to our list of frames.
		initFrame(iFrame);
		// The main frame must be registered before retrieveUserSettings, because openView compares
		// the saved settings against iChildFrames.
		registerFrame(iFrame);
		
		// Retrieve user settings.
		retrieveUserSettings(iUserID);
		
		// Show the main frame.
		iFrame.setVisible(true);
		
		// Listen for to-do count updates.
		try {
			// A failure here is only logged, so the dock badge does not follow to-do counts.
			TDV_TMiscChecker.getInstance().addTodoUpdateListener(
					UserInfo.Who().toString2(),
					null,
					null,
					new TodoUpdateHandler());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Bring the first frame marked as active in the last session to the front.
        for (final SH_TFrame f : iChildFrames) {
        	if (f.isMarkedAsActive()) {
        		f.toFront();
        		break;
			}
		}
	}

	/**
	 * Overrides the license check; always returns true.
	 */
	@Override
	protected final boolean Checkout(String iProduct) throws Exception
	{
		return true;
	}// EO Checkout
	
	/**
	 * The splash screen as a Shuttle-styled {@link BG_TWelcomeWindow}.
	 */
	public BG_TWelcomeWindow getSplashScreen() {
		BG_TWelcomeWindow welcomeWindow = new BG_TWelcomeWindow(iFrame,
				Loc.translate("sh.title"),
				"16.0",
				new BG_TImageIcon("backstage_shuttle"),
				true
		);
		if (BG_TSystem.WINDOWS) {
			// Per-pixel translucency lets the drop shadow show through; without it a 1-pixel gray
			// border is used.
			if (BG_TSwingUtilities.isPerpixelTranslucencySupported(welcomeWindow.getGraphicsConfiguration()))    {
				BG_TSwingUtilities.setWindowOpaque(welcomeWindow, false);
				welcomeWindow.getRootPane().setBorder(new BG_TDropShadowBorder());
			}
			else {
				welcomeWindow.getRootPane().setBorder(new MatteBorder(1, 1, 1, 1, Color.GRAY));
			}

			// Packed again so the window size includes the new border.
			welcomeWindow.pack();
		}// EO if windows

		return welcomeWindow;
	}// EO getSplashScreen

	/**
	 * Opens the shuttle about window.
	 */
	public void openAboutWindow(SH_TFrame iFrame) {
		final BG_TAboutWindow about = BG_TAboutWindow.createAboutWindow(
				Loc.translate("sh.title"),
				"16.0",
				new BG_TImageIcon("backstage_shuttle_about"),
				Loc.translate("applications.pilot.copyright"),
				sApplicationWebURL,
				getLegalNoticesPath(),
				true);
		about.toFront();
	}

	/**
	 * Handles preferences.
	 */
	public void openPreferencesDialog(SH_TFrame frame) {
		SH_TPreferencesDialog dialog = new SH_TPreferencesDialog(frame, UserInfo.Who());
		dialog.setVisible(true);
	}

	/**
	 * Creates and makes a frame visible, using the given settings.
	 * @param iUserSettings Settings of the frame to add.
	 */
	public void addFrame(Hashtable<String, Object> iUserSettings) {
		SH_TFrame frame = new SH_TFrame();

		initFrame(frame);

        if (iUserSettings != null) {
            // Without settings the frame keeps its defaults.
            frame.setUserSettings(iUserSettings);
        }

		registerFrame(frame);
		frame.setVisible(true);
	}// EO addFrame

	/**
	 * <p><b>Close</b></p>
	 *
	 * Close either the frame (when there are multiple frames), or Shuttle as a whole (when only one frame exists).
	 *
	 */
	public void closeFrame(SH_TFrame iFrame) {
		// Make sure the user settings are stored on the server before the last frame is closed.
		if (!iExiting && iChildFrames.size() == 1 && iUserID != null) {
			// If 'iExiting' is set, the settings are stored in the exit() method already.
			storeUserSettings(iUserID);
		}

		if (BG_TSystem.MAC_OS_X) {
			// On Mac the last frame is only hidden and stays in iChildFrames, so the application
			// keeps running with the default menu bar.
			if (iChildFrames.size() <= 1 && !iExiting) {
				setDefaultMenuBar(iFrame);
		        iDefaultMenuBar.getWindowMenu().setDefaultFrame(iFrame);
		        // Mac OS X only closes the frame/window. (it never closes the application)
		        iFrame.setVisible(false);
			}
			else {
				removeFrame(iFrame);
				iFrame.dispose();

				// When exiting on mac, we have to call System.exit explicitly.
				if (iExiting) {
					BG_TAppletFrame.ReportMissingImages();
					System.exit(0);
				}
			}
		}
		else {
			removeFrame(iFrame);
			iFrame.dispose();

		    // When all frames are closed, close the application.
		    if (iChildFrames.size() == 0) {
		        logoff();
		        BG_TAppletFrame.ReportMissingImages();
		        System.exit(0);
		    }
		}
	}// EO closeFrame

	public void exit() {
		// Guards against re-entry, since closing frames from here leads back into closeFrame and
		// can reach exit again.
		if (iExiting) return;

		if (iUserID != null) {
			storeUserSettings(iUserID);
		}

		// Set after the settings are stored and before the frames close, so closeFrame neither
		// stores them a second time nor hides the last Mac frame instead of disposing it.
		iExiting = true;
		logoff();

		// Close all frames.
		while (!iChildFrames.isEmpty()) {
			SH_TFrame frame = iChildFrames.elementAt(0);
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}

		iExiting = false;
	}// EO exit


	public static void main(String aArgs[]) {

		// Use the host locale provider first.
		System.setProperty("java.locale.providers", "HOST,CLDR,JRE,SPI");
		// This overrides the previous line, so the host provider is used only on Mac.
		if (!BG_TSystem.MAC_OS_X)
			System.setProperty("java.locale.providers", "CLDR,JRE,SPI"); // Leave out host on non Mac platforms.

		// On Win use the Windows certificate store to retrieve trusted public keys
		if(BG_TSystem.WINDOWS) {
		    // Set before any SSL connection is opened, including the logon.
		    System.setProperty("javax.net.ssl.trustStoreType","WINDOWS-ROOT");
		}

		SH_TLogger.initialize();

		// Set the client identification to be sent in the headers of the HTTP requests
		// made to the Pilot server. This should be done before any of these are made,
		// including the logon method.
		BGM_TClient.SetClientIdentification("Shuttle-" + System.getProperty("user.name"));

		// Set the User-Agent header sent to the Pilot server.
		BGM_TClient.SetUserAgent(getShuttleUserAgent());

		// Start the application in the event dispatch thread.
		try {
			// init runs on the event dispatch thread and the caller waits for it. Any init failure
			// shows an error and ends the process.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						sInstance = new SH_TApplication();
						sInstance.init();
					}
					catch (Exception e) {
						e.printStackTrace();
						Msg.error((Component) null, Loc.translate("sh.err.FATAL_ERROR", e.toString()), e);
						System.exit(0);
					}
				}
			});
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Created after init because the splash window uses iFrame as its owner.
		final BG_TWelcomeWindow welcomeWindow = sInstance.getSplashScreen();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					welcomeWindow.setVisible(true);
				}
			});
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// start is queued after the splash is shown; the splash is hidden once start returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				sInstance.start();
				welcomeWindow.setVisible(false);
			}
		});
	}// EO main

	/**
	 * <p><b>Frame</b></p>
	 *
	 * Initialize the created frame so it (e.g.) refers back to this instance.
	 *
	 */
	private void initFrame(SH_TFrame iFrame) {
		iFrame.setParent(this);
		iFrame.setProxyProvider(iProxyProvider);
		iFrame.setServerName(iProxyProvider.GetHost());
		iFrame.setUserInfo(UserInfo.Who());
	}// EO initFrame

	/**
	 * <p><b>Frame</b></p>
	 *
	 * Register the frame so that it can be updated later.
	 *
	 */
	private void registerFrame(SH_TFrame iFrame) {
		// Create a list of frames (if it does not exist yet).
		if (iChildFrames == null) {
			iChildFrames = new Vector<>();
		}

		iChildFrames.add(iFrame);

		// Mark all frames as 'not alone' if there are multiple frames.
		if (iChildFrames.size() >= 2) {
			for (SH_TFrame frame : iChildFrames) {
				frame.setAlone(false);
			}
		}
		else {
			iChildFrames.get(0).setAlone(true);
		}
	}// EO registerFrame

	/**
	 * <p><b>Frame</b></p>
	 *
	 * Remove the frame from the internal list.
	 *
	 */
	private void removeFrame(SH_TFrame iFrame) {
		// A frame not in the list is ignored.
		if (iChildFrames.contains(iFrame)) {
			iChildFrames.remove(iFrame);

			// Mark the remaining frame as 'alone' if only one remains.
			if (iChildFrames.size() == 1) {
				// The one frame left after a removal becomes alone again.
				iChildFrames.get(0).setAlone(true);
			}
		}
	}// EO removeFrame

	/**
	 * Create the default menubar and store it until after the last view is closed.
	 *
	 */
	private void setDefaultMenuBar(SH_TFrame iFrame) {
    	iDefaultMenuBar = iFrame.createDefaultMenuBar();

    	try {
    		// Looked up by reflection so the code needs no compile-time dependency on the Apple
    		// class. Any failure is only logged and the menu bar stays unset.
    		Class applicationClass = Class.forName("com.apple.eawt.Application");
    		Method getApplicationMethod = applicationClass.getMethod("getApplication");
    		Object result = getApplicationMethod.invoke(null);

    		Method setDefaultMenuBar = applicationClass.getMethod("setDefaultMenuBar", JMenuBar.class);
    		setDefaultMenuBar.invoke(result, iDefaultMenuBar);
    	}
    	catch (Throwable e) {
    		e.printStackTrace();
    	}
	}// EO setDefaultMenuBar

	/**
	 * <p><b>Frame</b></p>
	 *
	 * Store the settings of all frames on the server as the user's view.
	 *
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void storeUserSettings(String iUserID) {
		// With no frames, nothing is written and the view already on the server is kept.
		if (iChildFrames.isEmpty()) {
			return;
		}

		Vector view = new Vector();

        int size = iChildFrames.size();
        for (int i = 0; i < size; i++) {
            SH_TFrame frame = iChildFrames.get(i);
            Hashtable setting;

            // A frame whose settings cannot be read is skipped, so the saved view holds fewer
            // entries and fewer frames are restored next time.
            try {
                setting = frame.getUserSettings();
                view.addElement(setting);
            }
            catch(Exception iSettingEx) {
                iSettingEx.printStackTrace();
            }
        }// EO for each frame

        try {
			SH_TViewsManager.saveView(MISC_SETTINGS_VIEWS_PATH, iUserID, view);
		}
        catch (Exception ex) {
        	ex.printStackTrace();
        	Msg.error((Component) null, Loc.translate("sh.err.SAVE_VIEW", iUserID, ex.getMessage()), ex);
        }
	}// EO storeUserSettings

	/**
	 * <p> Retrieves the Shuttle frame settings that were saved
	 * in the configuration server file for the required user. </p>
	 *
	 * @param iUserID
	 * The identification of the user for which we want to retrieve the settings.
	 */
	private void retrieveUserSettings(String iUserID) {
		Vector<Hashtable<String, Object>> view = SH_TViewsManager.retrieveView(MISC_SETTINGS_VIEWS_PATH, iUserID);
		openView(view);
	}// EO retrieveUserSettings

	/**
	 * <p>Opens a restored view.</p>
	 *
	 * <p>Applies the settings to the existing frames, adds frames for extra settings and closes
	 * frames for which no settings are found.</p>
	 */
	private void openView(Vector<Hashtable<String, Object>> view) {
		// A null view leaves the open frames untouched.
		if (view != null) {
			int currentFrameCount = iChildFrames.size();
			int settingsCount = view.size();
	        Hashtable setting;
	        SH_TFrame frame;

			// No frames to add or remove; simply apply the user settings to the existing frames.
	        if (settingsCount == currentFrameCount) {
	            for (int i = 0; i < currentFrameCount; i++) {
	                setting = view.elementAt(i);
	                frame = iChildFrames.get(i);
	                frame.setUserSettings(setting);
	            }
	        }// EO if the same amount of frames as settings
	        else if (settingsCount > currentFrameCount){
	        	// Set user settings for existing frames.
	            for (int i = 0; i < currentFrameCount; i++) {
	                setting = view.elementAt(i);
	                frame = iChildFrames.get(i);
	                frame.setUserSettings(setting);
	            }

	            // Add frames based on extra available setting elements.
	            for (int i = currentFrameCount; i < settingsCount; i++) {
	            	setting = (Hashtable) view.elementAt(i);
	            	addFrame(setting);
	            }
	        }// EO if more settings than existing frames
	        else {
	        	// Set user settings for existing frames.
	            for (int i = 0; i < settingsCount; i++) {
	                setting = view.elementAt(i);
	                frame = iChildFrames.get(i);
	                frame.setUserSettings(setting);
	            }

	            // Close excess frames (when there are less settings than open frames).
	            while(iChildFrames.size() > settingsCount){
	            	frame = iChildFrames.get(settingsCount);
	            	frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	            }
	        }// EO if less settings than open frames
		}// EO if a view was selected for restoring.
	}// EO openView

	/**
	 * Gets the path of the legal notices file.
	 *
	 */
	private Path getLegalNoticesPath() {
		// The getClassesFolder returns a File not a Path
		Path classesFolder = getClassesFolder().toPath();

		// A classes folder /x/app/classes resolves to /x/app/dat/license/TextInSoftware.txt.
		return classesFolder.resolve("../dat/license/TextInSoftware.txt").normalize();
	}// EO getLegalNoticesPath

	/**
	 * Name of the Shuttle client application file.
	 *
	 * @return The application bundle name on Mac, the jar name otherwise.
	 */
	private String getShuttleAppName() {
		if (BG_TSystem.MAC_OS_X) {
			// Yields "Shuttle <version label>.app", built from the running build's label.
			return "Shuttle " + BG_TBuildInfo.GetVersionLabel() + ".app";
		}

		return "shuttle.jar";
	}// EO getShuttleAppName

	/**
	 * Commands to execute to launch the shuttle client as a separate process.
	 *
	 * @return The java or open command to run.
	 */
	private String[] getLaunchShuttleCommand() {
		File file = SU_TClientAppUtils.getClientAppFile(getShuttleAppName());

		if (BG_TSystem.MAC_OS_X) {
			return new String[]{"open", file.getAbsolutePath()};
		}

		// Use javaw.exe from the running JVM if present, otherwise 'java', with the same JVM arguments.
		String javaHome = System.getProperty("sun.boot.library.path");
		File javawAsFileObject = new File(javaHome, "javaw.exe");
		List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		List<String> list = new ArrayList<>();
		list.add(javawAsFileObject.exists() ? javawAsFileObject.getAbsolutePath() : "java");
		// The new process gets the same JVM arguments as this one, e.g. [javaw.exe, -Xmx512m,
		// -jar, shuttle.jar].
		list.addAll(inputArguments);
		list.add("-jar");
		list.add(file.getAbsolutePath());

		return list.toArray(new String[0]);
	}// EO getLaunchShuttleCommand


	/**
	 * Shuttle registers itself for listening to Master Shutdown events. If a Master Shutdown event occurs, Shuttle
	 * asks the user to relaunch or quit.
	 */
	private void installMasterShutdownHandler() {
        try {
            iMasterShutdownHandler = new MasterShutdownHandler();

            // Register for listening on Master Shutdown events;
            Hashtable types = new Hashtable(1);
            types.put("Type", "BGMD");

            BG_TEBListener listener = BG_TEBListener.GetInstance();
            listener.AddFilter(types);
            listener.AddEBListener(iMasterShutdownHandler);
        }
        catch (Exception e) {
           e.printStackTrace();
        }
	}// EO installMasterShutdownHandler

	private class TodoUpdateHandler implements TDV_ITodoUpdateListener {
		@Override
		public void SetTodoCount(int iCount) {
			// The badge shows the latest to-do count reported by the listener.
			setDockIconBadge(iCount);
		}
	}

	/**
	 * Handler of Client app update
	 */
	private class ShuttleUpdateHandler extends SU_TUpdateHandler implements UpdateHandler {
		public ShuttleUpdateHandler() {
			// The launch command is computed once, when the handler is created in init.
			super(SU_TClientApp.SHUTTLE, Loc.translate("su.clientapp.aeshuttle"), SH_TApplication.this.getLaunchShuttleCommand());
		}

		public void quitClientApp() {
			SH_TApplication.this.exit();
		}
	}// EO ShuttleUpdateHandler

	/**
	 * The listener registered for receiving event connection changes. When the connection with the Event Broker
	 * is lost, the user is asked to relaunch or quit Shuttle; when the connection is restored, that request is dismissed.
	 */
	private class EventBrokerConnectionHandler implements EB_IConnectionListener {

		public void connectionLost(EB_TConnectionEvent iEvent) {
			// If a restart was already requested, do nothing further.
			if (iRestartRequestDialog != null) return;

	        SwingUtilities.invokeLater(new Runnable() {
	        	public void run() {
	        		requestRestart(Loc.translate("shuttle.message.SERVER_CONNECTION_LOST"), Loc.translate("shuttle.info.SERVER_CONNECTION_LOST"));
	        	}
	        });
		}

		public void connectionRestored(EB_TConnectionEvent iEvent) {
	        SwingUtilities.invokeLater(new Runnable() {
	        	public void run() {
	        		// yesToAll closes the open dialog with YES_TO_ALL, which requestRestart treats
	        		// as dismissed.
	        		if (iRestartRequestDialog != null) {
	        			iRestartRequestDialog.yesToAll();
                    }
	        	}
	        });
		}
	}// EO EventBrokerConnectionHandler


    private class MasterShutdownHandler implements EB_IHandler {
        public void HandleEvent(Hashtable<?, ?> iEvent) {
            // Other BGMD operations are ignored.
            if ("BGMD".equals(iEvent.get("Type")) &&
                    "MasterShutdown".equals(iEvent.get("Operation"))) {

            	requestRestart(Loc.translate("shuttle.message.SERVER_SHUTDOWN"), Loc.translate("shuttle.info.SERVER_SHUTDOWN"));
            }
        }
    }
    
    private static class TaskMonitorEventConsumer implements TM_IEventConsumer {

		@Override
		public void GoToFile(BG_TURL iUrl) {
			//Not used in Shuttle
			throw new UnsupportedOperationException();
		}

		@Override
		public void GoToTask(String iTaskId) {
			// Without a confirm flag the request goes straight to the two-argument form.
			GoToTask(iTaskId, false);
		}

		@Override
		public void GoToTask(String iTaskId, boolean iConfirm) {
			SH_TFrame frame = getTaskFrame();
			// Without a visible frame showing its task monitor the request is dropped.
			if (frame == null) {
				System.out.println("PL_TTaskMonitorEventConsumer: No SH_TFrame found, set so the task cannot be opened");
				return;
			}
			
			frame.selectTask(iTaskId);
			frame.toFront();
		}
		
		/**
		 * Tries to get a visible {@link SH_TFrame} showing its task monitor.
		 * @return A {@link SH_TFrame} with a visible task monitor or null.
		 */
		private SH_TFrame getTaskFrame() {
			for (Frame f : Frame.getFrames()) {
				if (f.isVisible() && f instanceof SH_TFrame) {
					SH_TFrame frame = (SH_TFrame)f;
					if (frame.isTaskMonitorVisible()) {
						return frame;
					}
				}
			}
			
			return null;
		}

    }
    
    /**
     * Gets the current active window, falling back to the last frame.
     * @return The current Window.
     */
    private Window getActiveWindow() {
    	Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    	if (window == null) {
	    	// Without an active window the last registered frame becomes the owner; with no frames
	    	// the owner is null.
	    	if (iChildFrames != null && iChildFrames.size() > 0) {
	    		window = iChildFrames.lastElement();
	    	}
    	}
    	
    	return window;
    }

    /**
     * Blocks and requests a shuttle restart due to a server shutdown or a connection loss with the Event Broker.
     * If the user chooses to relaunch, then Shuttle is relaunched and this object exits. Otherwise, Shuttle exits,
     * unless the request was dismissed.
     *
     * @param iReason A description of the reason why shuttle needs to relaunch or to quit.
     * @param iInformation A description explaining the potential problems if Shuttle is not relaunched or exited.
     *
     */
    private void requestRestart(String iReason, String iInformation) {
    	BG_TAlertDialog dialog = new BG_TAlertDialog(getActiveWindow());
    	dialog.setMessage(
    			iReason);
    	dialog.setInfo(iInformation);

    	dialog.getYesButton().setText(Loc.translate("shuttle.button.RELAUNCH"));
    	dialog.getNoButton().setText(Loc.translate("shuttle.button.QUIT"));
    	dialog.getYesButton().setVisible(true);
    	dialog.getNoButton().setVisible(true);
    	dialog.pack();
        // A null reference centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        
        // The field is non-null only while the dialog is showing. connectionLost uses it to avoid
        // stacking a second request, and connectionRestored uses it to dismiss the open one; it is
        // cleared once setVisible returns.
        iRestartRequestDialog = dialog;
    	dialog.setVisible(true);
    	iRestartRequestDialog = null;
    	
    	if (BG_TOptionPane.Option.YES.equals(dialog.getOption())) {
    		try {
    			restart();
    		}
    		catch (IOException exception) {
    			exception.printStackTrace();
    			Msg.error((Component) null, Loc.translate("sh.err.FATAL_ERROR", exception.toString()), exception);
    			System.exit(0);
    		}
    	}
    	else if (BG_TOptionPane.Option.YES_TO_ALL.equals(dialog.getOption())) {
    		// The request was dismissed because the connection was restored.
    	}
    	else if (BG_TOptionPane.Option.NO.equals(dialog.getOption())) {
			System.exit(0);
		} 
		else if (!"1".equals(System.getProperty("shuttle.restartdismissible"))) {
			System.exit(0);
    	}
	}// EO requestRestart


	/**
	 * Launch a command to restart fresh shuttle and done.
     * @throws IOException
	 */
	private void restart() throws IOException {
		List<String> command = new ArrayList<>(Arrays.asList(getLaunchShuttleCommand()));

		if (BG_TSystem.MAC_OS_X) {
			// Run the open command from a shell after a one second delay, with -n to open a new instance.
			StringBuilder shell = new StringBuilder();

			// Arguments with spaces are quoted for the shell. open plus /Apps/Shuttle X.app
			// becomes: sleep 1; open "/Apps/Shuttle X.app" -n
			for (String cmd : command) {
				if (cmd.contains(" ")) {
					shell.append("\"").append(cmd).append("\"");
				}
				else {
					shell.append(cmd);
				}

				shell.append(" ");
			}

			// -n makes open start a new instance even while this one is still running.
			shell.append("-n");
			command.clear();

			command.add("bash");
			command.add("-c");
			// The one second delay gives this process time to exit before the new instance starts.
			command.add("sleep 1; " + shell.toString());
		}
		System.out.println("restarting shuttle using command: " + command);

		// start does not wait for the new process, so the exit below follows at once.
		new ProcessBuilder(command).start();

		System.exit(0);
	}// EO restart
	
	/**
	 * @return The Shuttle User-Agent. 
	 */
	private static String getShuttleUserAgent() {
		String version = System.getProperty("java.version");
		String sysName = System.getProperty("os.name") + ' ' + System.getProperty("os.version");
		String artifactVersion = BG_TBuildInfo.GetMajorVersion() + "_" + BG_TBuildInfo.GetBuildNumber();
		
		// Builds "Shuttle/<major>_<build> Java/<java.version> (<os.name> <os.version>)".
		return "Shuttle/" + artifactVersion + " Java/" + version + " (" + sysName + ")";
	}

}// EO class SH_TApplication
