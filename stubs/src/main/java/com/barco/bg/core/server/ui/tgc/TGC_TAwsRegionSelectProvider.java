// Stand-in for the task widgets' AWS region select provider (TGC_TAwsRegionSelectProvider): offers the regions the cloud upload server lists (its listAWSRegions call) to pick into a field.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;

import java.util.List;

public class TGC_TAwsRegionSelectProvider implements TGC_TTemplateTextField.SelectProvider<String>
{
	private final Object iProxy;

	/** pProxy: the cloud upload server's proxy (answers listAWSRegions()). */
	public TGC_TAwsRegionSelectProvider(Object pProxy)
	{
		iProxy = pProxy;
	}

	public String getMessage()
	{
		return "Select a region";
	}

	public String[] getAttributeNames()
	{
		return new String[] { "Region" };
	}

	public String[] getValues()
	{
		return list(iProxy, "listAWSRegions");
	}

	/** The strings the proxy's method answers; none when the proxy is missing or the call fails. */
	static String[] list(Object pProxy, String pMethod, Object... pArgs)
	{
		if (pProxy == null)
			return new String[0];
		try
		{
			Class<?>[] lTypes = new Class<?>[pArgs.length];
			for (int i = 0; i < pArgs.length; i++)
				lTypes[i] = pArgs[i].getClass();
			List<?> lValues = (List<?>) pProxy.getClass().getMethod(pMethod, lTypes).invoke(pProxy, pArgs);
			return lValues == null ? new String[0] : lValues.toArray(new String[lValues.size()]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new String[0];
		}
	}

	public BG_IFormatter<? super String>[] getAttributeFormatters()
	{
		return new BG_IFormatter[] { new TGC_TTextFieldFormatter() };
	}

	public String getOptionValue(String pValue)
	{
		return pValue;
	}
}
