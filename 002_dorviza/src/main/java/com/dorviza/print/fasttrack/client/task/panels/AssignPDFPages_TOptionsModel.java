/*
 * Options model behind AssignPDFPages_TOptionsPanel: allows public parameters and disables the
 * output section.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class AssignPDFPages_TOptionsModel extends TGF_TDefaultOptionsModel {

    public boolean getAllowPublicParameters() {
        return true;
    }

    public boolean IsOutputSectionDisabled() {
        return true;
    }

}
