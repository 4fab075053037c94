// Stand-in for the platform's predicate-to-filter builder (SQL_TQueryBuilder): turns a predicate tree on one table into a postfix DB_TFilterSet, converting each comparison with the converter of its column (string rules by default).
package com.barco.bg.core.server.filter.sql;

import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * The predicates are the project's (com.dorviza.core.predicate: BG_TCompoundPredicate with
 * getOperator AND/OR/NOT and getPredicates, BG_TComparisonPredicate with getAttribute and
 * getRule); the stand-ins are built before the project, so they are read through those getters.
 */
public class SQL_TQueryBuilder
{
    private String iTable;
    private Map<String, SQL_IRuleConverter> iConverters = new HashMap<String, SQL_IRuleConverter>();
    private SQL_IRuleConverter iStringConverter = new SQL_TStringRuleConverter();

    public SQL_TQueryBuilder(String pTable)
    {
        iTable = pTable;
    }

    public String getTable()
    {
        return iTable;
    }

    public void setConverter(String pColumn, SQL_IRuleConverter pConverter)
    {
        iConverters.put(pColumn, pConverter);
    }

    /** An empty set (all rows) for a null predicate. */
    public DB_TFilterSet createFilterSet(Object pPredicate)
    {
        DB_TFilterSet set = new DB_TFilterSet();
        try {
            if (pPredicate != null) {
                add(set, pPredicate, false);
            }
        } catch (InvocationTargetException ex) {
            throw new IllegalArgumentException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException(ex);
        }
        return set;
    }

    private static Object get(Object pObject, String pGetter) throws ReflectiveOperationException
    {
        return pObject.getClass().getMethod(pGetter).invoke(pObject);
    }

    /** Adds pPredicate (negated when pNot, by De Morgan down to the filters) as one operand. */
    private void add(DB_TFilterSet pSet, Object pPredicate, boolean pNot) throws ReflectiveOperationException
    {
        String kind = pPredicate.getClass().getSimpleName();
        if ("BG_TCompoundPredicate".equals(kind)) {
            String op = String.valueOf(get(pPredicate, "getOperator"));
            // NOT is NOR: none of the children holds; a negated AND/OR swaps to OR/AND of negated children
            boolean and = "OR".equals(op) == pNot;
            boolean childNot = "NOT".equals(op) ? !pNot : pNot;
            int n = 0;
            for (Object child : (Object[])get(pPredicate, "getPredicates")) {
                add(pSet, child, childNot);
                if (++n > 1) {
                    if (and) pSet.AddAnd(); else pSet.AddOr();
                }
            }
        } else if ("BG_TComparisonPredicate".equals(kind)) {
            String attribute = (String)get(pPredicate, "getAttribute");
            Object rule = get(pPredicate, "getRule");
            SQL_IRuleConverter converter = iConverters.get(attribute);
            if (converter == null && "BG_TStringRule".equals(rule.getClass().getSimpleName())) {
                converter = iStringConverter;
            }
            if (converter == null) {
                throw new IllegalArgumentException("No SQL converter for " + attribute + " (" + rule + ")");
            }
            Object filter = null;
            for (java.lang.reflect.Method m : converter.getClass().getMethods()) {
                if (m.getName().equals("createFilter") && m.getParameterCount() == 3 && m.getParameterTypes()[2].isInstance(rule)) {
                    m.setAccessible(true);
                    filter = m.invoke(converter, attribute, attribute, rule);
                    break;
                }
            }
            if (filter instanceof DB_TFilter) {
                ((DB_TFilter)filter).SetNegation(pNot);
                pSet.Add((DB_TFilter)filter);
            } else if (pNot) {
                throw new IllegalArgumentException("Cannot negate " + pPredicate);
            } else {
                pSet.Add((DB_TFilterSet)filter);
            }
        } else {
            throw new IllegalArgumentException("Predicate not supported in SQL: " + pPredicate);
        }
    }
}
