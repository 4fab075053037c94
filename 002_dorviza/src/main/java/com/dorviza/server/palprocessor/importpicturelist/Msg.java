package com.dorviza.server.palprocessor.importpicturelist;

import com.dorviza.server.tasktools.PackageTexts;

/**
 * Texts of this package, by key: from the bundle com.dorviza.server.palprocessor.importpicturelist.messages when one ships, otherwise from the
 * loaded localization databases (Loc), which answer the key itself when none holds it.
 */
public class Msg
{
	private static final String BUNDLE_NAME = "com.dorviza.server.palprocessor.importpicturelist.messages"; //$NON-NLS-1$

	private Msg()
	{
	}

	public static String getString(String key)
	{
		return PackageTexts.getString(BUNDLE_NAME, key);
	}
}
