/*
 * Options model that keeps its base class's defaults but reports the output section as disabled.
 */
package com.dorviza.print.fasttrack.server.task.add2proofview;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class Add2ProofView_TOptionsModel extends TGF_TDefaultOptionsModel 
{
	@Override
	public boolean IsOutputSectionDisabled()
	{
		return true;
	}
}
