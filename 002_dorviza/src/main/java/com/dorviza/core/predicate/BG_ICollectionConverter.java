/*
 * Declares a one-method contract that maps an attribute string to another string.
 */
package com.dorviza.core.predicate;

public interface BG_ICollectionConverter {
    String convert(String attribute);

}
