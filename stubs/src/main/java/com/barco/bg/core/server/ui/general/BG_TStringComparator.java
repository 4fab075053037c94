// Stand-in for the platform's string comparator (BG_TStringComparator): NATURAL_ORDER compares case-insensitively with runs of digits compared as numbers ("page2" before "page10").
package com.barco.bg.core.server.ui.general;

import java.math.BigInteger;
import java.util.Comparator;

public class BG_TStringComparator
{
	public static final Comparator<String> NATURAL_ORDER = new Comparator<String>()
	{
		public int compare(String pText1, String pText2)
		{
			int i = 0, j = 0;
			while (i < pText1.length() && j < pText2.length())
			{
				char c1 = pText1.charAt(i), c2 = pText2.charAt(j);
				if (Character.isDigit(c1) && Character.isDigit(c2))
				{
					int lEnd1 = i, lEnd2 = j;
					while (lEnd1 < pText1.length() && Character.isDigit(pText1.charAt(lEnd1))) lEnd1++;
					while (lEnd2 < pText2.length() && Character.isDigit(pText2.charAt(lEnd2))) lEnd2++;
					int lResult = new BigInteger(pText1.substring(i, lEnd1)).compareTo(new BigInteger(pText2.substring(j, lEnd2)));
					if (lResult != 0)
						return lResult;
					i = lEnd1;
					j = lEnd2;
				}
				else
				{
					int lResult = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
					if (lResult != 0)
						return lResult;
					i++;
					j++;
				}
			}
			return (pText1.length() - i) - (pText2.length() - j);
		}
	};
}
