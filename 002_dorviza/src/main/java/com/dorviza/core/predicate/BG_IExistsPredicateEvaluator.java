package com.dorviza.core.predicate;

/**
 * The dictionary may be typed for any supertype of T, so one dictionary can serve several item
 * types.
 */
public interface BG_IExistsPredicateEvaluator<T> {
	/**
	 * Evaluates a predicate for an item and a namespace
	 * @param inItem TCollection object
	 * @param inNamespace String
	 * @param inPredicate BG_IPredicate
	 * @param inDictionary BG_IDictionary<T>
	 * @return
	 */
	public boolean evaluate(T inItem, String inNamespace, BG_IPredicate inPredicate, BG_IDictionary<? super T> inDictionary);
}
