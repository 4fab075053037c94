// Stand-in for the smart name text document (SN_TTextFieldDocument): a styled text document that knows where its smart names ([Name], or between the delimiters set) are.
package com.barco.bg.core.server.ui.general.smartnames;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class SN_TTextFieldDocument extends DefaultStyledDocument
{
	private String iBegin = "[";
	private String iEnd = "]";

	public void setTemplateBegin(String pBegin)
	{
		iBegin = pBegin;
	}

	public void setTemplateEnd(String pEnd)
	{
		iEnd = pEnd;
	}

	/** Offset and length of each smart name in the text, delimiters included. */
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
		int open = text.indexOf(iBegin);
		while (open >= 0)
		{
			int close = text.indexOf(iEnd, open + iBegin.length());
			if (close < 0)
				break;
			int nested = text.lastIndexOf(iBegin, close - iBegin.length());
			if (close > nested + iBegin.length())
				result.add(new int[] { nested, close + iEnd.length() - nested });
			open = text.indexOf(iBegin, close + iEnd.length());
		}
		return result;
	}
}
