// Stand-in for the task widgets' date selector (TGC_TDateSelector4): a date option (text yyyy-MM-dd, may be empty); launch() checks the text is a date.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.text.SimpleDateFormat;

public class TGC_TDateSelector4 extends TGC_TTextField
{
	private final String iOption;
	private final TGF_IOptions iModel;

	public TGC_TDateSelector4(TGF_IOptions pModel, String pOption)
	{
		super(pModel, pOption);
		iModel = pModel;
		iOption = pOption;
		setColumns(10);
		setToolTipText("yyyy-MM-dd");
	}

	/** Refuses a date that does not read as yyyy-MM-dd. */
	public void launch() throws Exception
	{
		Object lValue = iModel.getOption(iOption);
		if (lValue != null && lValue.toString().trim().length() > 0)
		{
			SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd");
			lFormat.setLenient(false);
			lFormat.parse(lValue.toString().trim());
		}
	}
}
