/*
 * Wraps a checked exception as an unchecked one, keeping it as the cause.
 */
package com.dorviza.print.fasttrack.server.interfaces;

public class FastTrackRuntimeException extends RuntimeException {
    public FastTrackRuntimeException(Exception e) {
        super(e);
    }
}
