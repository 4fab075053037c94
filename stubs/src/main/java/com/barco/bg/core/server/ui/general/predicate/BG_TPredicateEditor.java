// Stand-in for the platform's predicate editor (BG_TPredicateEditor): one row per condition (attribute from the templates, the rule of its class as text); fires "predicate".
package com.barco.bg.core.server.ui.general.predicate;

import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.FlowLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BG_TPredicateEditor extends JPanel
{
	private BG_TTemplate[] iTemplates = new BG_TTemplate[0];
	private BG_IPredicate iPredicate;
	private final JComboBox<String> iAttribute = new JComboBox<String>();
	private final JTextField iValue = new JTextField(12);

	public BG_TPredicateEditor()
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		add(iAttribute);
		add(new JLabel("contains"));
		add(iValue);
		iValue.addActionListener(e -> {
			String lText = iValue.getText().trim();
			setPredicate(lText.length() == 0 || iAttribute.getSelectedItem() == null ? null
				: new BG_TComparisonPredicate((String) iAttribute.getSelectedItem(), new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, lText)));
		});
	}

	public void setTemplates(BG_TTemplate[] pTemplates)
	{
		iTemplates = pTemplates;
		iAttribute.removeAllItems();
		for (BG_TTemplate lTemplate : pTemplates)
			iAttribute.addItem(lTemplate.getAttribute());
	}

	public BG_TTemplate[] getTemplates()
	{
		return iTemplates;
	}

	public BG_IPredicate getPredicate()
	{
		return iPredicate;
	}

	public void setPredicate(BG_IPredicate pPredicate)
	{
		BG_IPredicate lOld = iPredicate;
		iPredicate = pPredicate;
		firePropertyChange("predicate", lOld, pPredicate);
	}

	/** the conditions joined with AND */
	public static BG_IPredicate and(BG_IPredicate pFirst, BG_IPredicate pSecond)
	{
		if (pFirst == null) return pSecond;
		if (pSecond == null) return pFirst;
		return new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[] { pFirst, pSecond });
	}
}
