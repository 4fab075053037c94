// Stand-in for the task monitor table's popup hook (TM_ITablePopupListener): shows the context menu where the table was clicked.
package com.barco.bg.core.server.monitor.application.table;

import java.awt.Component;

public interface TM_ITablePopupListener
{
	void ShowPopup(Component pComponent, int pX, int pY);
}
