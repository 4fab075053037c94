/*
 * Edits job invite options: a checkbox that replaces existing locations ("inv.replace") and
 * multi-value location lists to add ("inv.add") and to remove ("inv.remove"). As in the sibling
 * panels, the controls are built on the first update() call, and each update() refreshes the three
 * fields and the parameter manager. The parameter manager ties the remove container to
 * "inv.replace" being Boolean.TRUE, and an option change listener re-applies that rule whenever an
 * option in the model changes. The nested model allows public parameters, hides the input section,
 * disables the output section and uses grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TLocationSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.BoxLayout;

public class CM_TJobInviteOptionsPanel extends TGF_TAbstractOptionsPanel
{
    private boolean mInitialized = false;
    private SN_TModel mTemplateModel;
    private TGC_TCheckBox mReplace;
    private TGC_TTemplateTextField mAddLocations;
    private TGC_TTemplateTextField mRemoveLocations;
    /**
     * Holds the locker for the remove container; it is refreshed both by update() and by
     * OptionChangeHandler.
     */
    private TGC_TParameterManager mParameterManager;

    public CM_TJobInviteOptionsPanel()
    {
        super(new CM_TJobInviteOptionsPanel.OptionsModel());
    }

    /**
     * initialize() runs first so the fields and the manager exist before they are refreshed; after
     * that every call refreshes all four.
     */
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        mReplace.update();
        mAddLocations.update();
        mRemoveLocations.update();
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

        // Created first because addLocker at the end of initialize() and every later update()
        // depend on it.
        mParameterManager = new TGC_TParameterManager();
        // Shared by the add and remove location fields.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        mReplace = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.replaceexistinglocations"), "inv.replace");

        // A single provider instance serves both location fields.
        TGC_TLocationSelectProvider provider = new TGC_TLocationSelectProvider(true);

        mAddLocations = new TGC_TTemplateTextField(getModel(), "inv.add", mTemplateModel);
        mAddLocations.setColumns(20);
        mAddLocations.setDisplayName(Loc.translate("cm.publishable.addlocations"));
        mAddLocations.setSelectProvider(provider);
        // Lets this field hold several locations, as the remove field does below.
        mAddLocations.setMultiValue(true);

        mRemoveLocations = new TGC_TTemplateTextField(getModel(), "inv.remove", mTemplateModel);
        mRemoveLocations.setColumns(20);
        mRemoveLocations.setDisplayName(Loc.translate("cm.publishable.removelocations"));
        mRemoveLocations.setSelectProvider(provider);
        mRemoveLocations.setMultiValue(true);

        // Both fields are wrapped with the same info text around their scroll panes.
        BG_TInfoPane addInfo = new BG_TInfoPane(mAddLocations.getScrollPane(), Loc.translate("cm.info.locations"));
        BG_TInfoPane removeInfo = new BG_TInfoPane(mRemoveLocations.getScrollPane(), Loc.translate("cm.info.locations"));

        // The same group is passed to all three containers added to this panel.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        TGC_TParameterContainer remove = new TGC_TParameterContainer(group, removeInfo, Loc.translate("cm.label.removelocations"), true);
        TGC_TParameterContainer add = new TGC_TParameterContainer(group, addInfo, Loc.translate("cm.label.addlocations"), true);

        // Stacks the containers from top to bottom in the order they are added: the replace
        // checkbox, then remove, then add.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(new TGC_TParameterContainer(group, mReplace));
        add(remove);
        add(add);

        // the remove locations are only editable while existing locations are not replaced
        mParameterManager.addLocker(remove, new TGC_TParameterLocker(getModel(), "inv.replace", Boolean.TRUE));
        ((CM_TJobInviteOptionsPanel.OptionsModel)getModel()).addOptionChangeListener(new CM_TJobInviteOptionsPanel.OptionChangeHandler());
    }

    /**
     * An inner (non-static) class, so it can reach the panel's mParameterManager.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        public void optionChange(TGF_TOptionChangeEvent pEvent)
        {
            mParameterManager.update();
        }
    }

    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            super();

            // Public parameters are allowed for this model.
            setAllowPublicParameters(true);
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
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pInputFiles, AT_TTicket pInputTicket, TGFS_ITaskLaunchOptionsModel pOptionsModel)
        {
            return GroupedLaunching(pInputFiles, pInputTicket, pOptionsModel);
        }
    }

    static
    {
        Loc.addDatabase("cloudmapper");
    }
}
