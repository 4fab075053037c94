/*
 * Builds an options panel whose only laid-out widget, when mOptions is true, is a checkbox bound
 * to the keep option; its default model launches through GroupedLaunching. The widgets are created
 * on the first update(), so a subclass can change mOptions in its constructor before anything is
 * laid out. A model listener added during initialization refreshes the parameter manager on every
 * option change.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.BoxLayout;

public class CM_TDownloadFromECOptionsPanel extends TGF_TAbstractOptionsPanel {

    public CM_TDownloadFromECOptionsPanel()
    {
        super(new OptionsModel());
    }

    /**
     * Lets a subclass supply its own model in place of the default one.
     */
    public CM_TDownloadFromECOptionsPanel(TGF_TDefaultOptionsModel model)
    {
        super(model);
    }

    @Override
    public void update()
    {
        if(!mInitialized){
            initialize();
            mInitialized = true;
        }

        mRemoveCloudFiles.update();
        mParameterManager.update();
    }

    @Override
    public boolean isPackable()
    {
        return true;
    }

    /**
     * Default model: public parameters are allowed, the output section is disabled, and files are
     * launched as grouped tickets by the inherited GroupedLaunching.
     */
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

    private void initialize()
    {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        mParameterManager = new TGC_TParameterManager();

        // The checkbox is created even when mOptions is false, because update() refreshes it on
        // every call.
        mRemoveCloudFiles = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.removecloudfiles"), "keep", true);

        // The checkbox is laid out only when mOptions is set; the option-change listener is
        // registered in either case.
        if (mOptions) {
            TGC_TParameterGroup grp = new TGC_TParameterGroup(true);
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            add(new TGC_TParameterContainer(grp, mRemoveCloudFiles));
        }

        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
    }

    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        public void optionChange(TGF_TOptionChangeEvent evt)
        {
            //
            // Update the parameter groups
            //
            mParameterManager.update();
        }
    }

    /**
     * Read once, in the first update(); changing it later does not alter the layout.
     */
    protected boolean mOptions = true;
    private boolean mInitialized = false;
    private TGC_TCheckBox mRemoveCloudFiles;
    private TGC_TParameterManager mParameterManager;

    /**
     * Registers the cloudmapper localization database at class load; an exception from it is not
     * caught here.
     */
    static
    {
        Loc.addDatabase("cloudmapper");
    }
}
