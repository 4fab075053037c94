/*
 * Sets up a plan-task options panel with no option components of its own: the first update only
 * sets the border, layout and a parameter manager, and registers a listener that refreshes the
 * manager on each option change. Its model always allows launching, needs no input section,
 * disables the output section and launches the selected files grouped.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.BoxLayout;

@SuppressWarnings("nls")
public class CM_TECPlanOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Makes initialize run once, on the first update.
     */
    private boolean                   mInitialized;
    private TGC_TParameterManager     mParameterManager;

    static
    {
        Loc.addDatabase("cloudmapper");
    }

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        @Override
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            // mParameterManager is assigned in initialize before this handler is registered, so it
            // is set whenever the handler runs.
            mParameterManager.update();
        }
    }

    public CM_TECPlanOptionsPanel()
    {
        super(new OptionsModel());
        mInitialized = false;
    }

    @Override
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }
        // Runs on every update once setup has been done.
        mParameterManager.update();
    }

    @Override
    public boolean isPackable()
    {
        return true;
    }

    private void initialize()
    {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        mParameterManager = new TGC_TParameterManager();

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        ((OptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
    }

    /**
     * Model for this panel: public parameters allowed, launch always allowed, input section not
     * needed, output section disabled.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            setAllowPublicParameters(true);
        }

        /**
         * Always returns true, since the panel holds no options that could block a launch.
         */
        @Override
        public boolean OKToLaunch() throws Exception
        {
            return true;
        }

        @Override
        public boolean NeedInputSection()
        {
            return false;
        }

        @Override
        public boolean IsOutputSectionDisabled()
        {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] SelectedFiles, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model)
        {
            // The selected files, ticket and launch model are passed unchanged to the inherited
            // grouped launching.
            return GroupedLaunching(SelectedFiles, ticket, model);
        }
    }
}
