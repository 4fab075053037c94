// Stand-in for the platform's helpers on paged scroll tables (BG_TScrollTableUtilities): select and read elements through the rows the model has cached.
package com.barco.bg.core.server.ui.general.pagination;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public final class BG_TScrollTableUtilities
{
    private BG_TScrollTableUtilities() { }

    /**
     * Selects the row holding pElement (compared with equals) and scrolls it into view; false when
     * no cached row holds it.
     */
    public static boolean requestSelectElement(JTable pTable, Object pElement)
    {
        for (int row = 0; row < pTable.getModel().getRowCount(); row++) {
            Object o = cached(pTable, row);
            if (o != null && o.equals(pElement)) {
                int view = pTable.convertRowIndexToView(row);
                pTable.getSelectionModel().setSelectionInterval(view, view);
                pTable.scrollRectToVisible(pTable.getCellRect(view, 0, true));
                return true;
            }
        }
        return false;
    }

    /**
     * The elements of the selected rows, in row order; rows not fetched yet are left out.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getSelectedElements(JTable pTable)
    {
        List<T> result = new ArrayList<T>();
        for (int view : pTable.getSelectedRows()) {
            Object o = cached(pTable, pTable.convertRowIndexToModel(view));
            if (o != null) {
                result.add((T)o);
            }
        }
        return result;
    }

    /** The element the table's BG_TScrollTableModel has fetched for a model row, or null. */
    private static Object cached(JTable pTable, int pRow)
    {
        return ((BG_TScrollTableModel<?>)pTable.getModel()).getCachedElementAt(pRow);
    }
}
