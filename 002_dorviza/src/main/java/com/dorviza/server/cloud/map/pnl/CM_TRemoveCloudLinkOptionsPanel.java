/*
 * Options panel with no editors: the constructor sets transparency and a default titled border at
 * once, update() does nothing, and the model disables the output section and hands ticket creation
 * to grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CM_TRemoveCloudLinkOptionsPanel extends TGF_TAbstractOptionsPanel
{
    public CM_TRemoveCloudLinkOptionsPanel()
    {
        super(new OptionsModel());
        
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    }

    @Override
    public void update()
    {
        // no options needed, so no need to update anything
    }
    
 // Static inner class, no outer object is needed
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        /**
         * Leaves the base model's defaults in place, with no call to setAllowPublicParameters.
         */
        public OptionsModel()
        {
        }

        @Override
        public boolean IsOutputSectionDisabled() 
        { 
            return true; 
        }
        
        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] fileInfo, final AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel optionsModel)
        {
            // Tickets are built by the inherited GroupedLaunching.
            return GroupedLaunching(fileInfo, inputTicket, optionsModel);
        }
    }
}
