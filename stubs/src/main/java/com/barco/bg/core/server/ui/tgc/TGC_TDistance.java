// Stand-in for the task widgets' distance field (TGC_TDistance): a length option (kept in points) typed and shown in mm, cm, in or pt.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TDistance extends TGC_NumericUnitEditField
{
	/** pNegativeAllowed: whether a distance below zero may be stored; pZeroAllowed: whether zero may. */
	public TGC_TDistance(TGF_IOptions pModel, String pOption, boolean pNegativeAllowed, boolean pZeroAllowed)
	{
		super(pModel, pOption, null, UNITSET_DIMENSION);
		if (!pNegativeAllowed)
			setMin(pZeroAllowed ? 0.0 : Double.MIN_VALUE);
	}
}
