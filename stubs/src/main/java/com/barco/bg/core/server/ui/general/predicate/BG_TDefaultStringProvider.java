// Stand-in for the predicate editor's default string provider (BG_TDefaultStringProvider): fixed values with a message.
package com.barco.bg.core.server.ui.general.predicate;

import javax.swing.Icon;

public class BG_TDefaultStringProvider implements BG_IStringProvider
{
	private final String iMessage;
	private final String iAttributeName;
	private final String[] iStrings;

	public BG_TDefaultStringProvider(String pMessage, String pAttributeName, String[] pStrings)
	{
		iMessage = pMessage;
		iAttributeName = pAttributeName;
		iStrings = pStrings;
	}

	public String[] getStrings()
	{
		return iStrings;
	}

	public String getMessage()
	{
		return iMessage;
	}

	public String getAttributeName()
	{
		return iAttributeName;
	}

	public Icon getIcon()
	{
		return null;
	}
}
