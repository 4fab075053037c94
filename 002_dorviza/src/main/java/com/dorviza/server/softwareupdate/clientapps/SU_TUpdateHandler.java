package com.dorviza.server.softwareupdate.clientapps;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;

import java.awt.Component;
import java.io.File;

/**
 * Checks whether the server offers a newer build of a client application than the one running,
 * and if the user agrees, starts the launch command and quits the running application.
 * The server publishes the build of each client application in the config server under
 * Resources/SoftwareUpdate/ClientApps/&lt;folder&gt;/Version.
 */
public abstract class SU_TUpdateHandler
{
	public static final String CONFIG_PATH = "Resources/SoftwareUpdate/ClientApps/";

	private final SU_TClientApp iClientApp;
	private final String iLabel;
	private final String[] iLaunchCmd;
	private String iServerHost;
	private boolean iTunnelingEnabled;

	protected SU_TUpdateHandler(SU_TClientApp pClientApp, String pLabel, String[] pLaunchCmd)
	{
		iClientApp = pClientApp;
		iLabel = pLabel;
		iLaunchCmd = pLaunchCmd;
	}

	/** Quits the running client application, so the updated one can take its place. */
	public abstract void quitClientApp();

	public void setServerHost(String pHost)
	{
		iServerHost = pHost;
	}

	public void setTunnelingEnabled(boolean pEnabled)
	{
		iTunnelingEnabled = pEnabled;
	}

	public boolean isTunnelingEnabled()
	{
		return iTunnelingEnabled;
	}

	public String getServerHost()
	{
		return iServerHost;
	}

	/** The version the server offers, or null when it publishes none. */
	public String getServerVersion() throws Exception
	{
		CFS_TProxy cfs = iServerHost == null ? Finder.getConfigServer() : new CFS_TProxy(iServerHost);
		Object version = cfs.Get(CONFIG_PATH + iClientApp.getFolderName() + "/Version");
		return version == null ? null : version.toString();
	}

	/** The version of the running application, from the installed version file (none when absent). */
	public String getInstalledVersion()
	{
		Package p = getClass().getPackage();
		return p == null ? null : p.getImplementationVersion();
	}

	/**
	 * Asks to update when the server offers another version than the one running; on yes the
	 * launch command starts the update and the application quits. Returns whether an update started.
	 */
	public boolean checkForUpdates()
	{
		String offered;
		try {
			offered = getServerVersion();
		}
		catch (Exception e) {
			// No update information on the server: keep running.
			return false;
		}
		String installed = getInstalledVersion();
		if (offered == null || installed == null || offered.equals(installed)) {
			return false;
		}
		if (Msg.yesno((Component) null, "su.message.UpdateAvailable", iLabel, offered) != 0) {
			return false;
		}
		try {
			File file = iLaunchCmd.length > 0 ? new File(iLaunchCmd[iLaunchCmd.length - 1]) : null;
			new ProcessBuilder(iLaunchCmd).directory(file == null ? null : file.getParentFile()).start();
		}
		catch (Exception e) {
			Msg.error((Component) null, "su.error.UpdateFailed", iLabel, e.toString());
			return false;
		}
		quitClientApp();
		return true;
	}
}// EO SU_TUpdateHandler
