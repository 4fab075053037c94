// Stand-in for the platform's date formats (BG_TDateFormats): the format dates are shown with in tables.
package com.barco.bg.core.server.ui.general;

import java.text.DateFormat;

public class BG_TDateFormats
{
	/** Short date and time in the default locale; a new instance on every call. */
	public static DateFormat getTableInstance()
	{
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}
}
