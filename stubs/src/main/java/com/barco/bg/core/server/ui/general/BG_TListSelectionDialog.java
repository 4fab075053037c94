// Stand-in for the platform's list selection dialog (BG_TListSelectionDialog): a modal choice of one value from a list shown by name and icon.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class BG_TListSelectionDialog
{
	/** The value chosen (pInitial preselected), or null when cancelled. */
	public static Object selectObject(Component pOwner, String pTitle, String pMessage, Object[] pValues, String[] pNames, Icon[] pIcons, Object pInitial)
	{
		final JList<Object> lList = new JList<Object>(pValues);
		lList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				super.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
				if (pIndex >= 0)
				{
					setText(pNames != null && pIndex < pNames.length ? pNames[pIndex] : String.valueOf(pValue));
					setIcon(pIcons != null && pIndex < pIcons.length ? pIcons[pIndex] : null);
				}
				return this;
			}
		});
		lList.setSelectedValue(pInitial, true);
		JPanel lContent = new JPanel(new BorderLayout(0, 6));
		if (pMessage != null)
			lContent.add(new JLabel(pMessage), BorderLayout.NORTH);
		lContent.add(new JScrollPane(lList), BorderLayout.CENTER);
		BG_TOptionDialog lDialog = new BG_TOptionDialog(pOwner, pTitle, true);
		lDialog.setContent(lContent);
		lDialog.getYesButton().setVisible(true);
		lDialog.getCancelButton().setVisible(true);
		lDialog.pack();
		lDialog.setLocationRelativeTo(pOwner);
		lDialog.setVisible(true);
		return BG_TOptionPane.Option.YES.equals(lDialog.getOption()) ? lList.getSelectedValue() : null;
	}
}
