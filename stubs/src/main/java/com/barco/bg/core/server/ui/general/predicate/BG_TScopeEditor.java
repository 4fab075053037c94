// Stand-in for the platform's search scope editor (BG_TScopeEditor): buttons choosing which attribute the search text is matched in; builds the search predicate (attribute contains each word).
package com.barco.bg.core.server.ui.general.predicate;

import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TSearchStringParser;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class BG_TScopeEditor extends JPanel
{
	private final String[] iAttributes;
	private final JToggleButton[] iButtons;
	private BG_TSearchField iSearchField;
	private BG_IPredicate iPredicate;

	public BG_TScopeEditor(String[] pAttributes, String[] pTitles)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		iAttributes = pAttributes;
		iButtons = new JToggleButton[pAttributes.length];
		ButtonGroup lGroup = new ButtonGroup();
		for (int i = 0; i < pAttributes.length; i++) {
			iButtons[i] = new JToggleButton(pTitles[i], i == 0);
			iButtons[i].addActionListener(e -> update());
			lGroup.add(iButtons[i]);
			add(iButtons[i]);
		}
	}

	public void setSearchField(BG_TSearchField pSearchField)
	{
		iSearchField = pSearchField;
		pSearchField.addPropertyChangeListener("search", e -> update());
	}

	public String getScope()
	{
		for (int i = 0; i < iButtons.length; i++)
			if (iButtons[i].isSelected())
				return iAttributes[i];
		return iAttributes[0];
	}

	public void setScope(String pAttribute)
	{
		for (int i = 0; i < iAttributes.length; i++)
			if (iAttributes[i].equals(pAttribute))
				iButtons[i].setSelected(true);
		update();
	}

	/** the search predicate: the scope attribute contains every word of the search text; null without text */
	public BG_IPredicate getPredicate()
	{
		return iPredicate;
	}

	private void update()
	{
		BG_IPredicate lOld = iPredicate;
		String lText = iSearchField == null ? "" : iSearchField.getText().trim();
		if (lText.length() == 0) {
			iPredicate = null;
		} else {
			List<BG_IPredicate> lWords = new ArrayList<BG_IPredicate>();
			for (String lWord : BG_TSearchStringParser.split(lText))
				lWords.add(new BG_TComparisonPredicate(getScope(), new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, lWord)));
			iPredicate = lWords.size() == 1 ? lWords.get(0)
				: new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, lWords.toArray(new BG_IPredicate[0]));
		}
		firePropertyChange("predicate", lOld, iPredicate);
	}
}
