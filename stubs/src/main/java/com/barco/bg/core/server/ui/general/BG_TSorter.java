// Stand-in for the platform's table sorter (BG_TSorter): orders a sortable model's index array by the values of one column (Comparable values, else their text; nulls first).
package com.barco.bg.core.server.ui.general;

import java.util.Arrays;
import java.util.Comparator;

public class BG_TSorter
{
	private final BG_ISortTableModel iModel;

	public BG_TSorter(BG_ISortTableModel pModel)
	{
		iModel = pModel;
	}

	public void sort(final int pColumn, final boolean pAscending)
	{
		int[] lIndexes = iModel.getIndexes();
		Integer[] lBoxed = new Integer[lIndexes.length];
		for (int i = 0; i < lIndexes.length; i++)
			lBoxed[i] = lIndexes[i];
		Arrays.sort(lBoxed, new Comparator<Integer>()
		{
			public int compare(Integer pRow1, Integer pRow2)
			{
				int lResult = compareValues(iModel.getRealValueAt(pRow1, pColumn), iModel.getRealValueAt(pRow2, pColumn));
				return pAscending ? lResult : -lResult;
			}
		});
		// the caller's array is filled in place: callers hold on to it
		for (int i = 0; i < lIndexes.length; i++)
			lIndexes[i] = lBoxed[i];
		iModel.setIndexes(lIndexes);
	}

	@SuppressWarnings("unchecked")
	static int compareValues(Object pValue1, Object pValue2)
	{
		if (pValue1 == pValue2)
			return 0;
		if (pValue1 == null)
			return -1;
		if (pValue2 == null)
			return 1;
		if (pValue1 instanceof Comparable && pValue1.getClass().isInstance(pValue2))
			return ((Comparable<Object>) pValue1).compareTo(pValue2);
		return BG_TStringComparator.NATURAL_ORDER.compare(pValue1.toString(), pValue2.toString());
	}
}
