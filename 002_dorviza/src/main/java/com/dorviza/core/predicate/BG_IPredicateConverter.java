/*
 * Declares a one-method contract that maps a predicate to another predicate.
 */
package com.dorviza.core.predicate;

public interface BG_IPredicateConverter {
    BG_IPredicate convert(BG_IPredicate predicate);
}
