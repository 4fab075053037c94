/*
 * Builds an options panel with one job-name field, bound to the "CDIJobName" option of a nested
 * options model. The panel is created with its model, but its components are built lazily: the
 * first update() call creates the template-name model, the text field and its labelled container,
 * and later calls only refresh the field from the model. The nested model allows public
 * parameters, reports its output section as disabled and launches tickets through the inherited
 * GroupedLaunching. A static initializer registers the "createcdijob" localization database when
 * the class loads, which is before initialize() uses any of its translations.
 */
package com.dorviza.dfs.cjt.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CJT_TOptionsPanel extends TGF_TAbstractOptionsPanel {
    /**
     * Set only after initialize() returns, so if initialize() throws, the next update() tries to
     * build the components again.
     */
    private boolean mInitialized = false;
    private SN_TModel mTemplateModel;
    private TGC_TTemplateTextField mJobName;

    public CJT_TOptionsPanel() {
        super(new OptionsModel());
    }

    public void update() {
        if(!mInitialized) {
            initialize();
            mInitialized = true;
        }

        // mJobName exists only after initialize(), so this refresh depends on the guard above
        // having run first.
        mJobName.update();
    }

    private void initialize() {
        // Must be created before the text field, which takes it as its template model.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        mJobName = new TGC_TTemplateTextField(getModel(), "CDIJobName", mTemplateModel);
        mJobName.setColumns(30);
        mJobName.setDisplayName(Loc.translate("createcdijob.publishable.JOB_NAME"));
        mJobName.setPlaceholderText(Loc.translate("createcdijob.placeholder.PLATE_MERGER_DEFAULT"));

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        // The container wraps the field's scroll pane rather than the field itself, and the single
        // group is passed to it.
        TGC_TParameterContainer JobNameContainer = new TGC_TParameterContainer(group, mJobName.GetScrollPane(), Loc.translate("createcdijob.label.JOB_NAME"), true);

        setLayout(new BG_TPageBoxLayout());
        add(JobNameContainer);
    }

    /**
     * Enables public parameters in its constructor and overrides two hooks; everything else is
     * inherited from the default model.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        public OptionsModel(){
            setAllowPublicParameters(true);
        }

        @Override
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] infos, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model) {
            return GroupedLaunching(infos, ticket, model);
        }
    }

    static {
        Loc.addDatabase("createcdijob");
    }
}
