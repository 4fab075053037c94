// Stand-in for the platform's predicate-to-search-query builder (ES_TQueryClauseBuilder): turns a predicate tree into an Elasticsearch query clause (bool must/should/must_not, wildcard, term, exists).
package com.barco.bg.core.server.filter.es;

import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TStringRule;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;

public class ES_TQueryClauseBuilder
{
	/** The clause of the predicate; null for no predicate. String rules only: another rule throws IllegalArgumentException. */
	public JsonObject createQueryClause(BG_IPredicate pPredicate)
	{
		if (pPredicate == null)
			return null;
		if (pPredicate instanceof BG_TCompoundPredicate)
		{
			BG_TCompoundPredicate lCompound = (BG_TCompoundPredicate) pPredicate;
			JsonArrayBuilder lClauses = Json.createArrayBuilder();
			for (BG_IPredicate lPredicate : lCompound.getPredicates())
				lClauses.add(createQueryClause(lPredicate));
			String lOccur = lCompound.getOperator() == BG_TCompoundPredicate.Operator.AND ? "must"
				: lCompound.getOperator() == BG_TCompoundPredicate.Operator.OR ? "should" : "must_not";
			return Json.createObjectBuilder().add("bool", Json.createObjectBuilder().add(lOccur, lClauses)).build();
		}
		if (pPredicate instanceof BG_TComparisonPredicate && ((BG_TComparisonPredicate) pPredicate).getRule() instanceof BG_TStringRule)
		{
			String lField = ((BG_TComparisonPredicate) pPredicate).getAttribute();
			BG_TStringRule lRule = (BG_TStringRule) ((BG_TComparisonPredicate) pPredicate).getRule();
			String lText = lRule.getString() == null ? "" : lRule.getString().replaceAll("([*?\\\\])", "\\\\$1");
			switch (lRule.getOperator())
			{
				case IS:
					return Clause("term", lField, lRule.getString());
				case EMPTY:
					return Json.createObjectBuilder().add("bool", Json.createObjectBuilder().add("must_not",
						Json.createArrayBuilder().add(Json.createObjectBuilder().add("exists", Json.createObjectBuilder().add("field", lField))))).build();
				case BEGINS_WITH:
					return Clause("wildcard", lField, lText + "*");
				case ENDS_WITH:
					return Clause("wildcard", lField, "*" + lText);
				default:
					return Clause("wildcard", lField, "*" + lText + "*");
			}
		}
		throw new IllegalArgumentException("No search clause for " + pPredicate);
	}

	private static JsonObject Clause(String pKind, String pField, String pValue)
	{
		return Json.createObjectBuilder().add(pKind, Json.createObjectBuilder().add(pField, pValue)).build();
	}
}
