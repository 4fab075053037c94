// Stand-in for the platform's choice format (BG_TChoiceFormat): shows each of a list of values under its caption and parses a caption back to its value.
package com.barco.bg.core.server.ui.general;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class BG_TChoiceFormat extends Format
{
	private final Object[] iValues;
	private final String[] iCaptions;

	public BG_TChoiceFormat(Object[] pValues, String[] pCaptions)
	{
		iValues = pValues;
		iCaptions = pCaptions;
	}

	@Override
	public StringBuffer format(Object pValue, StringBuffer pTo, FieldPosition pPos)
	{
		for (int i = 0; i < iValues.length; i++)
		{
			if (iValues[i] == null ? pValue == null : iValues[i].equals(pValue))
				return pTo.append(iCaptions[i]);
		}
		return pTo.append(pValue == null ? "" : String.valueOf(pValue));
	}

	@Override
	public Object parseObject(String pSource, ParsePosition pPos)
	{
		String rest = pSource.substring(pPos.getIndex());
		int best = -1;
		for (int i = 0; i < iCaptions.length; i++)
		{
			if (iCaptions[i] != null && rest.startsWith(iCaptions[i]) && (best < 0 || iCaptions[i].length() > iCaptions[best].length()))
				best = i;
		}
		if (best < 0)
		{
			pPos.setErrorIndex(pPos.getIndex());
			return null;
		}
		pPos.setIndex(pPos.getIndex() + iCaptions[best].length());
		return iValues[best];
	}

	public Object[] getValues()
	{
		return iValues;
	}

	public String[] getCaptions()
	{
		return iCaptions;
	}
}
