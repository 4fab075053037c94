// Stand-in for the platform's table cell renderer (BG_TDefaultTableCellRenderer): a DefaultTableCellRenderer.
package com.barco.bg.core.server.ui.general.focusrenderers;

import javax.swing.table.DefaultTableCellRenderer;

public class BG_TDefaultTableCellRenderer extends DefaultTableCellRenderer
{

	/** The border of a cell without focus. */
	public static final javax.swing.border.Border DEFAULT_BORDER = javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1);
}
