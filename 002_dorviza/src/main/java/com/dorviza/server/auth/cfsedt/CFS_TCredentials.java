/*
 * Provides an admin-only configuration page that lists, searches, adds, edits and deletes
 * credentials held by the authentication server. The plug-in creates one ConfigPanel on first
 * request and forwards recall, consolidate and free calls to it, though the panel's update, commit
 * and dispose bodies are empty. Inside the panel, predicates from the search scope editor go
 * through a debouncer, and the debouncer's own predicate events filter and refresh the table.
 * Table-model and selection events recompute which actions are enabled. Add and edit open modal
 * dialogs and then refresh and reselect the result, while delete asks for confirmation before
 * removing the selected ids on the server.
 */
package com.dorviza.server.auth.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollTableUtilities;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.predicate.BG_TPredicateDebouncer;
import com.barco.bg.core.server.ui.general.predicate.BG_TScopeEditor;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.server.auth.clt.A_IIF;
import com.dorviza.server.auth.clt.A_TCredential;
import com.dorviza.server.auth.clt.A_TProxy;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CFS_TCredentials extends CFS_TDefaultDummyPlugIn {

    /**
     * Stays null until GetConfigPanel is first called. BGFree checks for that case before
     * disposing.
     */
    private ConfigPanel iPanel;

    public CFS_TCredentials() {
        // The caption is translated from the cfscredentials database, which the static block at
        // the end of the class registers during class initialisation, before any constructor runs.
        super(Loc.translate("cfscredentials.caption.credentials"), new BG_TImageIcon("Config_Passwords"));
    }

    /**
     * Returns the AccessLevel
     */
    @Override
    public CFS_IPlugIn.AccessLevel GetAccessLevel() {
        return CFS_IPlugIn.AccessLevel.ADMIN;
    }

    /**
     * Creates or returns the configuration panel
     */
    @Override
    public JPanel GetConfigPanel() {
        // Built lazily and then reused, so the table, its listeners and the action states survive
        // repeated calls.
        if (iPanel == null) {
            iPanel = new ConfigPanel();
            return iPanel;
        } else {
            return iPanel;
        }
    }

    /**
     * Recalls the configuration panel
     */
    @Override
    public void RecallConfigPanel(JPanel iThePanel) {
        try {
            // Any exception is printed and swallowed, so a recall never propagates an error to the
            // caller.
            iPanel.update();
        } catch (Exception anException) {
            anException.printStackTrace();
        }
    }

    /**
     * Commits the configuration panel
     */
    @Override
    public String Consolidate() throws Exception {
        // The dialogs and the delete action send their changes to the server immediately, so there
        // is nothing left to write at this point.
        iPanel.commit();

        return null;
    }

    /**
     * Frees all associated information
     */
    @Override
    public void BGFree() {
        // The panel exists only if GetConfigPanel was called, so freeing an unopened plug-in skips
        // straight to the superclass.
        if (iPanel != null) {
            iPanel.dispose();
        }

        super.BGFree();
    }

    /**
     * Stacks the search box, a 5-pixel strut and the table inside an add/remove pane. The pane's
     * remove button and the edit action are enabled only for a suitable selection.
     */
    private class ConfigPanel extends BG_TPageBox {

        private CFS_TCredentialsTable mTable;
        /**
         * Sits between the scope editor and the table. The editor pushes predicates into it, and
         * its own "predicate" property change is what filters the table.
         */
        private BG_TPredicateDebouncer mPredicateDebouncer = new BG_TPredicateDebouncer();
        private EditCredentialAction mEditAction;
        private DeleteCredentialAction mDeleteAction;

        public ConfigPanel() {
            // Predicate debouncer
            mPredicateDebouncer.addPropertyChangeListener("predicate", new FilterChangeHandler());

            // Actions
            mEditAction = new EditCredentialAction();
            // Both actions start disabled because the freshly built table has no selection.
            // updateActions turns them on later.
            mEditAction.setEnabled(false);
            mDeleteAction = new DeleteCredentialAction();
            mDeleteAction.setEnabled(false);

            // Create search comps
            String[] cols = new String[] { A_IIF.sAECredentialsCols[6], A_IIF.sAECredentialsCols[7] };
            BG_TSearchField searchField = new BG_TSearchField();
            // The same two credential columns are passed for both constructor arguments.
            // CFS_TCredentialsFilter attaches upper-case converters to exactly these columns.
            BG_TScopeEditor scopeEditor = new BG_TScopeEditor(cols, cols);
            scopeEditor.setSearchField(searchField);
            // The editor's predicate goes to the debouncer rather than straight to the table.
            // FilterChangeHandler then applies whatever the debouncer publishes.
            scopeEditor.addPropertyChangeListener("predicate", new PredicateChangeHandler());

            BG_TLineBox searchBox = new BG_TLineBox();
            searchBox.add(Box.createHorizontalGlue());
            searchBox.add(searchField);

            // Create table
            mTable = new CFS_TCredentialsTable();

            BG_TScrollPane scrollPane = new BG_TScrollPane(mTable);
            BG_TAddRemovePane addRemovePane = new BG_TAddRemovePane(scrollPane);
            addRemovePane.getAddButton().setVisible(true);
            addRemovePane.getRemoveButton().setVisible(true);

            // Build stack
            add(searchBox);
            add(Box.createVerticalStrut(5));
            add(addRemovePane, "Both");

            // Wire up
            addRemovePane.getAddButton().setAction(new AddCredentialAction());
            // The remove button shares mDeleteAction, so its enabled state follows the selection
            // through updateActions.
            addRemovePane.getRemoveButton().setAction(mDeleteAction);
            // A left double-click runs the edit action, but only when that action is enabled.
            mTable.addMouseListener(new DoubleClickHandler());
            // Changes to the table's contents, such as a refresh or a new filter, can alter the
            // row count without a selection event. This listener recomputes the actions in that
            // case too.
            mTable.getModel().addTableModelListener(new TableModelHandler());
            mTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());
        }

        public void update() {
            // Nothing to do
        }

        public void commit() {
            // Nothing to do
        }

        public void dispose() {
            // Nothing to do
        }

        /**
         * Edit needs exactly one selected row, and delete needs at least one. For example, 3
         * selected rows enable delete only, 1 row enables both, and 0 rows disables both.
         */
        private void updateActions() {
            // Edit action
            int[] rows = mTable.getSelectedRows();
            mEditAction.setEnabled(rows.length == 1);

            // Remove action
            mDeleteAction.setEnabled(rows.length > 0);
        }

        // --------------------------------------------------------------------------------------------------------------

        private class PredicateChangeHandler implements PropertyChangeListener {

            public void propertyChange(PropertyChangeEvent event) {
                // The new value is cast to BG_IPredicate, so the scope editor must publish that
                // type under "predicate".
                mPredicateDebouncer.setPredicate((BG_IPredicate) event.getNewValue());
            }

        }

        private class FilterChangeHandler implements PropertyChangeListener {

            public void propertyChange(PropertyChangeEvent event) {
                BG_IPredicate predicate = (BG_IPredicate) event.getNewValue();
                // The predicate is set before the refresh, so the refresh already uses the new
                // filter.
                mTable.setPredicate(predicate);
                mTable.refresh();
            }

        }

        private class TableModelHandler implements TableModelListener {

            public void tableChanged(TableModelEvent event) {
                updateActions();
            }

        }

        private class ListSelectionHandler implements ListSelectionListener {

            public void valueChanged(ListSelectionEvent event) {
                // Intermediate events fired while the user is still dragging a selection are
                // ignored. The actions update once the selection settles.
                if (!event.getValueIsAdjusting()) {
                    updateActions();
                }
            }

        }

        private class AddCredentialAction extends AbstractAction {

            public void actionPerformed(ActionEvent event) {
                // The dialog is modal, so this call blocks until it closes. It returns null when
                // the user cancels, and nothing changes in that case.
                A_TCredential credential = CFS_TCredentialsAddDialog.addCredential(SwingUtilities.getWindowAncestor(ConfigPanel.this));
                if (credential != null) {
                    // The table is refreshed before the selection request, so the new row exists
                    // when it is selected.
                    mTable.refresh();
                    BG_TScrollTableUtilities.requestSelectElement(mTable, credential);
                    mTable.requestFocusInWindow();
                }
            }

        }

        private class EditCredentialAction extends AbstractAction {

            public void actionPerformed(ActionEvent event) {
                int[] rows = mTable.getSelectedRows();
                // The selection is checked again here, since it may have changed since the action
                // was enabled.
                if (rows.length != 1) {
                    return; // not exactly one element selected
                }

                int row = rows[0];
                A_TCredential credential = mTable.getCredentialAt(row);
                if (credential == null) {
                    return; // table entry has been removed
                }

                // The dialog edits a clone and returns the updated copy, or null if it was
                // cancelled or the update failed.
                A_TCredential modifiedCredential = CFS_TCredentialsEditDialog.editCredential(SwingUtilities.getWindowAncestor(ConfigPanel.this), credential);
                if (modifiedCredential != null) {
                    mTable.refresh();
                    BG_TScrollTableUtilities.requestSelectElement(mTable, modifiedCredential);
                    mTable.requestFocusInWindow();
                }
            }

        }

        private class DeleteCredentialAction extends AbstractAction {

            public void actionPerformed(ActionEvent event) {
                A_TProxy proxy = UserInfo.getAuthenticateServer();

                // The ids of all selected rows are collected into one list, so a single server
                // call removes them all.
                List<A_TCredential> credentialList = BG_TScrollTableUtilities.getSelectedElements(mTable);
                List<String> keyList = new ArrayList<String>(credentialList.size());
                for (A_TCredential credential : credentialList) {
                    keyList.add(credential.getId());
                }

                if (keyList.isEmpty()) {
                    return; // nothing to delete
                }

                // Confirm delete
                String msg;
                // With one selection the confirmation names that credential. With several it uses
                // a generic plural text.
                if (credentialList.size() == 1) {
                    msg = Loc.translate("cfscredentials.message.deletecredential", credentialList.get(0).getName());
                } else {
                    msg = Loc.translate("cfscredentials.message.deletecredentials");
                }
                // Only a result of 0 from the confirmation proceeds. Any other answer cancels
                // without contacting the server.
                if (Msg.yesc(ConfigPanel.this, msg, Loc.translate("applications.info.ACTION_CANNOT_BE_UNDONE"), Loc.translate("applications.caption.DELETE")) != 0) {
                    return;
                }

                // Delete on the server
                try {
                    int removed = proxy.removeCredentials(keyList);
                    // The table is refreshed only when the server reports at least one removal. A
                    // count of 0 leaves the table as it was.
                    if (removed > 0) {
                        mTable.refresh();
                    }
                } catch (Exception anException) {
                    anException.printStackTrace();

                    String errorMsg;
                    // The error text mirrors the confirmation: it names the credential for a
                    // single selection and uses the plural text otherwise.
                    if (credentialList.size() == 1) {
                        errorMsg = Loc.translate("cfscredentials.message.failedtodeletecredential", credentialList.get(0).getName());
                    } else {
                        errorMsg = Loc.translate("cfscredentials.message.failedtodeletecredentials");
                    }

                    Msg.exerr(ConfigPanel.this, errorMsg, anException.getLocalizedMessage(), anException);
                }
            }

        }

        private class DoubleClickHandler extends MouseAdapter {

            public void mouseClicked(MouseEvent anEvent) {
                // Only a left-button click with a click count of exactly 2 counts. A single click
                // or a triple click (count 3) is ignored.
                if ((anEvent.getButton() != MouseEvent.BUTTON1) || (anEvent.getClickCount() != 2)) {
                    return;
                }

                // The edit action's enabled state decides the outcome, so double-clicking while
                // several rows are selected does nothing. The synthesized event carries over the
                // mouse event's source, time and modifiers.
                if (mEditAction.isEnabled()) {
                    ActionEvent editEvent = new ActionEvent(anEvent.getSource(), ActionEvent.ACTION_PERFORMED, "edit", anEvent.getWhen(), anEvent.getModifiers());
                    mEditAction.actionPerformed(editEvent);
                }
            }

        }

    }

    static {
        try {
            // The translation keys used above depend on this database. A failure to load it is
            // printed and does not stop the class from loading.
            Loc.addDatabase("cfscredentials");
        } catch (Exception anException) {
            anException.printStackTrace();
        }
    }

}
