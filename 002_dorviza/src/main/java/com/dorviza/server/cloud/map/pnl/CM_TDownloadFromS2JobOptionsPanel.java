/*
 * Reuses the download panel with its own model, which allows public parameters, disables the
 * output section and launches through GroupedLaunching, and keeps the keep checkbox off the panel.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CM_TDownloadFromS2JobOptionsPanel extends CM_TDownloadFromECOptionsPanel {

    public CM_TDownloadFromS2JobOptionsPanel()
    {
        super(new OptionsModel());
        // Set after super() returns, which is early enough because the parent builds its widgets
        // only on the first update(), so the checkbox is never laid out.
        mOptions = false;
    }

    private static class OptionsModel extends TGF_TDefaultOptionsModel {

        public OptionsModel()
        {
            setAllowPublicParameters(true);
        }

        public boolean IsOutputSectionDisabled()
        {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch (BG_TFileInfo[] files, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model)
        {
            return GroupedLaunching(files, ticket, model);
        }
    }
}
