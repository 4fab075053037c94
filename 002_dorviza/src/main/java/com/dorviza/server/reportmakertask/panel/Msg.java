package com.dorviza.server.reportmakertask.panel;

import com.dorviza.server.tasktools.PackageTexts;

/**
 * Texts of this package, by key: from the bundle com.dorviza.server.reportmakertask.panel.messages when one ships, otherwise from the
 * loaded localization databases (Loc), which answer the key itself when none holds it.
 */
public class Msg
{
	private static final String BUNDLE_NAME = "com.dorviza.server.reportmakertask.panel.messages"; //$NON-NLS-1$

	private Msg()
	{
	}

	public static String getString(String key)
	{
		return PackageTexts.getString(BUNDLE_NAME, key);
	}
}
