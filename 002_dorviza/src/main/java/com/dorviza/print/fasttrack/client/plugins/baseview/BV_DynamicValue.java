/*
 * A value that is produced on demand when get is called.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

public interface BV_DynamicValue {
    Object get();
}
