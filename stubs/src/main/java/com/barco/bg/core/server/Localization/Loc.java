// Stand-in for the platform's translation service (Loc): texts from loaded translation databases (properties files), the key where none has it.
package com.barco.bg.core.server.Localization;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Loc
{
	private static final Set<String> sLoaded = ConcurrentHashMap.newKeySet();
	private static final CopyOnWriteArrayList<Properties> sDatabases = new CopyOnWriteArrayList<Properties>();
	private static final Properties sContext = new Properties();

	/**
	 * Context of the databases: dev.dat.locale names a folder holding them, else bg.client.root
	 * names the installation whose dat/locale folder holds them.
	 */
	public static synchronized void SetContextProperties(Properties pProperties)
	{
		sContext.putAll(pProperties);
	}

	/**
	 * Loads the database pName once: pName_<language>.properties or pName.properties (UTF-8) from
	 * the locale folder of the context, else from loc/ on the class path. A database found nowhere
	 * adds no texts.
	 */
	public static void addDatabase(String pName)
	{
		if (!sLoaded.add(pName))
			return;
		String lLang = Locale.getDefault().getLanguage();
		String[] lNames = { pName + "_" + lLang + ".properties", pName + ".properties" };
		String lFolder = sContext.getProperty("dev.dat.locale");
		if (lFolder == null && sContext.getProperty("bg.client.root") != null)
			lFolder = sContext.getProperty("bg.client.root") + File.separator + "dat" + File.separator + "locale";
		for (String lName : lNames)
		{
			try
			{
				InputStream lIn = null;
				if (lFolder != null && new File(lFolder, lName).isFile())
					lIn = new FileInputStream(new File(lFolder, lName));
				if (lIn == null)
					lIn = Loc.class.getClassLoader().getResourceAsStream("loc/" + lName);
				if (lIn == null)
					continue;
				Properties lDb = new Properties();
				try
				{
					lDb.load(new InputStreamReader(lIn, StandardCharsets.UTF_8));
				}
				finally
				{
					lIn.close();
				}
				sDatabases.add(lDb);
				return;
			}
			catch (Exception e)
			{
				System.err.println("Loc: cannot read translation database " + lName + ": " + e);
			}
		}
	}

	/** The text of pKey with {0}, {1}, ... replaced by pArgs; pKey itself where no database has it. */
	public static String translate(String pKey, Object... pArgs)
	{
		if (pKey == null)
			return null;
		String lText = null;
		for (Properties lDb : sDatabases)
		{
			lText = lDb.getProperty(pKey);
			if (lText != null)
				break;
		}
		if (lText == null)
			lText = pKey;
		if (pArgs != null)
		{
			for (int i = 0; i < pArgs.length; i++)
				lText = lText.replace("{" + i + "}", String.valueOf(pArgs[i]));
		}
		return lText;
	}
}
