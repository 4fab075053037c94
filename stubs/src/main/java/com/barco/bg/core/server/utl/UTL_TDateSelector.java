// Stand-in for the platform's date selector value conversion (UTL_TDateSelector): a selector value is an offset ("Weeks", "Days", "Hours", "Minutes") from a base date.
package com.barco.bg.core.server.utl;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class UTL_TDateSelector
{
  /** The date pValue selects counted from pBase; null without a base date. */
  public static Date DateSelectorPanel4Value2Date(Date pBase, Hashtable pValue)
  {
    if (pBase == null || pValue == null)
      return null;
    Calendar c = Calendar.getInstance();
    c.setTime(pBase);
    Add(c, pValue, "Weeks", Calendar.WEEK_OF_YEAR);
    Add(c, pValue, "Days", Calendar.DAY_OF_MONTH);
    Add(c, pValue, "Hours", Calendar.HOUR_OF_DAY);
    Add(c, pValue, "Minutes", Calendar.MINUTE);
    return c.getTime();
  }

  private static void Add(Calendar c, Hashtable pValue, String pKey, int pField)
  {
    Object o = pValue.get(pKey);
    if (o != null)
      c.add(pField, o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim()));
  }
}
