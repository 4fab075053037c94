/*
 * Reads and writes named option values by string key.
 */
package com.dorviza.server.stepandrepeattask.panel;

public interface IOptions
{
	public Object setValue(String key, Object value);

	public Object getValue(String key);
}
