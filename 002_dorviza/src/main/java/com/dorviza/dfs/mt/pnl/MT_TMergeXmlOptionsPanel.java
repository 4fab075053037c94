package com.dorviza.dfs.mt.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

/**
 * Panel with no widgets, so update has nothing to refresh. The model always disables the output
 * section and launches through the inherited GroupedLaunching.
 */
public class MT_TMergeXmlOptionsPanel extends TGF_TAbstractOptionsPanel {
    public MT_TMergeXmlOptionsPanel() {
        super(new MT_TMergeXmlOptionsPanel.OptionsModel());
    }

    public boolean isPackable(){
        return true;
    }

    public void update() {
    }

    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        @Override
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] infos, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model) {
            return GroupedLaunching(infos, ticket, model);
        }
    }
}
