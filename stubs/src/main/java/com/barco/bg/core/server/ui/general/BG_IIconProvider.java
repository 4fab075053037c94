// Stand-in for the platform's icon provider interface (BG_IIconProvider): the icon shown for a value.
package com.barco.bg.core.server.ui.general;

import javax.swing.Icon;

public interface BG_IIconProvider<T>
{
	public Icon getIcon(T pValue);

	/** An icon of the usual size, for laying out; none by default. */
	public default Icon getPrototypeIcon()
	{
		return null;
	}
}
