/*
 * Options model whose single override returns true to allow public parameters.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CreatePDFFromRunList_TOptionsModel extends TGF_TDefaultOptionsModel {
    public boolean getAllowPublicParameters() {
        return true;
    }

}
