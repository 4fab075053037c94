/*
 * Unchecked exception type that adds no fields, message or constructors.
 */
package com.dorviza.core.predicate;

/**
 * Extending RuntimeException means throwers and callers need not declare it.
 */
public class BG_TCannotEvaluateException extends RuntimeException {
}
