package com.dorviza.server.softwareupdate.clientapps;

import java.io.File;
import java.net.URL;

/**
 * Locates the installed files of the running client application.
 */
public final class SU_TClientAppUtils
{
	private SU_TClientAppUtils()
	{
	}

	/**
	 * The application file (jar or bundle) of the given name, in the folder the running classes
	 * were loaded from: beside the jar, or the classes folder itself.
	 */
	public static File getClientAppFile(String pAppName)
	{
		return new File(getInstallFolder(), pAppName);
	}

	/** Folder holding the running code: the jar's folder, or the classes folder itself. */
	public static File getInstallFolder()
	{
		try {
			URL location = SU_TClientAppUtils.class.getProtectionDomain().getCodeSource().getLocation();
			File file = new File(location.toURI());
			return file.isFile() ? file.getParentFile() : file;
		}
		catch (Exception e) {
			return new File(System.getProperty("user.dir"));
		}
	}
}// EO SU_TClientAppUtils
