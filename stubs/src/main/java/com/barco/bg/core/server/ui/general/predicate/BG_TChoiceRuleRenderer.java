// Stand-in for the platform's choice rule renderer (BG_TChoiceRuleRenderer): the text shown for each value a choice rule can take.
package com.barco.bg.core.server.ui.general.predicate;

public class BG_TChoiceRuleRenderer
{
	private final Object[] iValues;
	private final String[] iTexts;

	public BG_TChoiceRuleRenderer(Object[] pValues, String[] pTexts)
	{
		iValues = pValues;
		iTexts = pTexts;
	}

	public Object[] getValues()
	{
		return iValues;
	}

	public String getText(Object pValue)
	{
		for (int i = 0; i < iValues.length; i++)
			if (pValue == null ? iValues[i] == null : pValue.equals(iValues[i]))
				return iTexts[i];
		return String.valueOf(pValue);
	}
}
