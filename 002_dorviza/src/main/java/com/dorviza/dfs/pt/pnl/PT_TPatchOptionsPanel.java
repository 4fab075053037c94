/*
 * Builds an options panel with a patch workflow file combo, a ticket selector and five distance
 * fields, each bound to an option of the nested model. The components are created on the first
 * update() call; after that, each update() refreshes every control from the model. An exception
 * during the refresh is printed, not thrown, and it skips the refreshes that come after it. The
 * inner WorkflowSelector shows the chosen ticket's title read-only, shows the text in red when the
 * ticket cannot be found, and writes a newly picked ticket back to the model. All distance fields
 * come from one helper that sets their unit format and placeholder.
 */
package com.dorviza.dfs.pt.pnl;

import com.barco.bg.core.expose.Frip2JDF.fph.PQ_TProxy;
import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileDataProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileTransferHandler;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketPickDialog;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class PT_TPatchOptionsPanel extends TGF_TAbstractOptionsPanel {
    /**
     * False until initialize() returns; if initialize() throws, the next update() retries the
     * build.
     */
    private boolean iInitialized = false;
    private SN_TModel iTemplateModel;
    private TGC_TSmartCombo iPatchWorkflowFile;
    private WorkflowSelector iPlateMergerWorkflow;
    private TGC_TFormattedTemplateTextField iCSWidth;
    private TGC_TFormattedTemplateTextField iCSHeight;
    private TGC_TFormattedTemplateTextField iCSLeftGap;
    private TGC_TFormattedTemplateTextField iCSGripperSize;
    private TGC_TFormattedTemplateTextField iCSCenterOffset;

    public PT_TPatchOptionsPanel() {
        super(new PT_TPatchOptionsPanel.OptionsModel());
    }

    @Override
    public void update() {
        if (!iInitialized) {
            initialize();
            iInitialized = true;
        }

        try {
            // A throw stops the remaining calls: for example, a failure in
            // iPlateMergerWorkflow.update() leaves all five distance fields showing their previous
            // values.
            iPatchWorkflowFile.update();
            iPlateMergerWorkflow.update();
            iCSWidth.update();
            iCSHeight.update();
            iCSLeftGap.update();
            iCSGripperSize.update();
            iCSCenterOffset.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A read-only text field plus a Select button that edits one string option of iModel through a
     * ticket pick dialog, never by typing.
     */
    private class WorkflowSelector extends JPanel {
        private final TGF_IOptions iModel;
        private final String iOption;

        private PL_TProxyProvider iProxyProvider;

        private BG_TJFRef iJobFolder;

        private JTextField iWorkflow;
        private BG_TTextFieldPane iWorkflowContainer;

        public WorkflowSelector(TGF_IOptions iModel, String iOption, PL_TProxyProvider iProxyProvider, BG_TJFRef iJobFolder) {
            this.iModel = iModel;
            this.iOption = iOption;
            this.iProxyProvider = iProxyProvider;
            this.iJobFolder = iJobFolder;
            this.iWorkflow = new JTextField();
            // Not editable, so the option changes only through the Select button, which keeps the
            // stored path and the displayed title in step.
            this.iWorkflow.setEditable(false);

            JButton lSelectBtn = new JButton(Loc.translate("applications.caption.SELECT"));
            lSelectBtn.setUI(new BG_TTextFieldButtonUI());
            lSelectBtn.addActionListener(new SelectWorkflowHandler());

            // Uses the nested TextFieldPane so that enabling or disabling the pane reaches both
            // the text field and the button.
            iWorkflowContainer = new TextFieldPane(this.iWorkflow);
            iWorkflowContainer.addButton(lSelectBtn);

            setOpaque(false);
            setBorder(new EmptyBorder(0, 0, 0, 0));

            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

            add(iWorkflowContainer);
        }

        public void update() {
            // The cast assumes the model stores this option as a String.
            String lWFName = (String) iModel.getOption(iOption);
            if (lWFName == null || lWFName.isEmpty()) {
                // The default path is used only for display; the model is not written, so the
                // option itself stays null or empty.
                lWFName = "swft/Default";
            }
            // Find the specified ticket and display user-friendly name ("title")
            TGFS_ITicketProxy lTicketProxy = TGFS_TTicketMonitor.getRegisteredInstance(this.iProxyProvider).getTicketProxy(lWFName);
            // A found ticket shows its title; an unknown path shows its short ticket name in red
            // so the missing ticket stands out.
            if (lTicketProxy != null) {
                this.iWorkflow.setText(lTicketProxy.getName());
                // Resetting the colour is needed because an earlier miss may have left the text
                // red.
                this.iWorkflow.setForeground(UIManager.getColor("TextField.foreground"));
            } else {
                this.iWorkflow.setText(TGFS_TTicket.ShortTicketName(lWFName));
                this.iWorkflow.setForeground(Color.RED);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // JPanel.setEnabled does not propagate to children, so the call is forwarded to the
            // pane, whose override walks its components.
            this.iWorkflowContainer.setEnabled(enabled);
        }

        @Override
        public int getBaseline(int width, int height) {
            // Reports the pane's baseline so that baseline-aligned layouts line the selector up
            // with its label.
            return this.iWorkflowContainer.getBaseline(width, height);
        }

        private class TextFieldPane extends BG_TTextFieldPane {
            public TextFieldPane(JTextComponent txt) {
                super(txt);
            }

            @Override
            public void setEnabled(boolean enabled) {
                // Enables or disables every child first, then the pane itself.
                Component[] lComps = this.getComponents();
                for (Component comp : lComps) {
                    comp.setEnabled(enabled);
                }
                super.setEnabled(enabled);
            }
        }

        private class SelectWorkflowHandler implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {
                Vector<String> lFilter = new Vector<String>();
                // Restricts the dialog to the "swft" entry, the same prefix as the default path
                // used in update().
                lFilter.add("swft");
                String lWFName = TGFS_TTicketPickDialog.PickTicket(SwingUtilities.getWindowAncestor(WorkflowSelector.this), Loc.translate("upl.point.selectworkflow"), iJobFolder, null, lFilter, true, false, false, false);
                // A null result leaves both the option and the display untouched; otherwise the
                // path is stored and update() resolves its title again.
                if (lWFName != null) {
                    iModel.setOption(iOption, lWFName);
                    update();
                }
            }
        }
    }

    /**
     * Creates a width-20 template field for one distance option, with a unit format from "mm" to
     * the user's DIST_UNIT preference, empty input allowed and a placeholder shown when it is
     * empty. When allowNegative is false, the minimum is 0.
     */
    private TGC_TFormattedTemplateTextField getTextField(String parameter, String labelParameter, boolean allowNegative){
        TGC_TFormattedTemplateTextField tf = new TGC_TFormattedTemplateTextField(getModel(), parameter, iTemplateModel, 20);
        final String measure = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
        // The preference value also forms the translation key; for example, a value of "mm" looks
        // up "tgc.units.mm" for the unit label.
        SN_TUnitFormat fmt = new SN_TUnitFormat("mm", measure, Loc.translate("tgc.units." + measure));
        if(!allowNegative) {fmt.setMinimumValue(0);}
        tf.setFormat(fmt);
        tf.setAllowEmpty(true);
        tf.setPlaceholderText(Loc.translate("imgset.placeholder.novaluespecified"));
        tf.setDisplayName(Loc.translate(labelParameter));
        return tf;
    }

    private void initialize() {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // Created before the combo and the text fields below, because each of them takes it.
        iTemplateModel = new SN_TModel(getModel().getTemplateNames());

        // Lists ".pwf" files from the given custom-settings location; the same provider feeds both
        // the combo and the transfer handler.
        TGC_TCustomSettingFileDataProvider lCSFDataProvider = new TGC_TCustomSettingFileDataProvider("bg_data_custom", "dat/dfs/patcher/template", ".pwf", null, false);
        TGC_TCustomSettingFileTransferHandler lDataTransferHandler = new TGC_TCustomSettingFileTransferHandler(lCSFDataProvider);
        // The option key is whatever PQImgsColumnName returns for index 9; the combo also receives
        // the template model's name.
        iPatchWorkflowFile = new TGC_TSmartCombo(getModel(), PQ_TProxy.PQImgsColumnName((short) 9), lCSFDataProvider, iTemplateModel.GetTName());
        iPatchWorkflowFile.setDisplayName(Loc.translate("imgset.publishable.patchworkflowfile"));
        iPatchWorkflowFile.setUnavailableChoiceAllowed(true);
        iPatchWorkflowFile.setEditable(false);
        iPatchWorkflowFile.setPlaceholderText(Loc.translate("imgset.placeholder.patchworkflowfile"));
        iPatchWorkflowFile.setEmptyListText(Loc.translate("imgset.emptylist.patchworkflowfile"));
        iPatchWorkflowFile.setAutoSelectAllowed(false);
        // The file transfer handler is attached only for administrators; other users get the combo
        // without it.
        if (BG_TPerm.IsAdministrator()) {
            iPatchWorkflowFile.setFileTransferHandler(lDataTransferHandler);
        }

        iCSWidth = getTextField("CS_WIDTH", "imgset.publishable.cswidth", false);
        iCSHeight = getTextField("CS_HEIGHT","imgset.publishable.csheight", false);
        iCSLeftGap = getTextField("CS_LEFTGAP","imgset.publishable.csleftgap", false);
        iCSGripperSize = getTextField("CS_GRIPPERSIZE","imgset.publishable.csgrippersize", false);
        // The center offset is the only field created with allowNegative true; the other four get
        // a minimum of 0.
        iCSCenterOffset = getTextField("CS_CENTEROFFSET","imgset.publishable.cscenteroffset", true);

        // One group is passed to every container added below.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // The option key comes from index 10, and the model's proxy provider and job folder are
        // used for the ticket lookup and the pick dialog.
        iPlateMergerWorkflow = new WorkflowSelector(getModel(), PQ_TProxy.PQImgsColumnName((short) 10), getModel().GetProxyProvider(), getModel().GetJobFolder());

        add(new TGC_TParameterContainer(group, iPatchWorkflowFile, Loc.translate("imgset.label.patchworkflowfile")));
        add(new TGC_TParameterContainer(group, iPlateMergerWorkflow, Loc.translate("imgset.label.pmticket"), true));

        add(TGC_TParameterSeparator.createGradientSeparator());

        /* CustomSettings user inputs */
        add(new TGC_TParameterContainer(group, iCSWidth, Loc.translate("imgset.label.cswidth")));
        add(new TGC_TParameterContainer(group, iCSHeight, Loc.translate("imgset.label.csheight")));
        add(new TGC_TParameterContainer(group, iCSLeftGap, Loc.translate("imgset.label.csleftgap")));
        add(new TGC_TParameterContainer(group, iCSGripperSize, Loc.translate("imgset.label.csgrippersize")));
        add(new TGC_TParameterContainer(group, iCSCenterOffset, Loc.translate("imgset.label.cscenteroffset")));
    }

    /**
     * Enables public parameters, reports the output section as disabled and launches tickets
     * through the inherited GroupedLaunching.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {
        public OptionsModel() {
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
}
