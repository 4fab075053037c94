// Stand-in for the platform's database filter set (DB_TFilterSet): conditions combined in postfix order (Add, Add, AddAnd/AddOr), evaluated on rows or written as an SQL where clause.
package com.barco.bg.core.server.gen.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DB_TFilterSet
{
  private static final Object sAnd = "AND";
  private static final Object sOr = "OR";

  private final List<Object> iItems = new ArrayList<Object>();

  public DB_TFilterSet()
  {
  }

  public void Add(DB_TFilter pFilter)
  {
    iItems.add(pFilter);
  }

  public void Add(DB_TFilterSet pFilterSet)
  {
    iItems.add(pFilterSet);
  }

  public void AddAnd()
  {
    iItems.add(sAnd);
  }

  public void AddOr()
  {
    iItems.add(sOr);
  }

  /** Number of conditions and operators held. */
  public int Size()
  {
    return iItems.size();
  }

  /** Tests the whole set on a row given as column name -> value; an empty set matches every row; operands left over are joined with AND. */
  public boolean Matches(Map<String, ?> pRow)
  {
    List<Boolean> aStack = new ArrayList<Boolean>();
    for (Object aItem : iItems)
    {
      if (aItem == sAnd || aItem == sOr)
      {
        if (aStack.size() < 2)
          throw new IllegalStateException("Operator " + aItem + " needs two operands");
        boolean b2 = aStack.remove(aStack.size() - 1);
        boolean b1 = aStack.remove(aStack.size() - 1);
        aStack.add(aItem == sAnd ? (b1 && b2) : (b1 || b2));
      }
      else if (aItem instanceof DB_TFilter)
        aStack.add(((DB_TFilter) aItem).Matches(pRow));
      else
        aStack.add(((DB_TFilterSet) aItem).Matches(pRow));
    }
    for (Boolean b : aStack)
      if (!b)
        return false;
    return true;
  }

  /** The set as an SQL condition, with the WHERE keyword in front when asked. */
  public String AsWhereClauseString(boolean pWithWhere)
  {
    List<String> aStack = new ArrayList<String>();
    for (Object aItem : iItems)
    {
      if (aItem == sAnd || aItem == sOr)
      {
        String s2 = aStack.remove(aStack.size() - 1);
        String s1 = aStack.remove(aStack.size() - 1);
        aStack.add("(" + s1 + " " + aItem + " " + s2 + ")");
      }
      else if (aItem instanceof DB_TFilter)
        aStack.add(aItem.toString());
      else
        aStack.add("(" + ((DB_TFilterSet) aItem).AsWhereClauseString(false) + ")");
    }
    StringBuilder aClause = new StringBuilder();
    for (String s : aStack)
      aClause.append(aClause.length() == 0 ? "" : " AND ").append(s);
    if (aClause.length() == 0)
      return "";
    return pWithWhere ? "WHERE " + aClause : aClause.toString();
  }

  public String toString()
  {
    return AsWhereClauseString(false);
  }
}
