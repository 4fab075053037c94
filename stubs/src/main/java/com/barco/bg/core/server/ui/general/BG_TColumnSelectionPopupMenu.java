// Stand-in for the platform's column selection popup (BG_TColumnSelectionPopupMenu): a popup with one check item per showable column of a selector, shown on a right click in a table header.
package com.barco.bg.core.server.ui.general;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class BG_TColumnSelectionPopupMenu extends JPopupMenu
{
	private final BG_IColumnSelector iSelector;

	public BG_TColumnSelectionPopupMenu(BG_IColumnSelector pSelector)
	{
		iSelector = pSelector;
		addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent pEvent)
			{
				fill();
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent pEvent)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent pEvent)
			{
			}
		});
	}

	private void fill()
	{
		removeAll();
		for (int i = 0; i < iSelector.getColumnCount(); i++)
		{
			if (!iSelector.isColumnShowable(i))
				continue;
			final int lIndex = i;
			TableColumn lColumn = iSelector.getTableColumn(i);
			Object lName = lColumn == null ? null : lColumn.getHeaderValue();
			if (lName == null && lColumn != null)
				lName = lColumn.getIdentifier();
			JCheckBoxMenuItem lItem = new JCheckBoxMenuItem(lName == null ? String.valueOf(i) : lName.toString(), iSelector.isColumnVisible(i));
			lItem.setEnabled(iSelector.isColumnHidable(i));
			lItem.addActionListener(e -> iSelector.setColumnVisible(lIndex, ((JCheckBoxMenuItem) e.getSource()).isSelected()));
			add(lItem);
		}
	}

	public static void setTableHeaderPopupMenu(final JTableHeader pHeader, final JPopupMenu pMenu)
	{
		pHeader.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent pEvent)
			{
				show(pEvent);
			}

			public void mouseReleased(MouseEvent pEvent)
			{
				show(pEvent);
			}

			private void show(MouseEvent pEvent)
			{
				if (pEvent.isPopupTrigger())
					pMenu.show(pHeader, pEvent.getX(), pEvent.getY());
			}
		});
	}
}
