// Stand-in for the platform's date rule converter (SQL_TDateRuleConverter): a BG_TDateRule as a range filter on a date column; a rule not yet set (nothing to evaluate) narrows nothing.
package com.barco.bg.core.server.filter.sql;

import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;

import java.util.Calendar;
import java.util.Date;

public class SQL_TDateRuleConverter implements SQL_IRuleConverter
{
    /** pRule is a com.dorviza.core.predicate.BG_TDateRule (read through its getters). */
    public Object createFilter(String pColumnName, String pPredicateColumnName, Object pRule)
    {
        try {
            return filter(pColumnName, pRule);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("not a date rule: " + pRule, ex);
        }
    }

    private static Object get(Object pRule, String pGetter) throws ReflectiveOperationException
    {
        return pRule.getClass().getMethod(pGetter).invoke(pRule);
    }

    private Object filter(String pColumn, Object pRule) throws ReflectiveOperationException
    {
        if (!Boolean.TRUE.equals(get(pRule, "canEvaluate")))
            return new DB_TFilterSet();
        String op = String.valueOf(get(pRule, "getOperator"));
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        switch (op) {
        case "EMPTY":
            return new DB_TFilter(pColumn, "IS NULL", null);
        case "TODAY":
            return new DB_TFilter(pColumn, ">=", today.getTime());
        case "BEFORE_TODAY":
            return new DB_TFilter(pColumn, "<", today.getTime());
        case "AFTER_TODAY":
            return new DB_TFilter(pColumn, ">=", shift(today, Calendar.DAY_OF_MONTH, 1));
        case "YESTERDAY":
            return range(pColumn, shift(today, Calendar.DAY_OF_MONTH, -1), today.getTime());
        case "SINCE_YESTERDAY":
            return new DB_TFilter(pColumn, ">=", shift(today, Calendar.DAY_OF_MONTH, -1));
        case "THIS_WEEK":
            today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
            return new DB_TFilter(pColumn, ">=", today.getTime());
        case "THIS_MONTH":
            today.set(Calendar.DAY_OF_MONTH, 1);
            return new DB_TFilter(pColumn, ">=", today.getTime());
        case "THIS_YEAR":
            today.set(Calendar.DAY_OF_YEAR, 1);
            return new DB_TFilter(pColumn, ">=", today.getTime());
        case "BEFORE":
            return new DB_TFilter(pColumn, "<", get(pRule, "getDate"));
        case "AFTER":
            return new DB_TFilter(pColumn, ">", get(pRule, "getDate"));
        case "BETWEEN":
            return range(pColumn, (Date) get(pRule, "getDate"), new Date(((Date) get(pRule, "getEndDate")).getTime() + 1));
        case "EXACTLY": {
            Calendar day = Calendar.getInstance();
            day.setTime((Date) get(pRule, "getDate"));
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            return range(pColumn, day.getTime(), shift(day, Calendar.DAY_OF_MONTH, 1));
        }
        default: {
            int n = ((Number) get(pRule, "getDuration")).intValue();
            int field = field(String.valueOf(get(pRule, "getUnit")));
            Calendar now = Calendar.getInstance();
            if ("WITHIN_LAST".equals(op))
                return new DB_TFilter(pColumn, ">=", shift(now, field, -n));
            if ("OLDER_THAN".equals(op))
                return new DB_TFilter(pColumn, "<", shift(now, field, -n));
            if ("WITHIN_NEXT".equals(op))
                return range(pColumn, now.getTime(), shift(now, field, n));
            throw new IllegalArgumentException("date operator not supported in SQL: " + op);
        }
        }
    }

    private static int field(String pUnit)
    {
        switch (pUnit) {
        case "HOUR": return Calendar.HOUR_OF_DAY;
        case "WEEK": return Calendar.WEEK_OF_YEAR;
        case "MONTH": return Calendar.MONTH;
        case "YEAR": return Calendar.YEAR;
        default: return Calendar.DAY_OF_MONTH;
        }
    }

    private static Date shift(Calendar pFrom, int pField, int pAmount)
    {
        Calendar c = (Calendar) pFrom.clone();
        c.add(pField, pAmount);
        return c.getTime();
    }

    /** pFrom inclusive, pTo exclusive */
    private static DB_TFilterSet range(String pColumn, Date pFrom, Date pTo)
    {
        DB_TFilterSet set = new DB_TFilterSet();
        set.Add(new DB_TFilter(pColumn, ">=", pFrom));
        set.Add(new DB_TFilter(pColumn, "<", pTo));
        set.AddAnd();
        return set;
    }
}
