// Stand-in for the predicate editor's string provider (BG_IStringProvider): the values a string condition can pick from.
package com.barco.bg.core.server.ui.general.predicate;

import javax.swing.Icon;

public interface BG_IStringProvider
{
	public String[] getStrings();

	public String getMessage();

	public String getAttributeName();

	public Icon getIcon();
}
