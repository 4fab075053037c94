// Stand-in for the task widgets' combo validator (TGC_TComboBoxValidator): valid while the combo has a choice selected.
package com.barco.bg.core.server.ui.tgc.panel;

import javax.swing.JComboBox;

public class TGC_TComboBoxValidator implements TGC_IValidator
{
	private final JComboBox iCombo;

	public TGC_TComboBoxValidator(JComboBox pCombo)
	{
		iCombo = pCombo;
	}

	public boolean isValid()
	{
		return iCombo.getSelectedItem() != null && iCombo.getSelectedItem().toString().length() > 0;
	}
}
