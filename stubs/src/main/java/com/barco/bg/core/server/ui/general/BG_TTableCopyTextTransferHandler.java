// Stand-in for the platform's table copy handler (BG_TTableCopyTextTransferHandler): copying selected rows puts the text of each row's object (the value of its first column), one a line, on the clipboard.
package com.barco.bg.core.server.ui.general;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class BG_TTableCopyTextTransferHandler extends TransferHandler
{
	private final Function<Object, String> iText;

	public BG_TTableCopyTextTransferHandler(Function<Object, String> pText)
	{
		iText = pText;
	}

	@Override
	public int getSourceActions(JComponent pComponent)
	{
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent pComponent)
	{
		JTable lTable = (JTable) pComponent;
		StringBuilder lText = new StringBuilder();
		for (int lRow : lTable.getSelectedRows())
		{
			if (lText.length() > 0)
				lText.append('\n');
			lText.append(iText.apply(lTable.getValueAt(lRow, 0)));
		}
		return new StringSelection(lText.toString());
	}
}
