// Stand-in for the task widgets' radio group (TGC_TRadioGroup2): one radio button per value; the chosen one is the option's value.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

public class TGC_TRadioGroup2 extends TGC_TToggleGroup2
{
	public TGC_TRadioGroup2(TGF_IOptions pModel, String pOption, Object[] pValues, String[] pTitles)
	{
		super(pModel, pOption, pValues, null, null, pTitles, true);
	}

	public JRadioButton[] GetRadioButtons()
	{
		AbstractButton[] lButtons = getButtons();
		JRadioButton[] lRadios = new JRadioButton[lButtons.length];
		for (int i = 0; i < lButtons.length; i++)
			lRadios[i] = (JRadioButton) lButtons[i];
		return lRadios;
	}
}
