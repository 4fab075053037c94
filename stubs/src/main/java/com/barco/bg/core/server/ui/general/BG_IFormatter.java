// Stand-in for the platform's formatter interface (BG_IFormatter): the text shown for a value.
package com.barco.bg.core.server.ui.general;

public interface BG_IFormatter<T>
{
	public String getString(T pValue);
}
