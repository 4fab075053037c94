// Stand-in for the platform's utility functions (BG_TUtils): this machine and process; licence queries always answer "not licensed".
package com.barco.bg.core.server.bgtypes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class BG_TUtils
{
	public static int ProcessID()
	{
		return (int) ProcessHandle.current().pid();
	}

	public static String UniqueID()
	{
		return UUID.randomUUID().toString();
	}

	public static String BuildNumber()
	{
		return BG_TBuildInfo.GetBuildNumber();
	}

	/** The name of the product's tree on the config server (bg.product.tree). */
	public static String ProductTreeName()
	{
		return System.getProperty("bg.product.tree", "bg_prod");
	}

	/** No feature is ever licensed. */
	public static boolean FlexInfo(String pFeature)
	{
		return false;
	}

	public static boolean RunningOnMac()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public static boolean RunningOnMacX()
	{
		return RunningOnMac();
	}

	/**
	 * The installation root: bg.client.root where set, else the folder above the one holding
	 * pJarName on the class path, else the working folder.
	 */
	public static String CalcRoot(String pJarName)
	{
		String lRoot = System.getProperty("bg.client.root");
		if (lRoot != null)
			return lRoot;
		if (pJarName != null)
		{
			for (String lEntry : System.getProperty("java.class.path", "").split(File.pathSeparator))
			{
				File lFile = new File(lEntry);
				if (lFile.getName().equals(pJarName) && lFile.getAbsoluteFile().getParentFile() != null
						&& lFile.getAbsoluteFile().getParentFile().getParentFile() != null)
					return lFile.getAbsoluteFile().getParentFile().getParent();
			}
		}
		return System.getProperty("user.dir");
	}

	/** Copies pSource to pTarget; answers the target's path, or null where it failed (or the target exists and pOverwrite is false). */
	public static String CopyFile(File pSource, File pTarget, boolean pOverwrite)
	{
		try
		{
			if (pOverwrite)
				Files.copy(pSource.toPath(), pTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.copy(pSource.toPath(), pTarget.toPath());
			return pTarget.getPath();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
