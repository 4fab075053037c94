// Stand-in for the smart name text document (SN_TTextFieldDocument): a plain text document that knows where its smart names ([Name]) are.
package com.barco.bg.core.server.ui.general.smartnames;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SN_TTextFieldDocument extends PlainDocument
{
	/** Offset and length of each smart name in the text, brackets included. */
	public Collection<int[]> getSmartNameOffsetsAndLengths()
	{
		ArrayList<int[]> result = new ArrayList<int[]>();
		String text;
		try
		{
			text = getText(0, getLength());
		}
		catch (BadLocationException e)
		{
			return result;
		}
		int open = text.indexOf('[');
		while (open >= 0)
		{
			int close = text.indexOf(']', open + 1);
			if (close < 0)
				break;
			int nested = text.lastIndexOf('[', close);
			if (close > nested + 1)
				result.add(new int[] { nested, close - nested + 1 });
			open = text.indexOf('[', close + 1);
		}
		return result;
	}
}
