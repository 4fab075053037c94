// Stand-in for the task options framework's option change event (TGF_TOptionChangeEvent): names the option and its old and new value.
package com.barco.bg.core.server.ui.tgf;

import java.util.EventObject;

public class TGF_TOptionChangeEvent extends EventObject
{
	private final String iOptionName;
	private final Object iOldValue;
	private final Object iNewValue;
	private final boolean iValueIsAdjusting;

	public TGF_TOptionChangeEvent(Object pSource, String pOptionName, Object pOldValue, Object pNewValue)
	{
		this(pSource, pOptionName, pOldValue, pNewValue, false);
	}

	public TGF_TOptionChangeEvent(Object pSource, String pOptionName, Object pOldValue, Object pNewValue, boolean pValueIsAdjusting)
	{
		super(pSource);
		iOptionName = pOptionName;
		iOldValue = pOldValue;
		iNewValue = pNewValue;
		iValueIsAdjusting = pValueIsAdjusting;
	}

	public String getOptionName()
	{
		return iOptionName;
	}

	public Object getOldValue()
	{
		return iOldValue;
	}

	public Object getNewValue()
	{
		return iNewValue;
	}

	public boolean getValueIsAdjusting()
	{
		return iValueIsAdjusting;
	}
}
