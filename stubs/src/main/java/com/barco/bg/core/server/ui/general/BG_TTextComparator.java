// Stand-in for the platform's text comparator (BG_TTextComparator): orders values by the text their formatter gives, ignoring case or in a given text order.
package com.barco.bg.core.server.ui.general;

import java.util.Comparator;

public class BG_TTextComparator<T> implements Comparator<T>
{
	private final BG_IFormatter<T> iFormatter;
	private final Comparator<String> iTextOrder;

	public BG_TTextComparator(BG_IFormatter<T> pFormatter)
	{
		this(pFormatter, String.CASE_INSENSITIVE_ORDER);
	}

	/** Orders the texts by pTextOrder. */
	public BG_TTextComparator(BG_IFormatter<T> pFormatter, Comparator<String> pTextOrder)
	{
		iFormatter = pFormatter;
		iTextOrder = pTextOrder;
	}

	public int compare(T pFirst, T pSecond)
	{
		return iTextOrder.compare(String.valueOf(iFormatter.getString(pFirst)), String.valueOf(iFormatter.getString(pSecond)));
	}
}
