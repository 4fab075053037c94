// Stand-in for the task widgets' template toggle group (TGC_TTemplateToggleGroup): a toggle group whose option may also hold a smart name.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.Icon;

public class TGC_TTemplateToggleGroup extends TGC_TToggleGroup2
{
	private boolean iHyperlinkVisible;

	public TGC_TTemplateToggleGroup(TGF_IOptions pModel, String pOption, Object[] pValues, Icon[] pIcons, String[] pToolTips, SN_TModel pTemplateModel)
	{
		super(pModel, pOption, pValues, pIcons, pToolTips, null);
	}

	public TGC_TTemplateToggleGroup(TGF_IOptions pModel, String pOption, Object[] pValues, Icon[] pIcons, String[] pToolTips, String[] pTexts, SN_TModel pTemplateModel)
	{
		super(pModel, pOption, pValues, pIcons, pToolTips, pTexts);
	}

	public void setIconAt(javax.swing.Icon pIcon, int pIndex)
	{
		getButtons()[pIndex].setIcon(pIcon);
	}

	/** Whether the link that switches to typing a smart name is shown. */
	public void setHyperlinkVisible(boolean pVisible)
	{
		iHyperlinkVisible = pVisible;
	}
}
