// Stand-in for the platform's table cell renderer (BG_TDefaultTableCellRenderer): a DefaultTableCellRenderer.
package com.barco.bg.core.server.ui.general.focusrenderers;

import javax.swing.table.DefaultTableCellRenderer;

public class BG_TDefaultTableCellRenderer extends DefaultTableCellRenderer
{
}
