package com.dorviza.server.tasktools;

import com.barco.bg.core.server.Localization.Loc;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Texts of a task package, by key, for the package Msg classes: from the package's bundle when one
 * ships, otherwise from the loaded localization databases (Loc), which answer the key itself when
 * none holds it.
 */
public class PackageTexts
{
	private static final Map<String, Optional<ResourceBundle>> sBundles = new ConcurrentHashMap<String, Optional<ResourceBundle>>();

	private PackageTexts()
	{
	}

	public static String getString(String bundleName, String key)
	{
		ResourceBundle lBundle = sBundles.computeIfAbsent(bundleName, PackageTexts::load).orElse(null);
		if (lBundle != null && lBundle.containsKey(key))
		{
			return lBundle.getString(key);
		}
		return Loc.translate(key);
	}

	private static Optional<ResourceBundle> load(String bundleName)
	{
		try
		{
			return Optional.of(ResourceBundle.getBundle(bundleName));
		}
		catch (MissingResourceException e)
		{
			return Optional.empty();
		}
	}
}
