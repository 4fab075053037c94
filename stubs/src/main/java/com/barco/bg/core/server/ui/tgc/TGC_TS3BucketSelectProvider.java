// Stand-in for the task widgets' S3 bucket select provider (TGC_TS3BucketSelectProvider): offers the buckets of a cloud storage account, as the cloud upload server lists them (its listS3Buckets(account) call), to pick into a field.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;

public class TGC_TS3BucketSelectProvider implements TGC_TTemplateTextField.SelectProvider<String>
{
	private final Object iProxy;
	private final String iAccount;

	/** pProxy: the cloud upload server's proxy; pAccount: the name of the storage account. */
	public TGC_TS3BucketSelectProvider(Object pProxy, String pAccount)
	{
		iProxy = pProxy;
		iAccount = pAccount;
	}

	public String getMessage()
	{
		return "Select a bucket";
	}

	public String[] getAttributeNames()
	{
		return new String[] { "Bucket" };
	}

	public String[] getValues()
	{
		return TGC_TAwsRegionSelectProvider.list(iProxy, "listS3Buckets", iAccount);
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
