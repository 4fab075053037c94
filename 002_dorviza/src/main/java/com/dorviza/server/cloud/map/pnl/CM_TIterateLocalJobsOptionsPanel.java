/*
 * Shows the launch options for iterating local jobs: a filter predicate kept under option
 * "ljob.filter" and a chosen ticket kept under option "swft", both held in the panel's own options
 * model. The controls are built lazily on the first update() call, and every update() then
 * refreshes both controls from the model. The select button opens a ticket pick dialog, writes the
 * picked value into the model and redraws the disabled text field, which displays the value
 * through WorkflowNameFormat. The nested model hides the input section, disables the output
 * section and launches through grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.jobs.filters.PL_TJobOverviewFilter;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class CM_TIterateLocalJobsOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Guards initialize() so the components are built only once; until the first update() the
     * component fields stay null.
     */
    private boolean mInitialized = false;
    /**
     * Built from the options model's template names and handed to the predicate templates in
     * getTemplates().
     */
    private SN_TModel mTemplateModel;
    private TGC_TPredicateEditor mPredicate;
    private TGC_TFormattedTextField mWorkflow;

    public CM_TIterateLocalJobsOptionsPanel()
    {
        super(new CM_TIterateLocalJobsOptionsPanel.OptionsModel());
    }

    /**
     * initialize() has to run before the two refresh calls, otherwise mPredicate and mWorkflow
     * would still be null and the first update() would throw a NullPointerException.
     */
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        mPredicate.update();
        mWorkflow.update();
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

        // Must be created before getTemplates() is called below, because that method passes
        // mTemplateModel on; in the other order it would pass null.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        mPredicate = new TGC_TPredicateEditor(getModel(), "ljob.filter");
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());

        mWorkflow = new TGC_TFormattedTextField(getModel(), "swft");
        mWorkflow.setAllowPublicParameterSupport(false);
        mWorkflow.setFormat(new CM_TIterateLocalJobsOptionsPanel.WorkflowNameFormat());
        // Disabled so the value changes only through the select button and the options model,
        // never by typing.
        mWorkflow.setEnabled(false);

        JButton select = new JButton(Loc.translate("applications.caption.SELECT"));
        select.setUI(new BG_TTextFieldButtonUI());
        // The handler keeps the field so that it can write to that field's own options model and
        // option name.
        select.addActionListener(new CM_TIterateLocalJobsOptionsPanel.SelectWorkflowHandler(mWorkflow));

        BG_TTextFieldPane pane = new BG_TTextFieldPane(mWorkflow);
        pane.addButton(select);

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        BG_TTitledContainer predicate = new BG_TTitledContainer(Loc.translate("cm.title.iteratejobspredicate"), mPredicate.getScrollPane());

        setLayout(new BG_TPageBoxLayout());
        add(predicate, "Horizontal");
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(group, pane, Loc.translate("cm.label.workflow"), true));
    }

    private BG_TRelationship[] getRelationships()
    {
        return PL_TJobOverviewFilter.getRelationships();
    }

    /**
     * Copies the filter templates into an array sized to the list (an empty list gives a
     * zero-length array) and binds them to mTemplateModel; any exception is rethrown unchecked, so
     * initialize() needs no throws clause.
     */
    private BG_TTemplate[] getTemplates()
    {
        try
        {
            List result = PL_TJobOverviewFilter.getTemplates();
            BG_TTemplate[] templates = new BG_TTemplate[result.size()];
            result.toArray(templates);
            return TGC_TPredicateEditor.withTemplateModel(templates, mTemplateModel);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles the select button: it lets the user pick a ticket and stores the result in the
     * option that the field edits.
     */
    private static class SelectWorkflowHandler implements ActionListener
    {
        private TGC_TFormattedTextField mComponent;

        public SelectWorkflowHandler(TGC_TFormattedTextField component)
        {
            mComponent = component;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The only ticket type passed to the dialog is "swft", the same key the field uses as
            // its option name.
            Vector tickettypes = new Vector();
            tickettypes.add("swft");

            // The dialog's parent is the window that contains the field.
            String workflow = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(mComponent), Loc.translate("cm.title.selectworkflow"), null, null, tickettypes, true, false, true, false);
            // A null result leaves the option and the field unchanged.
            if (workflow != null)
            {
                mComponent.getOptionsModel().setOption(mComponent.getOptionName(), workflow);
                // Redraws the field so that it shows the new option value through
                // WorkflowNameFormat.
                mComponent.update();
            }
        }
    }

    /**
     * A display-only format that turns the stored ticket value into the short text shown in the
     * field.
     */
    private static class WorkflowNameFormat extends Format
    {
        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
        {
            // Any value that is not a String, including null, appends nothing and returns the
            // buffer as it was given.
            if (obj instanceof String)
            {
                toAppendTo.append(TGFS_TTicket.ShortTicketName((String)obj));
                return toAppendTo;
            }

            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos)
        {
            // Every parse call throws; the field is disabled, so its text is only set from the
            // model.
            throw new UnsupportedOperationException();
        }
    }

    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            super();
        }

        /**
         * No input section is shown for this task.
         */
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
            // Hands the input files, input ticket and options model on to grouped launching
            // without change.
            return GroupedLaunching(pInputFiles, pInputTicket, pOptionsModel);
        }
    }

    /**
     * Registers the localization database when the class loads, so the Loc.translate calls in
     * initialize() can use it.
     */
    static
    {
        Loc.addDatabase("cloudmapper");
    }
}
