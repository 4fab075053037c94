// Stand-in for the task widgets' string list (TGC_TList): a list option of strings, one per line, kept as a Vector of strings.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Dimension;

public class TGC_TList extends TGC_TURLList
{
	public TGC_TList(TGF_IOptions pModel, String pOption)
	{
		super(pModel, pOption, false, null, false);
	}

	public void setPreferredWidth(int pWidth)
	{
		setPreferredSize(new Dimension(pWidth, getPreferredSize().height));
	}
}
