// Stand-in for the platform's database filter condition (DB_TFilter): one "column operator value" test, optionally negated.
package com.barco.bg.core.server.gen.db;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class DB_TFilter
{
  private final String iColumn;
  private final String iOperator;
  private final Object iValue;
  private boolean iNegation = false;

  public DB_TFilter(String pColumn, String pOperator, Object pValue)
  {
    iColumn = pColumn;
    iOperator = pOperator.trim().toUpperCase();
    iValue = pValue;
  }

  public void SetNegation(boolean pNegation)
  {
    iNegation = pNegation;
  }

  /** Tests this condition on a row given as column name -> value. */
  public boolean Matches(Map<String, ?> pRow)
  {
    Object aValue = pRow.get(iColumn);
    boolean bResult;
    if (iOperator.equals("IS NULL"))
      bResult = aValue == null;
    else if (iOperator.equals("IS NOT NULL"))
      bResult = aValue != null;
    else if (aValue == null)
      bResult = false;
    else if (iOperator.equals("IN"))
      bResult = iValue instanceof Collection ? ((Collection<?>) iValue).contains(aValue)
                                             : iValue instanceof Object[] && java.util.Arrays.asList((Object[]) iValue).contains(aValue);
    else if (iOperator.equals("LIKE"))
      bResult = aValue.toString().matches(String.valueOf(iValue).replace(".", "\\.").replace("%", ".*").replace("_", "."));
    else
    {
      int c = Compare(aValue, iValue);
      if (iOperator.equals("="))
        bResult = c == 0;
      else if (iOperator.equals("<>") || iOperator.equals("!="))
        bResult = c != 0;
      else if (iOperator.equals("<"))
        bResult = c < 0;
      else if (iOperator.equals("<="))
        bResult = c <= 0;
      else if (iOperator.equals(">"))
        bResult = c > 0;
      else if (iOperator.equals(">="))
        bResult = c >= 0;
      else
        throw new IllegalArgumentException("Unknown filter operator: " + iOperator);
    }
    return iNegation ? !bResult : bResult;
  }

  private static int Compare(Object pA, Object pB)
  {
    if (pB == null)
      return 1;
    if (pA instanceof Number && pB instanceof Number)
      return Double.compare(((Number) pA).doubleValue(), ((Number) pB).doubleValue());
    if (pA instanceof Date && pB instanceof Date)
      return ((Date) pA).compareTo((Date) pB);
    return pA.toString().compareTo(pB.toString());
  }

  public String toString()
  {
    String aText;
    if (iOperator.startsWith("IS "))
      aText = iColumn + " " + iOperator;
    else if (iValue instanceof Number)
      aText = iColumn + " " + iOperator + " " + iValue;
    else if (iValue instanceof Collection)
    {
      StringBuilder aList = new StringBuilder();
      for (Object o : (Collection<?>) iValue)
        aList.append(aList.length() == 0 ? "" : ", ").append(Quote(o));
      aText = iColumn + " " + iOperator + " (" + aList + ")";
    }
    else
      aText = iColumn + " " + iOperator + " " + Quote(iValue);
    return iNegation ? "NOT (" + aText + ")" : aText;
  }

  private static String Quote(Object pValue)
  {
    return pValue instanceof Number ? pValue.toString() : "'" + String.valueOf(pValue).replace("'", "''") + "'";
  }
}
