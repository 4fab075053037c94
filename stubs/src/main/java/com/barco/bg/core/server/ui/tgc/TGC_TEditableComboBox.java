// Stand-in for the task widgets' editable combo box (TGC_TEditableComboBox): a combo of fixed values under their titles that also takes typed text; bound to one option.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

public class TGC_TEditableComboBox extends TGC_TComboBox
{
	public TGC_TEditableComboBox(TGF_IOptions pModel, String pOption, Vector pValues, String[] pTitles)
	{
		super(pModel, pOption, pValues, pTitles);
		setEditable(true);
	}
}
