// Stand-in for the predicate editor's localized string renderer (BG_TLocalizedStringRuleRenderer): a string condition whose values are shown by their titles.
package com.barco.bg.core.server.ui.general.predicate;

public class BG_TLocalizedStringRuleRenderer extends BG_TStringRuleRenderer
{
	private final String[] iKeys;
	private final String[] iTitles;

	public BG_TLocalizedStringRuleRenderer(String[] pKeys, String[] pTitles, BG_IStringProvider pProvider)
	{
		super(pProvider);
		iKeys = pKeys;
		iTitles = pTitles;
	}

	public BG_TLocalizedStringRuleRenderer(String[] pKeys, String[] pTitles, BG_IStringProvider pProvider, java.util.Comparator<String> pComparator)
	{
		this(pKeys, pTitles, pProvider);
	}

	/** The title of a value; the value itself when it has none. */
	public String getTitle(String pKey)
	{
		for (int i = 0; iKeys != null && i < iKeys.length; i++)
		{
			if (iKeys[i].equals(pKey) && iTitles != null && i < iTitles.length)
				return iTitles[i];
		}
		return pKey;
	}

	/** Writes a value as its title and reads a title back as its value. */
	public java.text.Format getFormat()
	{
		return new com.barco.bg.core.server.ui.general.BG_TChoiceFormat(iKeys == null ? new String[0] : iKeys, iTitles == null ? new String[0] : iTitles);
	}
}
