// Stand-in for the platform's string rule converter (SQL_TStringRuleConverter): CONTAINS, BEGINS_WITH, ENDS_WITH, IS and EMPTY of a BG_TStringRule as LIKE, = and IS NULL filters.
package com.barco.bg.core.server.filter.sql;

import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;

import java.util.List;

public class SQL_TStringRuleConverter implements SQL_IRuleConverter
{
    /** pRule is a com.dorviza.core.predicate.BG_TStringRule (read through its getters). */
    public Object createFilter(String pColumnName, String pPredicateColumnName, Object pRule)
    {
        try {
            return filter(pColumnName, pRule);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("not a string rule: " + pRule, ex);
        }
    }

    private Object filter(String pColumnName, Object pRule) throws ReflectiveOperationException
    {
        String op = String.valueOf(pRule.getClass().getMethod("getOperator").invoke(pRule));
        String s = (String)pRule.getClass().getMethod("getString").invoke(pRule);
        switch (op) {
        case "BEGINS_WITH":
            return new DB_TFilter(pColumnName, " like ", like(s) + "%");
        case "ENDS_WITH":
            return new DB_TFilter(pColumnName, " like ", "%" + like(s));
        case "IS":
            return new DB_TFilter(pColumnName, " = ", s);
        case "EMPTY": {
            DB_TFilterSet set = new DB_TFilterSet();
            set.Add(new DB_TFilter(pColumnName, " is null ", null));
            set.Add(new DB_TFilter(pColumnName, " = ", ""));
            set.AddOr();
            return set;
        }
        default: {
            // CONTAINS: groups are alternatives; every word of a group must be contained
            List<?> groups = (List<?>)pRule.getClass().getMethod("split2", String.class).invoke(null, s);
            DB_TFilterSet set = new DB_TFilterSet();
            int g = 0;
            for (Object words : groups) {
                int n = 0;
                for (Object word : (List<?>)words) {
                    set.Add(new DB_TFilter(pColumnName, " like ", "%" + like((String)word) + "%"));
                    if (++n > 1) set.AddAnd();
                }
                if (n > 0 && ++g > 1) set.AddOr();
            }
            if (g == 0) {
                return new DB_TFilter(pColumnName, " like ", "%");
            }
            return set;
        }
        }
    }

    /** The text as a LIKE pattern matching it literally. */
    private static String like(String pText)
    {
        return pText.replace("%", "\\%").replace("_", "\\_");
    }
}
