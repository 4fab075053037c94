// Stand-in for the task widgets' revealer condition (TGC_IRevealer): a component is shown only while its revealer is visible.
package com.barco.bg.core.server.ui.tgc.panel;

public interface TGC_IRevealer
{
	public boolean isVisible();

	/** Visible while this and pOther both are. */
	public default TGC_IRevealer and(TGC_IRevealer pOther)
	{
		return new TGC_TCompoundRevealer(this, pOther, TGC_TCompoundRevealer.Operator.AND);
	}

	/** Visible while this or pOther is. */
	public default TGC_IRevealer or(TGC_IRevealer pOther)
	{
		return new TGC_TCompoundRevealer(this, pOther, TGC_TCompoundRevealer.Operator.OR);
	}

	/** Visible while this is not. */
	public default TGC_IRevealer negate()
	{
		final TGC_IRevealer lThis = this;
		return new TGC_IRevealer()
		{
			public boolean isVisible()
			{
				return !lThis.isVisible();
			}
		};
	}
}
