package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

/********************************************************************************
 * A very simple Options Model that allows public parameters and disables the
 * output section.
 ********************************************************************************/
class Creep_TOptionsModel extends TGF_TDefaultOptionsModel
{
    /**
     * The class is package-private, so only code in this package can create it, even though this
     * constructor is public.
     */
    public Creep_TOptionsModel()
    {
    }

	/********************************************************************************
	 * Defined in parent: see there.
	 ********************************************************************************/
    public boolean getAllowPublicParameters()
    {
        return true;
    }

	/********************************************************************************
	 * Defined in parent: see there.
	 ********************************************************************************/
    public boolean IsOutputSectionDisabled()
    {
        return true;
    }
}
