// Stand-in for the platform's rule-to-SQL converter contract (SQL_IRuleConverter): an object with createFilter(String column, String predicateColumn, rule) answering a DB_TFilter or DB_TFilterSet. The rule type lives in the project (com.dorviza.core.predicate), which the stand-ins are built before, so the builder calls the method by name.
package com.barco.bg.core.server.filter.sql;

public interface SQL_IRuleConverter
{
}
