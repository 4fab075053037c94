// Stand-in for the task widgets' select provider adapter (TGC_TAbstractSelectProviderAdapter): offers a combo data provider's values to pick into a text field; subclasses give the message and column names.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;

public abstract class TGC_TAbstractSelectProviderAdapter implements TGC_TTemplateTextField.SelectProvider<Object>
{
	private final TGC_TSmartCombo.TAbstractDataProvider iDataProvider;

	public TGC_TAbstractSelectProviderAdapter(TGC_TSmartCombo.TAbstractDataProvider pDataProvider)
	{
		iDataProvider = pDataProvider;
	}

	public TGC_TSmartCombo.TAbstractDataProvider getDataProvider()
	{
		return iDataProvider;
	}

	public Object[] getValues()
	{
		return iDataProvider.getChoices(true).toArray();
	}

	public BG_IFormatter<? super Object>[] getAttributeFormatters()
	{
		return new BG_IFormatter[] { new TGC_TTextFieldFormatter() };
	}

	public String getOptionValue(Object pValue)
	{
		return pValue == null ? null : pValue.toString();
	}

	public boolean isRPC()
	{
		return iDataProvider.isRPC();
	}

	public String getRPCServer()
	{
		return iDataProvider.getRPCServer();
	}

	public String getRPCMethod()
	{
		return iDataProvider.getRPCMethod();
	}

	public java.util.Hashtable<String, Object> getRPCParameters()
	{
		return iDataProvider.getRPCParameters();
	}
}
