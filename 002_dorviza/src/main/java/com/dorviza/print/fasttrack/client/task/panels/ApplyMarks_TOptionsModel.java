/*
 * Options model that enables public parameters and disables the output section, otherwise keeping
 * the default option behaviour.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

class ApplyMarks_TOptionsModel extends TGF_TDefaultOptionsModel {
    public ApplyMarks_TOptionsModel() {
    }
    public boolean getAllowPublicParameters()
    {
        return true;
    }
    
    public boolean IsOutputSectionDisabled() {
        return true;
    }
}
