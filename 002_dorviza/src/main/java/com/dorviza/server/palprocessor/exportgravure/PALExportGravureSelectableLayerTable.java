/*
 * Shows layers in a scrollable table with a selection checkbox column and leaves the row data and
 * selection logic to PALExportGravureSelectableLayerTableModel. setLayers and setDefaultSelection
 * push changes into the model, refresh the layer predicate editor and sync the header checkbox
 * icon. A user checkbox edit reaches the model listener, which calls setSelection for the edited
 * row, and a single click on the first header toggles all rows. mForcedUpdate stops model changes
 * made by this class from re-entering the listener and makes both public setters do nothing while
 * another update runs.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.ui.general.BG_TTable;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.dorviza.server.palprocessor.exportgravure.PALExportGravureSelectableLayerTableModel.LayerTableHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PALExportGravureSelectableLayerTable extends JPanel {

    private static final long serialVersionUID = 1L;
    private PALExportGravureOptionsModel mOptions;
    private PALExportGravureCheckBoxIcon mCheckBoxIcon;
    /**
     * True while this class is changing the model itself; the listener and both public setters
     * skip their work while it is set.
     */
    private boolean mForcedUpdate = false;
    private TGC_TPredicateEditor mLayerRules;
    private PALExportGravureSelectableLayerTableModel mLayerTableModel;
    private BG_TTable mLayerTable;


    public PALExportGravureSelectableLayerTable(PALExportGravureOptionsModel model, TGC_TPredicateEditor layerRules) {
        mOptions = model;
        mLayerRules = layerRules;
        init();
    }

    private void init() {

        mLayerTableModel = new PALExportGravureSelectableLayerTableModel(mOptions);
        // "Selected" must be added first because the header listener only reacts to model column
        // 0.
        mLayerTableModel.addTableColumn("Selected", "");
        for (LayerTableHeader header : LayerTableHeader.values()) {
            mLayerTableModel.addTableColumn(header.toString(), header.localizedName);
        }

        mLayerTable = new BG_TTable(mLayerTableModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component c = super.prepareRenderer(renderer, row, col);
                // Rows that the model reports as not printable render disabled.
                c.setEnabled(mLayerTableModel.isRowPrintable(row));
                return c;
            }
        };
        mLayerTable.setFocusable(false);
        mLayerTable.setRowSelectionAllowed(false);

        for (int i = 0; i < mLayerTable.getColumnCount(); i++) {
            mLayerTable.setSortable(i, false);
        }

        // The selection column is looked up by its key rather than assumed to be index 0.
        int col = mLayerTableModel.getColumnIndex("Selected");
        TableColumn column = mLayerTable.getColumnModel().getColumn(col);
        column.setMaxWidth(33);
        column.setResizable(false);
        mLayerTable.setColumnHeaderAlignment(col, SwingConstants.CENTER);

        mCheckBoxIcon = new PALExportGravureCheckBoxIcon();
        mLayerTable.setColumnHeaderIcon(col, mCheckBoxIcon);
        mLayerTable.getTableHeader().addMouseListener(new SelectableHeaderListener());
        mLayerTableModel.addTableModelListener(new PALExportGravureSelectableLayerTableModelListener());

        col = mLayerTableModel.getColumnIndex(LayerTableHeader.TYPE.toString());
        // The TYPE column uses CellRenderer so JLabel values appear as the labels themselves.
        mLayerTable.getColumnModel().getColumn(col).setCellRenderer(new CellRenderer());
        mLayerTable.getColumnModel().getColumn(col).setMinWidth(60);
        mLayerTable.getColumnModel().getColumn(col).setPreferredWidth(300);

        JScrollPane scrollPane = new JScrollPane(mLayerTable);
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);

    }

    /**
     * Ignored while a forced update is in progress. The visible row count has a floor of one, so
     * zero layers still reserve one row.
     */
    public void setLayers(Vector<Hashtable<String, Object>> layers) {
        if (!mForcedUpdate) {
            mForcedUpdate = true;
            mLayerTableModel.setLayers(layers);
            mLayerRules.update();
            setHeaderSelection();
            mForcedUpdate = false;
            int visibleRowCount = mLayerTableModel.getRowCount();
            if (visibleRowCount < 1) {
                visibleRowCount = 1;
            }
            mLayerTable.setVisibleRowCount(visibleRowCount);
        }
    }

    public void setDefaultSelection() {
        if (!mForcedUpdate) {
            mForcedUpdate = true;
            mLayerTableModel.selectAll(true);
            mLayerRules.update();
            setHeaderSelection();
            mForcedUpdate = false;
        }
    }

    /**
     * The header icon follows the model's allSelected; updateUI makes the table header redraw it.
     */
    private void setHeaderSelection() {
        boolean allSelected = mLayerTableModel.allSelected();
        mCheckBoxIcon.setSelected(allSelected);
        updateUI();
    }


    private class PALExportGravureSelectableLayerTableModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            if (!mForcedUpdate) {
                // The edited row is the first row of the event; the model updates that row's
                // selection while the flag keeps the resulting events out of this handler.
                int row = e.getFirstRow();
                mForcedUpdate = true;
                mLayerTableModel.setSelection(row);
                setHeaderSelection();
                mForcedUpdate = false;

            }
        }
    }

    private class SelectableHeaderListener implements MouseListener {

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = (JTableHeader) (e.getSource());
            JTable table = header.getTable();
            TableColumnModel colModel = table.getColumnModel();
            int vColIndex = colModel.getColumnIndexAtX(e.getX());
            int mColIndex = table.convertColumnIndexToModel(vColIndex);
            // Only a single click on model column 0 toggles the selection.
            if (mColIndex == 0 && e.getClickCount() == 1 && mColIndex != -1) {
                PALExportGravureSelectableLayerTableModel model = mLayerTableModel;
                // Any row left unselected makes this true, so a partly selected table becomes
                // fully selected. Unlike setDefaultSelection, this path does not call
                // mLayerRules.update.
                boolean newSetting = !model.allSelected();
                mForcedUpdate = true;
                model.selectAll(newSetting);
                mForcedUpdate = false;
                mCheckBoxIcon.setSelected(newSetting);
                updateUI();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }

	/**
	 * Returns a JLabel value itself as the render component so labels prepared with icons show as
	 * built; every other value gets the default rendering.
	 */
	private class CellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public CellRenderer() {
			super();
		}

        @Override
        public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected,
                boolean hasFocus, int row, int column) {
            if (color instanceof JLabel) {
                return (JLabel) color;
            }
            return super.getTableCellRendererComponent(table, color, isSelected, hasFocus, row, column);
        }
	}
}
