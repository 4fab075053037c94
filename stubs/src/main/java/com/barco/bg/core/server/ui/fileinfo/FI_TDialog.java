// Stand-in for the file info dialog (FI_TDialog): a dialog with a table of the data's name/value rows.
package com.barco.bg.core.server.ui.fileinfo;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class FI_TDialog extends JDialog
{
	public FI_TDialog(Component pOwner, FI_IData pData, boolean pModal)
	{
		super(pOwner instanceof java.awt.Window ? (java.awt.Window) pOwner : pOwner == null ? null : SwingUtilities.getWindowAncestor(pOwner), pData.GetTitle(),
				pModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		JTable lTable = new JTable(pData.GetRows(), new String[] { "Property", "Value" });
		lTable.setEnabled(false);
		getContentPane().add(new JScrollPane(lTable), BorderLayout.CENTER);
		JButton lClose = new JButton("Close");
		lClose.addActionListener(e -> dispose());
		JPanel lButtons = new JPanel();
		lButtons.add(lClose);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(lClose);
		setSize(420, 260);
		setLocationRelativeTo(pOwner);
	}

	public static void ShowInfo(Component pOwner, FI_IData pData, boolean pModal)
	{
		new FI_TDialog(pOwner, pData, pModal).setVisible(true);
	}
}
