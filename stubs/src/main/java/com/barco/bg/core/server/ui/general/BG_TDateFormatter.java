// Stand-in for the platform's date formatter (BG_TDateFormatter): formats the date a function reads from a record (a map of named values).
package com.barco.bg.core.server.ui.general;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

public class BG_TDateFormatter implements BG_IFormatter<Map<String, Object>>
{
	private final Function<Map<String, Object>, Date> iDate;

	public BG_TDateFormatter(Function<Map<String, Object>, Date> pDate)
	{
		iDate = pDate;
	}

	public String getString(Map<String, Object> pValue)
	{
		Date lDate = iDate.apply(pValue);
		return lDate == null ? "" : DateFormat.getDateTimeInstance().format(lDate);
	}
}
