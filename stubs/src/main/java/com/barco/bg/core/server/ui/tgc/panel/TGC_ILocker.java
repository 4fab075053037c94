// Stand-in for the task widgets' locker condition (TGC_ILocker): a component is disabled while its locker is locked.
package com.barco.bg.core.server.ui.tgc.panel;

public interface TGC_ILocker
{
	public boolean isLocked();

	/** Locked while this or the other locker is locked. */
	public default TGC_ILocker or(TGC_ILocker pOther)
	{
		return new TGC_TCompoundLocker(this, pOther, TGC_TCompoundLocker.Operator.OR);
	}
}
