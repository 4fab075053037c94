// Stand-in for the platform's predicate editor (BG_TPredicateEditor): one row per condition (attribute from the templates, the rule of its class as text); fires "predicate".
package com.barco.bg.core.server.ui.general.predicate;

import java.awt.FlowLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BG_TPredicateEditor extends JPanel
{
	private BG_TTemplate[] iTemplates = new BG_TTemplate[0];
	private Object iPredicate;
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
			try {
				setPredicate(lText.length() == 0 || iAttribute.getSelectedItem() == null ? null
					: BG_TScopeEditor.Contains((String) iAttribute.getSelectedItem(), lText));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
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

	public Object getPredicate()
	{
		return iPredicate;
	}

	public void setPredicate(Object pPredicate)
	{
		Object lOld = iPredicate;
		iPredicate = pPredicate;
		firePropertyChange("predicate", lOld, pPredicate);
	}

	/** the conditions joined with AND */
	public static Object and(Object pFirst, Object pSecond)
	{
		if (pFirst == null) return pSecond;
		if (pSecond == null) return pFirst;
		try {
			return BG_TScopeEditor.And(new Object[] { pFirst, pSecond });
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
