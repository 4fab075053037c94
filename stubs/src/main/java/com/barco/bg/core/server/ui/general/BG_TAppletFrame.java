// Stand-in for the platform's applet frame helpers (BG_TAppletFrame): the missing-image report (the stand-in icons draw an empty image and keep no list) and the Mac application link, called by name on Mac OS X only.
package com.barco.bg.core.server.ui.general;

import java.lang.reflect.Method;

public class BG_TAppletFrame
{
	/** the stand-in icons keep no list of missing images: nothing to report */
	public static void ReportMissingImages()
	{
	}

	/** calls pMethod(pFrame) on the Mac link class when it is present; nothing elsewhere */
	public static void CallMacLinkMethod(String pMethod, Object pFrame)
	{
		if (!BG_TSystem.MAC_OS_X)
			return;
		try {
			Class<?> lLink = Class.forName("com.barco.bg.core.server.ui.general.mac.BG_TMacLink");
			for (Method lMethod : lLink.getMethods())
				if (lMethod.getName().equals(pMethod) && lMethod.getParameterCount() == 1)
					lMethod.invoke(null, pFrame);
		} catch (Exception e) {
			// no Mac link in this client
		}
	}
}
