// Stand-in for the task widgets' label (TGC_TLabel): a JLabel that also carries the display name of the widget it labels.
package com.barco.bg.core.server.ui.tgc;

import javax.swing.Icon;
import javax.swing.JLabel;

public class TGC_TLabel extends JLabel
{
	private String iDisplayName;

	public TGC_TLabel()
	{
	}

	public TGC_TLabel(String pText)
	{
		super(pText);
	}

	public TGC_TLabel(Icon pIcon)
	{
		super(pIcon);
	}

	public TGC_TLabel(String pText, Icon pIcon, int pAlignment)
	{
		super(pText, pIcon, pAlignment);
	}

	/** The label text without its trailing colon and mnemonic marker, as a widget's display name. */
	public static String getDisplayNameFromLabelText(String pText)
	{
		if (pText == null)
			return null;
		String lName = pText.replace("&", "").trim();
		if (lName.endsWith(":"))
			lName = lName.substring(0, lName.length() - 1).trim();
		return lName;
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getDisplayName()
	{
		return iDisplayName != null ? iDisplayName : getDisplayNameFromLabelText(getText());
	}
}
