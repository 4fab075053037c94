// Stand-in for the platform's build information (BG_TBuildInfo): the build of this program, from system properties bg.build.* (development build where unset).
package com.barco.bg.core.server.bgtypes;

public class BG_TBuildInfo
{
	public static String GetBuildNumber()
	{
		return System.getProperty("bg.build.number", "0");
	}

	public static String GetDate()
	{
		return System.getProperty("bg.build.date", "");
	}

	public static String GetMajorVersion()
	{
		return System.getProperty("bg.build.majorversion", "0");
	}

	public static String GetReleaseStage()
	{
		return System.getProperty("bg.build.releasestage", "dev");
	}

	public static String GetVersionLabel()
	{
		return GetMajorVersion() + GetReleaseStage();
	}

	public static String GetProductTreeName()
	{
		return BG_TUtils.ProductTreeName();
	}
}
