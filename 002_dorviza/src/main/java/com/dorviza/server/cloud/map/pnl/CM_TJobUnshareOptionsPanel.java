/*
 * Options panel for unsharing a job, with no controls of its own; the constructor styles it at
 * once and update() has nothing to refresh. Its model disables the output section and uses grouped
 * launching, but unlike the sibling panels it does not override NeedInputSection.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CM_TJobUnshareOptionsPanel extends TGF_TAbstractOptionsPanel
{
    public CM_TJobUnshareOptionsPanel()
    {
        super(new CM_TJobUnshareOptionsPanel.OptionsModel());

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    }

    /**
     * Does nothing, because the panel has no components that read from the model.
     */
    public void update()
    {
    }

    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            super();
        }

        @Override
        public boolean IsOutputSectionDisabled()
        {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pInputFiles, AT_TTicket pInputTicket, TGFS_ITaskLaunchOptionsModel pOptionsModel)
        {
            // Passes the input files, input ticket and options model on to grouped launching
            // unchanged.
            return GroupedLaunching(pInputFiles, pInputTicket, pOptionsModel);
        }
    }
}
