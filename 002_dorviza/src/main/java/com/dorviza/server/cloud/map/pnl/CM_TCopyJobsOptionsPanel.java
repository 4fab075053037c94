/*
 * Builds the options panel for a task that copies cloud jobs. A predicate editor selects the jobs,
 * and three template text fields plus a date selector supply the job name, order ID, sub-order ID
 * and due date. The nested options model hides the input section, disables the output section and
 * launches tickets in groups. The first call to update creates the components, and each later call
 * refreshes the five editors from the shared model. A listener on the model asks for a resize when
 * the filter option changes while the editor still shows fewer than six rows.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs.PL_TCloudJobsFilter;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;

public class CM_TCopyJobsOptionsPanel extends TGF_TAbstractOptionsPanel {
    /**
     * Guards the one-time build in update. Until initialize has run, the component fields below
     * are null.
     */
    private boolean mInitialized;
    /**
     * One template-name model is shared by the three text fields, the date selector and the
     * predicate templates, so they all draw on the same template names.
     */
    private SN_TModel mTemplateModel;
    private TGC_TPredicateEditor mPredicate;

    private TGC_TTemplateTextField mJobName;
    private TGC_TTemplateTextField mOrderId;
    private TGC_TTemplateTextField mSubOrderId;

    private TGC_TDateSelector5 mDueDate;

    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        public OptionsModel() {
            super();
            setAllowPublicParameters(true);
        }

        /* no input section is shown for this task */
        @Override
        public boolean NeedInputSection() {
            return false;
        }

        @Override
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch(final BG_TFileInfo[] filenames, final AT_TTicket FlowListTicket, final TGFS_ITaskLaunchOptionsModel tslModel) {
            // Delegates to the inherited grouped launch, passing the files, flow ticket and launch
            // options through unchanged.
            return GroupedLaunching(filenames, FlowListTicket, tslModel);
        }
    }

    public CM_TCopyJobsOptionsPanel() {
        // The model is always a fresh OptionsModel, which initialize later casts to
        // TGF_TDefaultOptionsModel to register its change listener.
        super(new OptionsModel());
        mInitialized = false;
    }

    public void update() {
        // Components are built here rather than in the constructor. The flag is set only after
        // initialize returns, so an exception from getTemplates leaves it false.
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }

        // Each editor reloads its value from the model entry named when it was constructed.
        mPredicate.update();

        mJobName.update();
        mOrderId.update();
        mSubOrderId.update();
        mDueDate.update();
    }

    public boolean isPackable() {
        return true;
    }

    private void initialize() {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // Must exist before getTemplates runs and before the fields are constructed, because both
        // read it.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        // "cjob.filter" is the option name that OptionChangedHandler compares against to decide on
        // a resize.
        mPredicate = new TGC_TPredicateEditor(getModel(), "cjob.filter");
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());

        BG_TTitledContainer filterPanel = new BG_TTitledContainer(Loc.translate("cm.title.copycloudjobspredicate"),
                mPredicate.getScrollPane());

        mJobName = new TGC_TTemplateTextField(getModel(), "JobName", mTemplateModel);
        mJobName.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("cm.label.jobname")));
        mJobName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

        mOrderId = new TGC_TTemplateTextField(getModel(), "OrderID", mTemplateModel);
        mOrderId.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("cm.label.orderid")));
        mOrderId.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

        mSubOrderId = new TGC_TTemplateTextField(getModel(), "SubOrderID", mTemplateModel);
        mSubOrderId.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("cm.label.suborderid")));

        mDueDate = new TGC_TDateSelector5(getModel(), "DueDate", mTemplateModel, true);

        BG_TInfoTextArea info = new BG_TInfoTextArea();
        info.setText(Loc.translate("cm.info.copycloudjobs"));

        // infoGroup holds the filter, the heading and the info text. containerGroup holds the four
        // job fields.
        TGC_TParameterGroup infoGroup = new TGC_TParameterGroup(true);
        TGC_TParameterGroup containerGroup = new TGC_TParameterGroup(true);

        setLayout(new BG_TPageBoxLayout());
        add(new TGC_TParameterContainer(infoGroup, filterPanel, null, true));
        // Panel order from top to bottom: filter, a 23-pixel gap, heading, a 5-pixel gap, the four
        // labelled fields, a 23-pixel gap, then glue that pushes the info text to the bottom.
        add(Box.createVerticalStrut(23));
        add(new TGC_TParameterContainer(infoGroup, new JLabel(Loc.translate("cm.label.applyjobinformation"))));
        add(Box.createVerticalStrut(5));
        add(new TGC_TParameterContainer(containerGroup, mJobName.getScrollPane(), Loc.translate("cm.label.jobname"), true));
        add(new TGC_TParameterContainer(containerGroup, mOrderId.getScrollPane(), Loc.translate("cm.label.orderid"), true));
        add(new TGC_TParameterContainer(containerGroup, mSubOrderId.getScrollPane(), Loc.translate("cm.label.suborderid"), true));
        add(new TGC_TParameterContainer(containerGroup, mDueDate, Loc.translate("cm.label.duedate"), true));
        add(Box.createVerticalStrut(23));
        add(Box.createVerticalGlue());
        add(new TGC_TParameterContainer(infoGroup, info, null, true));

        ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangedHandler());
    }

    private BG_TRelationship[] getRelationships() {
        return PL_TCloudJobsFilter.getRelationships();
    }

    /**
     * Copies the filter's template list into an array of matching size and binds it to the
     * template model. Any exception is rethrown unchecked, which aborts initialize.
     */
    private BG_TTemplate[] getTemplates() {
        try {
            List<BG_TTemplate> templates = PL_TCloudJobsFilter.getTemplates();
            BG_TTemplate[] templateArray = new BG_TTemplate[templates.size()];
            templates.toArray(templateArray);
            return TGC_TPredicateEditor.withTemplateModel(templateArray, mTemplateModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private class OptionChangedHandler implements TGF_IOptionChangeListener {
        @Override
        public void optionChange(TGF_TOptionChangeEvent optionChangeEvent) {
            // resize the panel while the filter editor is still small
            if ("cjob.filter".equals(optionChangeEvent.getOptionName()) && mPredicate.getRowCount() < 6) {
                // Fires only for the filter option and only while getRowCount is below 6. For
                // example, a change at 5 rows triggers a resize, but at 6 rows or more nothing
                // happens.
                requestResize();
            }
        }
    }

    static {
        // Runs once when the class loads, registering the "cloudmapper" translation database
        // before any panel calls Loc.translate.
        Loc.addDatabase("cloudmapper");
    }
}
