// Stand-in for the task widgets' date selector (TGC_TDateSelector5): a date option (text yyyy-MM-dd, or a smart name).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TDateSelector5 extends TGC_TTextField
{
	public TGC_TDateSelector5(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel, boolean pWithTime)
	{
		this(pModel, pOption, pTemplateModel, pWithTime, false);
	}

	public TGC_TDateSelector5(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel, boolean pWithTime, boolean pAllowEmpty)
	{
		super(pModel, pOption);
		setColumns(pWithTime ? 16 : 10);
		setToolTipText(pWithTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
	}

	private java.util.List<String> iCustomValues = new java.util.ArrayList<String>();
	private java.util.List<String> iCustomTitles = new java.util.ArrayList<String>();

	/** Extra choices besides a date (e.g. "FromInput"), shown under their titles. */
	public void setCustomChoices(java.util.List<String> pValues, java.util.List<String> pTitles)
	{
		iCustomValues = new java.util.ArrayList<String>(pValues);
		iCustomTitles = new java.util.ArrayList<String>(pTitles);
	}

	/** At launch, a custom choice shown by its title goes into the option as its value, and the shown text is written back. */
	public void launch()
	{
		String lText = getText();
		int lIndex = iCustomTitles.indexOf(lText);
		if (lIndex >= 0 && lIndex < iCustomValues.size())
			lText = iCustomValues.get(lIndex);
		setText("");
		setText(lText);
	}
}
