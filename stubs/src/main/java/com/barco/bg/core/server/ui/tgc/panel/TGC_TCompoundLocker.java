// Stand-in for the task widgets' compound locker (TGC_TCompoundLocker): locked when both (AND, the default) or either (OR) of two lockers lock.
package com.barco.bg.core.server.ui.tgc.panel;

public class TGC_TCompoundLocker implements TGC_ILocker
{
	public enum Operator
	{
		AND, OR
	}

	private final TGC_ILocker iFirst;
	private final TGC_ILocker iSecond;
	private final Operator iOperator;

	public TGC_TCompoundLocker(TGC_ILocker pFirst, TGC_ILocker pSecond)
	{
		this(pFirst, pSecond, Operator.AND);
	}

	public TGC_TCompoundLocker(TGC_ILocker pFirst, TGC_ILocker pSecond, Operator pOperator)
	{
		iFirst = pFirst;
		iSecond = pSecond;
		iOperator = pOperator;
	}

	/** Locked when all (AND) or any (OR) of the lockers lock. */
	public TGC_TCompoundLocker(Operator pOperator, TGC_ILocker[] pLockers)
	{
		this(pLockers[0], pLockers.length == 1 ? pLockers[0] : pLockers.length == 2 ? pLockers[1] : new TGC_TCompoundLocker(pOperator, java.util.Arrays.copyOfRange(pLockers, 1, pLockers.length)), pOperator);
	}

	public boolean isLocked()
	{
		return iOperator == Operator.OR ? iFirst.isLocked() || iSecond.isLocked() : iFirst.isLocked() && iSecond.isLocked();
	}
}
