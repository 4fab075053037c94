/*
 * Provides an options panel with no editors of its own: its styling is set once in the
 * constructor, and update() does nothing. Its model disables the output section and creates
 * tickets by grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CM_TUpload2ECOptionsPanel extends TGF_TAbstractOptionsPanel
{
    public CM_TUpload2ECOptionsPanel() {
        super(new CM_TUpload2ECOptionsModel());
        
        // Styling is applied in the constructor because this panel has no lazy initialize step.
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    }

    @Override
    public void update() {
    }
    
    private static class CM_TUpload2ECOptionsModel extends TGF_TDefaultOptionsModel
    {
        public CM_TUpload2ECOptionsModel() {
            super();
        }

        /**
         * Only output is overridden here; the input-section answer and the public-parameter flag
         * keep the base model's defaults.
         */
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket literalTicket, TGFS_ITaskLaunchOptionsModel opts) {
            // Forwards the files, ticket and options to the inherited grouped launching.
            return GroupedLaunching(files, literalTicket, opts);
        }
    }
}
