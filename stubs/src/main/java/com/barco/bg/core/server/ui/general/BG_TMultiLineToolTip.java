// Stand-in for the platform's multi-line tool tip (BG_TMultiLineToolTip): a JToolTip that shows its text split at a separator as lines.
package com.barco.bg.core.server.ui.general;

import javax.swing.JToolTip;

public class BG_TMultiLineToolTip extends JToolTip
{
	private final String iSeparator;

	public BG_TMultiLineToolTip(String pSeparator)
	{
		iSeparator = pSeparator;
	}

	public void setTipText(String pText)
	{
		if (pText == null || pText.startsWith("<html>") || !pText.contains(iSeparator))
		{
			super.setTipText(pText);
			return;
		}
		StringBuilder lHtml = new StringBuilder("<html>");
		String[] lLines = pText.split(java.util.regex.Pattern.quote(iSeparator), -1);
		for (int i = 0; i < lLines.length; i++)
		{
			if (i > 0)
				lHtml.append("<br>");
			lHtml.append(lLines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		super.setTipText(lHtml.append("</html>").toString());
	}
}
