// Stand-in for the platform's text comparator (BG_TTextComparator): orders values by the text their formatter gives, ignoring case.
package com.barco.bg.core.server.ui.general;

import java.util.Comparator;

public class BG_TTextComparator<T> implements Comparator<T>
{
	private final BG_IFormatter<T> iFormatter;

	public BG_TTextComparator(BG_IFormatter<T> pFormatter)
	{
		iFormatter = pFormatter;
	}

	public int compare(T pFirst, T pSecond)
	{
		return String.valueOf(iFormatter.getString(pFirst)).compareToIgnoreCase(String.valueOf(iFormatter.getString(pSecond)));
	}
}
