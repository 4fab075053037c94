// Stand-in for the platform's search scope editor (BG_TScopeEditor): buttons choosing which attribute the search text is matched in; builds the search predicate (attribute contains each word) from the program's predicate classes, found by name.
package com.barco.bg.core.server.ui.general.predicate;

import com.barco.bg.core.server.ui.general.BG_TSearchField;
import java.awt.FlowLayout;
import java.lang.reflect.Array;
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
	private Object iPredicate;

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
	public Object getPredicate()
	{
		return iPredicate;
	}

	private void update()
	{
		Object lOld = iPredicate;
		String lText = iSearchField == null ? "" : iSearchField.getText().trim();
		if (lText.length() == 0) {
			iPredicate = null;
		} else {
			try {
				List<Object> lWords = new ArrayList<Object>();
				java.lang.reflect.Method lSplit = Class.forName(PREDICATES + "BG_TSearchStringParser").getMethod("split", String.class);
				lSplit.setAccessible(true);
				for (Object lWord : (List<?>) lSplit.invoke(null, lText))
					lWords.add(Contains(getScope(), (String) lWord));
				iPredicate = lWords.size() == 1 ? lWords.get(0) : And(lWords.toArray());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		firePropertyChange("predicate", lOld, iPredicate);
	}

	static final String PREDICATES = "com.dorviza.core.predicate.";

	/** a comparison predicate: pAttribute contains pText */
	static Object Contains(String pAttribute, String pText) throws Exception
	{
		Class<?> lRuleClass = Class.forName(PREDICATES + "BG_TStringRule");
		Class lOperator = Class.forName(PREDICATES + "BG_TStringRule$Operator");
		Object lRule = lRuleClass.getConstructor(lOperator, String.class).newInstance(Enum.valueOf(lOperator, "CONTAINS"), pText);
		return Class.forName(PREDICATES + "BG_TComparisonPredicate").getConstructor(String.class, Class.forName(PREDICATES + "BG_IRule")).newInstance(pAttribute, lRule);
	}

	/** the predicates joined with AND */
	static Object And(Object[] pPredicates) throws Exception
	{
		Class<?> lPredicate = Class.forName(PREDICATES + "BG_IPredicate");
		Class lOperator = Class.forName(PREDICATES + "BG_TCompoundPredicate$Operator");
		Object lArray = Array.newInstance(lPredicate, pPredicates.length);
		for (int i = 0; i < pPredicates.length; i++)
			Array.set(lArray, i, pPredicates[i]);
		return Class.forName(PREDICATES + "BG_TCompoundPredicate").getConstructor(lOperator, lArray.getClass()).newInstance(Enum.valueOf(lOperator, "AND"), lArray);
	}
}
