/*
 * Builds the SQL query builder for the "aecredentials" table and attaches an upper-casing
 * converter to the same two credential columns that the search panel offers. The converter copies
 * each incoming string rule with its text upper-cased and hands the copy to the standard string
 * rule converter. For example, a rule whose text is "abc" reaches the delegate as "ABC".
 */
package com.dorviza.server.auth.cfsedt;

import com.barco.bg.core.server.filter.sql.SQL_IRuleConverter;
import com.barco.bg.core.server.filter.sql.SQL_TQueryBuilder;
import com.barco.bg.core.server.filter.sql.SQL_TStringRuleConverter;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TStringRule;
import com.dorviza.server.auth.clt.A_IIF;

public class CFS_TCredentialsFilter {

    public static SQL_TQueryBuilder getQueryBuilder() {
        SQL_TQueryBuilder builder = new SQL_TQueryBuilder("aecredentials");

        UpperCaseStringRuleConverter converter = new UpperCaseStringRuleConverter();
        builder.setConverter(A_IIF.sAECredentialsCols[6], converter);
        builder.setConverter(A_IIF.sAECredentialsCols[7], converter);
        return builder;
    }

    /**
     * The constructor is private because the class only offers the static getQueryBuilder.
     */
    private CFS_TCredentialsFilter() {
    }

    private static class UpperCaseStringRuleConverter implements SQL_IRuleConverter {

        private SQL_TStringRuleConverter mDelegate;

        public UpperCaseStringRuleConverter() {
            mDelegate = new SQL_TStringRuleConverter();
        }

        public Object createFilter(String aColumnName, String aPredicateColumnName, BG_IRule aRule) {
            // The cast assumes that only string rules reach these two columns. The rule is copied
            // through withString rather than changed in place.
            BG_TStringRule stringRule = (BG_TStringRule) aRule;
            BG_TStringRule upperRule = stringRule.withString(stringRule.getString().toUpperCase());
            return mDelegate.createFilter(aColumnName, aPredicateColumnName, upperRule);
        }

    }

}
