// Stand-in for the task widgets' template list (TGC_TTemplateList): a list option of texts that may hold smart names, one per line, kept as a Vector of strings.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TTemplateList extends TGC_TURLList
{
	public TGC_TTemplateList(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel)
	{
		super(pModel, pOption, false, pTemplateModel, false);
	}

	public void setVisibleRowCount(int pRows)
	{
		setRows(pRows);
	}
}
