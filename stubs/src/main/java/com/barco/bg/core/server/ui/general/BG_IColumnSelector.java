// Stand-in for the platform's column selector of a table (BG_IColumnSelector): which model columns exist, may be shown or hidden, and are shown.
package com.barco.bg.core.server.ui.general;

import javax.swing.table.TableColumn;

public interface BG_IColumnSelector
{
    /** Number of model columns the selector knows. */
    int getColumnCount();

    TableColumn getTableColumn(int pIndex);

    void setTableColumn(int pIndex, TableColumn pColumn);

    boolean isColumnShowable(int pIndex);

    boolean isColumnHidable(int pIndex);

    boolean isColumnVisible(int pIndex);

    void setColumnVisible(int pIndex, boolean pVisible);
}
