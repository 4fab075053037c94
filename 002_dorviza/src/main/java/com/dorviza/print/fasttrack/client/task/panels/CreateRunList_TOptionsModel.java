/*
 * Options model that allows public parameters and reports the output section as disabled; both
 * overrides return true.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CreateRunList_TOptionsModel extends TGF_TDefaultOptionsModel
{
    public boolean getAllowPublicParameters()
    {
        return true;
    }

    public boolean IsOutputSectionDisabled()
    {
        return true;
    }
}
