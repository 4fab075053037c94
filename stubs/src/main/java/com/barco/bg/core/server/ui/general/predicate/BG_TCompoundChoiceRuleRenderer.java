// Stand-in for the predicate editor's compound choice renderer (BG_TCompoundChoiceRuleRenderer): each value a choice can take shown with its icon and text.
package com.barco.bg.core.server.ui.general.predicate;

import javax.swing.Icon;

public class BG_TCompoundChoiceRuleRenderer extends BG_TChoiceRuleRenderer
{
	private final Icon[] iIcons;

	public BG_TCompoundChoiceRuleRenderer(Object[] pValues, Icon[] pIcons, String[] pTexts)
	{
		super(pValues, pTexts);
		iIcons = pIcons;
	}

	/** The icon of a value; null when it has none. */
	public Icon getIcon(Object pValue)
	{
		Object[] lValues = getValues();
		for (int i = 0; i < lValues.length && iIcons != null && i < iIcons.length; i++)
			if (pValue == null ? lValues[i] == null : pValue.equals(lValues[i]))
				return iIcons[i];
		return null;
	}
}
