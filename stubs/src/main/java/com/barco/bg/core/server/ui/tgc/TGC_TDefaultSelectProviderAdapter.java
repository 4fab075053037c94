// Stand-in for the task widgets' default select provider adapter (TGC_TDefaultSelectProviderAdapter): a data provider's values offered under a given message in one named column.
package com.barco.bg.core.server.ui.tgc;

public class TGC_TDefaultSelectProviderAdapter extends TGC_TAbstractSelectProviderAdapter
{
	private final String iMessage;
	private final String iColumn;

	public TGC_TDefaultSelectProviderAdapter(TGC_TSmartCombo.TAbstractDataProvider pDataProvider, String pMessage, String pColumn)
	{
		super(pDataProvider);
		iMessage = pMessage;
		iColumn = pColumn;
	}

	public String getMessage()
	{
		return iMessage;
	}

	public String[] getAttributeNames()
	{
		return new String[] { iColumn };
	}
}
