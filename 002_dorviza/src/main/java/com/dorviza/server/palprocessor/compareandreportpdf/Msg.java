package com.dorviza.server.palprocessor.compareandreportpdf;

import com.barco.bg.core.server.Localization.Loc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, by key: from the bundle com.dorviza.server.palprocessor.compareandreportpdf.messages when one ships, otherwise from the
 * loaded localization databases (Loc), which answer the key itself when none holds it.
 */
public class Msg
{
	private static final String BUNDLE_NAME = "com.dorviza.server.palprocessor.compareandreportpdf.messages"; //$NON-NLS-1$

	private static ResourceBundle sBundle;

	static
	{
		try
		{
			sBundle = ResourceBundle.getBundle(BUNDLE_NAME);
		}
		catch (MissingResourceException e)
		{
			sBundle = null;
		}
	}

	private Msg()
	{
	}

	public static String getString(String key)
	{
		if (sBundle != null && sBundle.containsKey(key))
		{
			return sBundle.getString(key);
		}
		return Loc.translate(key);
	}
}
