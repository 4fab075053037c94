package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_IHumanReadable;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.Serializable;

/**
 * A predicate: a condition on the attributes of an object (compound, comparison or exists).
 * Predicates are packable and human-readable like rules, and are evaluated with
 * {@link BG_TPredicateEvaluator}.
 */
public interface BG_IPredicate extends Serializable, BG_IPackable, BG_IHumanReadable {
}
