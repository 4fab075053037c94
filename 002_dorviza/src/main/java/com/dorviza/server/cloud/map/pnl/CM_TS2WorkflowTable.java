/*
 * A two-column table of cloud workflows, name and path, whose rows are loaded page by page from
 * the server. The model asks ScrollDataProvider for each page; the provider builds a JSON search
 * request from the current predicate, a fixed filter on workflow definition nodes and the selected
 * header's sort order, then calls the cloud proxy. Each cell value is the whole workflow object,
 * and a renderer for each column picks the name or path out of it. Callers set a predicate and
 * call refresh; changing the selected header or sort order reloads the table too.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.filter.es.ES_TQueryClauseBuilder;
import com.barco.bg.core.server.ui.general.BG_TColumnSelectionPopupMenu;
import com.barco.bg.core.server.ui.general.BG_TDateFormats;
import com.barco.bg.core.server.ui.general.BG_TDefaultColumnSelector;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.general.BG_TTableCopyTextTransferHandler;
import com.barco.bg.core.server.ui.general.focusrenderers.BG_TDefaultTableCellRenderer;
import com.barco.bg.core.server.ui.general.pagination.BG_IScrollDataProvider;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollPage;
import com.barco.bg.core.server.ui.general.pagination.BG_TScrollTableModel;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.server.cloud.map.clt.CM_TProxy;
import com.dorviza.server.cloud.map.clt.CM_TS2Workflow;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class CM_TS2WorkflowTable extends BG_TTable {

    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_PATH = 1;
    public static final int COLUMN_COUNT = 2;

    private BG_IPredicate mPredicate;
    private ColumnSelector mColumnSelector;

    public CM_TS2WorkflowTable() {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);
        getTableHeader().setReorderingAllowed(true);

        CloudWorkflowModel model = new CloudWorkflowModel();
        setAutoCreateColumnsFromModel(false);
        setModel(model);

        // Filled in by the loop below: one slot for each model column, each registered with the
        // column selector.
        TableColumn[] columns = new TableColumn[model.getColumnCount()];
        mColumnSelector = new ColumnSelector(this, columns);

        TableCellRenderer defaultRenderer = new DefaultRenderer();
        for (short c = 0; c < model.getColumnCount(); c++) {
            TableCellRenderer renderer = defaultRenderer;
            if (c == COLUMN_NAME) {
                renderer = new NameRenderer();
            } else if (c == COLUMN_PATH) {
                renderer = new PathRenderer();
            }
            if (mColumnSelector.isColumnShowable(c)) {
                // The model index doubles as the column identifier, so a column can be traced back
                // to its model index after the user reorders headers.
                TableColumn column = new TableColumn(c, 100, renderer, null);
                column.setIdentifier(Short.valueOf(c));
                addColumn(column);
                mColumnSelector.setTableColumn(c, column);
                // Each column is added and then removed at once, so only the two addColumn calls
                // below decide which columns show first and in what order.
                removeColumn(column);
            }
        }
        addColumn(mColumnSelector.getTableColumn(COLUMN_NAME));
        addColumn(mColumnSelector.getTableColumn(COLUMN_PATH));

        BG_TColumnSelectionPopupMenu popupMenu = new BG_TColumnSelectionPopupMenu(mColumnSelector);
        BG_TColumnSelectionPopupMenu.setTableHeaderPopupMenu(getTableHeader(), popupMenu);

        // The name column header starts selected, so the first page is sorted on "name.norm".
        selectColumnHeader(COLUMN_NAME);
        // Copying rows puts each workflow's name on the clipboard, not the rendered cells.
        setTransferHandler(new BG_TTableCopyTextTransferHandler(rowObject -> ((CM_TS2Workflow) rowObject).getName()));
        addPropertyChangeListener(new HeaderSelectionHandler());
    }

    public void setPredicate(BG_IPredicate predicate) {
        mPredicate = predicate;
    }

    public void refresh() {
        ((CloudWorkflowModel) getModel()).refresh();
        // Rows are reloaded, so an old selection index would point at a different workflow;
        // clearing it fires a selection event for listeners.
        clearSelection();
    }

    public void setModelSuspended(boolean value) {
        ((CloudWorkflowModel) getModel()).setSuspended(value);
    }

    private CM_TProxy getCloudProxy() throws Exception {
        return (CM_TProxy) BG_TResourceContainer.getInstance().getResource(CM_TProxy.class);
    }


    // -----------------------------------------------------------------------------------
    // InternalClasses
    // -----------------------------------------------------------------------------------
    private class DefaultRenderer extends BG_TDefaultTableCellRenderer {

        private DateFormat mDateFormat = BG_TDateFormats.getTableInstance();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
            // The view column is turned into a model index first, since headers can be reordered.
            value = getColumnValue(table, value, isSelected, cellHasFocus, row, convertColumnIndexToModel(column));
            if (value instanceof Date) {
                Date date = (Date) value;
                // Dates are shown in the shared table date format instead of their default text.
                value = mDateFormat.format(date);
            }
            super.getTableCellRendererComponent(table, value, isSelected, cellHasFocus, row, column);
            setIcon(null);
            return this;
        }

        private Object getColumnValue(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
            // The cell value is the whole workflow, so a null row gives an empty cell.
            CM_TS2Workflow workflow = (CM_TS2Workflow) value;
            if (workflow == null) {
                return null;
            }

            switch (column) {
                case COLUMN_NAME:
                    return workflow.getName();
                case COLUMN_PATH:
                    return workflow.getPath();
                default:
                    return value;
            }
        }
    }

    private class NameRenderer extends BG_TDefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
            CM_TS2Workflow workflow = (CM_TS2Workflow) value;
            String text = null;
            if (workflow != null) {
                text = workflow.getName();
            }
            super.getTableCellRendererComponent(table, text, isSelected, cellHasFocus, row, column);

            if (workflow != null) {
                setIcon(null);
            } else {
                setIcon(null);
            }
            return this;
        }
    }

    private class PathRenderer extends BG_TDefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
            CM_TS2Workflow workflow = (CM_TS2Workflow) value;
            String path = null;
            if (workflow != null) {
                path = workflow.getPath();
            }
            super.getTableCellRendererComponent(table, path, isSelected, cellHasFocus, row, column);
            return this;
        }
    }

    /**
     * Sets up the two columns and takes its rows from ScrollDataProvider.
     */
    private class CloudWorkflowModel extends BG_TScrollTableModel<CM_TS2Workflow> {
        public CloudWorkflowModel() {
            setScrollDataProvider(new ScrollDataProvider());
            setColumnCount(COLUMN_COUNT);
            setMaximumRowCount(10000);
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    return Loc.translate("cm.tsk.launchons2.workflowName");
                case COLUMN_PATH:
                    return Loc.translate("cm.tsk.launchons2.workflowPath");
                default:
                    return "";
            }
        }
    }

    private class ColumnSelector extends BG_TDefaultColumnSelector {
        public ColumnSelector(JTable table, TableColumn[] columns) {
            super(table, columns);
        }
    }

    private class HeaderSelectionHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selectedColumnHeader")
                    || evt.getPropertyName().equals("sortOrder")) {
                // A cell edit in progress is stopped before the rows are reloaded under it.
                if (CM_TS2WorkflowTable.this.isEditing()) {
                    CM_TS2WorkflowTable.this.getCellEditor().stopCellEditing();
                }
                // The new header or order only affects the data after a reload, because getPage
                // reads them when building the sort.
                refresh();
            }
        }
    }

    private class ScrollDataProvider implements BG_IScrollDataProvider<CM_TS2Workflow> {

        private ES_TQueryClauseBuilder mQueryClauseBuilder = new ES_TQueryClauseBuilder();

        @Override
        public BG_TScrollPage<CM_TS2Workflow> getPage(int from, int size) {
            JsonArray sort = null;
            // Without a selected header, or with a column that has no attribute, the request
            // carries no sort and the server's default order is used.
            int columnIndex = getSelectedColumnHeader();
            if (columnIndex >= 0) {
                String attribute = getAttributeName(columnIndex);
                if (attribute != null) {
                    boolean isAscending = SortOrder.ASCENDING.equals(getSortOrder(columnIndex));
                    sort = Json.createArrayBuilder().add(
                            Json.createObjectBuilder().add(attribute, isAscending ? "asc" : "desc")).build();
                }
            }

            // When the builder returns no clause, only the node-type filter is sent, so every
            // workflow definition matches.
            JsonObject clause = mQueryClauseBuilder.createQueryClause(mPredicate);

            // filter only WorkflowDefinition nodes
            JsonObject filterNodeType = Json.createObjectBuilder().add("wildcard", Json.createObjectBuilder().add("nodeType",
                    "WFE:WorkflowDefinition")).build();

            JsonObject query = null;
            // Both filters sit in one bool "must" list so a row must match the predicate and be a
            // workflow definition. For example, from 50, size 50, with the name header ascending,
            // the request is
            // {"from":50,"size":50,"query":{"bool":{"must":[clause,{"wildcard":{"nodeType":"WFE:WorkflowDefinition"}}]}},"sort":[{"name.norm":"asc"}]}.
            if (clause != null) {
                query = Json.createObjectBuilder().add("bool", Json.createObjectBuilder().add("must",
                        Json.createArrayBuilder().add(clause).add(filterNodeType))).build();
            } else {
                query = Json.createObjectBuilder().add("bool", Json.createObjectBuilder().add("must",
                        Json.createArrayBuilder().add(filterNodeType))).build();
            }
            JsonObjectBuilder builder = Json.createObjectBuilder();
            builder.add("from", from);
            builder.add("size", size);
            builder.add("query", query);
            if (sort != null) {
                builder.add("sort", sort);
            }
            JsonObject json = builder.build();
            try {
                String query2 = json.toString();
                ArrayList<CM_TS2Workflow> list = new ArrayList<>();
                // The proxy fills the list with this page's workflows and returns the total hit
                // count, which the page object carries so the model knows how many rows exist in
                // all.
                int totalCount = getCloudProxy().ListS2Workflows(list, query2);
                return new BG_TScrollPage<CM_TS2Workflow>(totalCount, from, new ArrayList<>(list));
            } catch (Exception ex) {
                // Checked failures from the proxy are wrapped, since the provider interface's
                // getPage declares none.
                throw new RuntimeException(ex);
            }
        }

        private String getAttributeName(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    // The name column sorts on the normalized name field, the one the dialog's
                    // search field also searches.
                    return "name.norm";
                case COLUMN_PATH:
                    return "path";
                default:
                    return null;
            }
        }
    }

}
