/*
 * Builds the rows of the page view's layer table for a single imposition. createCache finds the
 * value selected in the impositions table, resolves it to an imposition, and passes each of its
 * layers, in layer-index order, to updateImpositionLayer. That method fills one row per layer: the
 * layer object first, then the tooltip text, placed icon, page status icon and task status icon
 * from iDataColumnOffset on. createCache also sets the table's description from the same
 * imposition.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This class is specially used as the table adapter for pageview's layer table
 */
public class ISP_TableAdapterLayers extends BV_TableAdapter {
    /**
     * Column index for the layer's name
     */
    public static final int COLUMN_LAYERNAME = 0;
    /**
     * Column index for the layer's ordered icon
     */
    public static final int COLUMN_ORDERED = 1;
    /**
     * Column index for the layer's files status
     */
    public static final int COLUMN_PAGE_STATUS = 2;
    /**
     * Column index for the layer's tasks' statuses
     */
    public static final int COLUMN_TASK_STATUS = 3;

    /**
     * Constructor. It calls the super one and sets up the columns.
     */
    public ISP_TableAdapterLayers(BV_Table iParentTable, JLabel iEmptyLabel) {
        super(iParentTable, iEmptyLabel);
        iFilterType = new String[]{"ImpositionLayer"};

        setColumnClass(new Class[]{JLabel.class, Icon.class, Icon.class, Icon.class});
        setColumnNames(new String[]{Loc.translate("PageView.Layers.Table.Column.Name"), Loc.translate("PageView.Layers.Table.Column.Ordered"), Loc.translate("PageView.Layers.Table.Column.Status.Page"), Loc.translate("PageView.Layers.Table.Column.Status.Task")});
        setColumnToolTip(new String[]{Loc.translate("PageView.Layers.Table.ToolTip.Name"), Loc.translate("PageView.Layers.Table.ToolTip.Ordered"), Loc.translate("PageView.Layers.Table.ToolTip.Status.Page"), Loc.translate("PageView.Layers.Table.ToolTip.Status.Task")});
        setColumnSizes(new int[]{500, 50, 50, 50});
        setColumnAlignment(new int[]{SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER});
        // Every column is marked as not sortable, so nothing here asks for rows in any order other
        // than the layer-index order createCache builds.
        setColumnSortAllowed(new boolean[]{false, false, false, false});
        setColumnResizable(new boolean[]{true, true, true, true});
        setColumnSelectable(new boolean[]{true, true, true, true});
        // The ordered column starts hidden but may be shown again; the name column is the only one
        // that can never be hidden.
        setColumnVisible(new boolean[]{true, false, true, true});
        setColumnCanHide(new boolean[]{false, true, true, true});
    }

    /**
     * Get the parent imposition
     */
    public ImpositionValueObject getParentImposition() {
        // The selected row of the impositions table may hold either a book or an imposition.
        ValueObject o = getParentValueObj(ISP_TableImpositions.class);
        // A book is mapped to its owning imposition, so selecting a book or its imposition lists
        // the same layers. A null value is not an instance of Book and comes back as null.
        return (ImpositionValueObject) (o instanceof Book ? ((Book) o).getTheImposition() : o);
    }

    /**
     * @see BV_TableAdapter#getStatusColIdx(int)
     */
    @Override
    public int getStatusColIdx(int iSortCol) {
        // Ordered maps to the page status column and name maps to the task status column; any
        // other column index yields -1.
        if (iSortCol == COLUMN_ORDERED) {
            return COLUMN_PAGE_STATUS;
        } else if (iSortCol == COLUMN_LAYERNAME) {
            return COLUMN_TASK_STATUS;
        } else {
            return -1;
        }
    }

    /**
     * @see BV_TableAdapter#createCache(com.dorviza.print.fasttrack.client.JobModel.JM_Client)
     */
    @Override
    protected Vector<Object[]> createCache(JM_Client jobModel) {
        JM_Log.debug("Cache has being created.");
        Vector<Object[]> iRows = new Vector<>();

        // Get parent imposition (it is required)
        ImpositionValueObject impositionValueObject = getParentImposition();
        // With no parent imposition, an empty cache is returned rather than null, so the table
        // just shows no rows.
        if (impositionValueObject == null) {
            JM_Log.debug("Parent imposition is null");
            return iRows;
        }

        // Add all its layers sorted by the layer index
        Collection<ImpositionLayerValueObject> sortedImpositionLayers = (Collection<ImpositionLayerValueObject>) impositionValueObject.getTheImpositionLayer_().sort(JM_ClientMaster.sImpositionLayerByIndex);
        for (ImpositionLayerValueObject impositionLayerValueObject : sortedImpositionLayers) {
            iRows.add(updateImpositionLayer(jobModel, null, impositionLayerValueObject));
        }

        // Set the description text
        setDescription(Loc.translate("PageView.ImpositionView.Title.Layers") + " - " + (impositionValueObject.getTheFileProxy() == null ? ((Book) impositionValueObject.getTheBook().iterator().next()).getBookName() : impositionValueObject.getImpositionName()));

        // Return the created models
        return iRows;
    }

    /**
     * Update the given imposition layer
     */
    private Object[] updateImpositionLayer(JM_Client jobModel, Object[] row, ImpositionLayerValueObject impositionLayer) {
        // Store is placed
        Icon icon;
        // A layer whose imposition has type 1 counts as placed without looking at any page slot.
        boolean bIsPlaced = impositionLayer.getTheImposition().getType() == 1;
        // Is placed check
        if (!bIsPlaced) {
            // Otherwise only the first page slot layer is examined; with none, the layer stays not
            // placed.
            Iterator iterator = impositionLayer.getThePageSlotLayer().iterator();
            // Get the page slot layer referenced
            if (iterator.hasNext()) {
                PageSlotLayer pageSlotLayer = (PageSlotLayer) iterator.next();
                Iterator pslIterator = pageSlotLayer.getThePageSlot().getThePageSlotLayer().iterator();
                // The layer counts as placed if any layer of that first layer's page slot has a
                // non-null planner, so a planned sibling layer is enough.
                while (pslIterator.hasNext()) {
                    PageSlotLayer psl = (PageSlotLayer) pslIterator.next();
                    if (psl.getPlannedBy() != null) {
                        bIsPlaced = true;
                        break;
                    }
                }
            }
        }
        // The placed flag chooses the approved icon shown in the ordered column.
        icon = BV_Convert.getApprovedIcon(bIsPlaced);

        // Task Status. Get the global status
        MultipleStatus statusMulti = jobModel.getMaxStatus(impositionLayer.getId());

        // Calc the tooltip
        String sToolTip = impositionLayer.getLayerName() + jobModel.getFeedbackString(impositionLayer.getId());

        // Calc row; status type 1 is the page status, 0 the task status
        if (row == null) {
            // The first iDataColumnOffset entries hold model data and the display values follow.
            // For example, four columns with an offset of 1 give a 5-entry row, with the layer at
            // index 0 and the cells at indexes 1 to 4.
            row = new Object[getColumnCount() + iDataColumnOffset];
        }
        row[COLUMN_LAYERNAME] = impositionLayer;
        // The name cell receives a plain String, while the impositions table puts a JLabel with an
        // icon in this cell.
        row[COLUMN_LAYERNAME + iDataColumnOffset] = sToolTip;
        row[COLUMN_ORDERED + iDataColumnOffset] = icon;
        // The page cell reads the TYPE_APPROVAL status and the task cell reads the TYPE_NORMAL
        // status; when getMaxStatus returns null, both cells are left null.
        row[COLUMN_PAGE_STATUS + iDataColumnOffset] = statusMulti != null ? BV_Convert.getHStatusIcon(statusMulti.getStatus(Status.TYPE_APPROVAL).getStatus()) : null;
        row[COLUMN_TASK_STATUS + iDataColumnOffset] = statusMulti != null ? BV_Convert.getHStatusIcon(statusMulti.getStatus(Status.TYPE_NORMAL).getStatus()) : null;
        return row;
    }
}
