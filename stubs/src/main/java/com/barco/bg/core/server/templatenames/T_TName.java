// Stand-in for the platform's smart name resolver: replaces <name/> (or <<name/>>) by the value its templates or its lookup handler give.
package com.barco.bg.core.server.templatenames;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class T_TName
{
	/** Kinds a smart name can be defined with: a plain name, or a table entry. */
	public static final int sName = 1;
	public static final int sTable = 2;

	private static final Pattern sSmartName = Pattern.compile("<<?\\s*([A-Za-z_][\\w.]*)\\s*/>>?");
	private static final int sMaxDepth = 16;

	private static class Entry
	{
		String iValue;
		int iKind = sName;
		String iCategory, iLocalization, iLocalised, iDescription;
	}

	private final Map<String, Entry> iEntries = new LinkedHashMap<String, Entry>();
	private final Set<String> iLocalizationFiles = new LinkedHashSet<String>();
	private T_ILookupHandler iUserLookupHandler;
	private boolean iKeepProxies;

	public T_TName()
	{
	}

	/** A smart name whose value the lookup handler gives (pKind, pTable: sName, sTable). */
	public void Define(String pKey, int pKind, int pTable)
	{
		Entry lEntry = new Entry();
		lEntry.iKind = pKind | pTable;
		Entry lOld = iEntries.get(pKey);
		if (lOld != null)
		{
			lEntry.iCategory = lOld.iCategory;
			lEntry.iLocalization = lOld.iLocalization;
			lEntry.iLocalised = lOld.iLocalised;
			lEntry.iDescription = lOld.iDescription;
		}
		iEntries.put(pKey, lEntry);
	}

	/**
	 * Defines the smart names of one template: each child is a name, its data the value (which may
	 * hold other smart names); its children "Category", "Description", "Localization" describe it.
	 * A child "LocalizationFile" names a localization database of the template.
	 */
	public void Define(BG_TTree pTemplate)
	{
		if (pTemplate == null)
			return;
		for (String lKey : pTemplate.GetChildrenList())
		{
			BG_TTree lChild = pTemplate.GetChild(lKey);
			if ("LocalizationFile".equals(lKey))
			{
				iLocalizationFiles.add(String.valueOf(lChild.GetData()));
				continue;
			}
			Entry lEntry = new Entry();
			lEntry.iValue = lChild.GetData() == null ? null : String.valueOf(lChild.GetData());
			lEntry.iCategory = (String) lChild.GetDataOfChild("Category");
			lEntry.iDescription = (String) lChild.GetDataOfChild("Description");
			lEntry.iLocalization = (String) lChild.GetDataOfChild("Localization");
			iEntries.put(lKey, lEntry);
		}
	}

	/** Defines every template of the list (BG_TTree elements). */
	public void Define(List pTemplates)
	{
		if (pTemplates != null)
			for (Object lTemplate : pTemplates)
				Define((BG_TTree) lTemplate);
	}

	/** Takes over the smart names pName defines (and its localization files and lookup handler if this has none). */
	public void ImportKeys(T_TName pName)
	{
		if (pName == null)
			return;
		for (Map.Entry<String, Entry> lEntry : pName.iEntries.entrySet())
		{
			Entry lCopy = new Entry();
			Entry lOld = lEntry.getValue();
			lCopy.iValue = lOld.iValue;
			lCopy.iKind = lOld.iKind;
			lCopy.iCategory = lOld.iCategory;
			lCopy.iLocalization = lOld.iLocalization;
			lCopy.iLocalised = lOld.iLocalised;
			lCopy.iDescription = lOld.iDescription;
			iEntries.put(lEntry.getKey(), lCopy);
		}
		iLocalizationFiles.addAll(pName.iLocalizationFiles);
		if (iUserLookupHandler == null)
			iUserLookupHandler = pName.iUserLookupHandler;
	}

	public void UnDefine(String pKey)
	{
		iEntries.remove(pKey);
	}

	public String[] GetAllKeys()
	{
		return iEntries.keySet().toArray(new String[0]);
	}

	private Entry Get(String pKey) throws T_ENoSuchKeyException
	{
		Entry lEntry = iEntries.get(pKey);
		if (lEntry == null)
			throw new T_ENoSuchKeyException(pKey);
		return lEntry;
	}

	public String GetCategory(String pKey) throws T_ENoSuchKeyException
	{
		return Get(pKey).iCategory;
	}

	public void SetCategory(String pKey, String pCategory) throws T_ENoSuchKeyException
	{
		Get(pKey).iCategory = pCategory;
	}

	public void SetDescription(String pKey, String pDescription) throws T_ENoSuchKeyException
	{
		Get(pKey).iDescription = pDescription;
	}

	/** The localization key of the name shown for pKey. */
	public void SetLocalization(String pKey, String pLocKey) throws T_ENoSuchKeyException
	{
		Get(pKey).iLocalization = pLocKey;
	}

	/** The name shown for pKey, already translated. */
	public void SetLocalised(String pKey, String pText) throws T_ENoSuchKeyException
	{
		Get(pKey).iLocalised = pText;
	}

	public String[] GetLocalizationFiles()
	{
		return iLocalizationFiles.toArray(new String[0]);
	}

	public void SetUserLookupHandler(T_ILookupHandler pHandler)
	{
		iUserLookupHandler = pHandler;
	}

	public T_ILookupHandler getUserLookupHandler()
	{
		return iUserLookupHandler;
	}

	/** Keep the server proxies the lookups open between resolutions. */
	public void SetKeepProxies(boolean pKeep)
	{
		iKeepProxies = pKeep;
	}

	public static boolean IsFullyResolved(String pText)
	{
		return pText == null || !sSmartName.matcher(pText).find();
	}

	public static boolean IsFullyResolved(BG_TURL pURL)
	{
		return pURL == null || IsFullyResolved(pURL.toString());
	}

	/** pText with every smart name it knows replaced by its value; unknown ones stay as they are. */
	public String Resolve(String pText)
	{
		return Resolve(pText, 0);
	}

	private String Resolve(String pText, int pDepth)
	{
		if (pText == null)
			return null;
		Matcher lMatcher = sSmartName.matcher(pText);
		StringBuffer lResult = new StringBuffer();
		while (lMatcher.find())
		{
			Object lValue = Value(lMatcher.group(1), pDepth);
			lMatcher.appendReplacement(lResult, Matcher.quoteReplacement(lValue != null ? lValue.toString() : lMatcher.group()));
		}
		lMatcher.appendTail(lResult);
		return lResult.toString();
	}

	/** The value of smart name pKey; null (left unresolved) when nothing gives one or the lookup fails. */
	private Object Value(String pKey, int pDepth)
	{
		Entry lEntry = iEntries.get(pKey);
		if (lEntry != null && lEntry.iValue != null && pDepth < sMaxDepth)
			return Resolve(lEntry.iValue, pDepth + 1);
		try
		{
			return iUserLookupHandler == null ? null : iUserLookupHandler.Lookup(pKey, this);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
