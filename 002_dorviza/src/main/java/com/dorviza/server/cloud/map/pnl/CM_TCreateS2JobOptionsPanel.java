/*
 * Builds a tabbed options panel that collects job fields, a customer id and an optional template
 * job name, each stored as a named option of a private OptionsModel. The tabs are built lazily on
 * the first update(). After that, each update() strips next-ticket public parameters and pulls
 * every widget's value back from the model. The model's T_TName, filled by buildTemplates whenever
 * setSWFTModel attaches a workflow model, is wrapped in one SN_TModel shared by all template
 * fields. The selection dialogs write into the model, and OptionChangeHandler pushes
 * template-option changes back to the template-tab widgets.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.templatenames.T_TNameUtilities;
import com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.customer.CU_TCloudCustomerSelectionDialog;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobParamMonitor;
import com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs.PL_TActiveCloudJobSelectionDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.cloud.map.clt.CM_TIAMPartner;
import com.dorviza.server.cloud.map.clt.CM_TS2Job;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CM_TCreateS2JobOptionsPanel extends TGF_TAbstractOptionsPanel {

    /**
     * Indexes into sJFields, iJobFields and the label array built in createJobTab; each constant
     * must equal the position of its option name in sJFields. sJFDueDate (6) is special: that slot
     * is served by iDueDate, so iJobFields[6] stays null and every loop over iJobFields branches
     * around it.
     */
    private final static int sJFRepoId = 0;
    private final static int sJFJobId = 1;
    private final static int sJFName = 2;
    private final static int sJFMISId = 3;
    private final static int sJFJobPartId = 4;
    private final static int sJFDescription = 5;
    private final static int sJFDueDate = 6;
    private final static int sJFProjectId = 7;
    private final static int sJFCategory = 8;

    /**
     * Option names under which the job widgets store their values in the model; the length of this
     * array also sizes iJobFields, so a new field needs a name here and a matching index constant
     * above.
     */
    private final static String[] sJFields = {
            "repo.id",
            "job.jobid",
            "job.name",
            "job.misid",
            "job.jobpartid",
            "job.description",
            "job.due",
            "job.projectid",
            "job.category"
    };

    /**
     * Same index scheme for the customer tab, which has a single field stored under customer.id.
     */
    private final static int sCFId = 0;
    private final static String[] sCFields = {
            "customer.id"
    };

    /**
     * Set by update() after the first initialize(); until then every widget field below is null.
     */
    private boolean iInitialized = false;
    private BG_TTabbedPane iTabbedPane;
    private TGC_TTemplateTextField[] iJobFields = new TGC_TTemplateTextField[sJFields.length];
    private TGC_TDateSelector5 iDueDate;
    private TGC_TTemplateTextField[] iCusFields = new TGC_TTemplateTextField[sCFields.length];
    private TGC_TCheckBox iCBApplyTempl;
    private BG_TParameterBox iJobSelector;
    private TGC_TTemplateTextField iTemplField;
    private BG_TButton iBSelect;
    /**
     * Registered on the model in the constructor, but it reads iJobSelector and iTemplField, which
     * exist only once the first update() has built the UI.
     */
    private OptionChangeHandler iPropertyChangeHandler;
    /**
     * Shared by every template text field and the date selector; created in initialize() from the
     * model's T_TName.
     */
    private SN_TModel iTemplateModel;

    public boolean isPackable()
    {
        return true;
    }

    static {
        // Registers the jobcreation localization database once per class load; a failure is
        // printed and class loading continues.
        try {
            Loc.addDatabase("jobcreation");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CM_TCreateS2JobOptionsPanel() {
        super(new OptionsModel());
        final OptionsModel model = (OptionsModel) getModel();
        iPropertyChangeHandler = new OptionChangeHandler();
        model.addOptionChangeListener(iPropertyChangeHandler);
    }

    /**
     * Builds the tabs on the first call only, then on every call resyncs each widget with the
     * model. Example: the first loop calls update() and setInputs on iJobFields 0 to 5 and 7 to 8,
     * but for index 6 only iDueDate.update(), because that slot has no text field.
     */
    public void update() {
        if (!iInitialized) {
            initialize();
            iInitialized = true;
        }

        //
        // Strip public parameters meant for the next ticket
        //
        updatePublicParameters();

        OptionsModel model = (OptionsModel) getModel();

        for (int i = 0; i < iJobFields.length; i++) {
            if (i == sJFDueDate) {
                iDueDate.update();
            }
            else {
                iJobFields[i].update();
                iJobFields[i].setInputs(model.getChainInputs());
            }
        }

        for (int i = 0; i < iCusFields.length; i++) {
            iCusFields[i].update();
            iCusFields[i].setInputs(model.getChainInputs());
        }

        // The job selector is enabled from the stored templ.isapply option rather than from the
        // checkbox itself, so a value already in the model takes effect without any change event.
        iCBApplyTempl.update();
        Boolean applyTemplate = (Boolean) model.getOption(OptionsModel.sOptionIsApplyTempl);
        iJobSelector.setEnabled(applyTemplate);
        iTemplField.update();
    }

    /**
     * Order matters: iTemplateModel must exist before the create*Tab methods run, because every
     * field constructor receives it.
     */
    private void initialize() {
        iTemplateModel = new SN_TModel(((OptionsModel) getModel()).getTName1());
        JPanel jobPanel = createJobTab();
        JPanel cusPanel = createCustomerTab();
        JPanel starterPanel = createJobTemplateTab();

        iTabbedPane = new BG_TTabbedPane();
        iTabbedPane.addTab(Loc.translate("pilot2.jobcreation.info.title"), jobPanel);
        iTabbedPane.addTab(Loc.translate("pl.name.CUSTOMER"), cusPanel);
        iTabbedPane.addTab(Loc.translate("jc.tab.templ"), starterPanel);

        setLayout(new BorderLayout());
        add(iTabbedPane, BorderLayout.CENTER);
    }

    /**
     * Creates one widget per sJFields entry and stacks them in a page box, each in a
     * TGC_TParameterContainer of one shared group. Labels get the localized colon appended, except
     * repo id and category, which are used exactly as translated.
     */
    private JPanel createJobTab() {
        OptionsModel model = (OptionsModel) getModel();
        final String col = Loc.translate("applications.colon");

        String[] lab = new String[iJobFields.length];
        lab[sJFRepoId] = Loc.translate("cm.task.creates2job.label.repoId");
        lab[sJFJobId] = Loc.translate("p.col.ordernr")+col;
        lab[sJFName] = Loc.translate("p.col.jobname")+col;
        lab[sJFMISId] = Loc.translate("cm.lab.misid")+col;
        lab[sJFJobPartId] = Loc.translate("p.col.subordernr")+col;
        lab[sJFDescription] = Loc.translate("p.col.description")+col;
        lab[sJFDueDate] = Loc.translate("p.col.duedate")+col;
        lab[sJFProjectId] = Loc.translate("p.col.projectid")+col;
        lab[sJFCategory] = Loc.translate("pilot2.label.category");
        for (int i = 0; i < iJobFields.length; i++) {
            if (i == sJFDueDate) {
                // The due date uses a date selector bound to job.due instead of a template text
                // field.
                iDueDate = new TGC_TDateSelector5(getModel(), sJFields[i], iTemplateModel, true, false);
                iDueDate.setDisplayName(Loc.translate("p.col.duedate"));
            }
            else {
                iJobFields[i] = new TGC_TTemplateTextField(model, sJFields[i], iTemplateModel);
                iJobFields[i].setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(lab[i]));
                // Values may use the xpath: scheme, and the XPath editor is installed to help
                // build them.
                iJobFields[i].setSupportedSchemes(new String[] {"xpath:"});
                iJobFields[i].installXPathEditor();
                iJobFields[i].setColumns(30);
            }
        }
        // Repo id, job id and name are marked as required through their placeholder text.
        iJobFields[sJFRepoId].setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        iJobFields[sJFJobId].setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        iJobFields[sJFName].setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        BG_TPageBox pane = new BG_TPageBox();
        pane.setBorder(BG_TBorderFactory.createDefaultTabBorder());

        for (int i = 0; i < iJobFields.length; i++) {
            if (sJFDueDate == i) {
                // The due-date row is labelled with its own key, cm.label.duedate, rather than
                // lab[6], and is followed by a 25-pixel vertical gap.
                pane.add(new TGC_TParameterContainer(group, iDueDate, Loc.translate("cm.label.duedate"), true));
                pane.add(Box.createVerticalStrut(25));
            }
            else
                pane.add(new TGC_TParameterContainer(group, iJobFields[i].getScrollPane(), lab[i], true));
        }
        return pane;
    }

    /**
     * Builds the single customer.id field with a Select button embedded in its scroll pane; the
     * action command Customer set here is what SelectCustomerActionHandler checks before acting.
     */
    private JPanel createCustomerTab() {
        OptionsModel model = (OptionsModel) getModel();

        String[] lab = new String[iCusFields.length];
        lab[sCFId] = Loc.translate("p.lab.cusid");
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        TGC_TTemplateTextField field;
        int i = 0;
        field = new TGC_TTemplateTextField(model, sCFields[i], iTemplateModel);
        field.setDisplayName(TGC_TLabel.getDisplayNameFromLabelText(lab[i]));
        field.setSupportedSchemes(new String[] {"xpath:"});
        field.installXPathEditor();
        field.setColumns(30);
        field.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        JButton button = new JButton(Loc.translate("applications.caption.SELECT"));
        button.setUI(new BG_TTextFieldButtonUI());
        button.setActionCommand("Customer");
        button.addActionListener(new SelectCustomerActionHandler());
        field.getScrollPane().addButton(button);
        iCusFields[i] = field;

        BG_TPageBox pane = new BG_TPageBox();
        pane.setBorder(BG_TBorderFactory.createDefaultTabBorder());
        pane.add(new TGC_TParameterContainer(group, iCusFields[0].getScrollPane(), lab[0], true));

        return pane;
    }

    /**
     * Opens the customer chooser owned by the window of the clicked button. A returned partner's
     * id is written to customer.id, and the customer fields are refreshed so the text shows it; a
     * null result leaves the option unchanged.
     */
    private class SelectCustomerActionHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            Window parent = BGUtilities.WindowForComponent((Component)evt.getSource());
            String action = evt.getActionCommand();
            if ("Customer".equals(action)) {
                CM_TIAMPartner pa = CU_TCloudCustomerSelectionDialog.ChooseCustomer(parent);
                if (pa != null) {
                    OptionsModel model = (OptionsModel) getModel();
                    model.setOption(sCFields[sCFId], pa.getId());
                    for (int i = 0; i < iCusFields.length; i++) {
                        iCusFields[i].update();
                    }
                }
            }
        }
    }

    /**
     * Builds the template tab: a checkbox bound to templ.isapply, plus a templ.name field and
     * Select button grouped in iJobSelector. The group starts disabled and is switched by that
     * option. Public-parameter support is turned off for both widgets.
     */
    private JPanel createJobTemplateTab() {
        OptionsModel model = (OptionsModel) getModel();
        iCBApplyTempl = new TGC_TCheckBox(getModel(), Loc.translate("p.lab.startfromtempl"), OptionsModel.sOptionIsApplyTempl);
        iTemplField = new TGC_TTemplateTextField(model, OptionsModel.sOptionTemplName, iTemplateModel);
        iTemplField.setColumns(30);
        iCBApplyTempl.setAllowPublicParameterSupport(false);
        iTemplField.setAllowPublicParameterSupport(false);

        iBSelect = new BG_TButton(Loc.translate("pilot2.button.select"));
        iBSelect.setEnabled(false);
        iBSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                PL_TActiveCloudJobSelectionDialog selDlg = null;
                CM_TS2Job selJob = null;

                // The busy indicator is switched on before the modal dialog and off at the end of
                // the handler, after any selection has been applied.
                BGUtilities.setGlobalBusyOn(iTemplField);

                Window w = SwingUtilities.windowForComponent(iTemplField);
                // The dialog needs a Dialog or Frame owner; if the field's window is neither, no
                // dialog is created and the click only toggles the busy state.
                if (w instanceof Dialog)
                    selDlg = new PL_TActiveCloudJobSelectionDialog((Dialog)w, Loc.translate("pilot2.title.select"), true);
                else if (w instanceof Frame)
                    selDlg = new PL_TActiveCloudJobSelectionDialog((Frame)w, Loc.translate("pilot2.title.select"), true);

                if (selDlg != null) {
                    try {
                        // A failure showing the dialog is reported to the user, but the selection
                        // is still read afterwards, so getSelectedJob alone decides whether
                        // anything is applied.
                        selDlg.showDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Msg.error(w, Loc.translate("pilot2.error.couldnotshowselectiondialog", ex.toString()), ex);
                    }

                    selJob = selDlg.getSelectedJob();
                    if (selJob != null) {
                        OptionsModel model = (OptionsModel) getModel();
                        // Only the job's name is stored, as templ.name; OptionChangeHandler
                        // refreshes iTemplField when that option changes.
                        model.setSelectedJob(selJob);
                    }
                }

                BGUtilities.setGlobalBusyOff(iTemplField);
            }
        });
        iJobSelector = new BG_TParameterBox();
        iJobSelector.add(iTemplField.getScrollPane());
        iJobSelector.add(Box.createHorizontalStrut(4));
        iJobSelector.add(iBSelect);
        iJobSelector.setEnabled(false);

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        BG_TPageBox pane = new BG_TPageBox();
        pane.setBorder(BG_TBorderFactory.createDefaultTabBorder());

        pane.add(new TGC_TParameterContainer(group, iCBApplyTempl));
        pane.add(Box.createVerticalStrut(21));
        pane.add(new TGC_TParameterContainer(group, iJobSelector, Loc.translate("pilot2.label.job"), true));

        return pane;
    }

    /**
     * Removes every public parameter group whose name starts with next.ticket. from the current
     * ticket. Matches are collected first and removed after the loop, because removing from the
     * Vector while its iterator is live would make the next it.next() throw
     * ConcurrentModificationException. Example: groups a, next.ticket.x and next.ticket.y leave
     * only a. Null groups are skipped, and any exception, such as a failed cast of M1(), is
     * printed.
     */
    private void updatePublicParameters() {
        OptionsModel model = (OptionsModel) getModel();
        try {
            Vector params = ((AT_TTicket) model.M1()).PublicParameters();
            if (params != null && !params.isEmpty()) {
                //
                // Collect the groups meant for the next ticket and remove them
                //
                Iterator it = params.iterator();
                ArrayList toRemove = new ArrayList(10);
                while (it.hasNext()) {
                    AT_TPublicParameterGroup group = (AT_TPublicParameterGroup) it.next();
                    if (group == null || !group.getName().startsWith("next.ticket."))
                        continue;
                    toRemove.add(group);
                }
                if (!toRemove.isEmpty()) {
                    for (Object o : toRemove) {
                        params.removeElement(o);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Model behind the panel: it allows public parameters, holds the T_TName of template names
     * used by the fields, and turns a multi-file launch into one bundled ticket when Bundle is
     * true.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {

        /**
         * Boolean option read by TicketsToLaunch; if it is absent or false, no tickets are
         * produced there.
         */
        static final String sOptionBundle = "Bundle";

        OptionsModel()
        {
            setAllowPublicParameters(true);
            iTemplate1 = new T_TName();
        }

        /**
         * Each time a workflow model is attached, template names are rebuilt with that model's job
         * id; a null model leaves jid null, so job parameters are skipped.
         */
        @Override
        public void setSWFTModel(TGF_TAbstractOptionsModel model) {
            super.setSWFTModel(model);

            String jid = null;
            if (model != null)
                jid = model.GetJID();
            buildTemplates(jid);
        }

        T_TName getTName1() {
            return iTemplate1;
        }

        public boolean IsOutputSectionDisabled() {
            return true;
        }

        /**
         * A null job is ignored, so the current template name stays.
         */
        public void setSelectedJob(CM_TS2Job job) {
            if (job != null) {
                setOption(OptionsModel.sOptionTemplName, job.getName());
            }
        }

        /**
         * Returns a ticket only when Bundle is true and more than one file is given; otherwise it
         * returns null. The passed ticket is reused: its input vector is cleared and refilled with
         * each file's URL in order. Example: Bundle true with 3 files gives a one-element array
         * whose ticket has exactly those 3 URLs as inputs; Bundle true with 1 file, or Bundle
         * unset, gives null.
         */
        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] infos,
                AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model)
        {
            AT_TTicket[] tickets = null;
            Boolean bundle = (Boolean) getOption(sOptionBundle);

            if (bundle != null) {
                if (bundle) {
                    if (infos != null && infos.length > 1) {
                        tickets = new AT_TTicket[1];
                        tickets[0] = ticket;

                        @SuppressWarnings("unchecked")
                        Vector<String> chainInputs = tickets[0].Inputs();
                        chainInputs.removeAllElements();
                        chainInputs.ensureCapacity(infos.length+1);
                        for (int i=0; i < infos.length; i++) {
                            String url = infos[i].GetURL().toString();
                            chainInputs.addElement(url);
                        }
                    }
                }
            }
            return tickets;
        }

        public boolean OKToLaunch() throws Exception {
            return true;
        }

        /**
         * Fills iTemplate1 in a fixed order: global and then user template names from the config
         * server, under the lower-cased server tree name; then workflow parameters; then, if jid
         * is set and the job has parameters, those job parameters. An exception is printed and
         * skips the remaining steps, keeping what was already added.
         */
        private void buildTemplates(String jid)
        {
            try {
                final T_TSmartNameMonitor smMon = getSmartNameMonitor();
                PL_TProxyProvider pp = GetProxyProvider();
                CFS_TProxy proxy = pp.GetConfigServerProxy();
                String serverTreeName = proxy.GetServerTreeName().toLowerCase();
                T_TNameUtilities.addAll(iTemplate1, smMon, proxy,serverTreeName,"TemplateNames", "global",null);
                T_TNameUtilities.addAll(iTemplate1, smMon, proxy,serverTreeName,"TemplateNames", "user",null);
                ExtendTNameWithWorkflowParams(iTemplate1);
                if (jid != null) {
                    final J_TJobParamWrapper[] jobParams = PL_TJobParamMonitor.getInstance(pp).getJobParameters(jid);
                    if (jobParams != null) {
                        J_TProxy.JP2TName(jobParams, iTemplate1);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        private T_TName iTemplate1;
        /**
         * The checkbox, the template field and OptionChangeHandler all match on these two option
         * names.
         */
        final static String sOptionIsApplyTempl = "templ.isapply";
        final static String sOptionTemplName = "templ.name";
    }

    /**
     * Keeps the template-tab widgets in step with the model: templ.isapply enables or disables the
     * job selector, and templ.name refreshes the template field. Other option names, and a null
     * name, are ignored.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener {

        public void optionChange(TGF_TOptionChangeEvent evt) {
            String name = evt.getOptionName();
            if (name == null) return;

            if (OptionsModel.sOptionIsApplyTempl.equals(name)) {
                Boolean value = (Boolean) evt.getNewValue();
                iJobSelector.setEnabled(value);
            }
            else if (OptionsModel.sOptionTemplName.equals(name)) {
                iTemplField.update();
            }
        }
    }
}
