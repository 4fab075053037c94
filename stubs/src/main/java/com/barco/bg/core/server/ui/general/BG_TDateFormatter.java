// Stand-in for the platform's date formatter (BG_TDateFormatter): formats the date a function reads from a value.
package com.barco.bg.core.server.ui.general;

import java.text.DateFormat;
import java.util.Date;
import java.util.function.Function;

public class BG_TDateFormatter<T> implements BG_IFormatter<T>
{
	private final Function<T, Object> iDate;

	public BG_TDateFormatter(Function<T, Object> pDate)
	{
		iDate = pDate;
	}

	public String getString(T pValue)
	{
		Object lDate = iDate.apply(pValue);
		if (lDate instanceof Number)
			lDate = new Date(((Number) lDate).longValue());
		return lDate instanceof Date ? DateFormat.getDateTimeInstance().format((Date) lDate) : lDate == null ? "" : lDate.toString();
	}
}
