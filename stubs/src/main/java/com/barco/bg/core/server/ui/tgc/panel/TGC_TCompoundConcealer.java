// Stand-in for the task widgets' compound concealer (TGC_TCompoundConcealer): hidden when both (AND, the default) or either (OR) of two revealers are visible.
package com.barco.bg.core.server.ui.tgc.panel;

public class TGC_TCompoundConcealer implements TGC_IRevealer
{
	private final TGC_TCompoundRevealer iRevealer;

	public TGC_TCompoundConcealer(TGC_IRevealer pFirst, TGC_IRevealer pSecond)
	{
		iRevealer = new TGC_TCompoundRevealer(pFirst, pSecond);
	}

	public TGC_TCompoundConcealer(TGC_IRevealer pFirst, TGC_IRevealer pSecond, TGC_TCompoundRevealer.Operator pOperator)
	{
		iRevealer = new TGC_TCompoundRevealer(pFirst, pSecond, pOperator);
	}

	public boolean isVisible()
	{
		return !iRevealer.isVisible();
	}
}
