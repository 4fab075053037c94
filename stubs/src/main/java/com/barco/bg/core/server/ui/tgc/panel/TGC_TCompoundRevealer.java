// Stand-in for the task widgets' compound revealer (TGC_TCompoundRevealer): visible when both (AND, the default) or either (OR) of two revealers are.
package com.barco.bg.core.server.ui.tgc.panel;

public class TGC_TCompoundRevealer implements TGC_IRevealer
{
	public enum Operator
	{
		AND, OR
	}

	private final TGC_IRevealer iFirst;
	private final TGC_IRevealer iSecond;
	private final Operator iOperator;

	public TGC_TCompoundRevealer(TGC_IRevealer pFirst, TGC_IRevealer pSecond)
	{
		this(pFirst, pSecond, Operator.AND);
	}

	public TGC_TCompoundRevealer(TGC_IRevealer pFirst, TGC_IRevealer pSecond, Operator pOperator)
	{
		iFirst = pFirst;
		iSecond = pSecond;
		iOperator = pOperator;
	}

	public boolean isVisible()
	{
		return iOperator == Operator.OR ? iFirst.isVisible() || iSecond.isVisible() : iFirst.isVisible() && iSecond.isVisible();
	}
}
