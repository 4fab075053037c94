/*
 * Builds the options panel for an approval task: approval mode, approvers, language, approval
 * master and due date, each bound by option name to one shared options model. As in the other
 * panels, the first update builds everything, and each update refreshes the components and then
 * the parameter manager. The manager shows the approver and language section only while the
 * approval mode is "email", and an option-change listener re-runs that check on every change. The
 * approver and approval-master fields get a browse button that opens a modal dialog, which pages
 * user entries from the cloud proxy; the chosen emails are written back into that field's option.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TIconButtonUI;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSelectionDialog;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.barco.bg.core.server.ui.general.pagination.BG_IScrollDataProvider;
import com.barco.bg.core.server.ui.general.pagination.BG_IScrollPageListener;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollPage;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollPageEvent;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollTableModel;
import com.barco.bg.core.server.ui.general.panel.BG_TOverlayLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TDateSelector5;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.cloud.map.clt.CM_TProxy;
import com.dorviza.server.cloud.map.clt.CM_TUserEntry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

@SuppressWarnings("nls")
public class CM_TECApproveOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Makes initialize run once, on the first update; all component fields are null until then.
     */
    private boolean                   mInitialized;
    private TGC_TComboBox             mApprovalMode;
    private TGC_TTemplateTextField    mApprover;
    private TGC_TSmartCombo           mLanguage;
    private TGC_TTemplateTextField    mApprovalMaster;
    private TGC_TDateSelector5        mDueDate;
    /**
     * Holds the revealer that hides or shows the email-only box; it is refreshed by update and by
     * the option-change handler.
     */
    private TGC_TParameterManager     mParameterManager;

    static
    {
        Loc.addDatabase("cloudmapper");
    }

    /**
     * Re-runs the revealers on every option change, so the email-only section follows the mode
     * combo at once instead of waiting for the next update. It uses mParameterManager, which is
     * why it is registered only at the end of initialize, after that field is set.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        @Override
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            mParameterManager.update();
        }

    }

    public CM_TECApproveOptionsPanel()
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
        mApprovalMode.update();
        mApprover.update();
        mLanguage.update();
        mApprovalMaster.update();
        mDueDate.update();
        mParameterManager.update();
    }

    @Override
    public boolean isPackable()
    {
        return true;
    }

    private void initialize()
    {
        // Set before the language combo is built, so the combo has a value on its first refresh;
        // setOptionIfAbsent keeps any saved language.
        getModel().setOptionIfAbsent("language", "en-US");

        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        mParameterManager = new TGC_TParameterManager();

        // One smart-name model, built from the model's template names, is shared by the approver,
        // language, due-date and approval-master components.
        SN_TModel model = new SN_TModel(getModel().getTemplateNames());

        // The stored values "email" and "folder" pair by index with the translated labels on the
        // next line; the revealer below matches the literal "email", so the values and the
        // revealer must stay in step.
        Vector values = new Vector(Arrays.asList(new String[]{"email", "folder"}));
        String[] names = new String[] {Loc.translate("cm.approvalmode.email"), Loc.translate("cm.approvalmode.folder")};
        mApprovalMode = new TGC_TComboBox(getModel(), "approvalMode", values, names);
        mApprovalMode.setDisplayName(Loc.translate("cm.publishable.approvalmode"));

        mApprover = new TGC_TTemplateTextField(getModel(), "approver", model);
        mApprover.setColumns(20);
        // The multi-value flag sets the dialog's selection mode and decides whether a selection
        // appends comma-separated emails or replaces the value with a single one.
        mApprover.setMultiValue(true);
        mApprover.setDisplayName(Loc.translate("cm.publishable.approver"));
        installSelectUserEntryButton(mApprover);
        BG_TInfoPane infoPane = new BG_TInfoPane(mApprover.getScrollPane(), Loc.translate("cm.info.approver"));

        // The locale codes are the stored option values. Each label is looked up under
        // "cm.language." plus the code, e.g. "cm.language.de-DE", so a new code needs a matching
        // translation key.
        values = new Vector();
        values.add("en-US");
        values.add("de-DE");
        values.add("es-ES");
        values.add("fr-FR");
        values.add("it-IT");
        values.add("nl-NL");
        values.add("pt-BR");
        values.add("jp-JP");
        names = new String[values.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = Loc.translate("cm.language." + (String)values.get(i));
        }
        mLanguage = new TGC_TSmartCombo(getModel(), "language", values, names, model.GetTName());
        // Not editable, so the user can pick only one of the listed codes.
        mLanguage.setEditable(false);
        mLanguage.setDisplayName(Loc.translate("cm.publishable.language"));
        BG_TInfoPane infoPane2 = new BG_TInfoPane(mLanguage, Loc.translate("cm.info.language"), BG_TInfoPane.ComponentPlacementPolicy.LEADING);

        mDueDate = new TGC_TDateSelector5(getModel(), "due", model, true);
        mDueDate.setDisplayName(Loc.translate("cm.publishable.duedate"));

        mApprovalMaster = new TGC_TTemplateTextField(getModel(), "approvalMasterMail", model);
        mApprovalMaster.setColumns(20);
        mApprovalMaster.setPlaceholderText(Loc.translate("cm.placeholder.approvalmaster"));
        mApprovalMaster.setDisplayName(Loc.translate("cm.publishable.approvalmaster"));
        installSelectUserEntryButton(mApprovalMaster);
        BG_TInfoPane infoPane3 = new BG_TInfoPane(mApprovalMaster.getScrollPane(), Loc.translate("cm.info.approvalmaster"));

        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        // The approver and language containers share pageBox1, so one revealer hides or shows both
        // together.
        BG_TPageBox pageBox1 = new BG_TPageBox();
        pageBox1.add(new TGC_TParameterContainer(group, infoPane, Loc.translate("cm.label.approver"), true));
        pageBox1.add(new TGC_TParameterContainer(group, infoPane2, Loc.translate("cm.label.language"), true));

        // pageBox1 is wrapped in a transparent panel with an overlay layout; the wrapper is what
        // is added here, while the revealer targets pageBox1 inside it.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BG_TOverlayLayout());
        panel.add(pageBox1);

        // Top to bottom: approval mode, the email-only section, a gradient separator, approval
        // master, due date.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(new TGC_TParameterContainer(group, mApprovalMode, Loc.translate("cm.label.approvalmode")));
        add(panel);
        add(TGC_TParameterSeparator.createGradientSeparator());
        add(new TGC_TParameterContainer(group, infoPane3, Loc.translate("cm.label.approvalmaster"), true));
        add(new TGC_TParameterContainer(group, mDueDate, Loc.translate("cm.label.duedate"), true));

        // pageBox1 is shown only while option "approvalMode" equals "email".
        mParameterManager.addRevealer(pageBox1, new TGC_TParameterRevealer(getModel(), "approvalMode", "email"));

        ((OptionsModel)getModel()).addOptionChangeListener(new OptionChangeHandler());
    }

    /**
     * Adds a non-focusable icon button to the field's scroll pane, so clicking it leaves focus
     * where it is; pressing it runs SelectUserEntryAction for that field.
     */
    private void installSelectUserEntryButton(TGC_TTemplateTextField component)
    {
        JButton button = new JButton(BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button"));
        button.setUI(new BG_TIconButtonUI());
        button.setFocusable(false);
        button.addActionListener(new SelectUserEntryAction(component));
        component.getScrollPane().addButton(button);
    }

    /**
     * Opens the user selection dialog for one field and writes the chosen emails into that field's
     * option.
     */
    private class SelectUserEntryAction implements ActionListener
    {
        private TGC_TTemplateTextField mComponent;

        public SelectUserEntryAction(TGC_TTemplateTextField component)
        {
            mComponent = component;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The panel's window becomes the dialog's parent; because the dialog is modal,
            // setVisible returns only after it is closed.
            Window window = SwingUtilities.getWindowAncestor(CM_TECApproveOptionsPanel.this);
            UserEntrySelectionDialog dialog = new UserEntrySelectionDialog(window, mComponent.isMultiValue());
            dialog.setTitle(Loc.translate("applications.title.SELECT"));
            dialog.setVisible(true);
            List users = dialog.getUserEntries();
            // getUserEntries is null unless yes was chosen, and cancel also sets it to null; in
            // that case the field is left as it was.
            if (users == null)
            {
                return;
            }

            String emails;
            if (mComponent.isMultiValue())
            {
                // Multi-value: the current approver text is kept and each selected email is
                // appended after a comma. E.g. "a@x" plus selections b@x and c@x gives
                // "a@x,b@x,c@x", and an empty start gives "b@x,c@x" with no leading comma.
                StringBuilder builder = new StringBuilder(mApprover.getModelString());
                for (Object o : users)
                {
                    CM_TUserEntry entry = (CM_TUserEntry)o;
                    String email = escape(entry.getEmail());
                    if (builder.length() > 0)
                    {
                        builder.append(",");
                    }
                    builder.append(email);
                }
                emails = builder.toString();
            } else if (users.isEmpty())
            {
                emails = "";
            } else
            {
                // Only the first entry is used; in single-selection mode there is at most one.
                CM_TUserEntry entry = (CM_TUserEntry)users.get(0);
                emails = entry.getEmail();
            }
            // The value goes into the model first; update then pulls it into the field, and focus
            // returns to the field.
            getModel().setOption(mComponent.getOptionName(), emails);
            mComponent.update();
            mComponent.requestFocusInWindow();
        }

        /**
         * CSV-style quoting keeps the joined list splittable: inner quotes are doubled, and the
         * value is wrapped in quotes if it then contains a quote or a comma. E.g. a"b becomes
         * "a""b", a,b becomes "a,b", and a plain address is unchanged.
         */
        private String escape(String s)
        {
            String result = s.replace("\"", "\"\"");
            if (result.contains("\"") || result.contains(","))
            {
                result = "\"" + result + "\"";
            }
            return result;
        }
    }

    /**
     * A one-column table of user entries, filled page by page from the cloud proxy through a
     * scroll table model.
     */
    private static class UserEntryTable extends BG_TTable
    {
        private static final int COLUMN_EMAIL = 0;
        private static final int COLUMN_COUNT = 1;

        /**
         * Header text for the email column, given by the dialog.
         */
        private String           iColumnName;

        public UserEntryTable(String name)
        {
            iColumnName = name;
            putClientProperty("paintInactiveSelectionBackground", true);
            setDefaultRenderer(Object.class, new DefaultRenderer());
            setModel(new ScrollTableModel());
        }

        private class DefaultRenderer extends BG_TDefaultTableCellRenderer
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                // Cell values are the user entries themselves; the view column is converted to the
                // model column, and the value to display is swapped in before the default
                // rendering.
                Object columnValue = getColumnValue(table, value, isSelected, hasFocus, row, convertColumnIndexToModel(column));
                return super.getTableCellRendererComponent(table, columnValue, isSelected, hasFocus, row, column);
            }

            private Object getColumnValue(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                CM_TUserEntry entry = (CM_TUserEntry)value;
                // A null cell is passed on as null instead of being read as an entry.
                if (entry == null)
                {
                    return null;
                }
                switch (column)
                {
                case COLUMN_EMAIL:
                    return entry.getEmail();
                default:
                    // Any column other than COLUMN_EMAIL receives the entry object itself.
                    return value;
                }
            }
        }


        private class ScrollTableModel extends BG_TScrollTableModel<CM_TUserEntry>
        {
            public ScrollTableModel()
            {
                // The model fetches rows on demand through this provider and has COLUMN_COUNT
                // columns, so one column.
                setScrollDataProvider(new ScrollDataProvider());
                setColumnCount(COLUMN_COUNT);
            }

            @Override
            public String getColumnName(int column)
            {
                switch (column)
                {
                case COLUMN_EMAIL:
                    return iColumnName;
                default:
                    // Other column indexes get an empty header.
                    return ""; //$NON-NLS-1$
                }
            }
        }

        private class ScrollDataProvider implements BG_IScrollDataProvider<CM_TUserEntry>
        {
            @Override
            public BG_TScrollPage<CM_TUserEntry> getPage(int offset, int count)
            {
                try
                {
                    BG_TResourceContainer resourceContainer = BG_TResourceContainer.getInstance();
                    CM_TProxy proxy = (CM_TProxy)resourceContainer.getResource(CM_TProxy.class);
                    ArrayList<CM_TUserEntry> users = new ArrayList<CM_TUserEntry>();
                    // The proxy fills users with at most one page starting at offset and returns
                    // the total count; the page carries that total together with the offset.
                    int total = proxy.ListUsersInCloud(users, offset, count, "email", null);
                    return new BG_TScrollPage<CM_TUserEntry>(total, offset, new ArrayList<CM_TUserEntry>(users));
                } catch (Exception exception)
                {
                    // Failures are rethrown unchecked because getPage declares no checked
                    // exceptions.
                    throw new RuntimeException(exception);
                }
            }
        }
    }

    /**
     * Modal dialog that lists cloud users and records the selected entries when yes is chosen.
     */
    private static class UserEntrySelectionDialog extends BG_TSelectionDialog
    {
        /**
         * Null until yes runs, and set back to null by cancel; the caller reads it after
         * setVisible returns.
         */
        private List<CM_TUserEntry> mUsers;
        private UserEntryTable      mTable;

        public UserEntrySelectionDialog(Window parent, boolean multi)
        {
            super(parent);
            setModal(true);
            setMessage(multi ? Loc.translate("cm.message.selectanapprover") : Loc.translate("cm.message.selectanapprovalmaster"));
            mTable = new UserEntryTable(multi ? Loc.translate("cm.column.approver") : Loc.translate("cm.column.approvalmaster"));
            // The multi flag picks the prompt, the column header and the selection mode: several
            // intervals for approvers, a single row otherwise.
            if (multi)
            {
                mTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            } else
            {
                mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
            // The viewport is 570 pixels wide and sixteen rows high.
            mTable.setPreferredScrollableViewportSize(new Dimension(570, 16 * mTable.getRowHeight()));
            setSelectionComponent(new BG_TScrollPane(mTable));
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            ((BG_TScrollTableModel<CM_TUserEntry>)mTable.getModel()).addScrollPageListener(new ScrollPageHandler());
            pack();
            // The size after packing becomes the minimum size; a null reference centres the dialog
            // on the screen.
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
            mTable.addMouseListener(new DoubleClickHandler());
        }

        public List<CM_TUserEntry> getUserEntries()
        {
            return mUsers;
        }

        @Override
        public void yes()
        {
            int[] selection = mTable.getSelectedRows();
            List<CM_TUserEntry> users = new ArrayList<CM_TUserEntry>(selection.length);
            for (int row : selection)
            {
                // Each selected row index is looked up in the model's cache of fetched entries,
                // and the entries are kept in selection order.
                users.add((CM_TUserEntry)((BG_TScrollTableModel<CM_TUserEntry>)mTable.getModel()).getCachedElementAt(row));
            }
            mUsers = users;
            // mUsers is filled before super.yes, so it is ready when the caller's setVisible
            // returns.
            super.yes();
        }

        @Override
        public void cancel()
        {
            mUsers = null;
            super.cancel();
        }

        private class DoubleClickHandler extends MouseAdapter
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // A left-button double click acts as yes, but only while the yes button is
                // enabled.
                if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2))
                {
                    if (getYesButton().isEnabled())
                    {
                        yes();
                    }
                }
            }
        }

        private class ScrollPageHandler implements BG_IScrollPageListener<CM_TUserEntry>
        {
            @Override
            public void scrollPageFetching(BG_TScrollPageEvent<CM_TUserEntry> event)
            {
                getThrobber().setVisible(true);
            }

            @Override
            public void scrollPageFetched(BG_TScrollPageEvent<CM_TUserEntry> event)
            {
                getThrobber().setVisible(false);
            }
        }
    }

    /**
     * Model for this panel: public parameters allowed, output section disabled, grouped launching.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            setAllowPublicParameters(true);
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
