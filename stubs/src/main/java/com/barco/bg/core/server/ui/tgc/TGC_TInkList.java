// Stand-in for the task widgets' ink list (TGC_TInkList): ink names (one per line, or smart names), kept as one text with the names separated by commas.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TInkList extends TGC_TTemplateTextField
{

	public TGC_TInkList(TGF_IOptions pModel, String pOption, T_TName pTemplate)
	{
		super(pModel, pOption, new SN_TModel(pTemplate), true);
		setRows(3);
	}

	public void setInnerDragAndDropEnabled(boolean pEnabled)
	{
		setDragEnabled(pEnabled);
	}

	public void setVisibleRowCount(int pRows)
	{
		setRows(pRows);
	}

	public void setPreferredWidth(int pWidth)
	{
		setColumns(Math.max(1, pWidth / 8));
	}
}
