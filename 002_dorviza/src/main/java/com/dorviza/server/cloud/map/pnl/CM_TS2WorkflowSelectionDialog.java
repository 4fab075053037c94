/*
 * A modal dialog for picking one cloud workflow from a searchable, server-paged table, with Yes
 * and Cancel buttons. Typing in the search field makes the scope editor emit a predicate, which
 * goes to the debouncer; the debouncer's own "predicate" event calls refresh, which hands the
 * predicate to the table and reloads it. The table's selection listener keeps mSelectedWorkflow
 * and the Yes button in step: Yes is enabled only while exactly one row is selected. The table's
 * column preferences are saved to one static map on dispose and applied again by the next dialog's
 * constructor.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.borders.BG_TTableBorder;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollTableModel;
import com.barco.bg.core.server.ui.general.predicate.BG_TPredicateDebouncer;
import com.barco.bg.core.server.ui.general.predicate.BG_TScopeEditor;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.server.cloud.map.clt.CM_TS2Workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CM_TS2WorkflowSelectionDialog extends BG_TOptionDialog {

    /**
     * Holds the table preferences of the last disposed dialog, shared by every instance whatever
     * window is passed to the static accessors; null until the first dispose.
     */
    private static Map<String, Object> sUserSettings = null;
    private CM_TS2WorkflowTable mTable;
    private CM_TS2Workflow mSelectedWorkflow;
    private ListSelectionHandler mListSelectionHandler;
    private FilterChangeHandler mFilterChangeHandler = new FilterChangeHandler();
    private BG_TSearchField mSearchField;
    private BG_TPredicateDebouncer mPredicateDebouncer;

    public static void setUserSettings(Window w, Map<String, Object> settings) {
        sUserSettings = settings;
    }

    public static Map<String, Object> getUserSettings(Window w) {
        return sUserSettings;
    }

    public CM_TS2WorkflowSelectionDialog(Window parent) {
        this(parent, Loc.translate("pilot2.title.select"));
    }

    public CM_TS2WorkflowSelectionDialog(Window parent, String title) {
        super(parent);
        setTitle(title);
        setModal(true);

        build();

        // Settings are applied only after build, because mTable must exist for setPreferences.
        if (sUserSettings != null) {
            setUserSettings(sUserSettings);
        }

        setLocationRelativeTo(null);
    }

    /**
     * Fills the table before showing it; show blocks because the dialog is modal, so the return
     * value is read only after the user closes it, and it is null after Cancel or with no single
     * row selected.
     */
    public static CM_TS2Workflow chooseWorkflow(Window parent) {
        CM_TS2WorkflowSelectionDialog dialog = new CM_TS2WorkflowSelectionDialog(parent);
        dialog.refresh();

        dialog.show();
        return dialog.getSelectedWorkflow();
    }

    public void showDialog() {
        setMinimumSize(getSize());
        setVisible(true);
    }

    public void SetActionButtonText( String buttonText)
    {
        getYesButton().setText(buttonText);
    }

    public CM_TS2Workflow getSelectedWorkflow() {
        if (mSelectedWorkflow == null) {
            return null;
        }

        return mSelectedWorkflow;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // Widens the dialog to at least 600 pixels and never narrows it, e.g. a packed width of
        // 450 becomes 600 while 800 stays 800.
        dim.width = Math.max(600, dim.width);
        return dim;
    }

    @Override
    public void yes() {
        super.yes();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cleared after the base cancel so a caller reading getSelectedWorkflow after Cancel gets
        // null even if a row was still selected.
        mSelectedWorkflow = null;
    }

    @Override
    public void dispose() {
        // Table preferences are captured while mTable is still set, and the listeners are removed
        // before mTable is dropped, so nothing calls back into a half-disposed dialog.
        BG_TFree.BGFree(getContentPane());

        if (mTable != null) {
            Hashtable settings = getUserSettings();
            setUserSettings(getOwner(), settings);

        }
        if (mPredicateDebouncer != null) {
            mPredicateDebouncer.removePropertyChangeListener("predicate", mFilterChangeHandler);
        }
        if (mTable != null) {
            mTable.getSelectionModel().removeListSelectionListener(mListSelectionHandler);
            mTable = null;
        }

        super.dispose();
    }

    private void build() {
        // Closing by the window button disposes the dialog, which also stores the table
        // preferences.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel content = new JPanel();
        try {
            mSearchField = new BG_TSearchField();
            // The search field matches only on "name.norm", the same field the table sorts the
            // name column on.
            BG_TScopeEditor scopeEditor = new BG_TScopeEditor(new String[]{"name.norm"}, new String[]{Loc.translate("cm.tsk.launchons2.workflowName")});
            scopeEditor.setSearchField(mSearchField);
            // The scope editor's predicate goes to the debouncer rather than straight to the
            // table, so the table is reloaded through the debouncer's later "predicate" event
            // instead of on each editor change.
            scopeEditor.addPropertyChangeListener("predicate", new PredicateChangeHandler());
            mPredicateDebouncer = new BG_TPredicateDebouncer();
            mPredicateDebouncer.addPropertyChangeListener("predicate", mFilterChangeHandler);
            mTable = new CM_TS2WorkflowTable();
            mTable.setVisibleRowCount(18);

            // Enter must trigger the default button instead of moving the table selection
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            InputMap inputMap = mTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // The Enter binding lives in the parent map, not the table's own map, so it is removed
            // there.
            inputMap = inputMap.getParent();
            inputMap.remove(key);

            JScrollPane scroll = new BG_TScrollPane(mTable);
            JPanel north = new JPanel();
            north.setLayout(new BoxLayout(north, BoxLayout.LINE_AXIS));
            north.add(Box.createHorizontalGlue());
            north.add(mSearchField);
            JPanel center = new JPanel();
            center.setLayout(new BorderLayout());
            center.add(scroll, BorderLayout.CENTER);
            content.setLayout(new BorderLayout(0, 7));
            content.add(north, BorderLayout.NORTH);
            content.add(center, BorderLayout.CENTER);
            // On macOS the scroll pane's border is dropped for a top and bottom line on the center
            // panel, and the content insets keep only the saved bottom value with a 7 pixel top.
            if (BG_TSystem.MAC_OS_X) {
                Insets insets = getContentInsets(); //Save insets that are still needed.
                center.setBorder(new MatteBorder(1, 0, 1, 0, BG_TTableBorder.TOP_COLOR));
                scroll.setBorder(BorderFactory.createEmptyBorder());
                north.setBorder(new EmptyBorder(0, 5, 0, 5));
                setContentInsets(new Insets(7, 0, insets.bottom, 0));
            } else {
                // Elsewhere the scroll pane's border moves to the wrapping panel and the scroll
                // pane itself gets none.
                center.setBorder(scroll.getBorder());
                scroll.setBorder(new EmptyBorder(0, 0, 0, 0));
            }
            mListSelectionHandler = new ListSelectionHandler();
            mTable.addMouseListener(new DoubleClickHandler());
            mTable.getSelectionModel().addListSelectionListener(mListSelectionHandler);
        } catch (Exception e) {
            e.printStackTrace();
            GridBagConstraints gbc = new GridBagConstraints();
            JLabel error = new JLabel("Could not create the workflowtable due to the following exception: \n" + e.toString());
            content.add(error, gbc);
            getContentPane().add(content);
        }
        setContent(content);

        // The Yes button takes the dialog title as its text and starts disabled until the
        // selection listener sees exactly one row.
        getYesButton().setText(getTitle());
        getYesButton().setEnabled(false);
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
        setDefaultButton(getYesButton());
        setDefaultCancelButton(getCancelButton());


        pack();
        // Focus starts in the search field so the user can type a filter at once.
        mSearchField.requestFocusInWindow();
    }

    private Hashtable<String, Object> getUserSettings() {
        Hashtable<String, Object> settings = new Hashtable<String, Object>();
        settings.put("TablePreferences", mTable.getPreferences());
        return settings;
    }

    private void setUserSettings(Map<String, Object> settings) {
        if (settings != null) {
            Object obj = settings.get("TablePreferences");
            mTable.setPreferences(obj);
        }
    }

    private void refresh() {
        // The debouncer's current predicate is passed on before the reload so the query uses it;
        // the table's refresh also clears the selection, which disables Yes.
        mTable.setPredicate(mPredicateDebouncer.getPredicate());
        mTable.refresh();
    }

    private class PredicateChangeHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            mPredicateDebouncer.setPredicate((BG_IPredicate) event.getNewValue());
        }
    }

    private class FilterChangeHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            refresh();
        }
    }

    private class DoubleClickHandler extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent event) {
            // A left double-click confirms as if Yes were pressed; the first click of it has
            // already selected the row.
            if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
                yes();
            }
        }
    }

    private class ListSelectionHandler implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent event) {
            // Events fired while the selection is still changing are skipped; only the final state
            // is handled.
            if (event.getValueIsAdjusting()) {
                return;
            }

            int[] selection = mTable.getSelectedRows();
            // No row or more than one row leaves nothing to return, so the selection is cleared
            // and Yes disabled.
            if (selection.length != 1) {
                mSelectedWorkflow = null;
                getYesButton().setEnabled(false);
            } else {
                BG_TScrollTableModel model = (BG_TScrollTableModel) mTable.getModel();
                // The model caches the rows of loaded pages, so the workflow is taken from that
                // cache by the selected row index.
                mSelectedWorkflow = (CM_TS2Workflow) model.getCachedElementAt(selection[0]);
                getYesButton().setEnabled(true);
            }
        }
    }
}
