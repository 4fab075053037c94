// Stand-in for the platform's boolean converter (BG_IBooleanConverter): reads and writes a boolean held in a row object.
package com.barco.bg.core.server.ui.general;

public interface BG_IBooleanConverter<T>
{
	public Boolean getBoolean(T pValue);

	public void setBoolean(T pObject, Boolean pValue);
}
