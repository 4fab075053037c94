package com.dorviza.core.predicate;

/**
 * BG_IDictionary provides a way to retrieve data for an item. The method has to return data in an
 * internal data format (the same is true for the expected values of a predicate) for its internal format.
 *
 * @param <T> type of item from which to retrieve the data
 */
@FunctionalInterface
public interface BG_IDictionary<T> {

    /**
     * Returns the data associated with {@code key} in the given {@code item}.
     *
     * @param item the item from which to retrieve data
     * @param key the key, i.e. the name of data
     * @return the data in an internal format (see documentation of BG_IDictionary)
     */
    Object get(T item, String key);
}
