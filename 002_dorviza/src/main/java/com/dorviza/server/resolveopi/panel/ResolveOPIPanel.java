/*
 * Builds a two-tab options panel for a task whose list settings are edited through small modal
 * dialogs. Nothing is built in the constructor: the first update() creates the shared template
 * model and both tab panels, and every update() after that refreshes their controls from the
 * options model. Each list table is bound to one option key, and each of its rows is a Hashtable
 * keyed by column name. A table's Editor opens a dialog that returns that row, or null when the
 * user cancels. The nested OptionsModel supplies the model and delegates ticket creation to
 * grouped launching.
 */
package com.dorviza.server.resolveopi.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Panel whose component tree exists only after the first update(); before that the tab fields are
 * null.
 */
public class ResolveOPIPanel extends TGF_TAbstractOptionsPanel {
    /**
     * Guards initialize() so the tabs and the template model are created once, on the first
     * update(), and are never rebuilt.
     */
    private boolean mInitialized = false;
    /**
     * Null until the first update(); update() dereferences it on every call.
     */
    private RepositoryTabPanel mRepositoryTabPanel;
    private MappingTabPanel mMappingTabPanel;

    /**
     * Shared by the table cell renderers and all three dialogs; it must exist before the tab
     * panels are constructed, because their constructors pass it to renderers.
     */
    private SN_TModel mTemplateModel;

    static {
        // Registers this panel's localization database when the class loads, before any translate
        // call below can run.
        Loc.addDatabase("resolveopipanel");
    }

    public ResolveOPIPanel() {
        // Hands the base class the custom OptionsModel, so getModel() is ready when initialize()
        // later binds controls to it.
        super(new OptionsModel());
    }

    /**
     * The first call builds the UI, then every call, including the first, pulls current option
     * values into the controls of both tabs.
     */
    public void update() {
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }

        mRepositoryTabPanel.update();
        mMappingTabPanel.update();
    }

    public boolean isPackable() {
        return true;
    }

    /**
     * The order matters: mTemplateModel is assigned before either tab panel is created, because
     * the tab constructors build renderers from it.
     */
    private void initialize() {
        setOpaque(false);

        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        mRepositoryTabPanel = new RepositoryTabPanel();
        mMappingTabPanel = new MappingTabPanel();

        JTabbedPane tabbedPane = new BG_TTabbedPane();
        tabbedPane.add(Loc.translate("resolveopipanel.tab.REPOSITORY"), mRepositoryTabPanel);
        tabbedPane.add(Loc.translate("resolveopipanel.tab.MAPPING"), mMappingTabPanel);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Repository tab: two one-column folder lists, each above a spacer, and an update-links-only
     * checkbox at the bottom.
     */
    private class RepositoryTabPanel extends BG_TPageBox {

        private TGC_TCheckBox mUpdateLinksOnly;
        private TGC_TListTable mExternalFolders;
        private TGC_TListTable mExcludedFolders;

        public RepositoryTabPanel() {
            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            // The checkbox reads and writes the option key UPDATE_LINKS_ONLY in the panel's model;
            // its border is cleared so it lines up with the containers above it.
            mUpdateLinksOnly = new TGC_TCheckBox(ResolveOPIPanel.this.getModel(), Loc.translate("resolveopipanel.checkbox.UPDATE_LINKS_ONLY"), "UPDATE_LINKS_ONLY");
            mUpdateLinksOnly.setBorder(new EmptyBorder(0, 0, 0, 0));
            // Bound to option key EXTERNAL_FOLDERS; each row is a Hashtable whose single entry is
            // keyed EXTERNAL_FOLDER, and rows are added or edited through ExternalFoldersEditor.
            mExternalFolders = new TGC_TListTable(ResolveOPIPanel.this.getModel(), "EXTERNAL_FOLDERS");
            mExternalFolders.setEditor(new ExternalFoldersEditor());
            mExternalFolders.setColumnCount(1);
            mExternalFolders.setColumnName(0, Loc.translate("resolveopipanel.header.externalfolders.EXTERNAL_FOLDER"));
            // Column 0 shows the row's EXTERNAL_FOLDER entry as text, rendered against the shared
            // template model.
            mExternalFolders.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("EXTERNAL_FOLDER", new TGC_TTextFieldFormatter())));
            // The three vectors run in parallel, so index i of each holds column i's key, its
            // header and its type. Here each vector has one entry, matching setColumnCount(1);
            // adding a column means extending all three at the same index.
            mExternalFolders.setTypeInfo(new AT_TListType(new Vector<>(Arrays.asList(new String[]{"EXTERNAL_FOLDER"})),
                    new Vector<>(Arrays.asList(new String[]{Loc.translate("resolveopipanel.header.externalfolders.EXTERNAL_FOLDER")})),
                    new Vector<>(Arrays.asList(new AT_ITypeInfo[]{new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))));
            mExternalFolders.setDisplayName(Loc.translate("resolveopipanel.publishable.EXTERNAL_FOLDERS"));
            // Same setup as the external list, but bound to EXCLUDED_FOLDERS, with rows keyed
            // EXCLUDED_FOLDER and edited through ExcludedFoldersEditor.
            mExcludedFolders = new TGC_TListTable(ResolveOPIPanel.this.getModel(), "EXCLUDED_FOLDERS");
            mExcludedFolders.setEditor(new ExcludedFoldersEditor());
            mExcludedFolders.setColumnCount(1);
            mExcludedFolders.setColumnName(0, Loc.translate("resolveopipanel.header.excludedfolders.EXCLUDED_FOLDER"));
            mExcludedFolders.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("EXCLUDED_FOLDER", new TGC_TTextFieldFormatter())));
            mExcludedFolders.setTypeInfo(new AT_TListType(new Vector<>(Arrays.asList(new String[]{"EXCLUDED_FOLDER"})),
                    new Vector<>(Arrays.asList(new String[]{Loc.translate("resolveopipanel.header.excludedfolders.EXCLUDED_FOLDER")})),
                    new Vector<>(Arrays.asList(new AT_ITypeInfo[]{new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))));
            mExcludedFolders.setDisplayName(Loc.translate("resolveopipanel.publishable.EXCLUDED_FOLDERS"));

            // The checkbox sits inside a line box, which is added with the "Horizontal" constraint
            // so it spans the page box horizontally.
            BG_TLineBox mUpdateLinksOnlyBox = new BG_TLineBox();
            mUpdateLinksOnlyBox.add(mUpdateLinksOnly);
            add(new BG_TTitledContainer(Loc.translate("resolveopipanel.title.externalfolders.INFO"), mExternalFolders));
            // Fixed 13-pixel gap between the stacked sections.
            add(Box.createVerticalStrut(13));
            add(new BG_TTitledContainer(Loc.translate("resolveopipanel.title.excludedfolders.INFO"), mExcludedFolders));
            add(Box.createVerticalStrut(13));
            add(mUpdateLinksOnlyBox, "Horizontal");
        }

        /**
         * Refreshes all three controls from the options model; called by the outer update() every
         * time.
         */
        public void update() {
            mUpdateLinksOnly.update();
            mExternalFolders.update();
            mExcludedFolders.update();
        }
    }


    /**
     * Mapping tab: one two-column table of FROM/TO pairs stored under option key
     * EXTENSION_MAPPING.
     */
    private class MappingTabPanel extends BG_TPageBox {

        private TGC_TListTable mExtensionMapping;

        public MappingTabPanel() {
            setBorder(BG_TBorderFactory.createDefaultTabBorder());

            mExtensionMapping = new TGC_TListTable(ResolveOPIPanel.this.getModel(), "EXTENSION_MAPPING");
            mExtensionMapping.setEditor(new ExtensionMappingEditor());
            mExtensionMapping.setColumnCount(2);
            mExtensionMapping.setColumnName(0, Loc.translate("resolveopipanel.header.extensionmapping.FROM"));
            mExtensionMapping.setColumnName(1, Loc.translate("resolveopipanel.header.extensionmapping.TO"));
            // Each column's renderer reads its own row key: column 0 reads FROM and column 1 reads
            // TO.
            mExtensionMapping.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("FROM", new TGC_TTextFieldFormatter())));
            mExtensionMapping.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter("TO", new TGC_TTextFieldFormatter())));
            // Parallel vectors again, so FROM, its header and its type are at index 0, and TO's
            // are at index 1; their order must match the column indexes used for the names and
            // renderers above.
            mExtensionMapping.setTypeInfo(new AT_TListType(new Vector<>(Arrays.asList(new String[]{"FROM", "TO"})),
                    new Vector<>(Arrays.asList(new String[]{Loc.translate("resolveopipanel.header.extensionmapping.FROM"),
                    Loc.translate("resolveopipanel.header.extensionmapping.TO")})),
                    new Vector<>(Arrays.asList(new AT_ITypeInfo[]{new AT_TSimpleType(AT_TSimpleType.Type.SmartText),
                    new AT_TSimpleType(AT_TSimpleType.Type.SmartText)}))));
            mExtensionMapping.setDisplayName(Loc.translate("resolveopipanel.publishable.EXTENSION_MAPPING"));

            add(new BG_TTitledContainer(Loc.translate("resolveopipanel.title.extensionmapping.INFO"), mExtensionMapping));
        }

        public void update() {
            mExtensionMapping.update();
        }
    }

    /**
     * Adapter from the list table to the modal dialog; the same pattern is repeated for the other
     * two lists.
     */
    private class ExternalFoldersEditor implements TGC_TListTable.Editor {

        public ExternalFoldersEditor() {
        }

        /**
         * Blocks until the dialog closes, because the dialog is modal, then returns the edited
         * row, or null if it was cancelled.
         */
        public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value) {
            ExternalFoldersDialog dialog = new ExternalFoldersDialog(parent, value);
            // Modality has to be set before setVisible; otherwise setVisible would return at once
            // and getValue would be read before the user had edited anything.
            dialog.setModal(true);
            dialog.setVisible(true);

            return dialog.getValue();
        }
    }

    private class ExternalFoldersDialog extends BG_TOptionDialog {

        /**
         * The row being edited, a caller-supplied or newly seeded Hashtable; cancel() resets it to
         * null.
         */
        private Hashtable<String, Object> mValue;

        private TGC_TSmartDestinationSelector mExternalFolder;

        public ExternalFoldersDialog(Window parent, Hashtable<String, Object> value) {
            super(parent);
            initialize(value);
        }

        /**
         * Clearing mValue before closing is what makes editValue return null for a cancel, rather
         * than the row.
         */
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> value) {
            setModal(true);
            setTitle(Loc.translate("resolveopipanel.externalfolders.TITLE"));

            // A null value means a new row is being added, so a row is seeded with an empty
            // EXTERNAL_FOLDER entry for the selector to bind to.
            mValue = value;
            if (mValue == null) {
                mValue = new Hashtable<String, Object>();
                mValue.put("EXTERNAL_FOLDER", "");
            }
            // The adapter wraps mValue, so the selector reads and writes the row's EXTERNAL_FOLDER
            // entry.
            TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

            mExternalFolder = new TGC_TSmartDestinationSelector(model, "EXTERNAL_FOLDER", true, false);
            mExternalFolder.setColumns(30);
            // The browse button only lets directories be picked.
            mExternalFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
            mExternalFolder.setDisplayName(Loc.translate("resolveopipanel.publishable.externalfolders.EXTERNAL_FOLDER"));
            // Uses the template name from the panel-wide model, so folder fields resolve with the
            // same template as the table renderers.
            mExternalFolder.setTemplate(mTemplateModel.GetTName());

            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            TGC_TParameterContainer externalPanel = new TGC_TParameterContainer(group, mExternalFolder, Loc.translate("resolveopipanel.label.externalfolders.EXTERNAL_FOLDER"), true);

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.add(externalPanel);

            setContent(panel);
            // Loads the row's value into the selector before pack(), so the size is computed with
            // content in place.
            update();
            // Tests the original parameter, not mValue, which has already been replaced for new
            // rows; the Yes button reads Add only when a row is being created.
            if (value == null) {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            // Packs to the preferred size, then makes that the minimum so the dialog cannot be
            // shrunk below it; a null location centres it on the screen.
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        private void update() {
            mExternalFolder.update();
        }
    }

    /**
     * Same as ExternalFoldersEditor, but it opens the excluded-folder dialog.
     */
    private class ExcludedFoldersEditor implements TGC_TListTable.Editor {

        public ExcludedFoldersEditor() {
        }

        public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value) {
            ExcludedFoldersDialog dialog = new ExcludedFoldersDialog(parent, value);
            dialog.setModal(true);
            dialog.setVisible(true);

            return dialog.getValue();
        }
    }

    /**
     * Mirrors ExternalFoldersDialog, except the row key is EXCLUDED_FOLDER and both the display
     * name and the label come from the table header string.
     */
    private class ExcludedFoldersDialog extends BG_TOptionDialog {

        private Hashtable<String, Object> mValue;

        private TGC_TSmartDestinationSelector mExcludedFolder;

        public ExcludedFoldersDialog(Window parent, Hashtable<String, Object> value) {
            super(parent);
            initialize(value);
        }

        /**
         * A null mValue tells ExcludedFoldersEditor that nothing should be stored.
         */
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> value) {
            setModal(true);
            setTitle(Loc.translate("resolveopipanel.excludedfolders.TITLE"));

            mValue = value;
            // A new row is seeded with an empty EXCLUDED_FOLDER so the selector has an entry to
            // bind to.
            if (mValue == null) {
                mValue = new Hashtable<String, Object>();
                mValue.put("EXCLUDED_FOLDER", "");
            }
            TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);

            mExcludedFolder = new TGC_TSmartDestinationSelector(model, "EXCLUDED_FOLDER", true, false);
            mExcludedFolder.setColumns(30);
            mExcludedFolder.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
            mExcludedFolder.setDisplayName(Loc.translate("resolveopipanel.header.excludedfolders.EXCLUDED_FOLDER"));
            mExcludedFolder.setTemplate(mTemplateModel.GetTName());

            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            TGC_TParameterContainer excludedPanel = new TGC_TParameterContainer(group, mExcludedFolder, Loc.translate("resolveopipanel.header.excludedfolders.EXCLUDED_FOLDER"), true);

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.add(excludedPanel);

            setContent(panel);
            update();
            // Add caption only when the dialog was opened without an existing row.
            if (value == null) {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        private void update() {
            mExcludedFolder.update();
        }
    }

    /**
     * Same pattern for the FROM/TO mapping rows.
     */
    private class ExtensionMappingEditor implements TGC_TListTable.Editor {

        public ExtensionMappingEditor() {
        }

        public Hashtable<String, Object> editValue(Window parent, Hashtable<String, Object> value) {
            ExtensionMappingDialog dialog = new ExtensionMappingDialog(parent, value);
            dialog.setModal(true);
            dialog.setVisible(true);

            return dialog.getValue();
        }
    }

    /**
     * Edits one mapping row, holding two template text fields bound to FROM and TO in the same
     * Hashtable.
     */
    private class ExtensionMappingDialog extends BG_TOptionDialog {

        private Hashtable<String, Object> mValue;

        private TGC_TTemplateText mFrom;
        private TGC_TTemplateText mTo;

        public ExtensionMappingDialog(Window parent, Hashtable<String, Object> value) {
            super(parent);
            initialize(value);
        }

        /**
         * As in the folder dialogs, cancel makes getValue return null.
         */
        public void cancel() {
            mValue = null;
            super.cancel();
        }

        private void initialize(Hashtable<String, Object> value) {
            setModal(true);
            setTitle(Loc.translate("resolveopipanel.extensionmapping.TITLE"));

            mValue = value;
            // A new mapping is seeded with empty FROM and TO entries so both fields have values to
            // bind to.
            if (mValue == null) {
                mValue = new Hashtable<String, Object>();
                mValue.put("FROM", "");
                mValue.put("TO", "");
            }
            TGF_TOptionsAdapter model = new TGF_TOptionsAdapter(mValue);
            // One array is shared by both fields, so changing it changes what is rejected in FROM
            // and TO alike: colon, backslash, slash, newline and tab.
            char[] illegalCharacters = new char[] { ':', '\\', '/', '\n', '\t' };
            mFrom = new TGC_TTemplateText(model, "FROM", 30);
            mFrom.setDisplayName(Loc.translate("resolveopipanel.publishable.extensionmapping.FROM"));
            mFrom.setTemplate(mTemplateModel.GetTName());
            mFrom.setIllegalCharacterSet(illegalCharacters);
            mTo = new TGC_TTemplateText(model, "TO", 30);
            mTo.setDisplayName(Loc.translate("resolveopipanel.publishable.extensionmapping.TO"));
            mTo.setTemplate(mTemplateModel.GetTName());
            mTo.setIllegalCharacterSet(illegalCharacters);

            // Both containers join the same parameter group.
            TGC_TParameterGroup group = new TGC_TParameterGroup(true);
            TGC_TParameterContainer fromPanel = new TGC_TParameterContainer(group, mFrom, Loc.translate("resolveopipanel.label.extensionmapping.FROM"), true);
            TGC_TParameterContainer toPanel = new TGC_TParameterContainer(group, mTo, Loc.translate("resolveopipanel.label.extensionmapping.TO"), true);

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.add(fromPanel);
            panel.add(toPanel);

            setContent(panel);
            // Pulls FROM and TO into the fields before sizing and showing the dialog.
            update();
            if (value == null) {
                getYesButton().setText(Loc.translate("applications.caption.ADD"));
            }
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);
            pack();
            setMinimumSize(getSize());
            setLocationRelativeTo(null);
        }

        private Hashtable<String, Object> getValue() {
            return mValue;
        }

        private void update() {
            mFrom.update();
            mTo.update();
        }
    }

    /**
     * Static, so it can be built in the constructor's super call before any outer instance exists.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel {

        public OptionsModel() {
            // Turns on public parameters for this task's options.
            setAllowPublicParameters(true);
        }

        /**
         * Adds no logic of its own; it passes the files, the prototype ticket and the launch model
         * unchanged to the inherited GroupedLaunching and returns its tickets.
         */
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket prototype, TGFS_ITaskLaunchOptionsModel model) {
            return GroupedLaunching(files, prototype, model);
        }
    }
}
