// Stand-in for the platform's compound comparator (BG_TCompoundComparator): orders by the first comparator, ties by the next.
package com.barco.bg.core.server.ui.general;

import java.util.Comparator;

public class BG_TCompoundComparator<T> implements Comparator<T>
{
	private final Comparator<? super T>[] iComparators;

	@SafeVarargs
	public BG_TCompoundComparator(Comparator<? super T>... pComparators)
	{
		iComparators = pComparators;
	}

	public int compare(T pFirst, T pSecond)
	{
		for (Comparator<? super T> lComparator : iComparators)
		{
			int lResult = lComparator.compare(pFirst, pSecond);
			if (lResult != 0)
				return lResult;
		}
		return 0;
	}
}
