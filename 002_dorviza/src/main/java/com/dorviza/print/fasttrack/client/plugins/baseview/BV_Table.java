/*
 * Shows job-model objects in a sortable Swing table whose model must be a BV_TableAdapter; the
 * constructor casts to it right after setModel. It installs the custom renderers, a header
 * listener that copies the sort column and direction into the adapter, a column-chooser popup and
 * dialog, and a UI whose mouse handling can be switched off. getSelection groups the selected rows
 * into ValueObject collections by info element type while holding the job client's read lock.
 * Selection changes go to the frame's TaskLauncherClient only while this table's selection
 * observer has focus. jobChanged moves the adapter's sync and feedback listeners to the new
 * client, and tableChanged keeps the selection across a BV_TableModelEvent row remapping.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.barco.bg.core.server.ui.general.BG_TColumnSelectionDialog;
import com.barco.bg.core.server.ui.general.BG_TColumnSelectionPopupMenu;
import com.barco.bg.core.server.ui.general.BG_TDefaultColumnSelector;
import com.barco.bg.core.server.ui.general.BG_TMultiLineToolTip;
import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_JobListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.SelectionSource;
import com.dorviza.print.fasttrack.client.task.TaskLauncherClient;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class BV_Table extends BG_TTable implements SelectionSource, JM_JobListener {
    /**
     * When true, BV_MouseListener drops every mouse event before the base handler sees it;
     * setMouseEnabled sets it.
     */
    private boolean iMouseDisabled = false;
    /**
     * One check action per model column, created by getActionsColumnsVisible and filled lazily by
     * getActionCheckBox; createPopupMenu resets it to null so the actions are rebuilt.
     */
    private BV_ActionCheck[] iAction = null;

    /**
     * Hack optimization : if not null, supplies the row values to select once the tableChanged
     * event will have an effect. See {@link BV_ListSelectionModel#suspend()} and tableChanged
     * overriding below.
     */
    private BitSet iTemporaryRowSelection = null;
    /**
     * Holds the view column indices that were selected before a remap; isCellSelected reads it
     * only while iTemporaryRowSelection is non-null.
     */
    private BitSet iTemporaryColSelection = null;

    // We assume that a BG_Table doesn't get reassigned to another frame, so caching is sound.
    private PL_TFrame iFrame = null;
    /**
     * When set, getFrame searches this table's parent chain instead of this one's.
     */
    private BV_Table iFrameSource = null;

    /**
     * Registered by setModel; when the header selection or sort order changes it copies both
     * column and direction into the adapter and then re-sorts, so sortByColumn sees the new
     * values.
     */
    private class ColumnHeaderListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selectedColumnHeader") ||
                    evt.getPropertyName().equals("sortOrder")) {
                int sortCol = getSelectedColumnHeader();
                final BV_TableAdapter model = (BV_TableAdapter) getModel();
                final SortOrder sortOrder = getSortOrder(sortCol);
                model.setSortedAscent(sortOrder.equals(SortOrder.ASCENDING));
                model.setSortedColumn(sortCol);
                model.sortByColumn();
            }
        }
    }

    /**
     * Pins a column to the larger of its preferred width and its header renderer's preferred width
     * by setting min, max, preferred and current width to that value, so the user cannot resize
     * it; for example, preferred 40 and header 55 give 55 for all four. It throws
     * IllegalArgumentException when the column is hidden (view index -1) or has no column-specific
     * header renderer.
     */
    public static void fixateColumnHeaderWidth(JTable table, int columnModelIdx) {
        final int columnIdx = table.convertColumnIndexToView(columnModelIdx);
        if (columnIdx < 0) {
            throw new IllegalArgumentException("The column model index " + columnModelIdx + " should be visible");
        }

        final TableColumn tableColumn = table.getColumnModel().getColumn(columnIdx);
        final TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
        if (headerRenderer == null) {
            throw new IllegalArgumentException("The header renderer should be valid");
        }
        // The header is rendered as row 0, unselected and unfocused, only to measure its preferred
        // width.
        final int width = Math.max(tableColumn.getPreferredWidth(),
                headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, 0, columnIdx).getPreferredSize().width);
        tableColumn.setMinWidth(width);
        tableColumn.setMaxWidth(width);
        tableColumn.setPreferredWidth(width);
        tableColumn.setWidth(width);
    }

    public BV_Table(TableModel tableModel) {
        this(tableModel, null);
    }

    /**
     * Walks up the parent chain to the nearest PL_TFrame; if the component is not inside one, it
     * logs an error and returns null.
     */
    public static PL_TFrame getFrame(JComponent component) {
        Container parent = component.getParent();
        while (parent != null && !(parent instanceof PL_TFrame))
            parent = parent.getParent();
        if (parent == null) {
            JM_Log.error("couldn't find root frame for " + component);
        }
        return (PL_TFrame) parent;
    }

    /**
     * The order matters: the UI and renderers are set before the model, and the sortable flags,
     * alignments, default sort and column selector are all read from the adapter only after
     * setModel.
     */
    public BV_Table(TableModel tableModel, BV_Table frameSource) {
        // BV_ListSelectionModel is used so tableChanged can suspend and resume selection events
        // around a row remap.
        super(null, null, new BV_ListSelectionModel());

        setUI(new BV_TableUI());

        iFrameSource = frameSource;

        setDragEnabled(false);
        this.setRowSelectionAllowed(true);

        sizeColumnsToFit(2);

        putClientProperty("paintInactiveSelectionBackground", Boolean.TRUE);
        getTableHeader().setReorderingAllowed(true);

        setDefaultRenderer(Icon.class, new BV_Renderer.IconRenderer());
        setDefaultRenderer(String.class, new BV_Renderer.StringRenderer());
        setDefaultRenderer(JLabel.class, new BV_Renderer.LabelRenderer());
        setDefaultRenderer(Number.class, new BV_Renderer.NumberRenderer());
        setModel(tableModel);

        // Throws ClassCastException when the model passed in is not a BV_TableAdapter.
        BV_TableAdapter model = (BV_TableAdapter) getModel();
        for (int i = 0; i < model.getColumnCount(); i++)
            this.setSortable(i, model.sortingAllowed(i));

        for (int i = 0; i < model.getColumnCount(); i++)
            this.setColumnHeaderAlignment(i, model.getColumnAlignment(i));

        // If column 0 can be sorted, the table starts sorted ascending on it with its header shown
        // as selected.
        if (model.sortingAllowed(0)) {
            model.setSortedColumn(0);
            model.setSortedAscent(true);
            selectColumnHeader(0);
        }

        // Takes a snapshot of the columns shown at construction; ColumnSelector uses it for the
        // header popup and for showColumnSelectionDialog.
        TableColumnModel workcolm = getColumnModel();
        TableColumn[] cols = new TableColumn[workcolm.getColumnCount()];
        for (int i = 0; i < cols.length; i++)
            cols[i] = workcolm.getColumn(i);
        iColumnSelector = new ColumnSelector(this, cols);
        BG_TColumnSelectionPopupMenu selectPopup = new BG_TColumnSelectionPopupMenu(iColumnSelector);
        BG_TColumnSelectionPopupMenu.setTableHeaderPopupMenu(getTableHeader(), selectPopup);

        addMouseListener(new BV_RightClickListener.TableListener());
        addFocusListener(new FocusHandler());
    }

    /**
     * Run at the end of every tableChanged, after the table has taken in the change.
     */
    private Runnable iDataHook = null;

    public void setDataHook(Runnable runnable) {
        iDataHook = runnable;
    }

    /**
     * Returns null when no rows are selected, when there is no job client, or as soon as any
     * selected row maps to a null object. Otherwise it returns one ValueObject.Collection if all
     * rows share an info element type, or an array with one collection per type; types A, A, B
     * give an array of two, in Hashtable iteration order. A row that throws is logged and skipped.
     * The read lock is released in finally on every path, early returns included.
     */
    public Object getSelection() {
        int[] selectedRows = getSelectedRows();
        if (selectedRows == null || selectedRows.length == 0)
            return null;

        BV_TableAdapter model = (BV_TableAdapter) getModel();
        JM_Client client = model.getJobModel();
        if (client == null)
            return null;

        Hashtable htVector = new Hashtable();
        try {
            client.lockRead();

            for (int i = 0; i < selectedRows.length; i++) {
                try {
                    // getIndexes converts the view row into the position passed to getModelObject.
                    Object selectedObject = model.getModelObject(model.getIndexes()[selectedRows[i]]);
                    if (selectedObject == null)
                        return null;

                    String infoElementType = ((ValueObject) selectedObject).getInfoElementType();
                    ValueObject.Collection collection = (ValueObject.Collection) htVector.get(infoElementType);
                    if (collection == null) {
                        collection = client.createEmptyCollection(infoElementType, new Vector());
                        htVector.put(infoElementType, collection);
                    }
                    collection.add((ValueObject) selectedObject);
                } catch (Exception e) {
                    JM_Log.error(e.getMessage(), e);
                }
            }

            // The number of keys is the number of distinct info element types among the selected
            // rows.
            int numberOfEntries = htVector.keySet().size();
            if (numberOfEntries > 1) {
                ValueObject.Collection[] list = new ValueObject.Collection[numberOfEntries];
                Iterator it = htVector.entrySet().iterator();
                int i = 0;
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    list[i++] = (ValueObject.Collection) entry.getValue();
                }
                return list;
            } else if (numberOfEntries == 1) {
                return ((Map.Entry) htVector.entrySet().iterator().next()).getValue();
            }
            return null;
        } finally {
            client.unlockRead();
        }
    }

    /**
     * Any model other than a BV_TableAdapter is installed directly. For an adapter, the worker is
     * resynced, and the sort column and direction of the previous adapter are copied over and
     * applied before the model is installed. Each column then gets its width, resizability,
     * identifier and header value from the adapter.
     */
    public void setModel(TableModel tableModel) {
        if (!(tableModel instanceof BV_TableAdapter)) {
            super.setModel(tableModel);
            return;
        }
        BV_TableAdapter model = (BV_TableAdapter) tableModel;

        if (model.getWorker() != null) {
            model.getWorker().resync();
        }

        // Sort settings carry over only when the current model is also an adapter; a negative
        // sorted column means the rows are left unsorted.
        if (getModel() != null && getModel() instanceof BV_TableAdapter) {
            BV_TableAdapter current = (BV_TableAdapter) getModel();
            model.setSortedAscent(current.getSortedAscent());
            model.setSortedColumn(current.getSortedColumn());
            if (current.getSortedColumn() >= 0)
                model.sortByColumn();
        }
        super.setModel(model);
        // Each call registers one more ColumnHeaderListener.
        addPropertyChangeListener(new ColumnHeaderListener());
        TableColumnModel columnModel = getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            int idx = column.getModelIndex();
            column.setPreferredWidth(getColumnSize(idx));
            column.setResizable(((BV_TableAdapter) tableModel).isResizable(idx));
            // The column name becomes the identifier; ActionCheckBox finds columns by this name
            // when it hides them.
            column.setIdentifier(((BV_TableAdapter) tableModel).getColumnName(idx));
            // Subclasses that return false from isColumnHeaderText get a header with no text.
            if (!isColumnHeaderText(idx))
                column.setHeaderValue(null);
        }
    }

    public void setMouseEnabled(boolean flag) {
        iMouseDisabled = !flag;
    }

    /**
     * Replaces the basic mouse handler so every mouse event respects iMouseDisabled.
     */
    private class BV_TableUI extends BasicTableUI {

        protected MouseInputListener createMouseInputListener() {
            return new BV_MouseListener();
        }

        //Mouse Listener class to add listener and disable the events
        private class BV_MouseListener extends BasicTableUI.MouseInputHandler {
            public void mousePressed(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                Point p = e.getPoint();
                int row = table.rowAtPoint(p);
                int col = table.columnAtPoint(p);
                super.mousePressed(e);

                // A press outside any cell (row or column -1) clears the selection and takes focus
                // when focus requests are allowed.
                if (col == -1 || row == -1) {
                    table.clearSelection();
                    if (!table.hasFocus() && table.isRequestFocusEnabled())
                        table.requestFocus();
                }

            }

            public void mouseClicked(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                super.mouseClicked(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                super.mouseReleased(e);
            }

            public void mouseEntered(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                super.mouseEntered(e);
            }

            public void mouseExited(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                super.mouseExited(e);
            }

            public void mouseMoved(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                super.mouseMoved(e);
            }

            public void mouseDragged(MouseEvent e) {
                if (iMouseDisabled)
                    return;
                // When drag is enabled, drag events are not forwarded, so dragging does not extend
                // the selection.
                if (getDragEnabled())
                    return;
                super.mouseDragged(e);
            }
        }
    }

    /**
     * After selecting all rows, the column selection is narrowed to column 0 when column selection
     * is allowed; tableChanged applies the same column interval.
     */
    public void selectAll() {
        super.selectAll();
        if (getColumnSelectionAllowed())
            setColumnSelectionInterval(0, 0);
    }

    /**
     * Builds the check action for a model column on first request. The title falls back to the
     * tooltip when the name is empty, the initial state is whether the column is currently
     * visible, and the action is enabled only if the adapter lets the column be hidden. The local
     * array is the same object as the field, so the cached entry is kept.
     */
    public BV_ActionCheck getActionCheckBox(int modelIdx) {
        BV_ActionCheck[] iAction = getActionsColumnsVisible();
        if (iAction[modelIdx] == null) {
            BV_TableAdapter model = (BV_TableAdapter) getModel();
            String name = model.getColumnName(modelIdx);
            if (name == null || name.length() == 0)
                name = model.getColumnToolTip(modelIdx);
            iAction[modelIdx] = new ActionCheckBox(name, "ActionColumn_" + String.valueOf(modelIdx),
                    null, model.getColumnToolTip(modelIdx), (convertColumnIndexToView(modelIdx) >= 0));

            iAction[modelIdx].setEnabled(model.isColumnCanHide(modelIdx));
        }

        return iAction[modelIdx];
    }

    private class ActionCheckBox extends BV_ActionCheck {
        ActionCheckBox(String title, String actionCommand, Icon icon,
                       String tooltip, Boolean state) {
            super(title, actionCommand, icon, tooltip, state);
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // Takes the model index back from the command suffix; for example, "ActionColumn_3"
            // gives 3.
            int column = Integer.parseInt(e.getActionCommand().substring("ActionColumn_".length()));
            BV_TableAdapter model = (BV_TableAdapter) BV_Table.this.getModel();
            TableColumnModel modelscolumn = BV_Table.this.getColumnModel();
            String colname = model.getColumnName(column);
            // Checking the box appends a new column for that model index at the far right.
            // Unchecking removes the column found by name; this works for an added column too,
            // because TableColumn falls back to its header value when it has no identifier.
            // getColumnIndex throws IllegalArgumentException if no column has that name.
            if (isSelected()) {
                TableColumn newCol = new TableColumn(column);
                newCol.setHeaderValue(colname);
                modelscolumn.addColumn(newCol);
            } else {
                modelscolumn.removeColumn(modelscolumn.getColumn(modelscolumn.getColumnIndex(colname)));
            }
        }
    }

    /**
     * The array is sized by the model's column count on first call and is not resized if the model
     * later changes.
     */
    public BV_ActionCheck[] getActionsColumnsVisible() {
        if (iAction == null)
            iAction = new ActionCheckBox[getModel().getColumnCount()];
        return iAction;
    }

    /**
     * The selection is propagated only once adjusting ends, so a drag selection sends a single
     * update.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (!e.getValueIsAdjusting()) {
            propagateSelection();
        }
    }

    /**
     * When the rows do not fill the viewport, the table stretches to the viewport's height, so
     * presses below the last row reach the table and mousePressed clears the selection.
     */
    public boolean getScrollableTracksViewportHeight() {
        if (!(getParent() instanceof JViewport)) {
            return false;
        }
        JViewport viewport = (JViewport) getParent();
        return viewport.getHeight() > getPreferredSize().height;
    }

    public JToolTip createToolTip() {
        BG_TMultiLineToolTip tip = new BG_TMultiLineToolTip("\n");
        tip.setComponent(this);
        return tip;
    }

    /**
     * Caches the first frame found, through iFrameSource when one is set; a null result is retried
     * on the next call.
     */
    public PL_TFrame getFrame() {
        if (iFrame == null)
            iFrame = getFrame(iFrameSource == null ? this : iFrameSource);
        return iFrame;
    }

    /**
     * Over the input and output status columns, as given by getStatusColIdx(0) and
     * getStatusColIdx(1), the tooltip is the row's status text: normal status for input, approval
     * status for output. A missing status gives no tooltip, and all other cells use the default
     * text.
     */
    public String getToolTipText(MouseEvent event) {
        Point pt = event.getPoint();
        int columnIdx = columnAtPoint(pt);
        int rowIdx = rowAtPoint(pt);
        if (columnIdx < 0 || rowIdx < 0)
            return super.getToolTipText(event);

        BV_TableAdapter model = (BV_TableAdapter) getModel();
        columnIdx = this.convertColumnIndexToView(columnIdx);
        if (columnIdx < 0)
            return null;
        int outputStatusIdx = model.getStatusColIdx(1);
        int inputStatusIdx = model.getStatusColIdx(0);

        if (columnIdx == outputStatusIdx || columnIdx == inputStatusIdx) {
            // retrieve the status shown for the hovered row
            MultipleStatus status = model.getToolTipStatus(rowIdx);
            if (status == null)
                return null;
            return BV_Thumb.getStatusStr(columnIdx == outputStatusIdx ? status.getStatus(Status.TYPE_APPROVAL) : status.getStatus(Status.TYPE_NORMAL));
        }
        return super.getToolTipText(event);
    }

    protected boolean isColumnHeaderText(int column) {
        return true;
    }

    /**
     * Whether a cell can be selected depends only on its column; the row is ignored.
     */
    protected boolean isSelectable(int row, int column) {
        return ((BV_TableAdapter) getModel()).isSelectable(column);
    }

    /**
     * Lays the cell's renderer panel out at the cell's bounds, converts the point into cell
     * coordinates, and returns true only if the child under the point is itself a JPanel. For
     * example, a cell rect at (100,40) and a point at (112,45) give the local point (12,5). A
     * renderer that is not a JPanel, or a null from prepareRenderer for a stale row, gives false.
     */
    protected boolean isForcedBackground(int row, int column, Point pt) {
        if (row >= 0 && column >= 0) {
            TableCellRenderer renderer = getCellRenderer(row, column);
            Component comp = prepareRenderer(renderer, row, column);
            if (comp instanceof JPanel) {
                Rectangle rect = getCellRect(row, column, true);
                comp.setBounds(rect);
                ((JPanel) comp).getLayout().layoutContainer((Container) comp);
                pt = new Point(pt.x - (int) rect.getX(), pt.y - (int) rect.getY());
                Component at = ((JPanel) comp).getComponentAt(pt);
                if (at instanceof JPanel)
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returning true marks left and right arrow keys as handled without acting on them, so they
     * never move between columns.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                return true;

            default:
                return super.processKeyBinding(ks, e, condition, pressed);
        }
    }

    /**
     * propagateSelection sends nothing while the observer lacks focus, so on focus gain any change
     * made meanwhile is pushed; both focus events repaint so the selection is drawn for the new
     * focus state.
     */
    private class FocusHandler implements FocusListener {
        public void focusGained(FocusEvent e) {
            propagateSelection(); // will propagate if selected changed when control lost focus
            repaint();
        }

        public void focusLost(FocusEvent e) {
            repaint();
        }
    }

    /**
     * Clears iAction so each check action is rebuilt with the current column visibility, then adds
     * one menu item per model column.
     */
    private JPopupMenu createPopupMenu() {
        // create popup menu
        JPopupMenu popup = new JPopupMenu();
        iAction = null;
        TableModel model = getModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            BV_CheckBoxMenuItem actionCheckItem = new BV_CheckBoxMenuItem(this.getActionCheckBox(i));
            popup.add(actionCheckItem);
        }

        return popup;
    }

    /**
     * Does nothing when the table has no frame or when this table's selection observer lacks
     * focus; otherwise the frame's task launcher updates from that observer.
     */
    private void propagateSelection() {
        PL_TFrame frame = getFrame();
        if (frame == null)
            return;

        TaskLauncherClient taskLauncher = JM_Manager.getInstance().getTaskLauncherClient(frame);
        TaskLauncherClient.SelectionObserver source = taskLauncher.getSelectionObserver(this);
        if (!source.hasFocus())
            return;
        taskLauncher.updateSelection(source);
    }

    public int getColumnSize(int iColumnNb) {
        return ((BV_TableAdapter) getModel()).getColumnSize(iColumnNb);
    }

    private ColumnSelector iColumnSelector;

    /**
     * A column can be hidden only when the adapter allows it for that index.
     */
    private class ColumnSelector extends BG_TDefaultColumnSelector {
        public ColumnSelector(JTable tableParam, TableColumn[] columnListParam) {
            super(tableParam, columnListParam);
        }

        public boolean isColumnHidable(int index) {
            return ((BV_TableAdapter) BV_Table.this.getModel()).isColumnCanHide(index);
        }

    }

    public void showColumnSelectionDialog() {
        Window window = SwingUtilities.getWindowAncestor(this);
        BG_TColumnSelectionDialog dialog = new BG_TColumnSelectionDialog(window, iColumnSelector);
        dialog.ShowDialog();
    }

    /**
     * Ignores changes for other frames. When the client really changes, the adapter is detached
     * from the old client's sync and feedback listeners; it is then attached to the new client, if
     * any, and the client is passed on to the adapter.
     */
    public void jobChanged(PL_TFrame frame, JM_Client oldClient, JM_Client newClient, boolean forced) {
        if (!frame.equals(getFrame()))
            return;

        BV_TableAdapter model = (BV_TableAdapter) getModel();

        if (oldClient != newClient && oldClient != null) {
            oldClient.removeSyncListener(model);
            oldClient.removeFeedbackListener(model);
        }
        if (newClient != null) {
            newClient.addSyncListener(model);
            newClient.addFeedbackListener(model);
        }

        // forward to the model
        model.setJobModel(newClient == null ? null : newClient, forced);
    }

    /**
     * Locks on the model and returns null for a row beyond the current row count. For a
     * BV_Renderer it reads the row's display hints and marks the cell empty if its model column is
     * in the "Empty" hint list. It renders the cell, then resets the shared renderer's empty flag
     * so the next cell does not inherit it, and applies the row's hints.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int iRow, int iCol) {
        // Since the model rows are not accessed using a read lock, we can have a row number
        // which no longer exists on the model when the renderer is called to paint a cell.
        // The table will be painted again soon enough, so the cell is simply skipped.
        synchronized (getModel()) {
            if (iRow >= getModel().getRowCount()) {
                JM_Log.error("prepareRenderer: Row index is not valid anymore.");
                return null;
            } else {
                Component comp = null;
                if (renderer instanceof BV_Renderer) {

                    BV_Renderer dftRenderer = (BV_Renderer) renderer;

                    //try to set as empty cells
                    Hashtable hint = ((BV_TableAdapter) getModel()).getDisplayHints(iRow);
                    int[] empties = (int[]) dftRenderer.getHint(hint, "Empty", null);

                    if (empties != null) {
                        for (int j = 0; j < empties.length; j++) {
                            // The hint list holds model indices, so the view column is converted
                            // first; for example, with empties {2,5}, a view column that maps to
                            // model column 5 is rendered empty.
                            if (empties[j] == convertColumnIndexToModel(iCol)) {
                                dftRenderer.setEmpty(true);
                                break;
                            }
                        }
                    }
                    comp = super.prepareRenderer(dftRenderer, iRow, iCol);
                    dftRenderer.setEmpty(false);
                    dftRenderer.applyHints(hint);
                } else {
                    comp = super.prepareRenderer(renderer, iRow, iCol);
                }
                return comp;
            }
        }
    }

    /**
     * While tableChanged remaps rows, repaints read the temporary bitsets. A cell counts as
     * selected when its row bit is set (or row selection is off) and its column bit is set (or
     * column selection is off).
     */
    public boolean isCellSelected(int row, int column) {
        if (iTemporaryRowSelection == null)
            return super.isCellSelected(row, column);
        else
            return (!getRowSelectionAllowed() || iTemporaryRowSelection.get(row)) &&
                    (!getColumnSelectionAllowed() || iTemporaryColSelection.get(column));
    }

    /**
     * mapping is indexed by the current view row and gives the row's new index, or -1 when the row
     * is gone; it must cover every selected row, or an ArrayIndexOutOfBoundsException is thrown.
     * For example, selected rows {1,3} with mapping[1]=0 and mapping[3]=-1 leave only row 0
     * selected. The selection is read before super.tableChanged, events are suspended around the
     * change and reselection, and iDataHook runs for every event.
     */
    public void tableChanged(TableModelEvent e) {
        if (e instanceof BV_TableModelEvent) {
            BV_ListSelectionModel selectionModel = (BV_ListSelectionModel) getSelectionModel();

            // Reapply the selection after a change in the rows displayed. All of this is to avoid
            // deselecting all rows and then reselecting the new selection, to avoid flickering. Events
            // should be buffered, but this means that BG_TTable must cooperate, and it doesn't (it selects
            // all columns), so we use this little hack.

            int[] mapping = ((BV_TableModelEvent) e).mapping;
            LinkedList toReselect = new LinkedList();

            // Mark the column selection
            iTemporaryColSelection = new BitSet();
            // These are view column indices, read before super.tableChanged can reset the
            // selection.
            int selectedCols[] = getSelectedColumns();
            for (int i = 0; i < selectedCols.length; i++)
                iTemporaryColSelection.set(selectedCols[i]);

            // Create the BitSet row selection by taking the instructions from the mapping
            BitSet newRowSelection = new BitSet();
            int selectedRows[] = getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
                if (mapping[selectedRows[i]] != -1) {
                    newRowSelection.set((mapping[selectedRows[i]]));
                    toReselect.add(mapping[selectedRows[i]]);
                }
            }
            iTemporaryRowSelection = newRowSelection;

            // Suspend the selection, and after changing the table change the selection right away
            selectionModel.suspend();
            super.tableChanged(e);
            setColumnSelectionInterval(0, 0);

            for (Iterator it = toReselect.iterator(); it.hasNext(); ) {
                Integer rowIdx = (Integer) it.next();
                selectionModel.addSelectionInterval(rowIdx, rowIdx);
            }

            // The row bitset is cleared before resume, so isCellSelected goes back to the real
            // selection model by the time listeners are notified.
            iTemporaryRowSelection = null;
            selectionModel.resume();
        } else {
            super.tableChanged(e);
        }

        // Allow the refresh to happen after the tableChanged event (and therefore after the repaint)
        if (iDataHook != null)
            iDataHook.run();
    }

    /**
     * Paints a 10x10 square filled with the given color. The float components go to
     * java.awt.Color, which throws IllegalArgumentException for values outside 0 to 1.
     */
    public static class RGBIcon implements Icon {

        float iR, iB, iG;
        int iHeight = 10;
        int iWidth = 10;

        public RGBIcon(float r, float g, float b) {
            iR = r;
            iB = b;
            iG = g;
        }

        public int getIconHeight() {
            return iHeight;
        }

        public int getIconWidth() {
            return iWidth;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(new Color(iR, iG, iB));
            g.fillRect(x, y, iWidth, iHeight);
        }

    }

}
