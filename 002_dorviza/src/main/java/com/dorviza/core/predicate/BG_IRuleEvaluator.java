package com.dorviza.core.predicate;

/**
 * Tests a rule against one attribute of an item, using a dictionary typed for T or a supertype.
 */
public interface BG_IRuleEvaluator<T> {
	/**
	 * Evaluates a rule for an item and an attribute
	 * @param inItem TCollection object
	 * @param inRule BG_IRule
	 * @param inAttribute String
	 * @return boolean result of the rule for the attribute of T
	 */
	public boolean evaluate(T inItem, BG_IRule inRule, String inAttribute, BG_IDictionary<? super T> inDictionary);
}
