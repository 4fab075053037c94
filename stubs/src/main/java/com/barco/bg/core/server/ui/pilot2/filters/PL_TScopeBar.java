// Stand-in for the Pilot client's scope bar (PL_TScopeBar): search field with its scope editor above an optional predicate editor; fires "predicate" with their predicates joined (AND) onto the default one.
package com.barco.bg.core.server.ui.pilot2.filters;

import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.barco.bg.core.server.ui.general.predicate.BG_TPredicateEditor;
import com.barco.bg.core.server.ui.general.predicate.BG_TScopeEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PL_TScopeBar extends JPanel
{
	private static final String PREDICATES = "com.dorviza.core.predicate.";

	private final JPanel iTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JButton iSaveButton = new JButton("Save");
	private BG_TSearchField iSearchField;
	private BG_TScopeEditor iScopeEditor;
	private BG_TPredicateEditor iPredicateEditor;
	private PL_TDefaultFilterProvider iFilterProvider;
	private Object iDefaultPredicate;
	private Object iScopePredicate;
	private Object iEditorPredicate;
	private Object iPredicate;

	private final Action iFindAction = new AbstractAction("Find") {
		public void actionPerformed(ActionEvent pEvent)
		{
			setVisible(true);
			if (iSearchField != null)
				iSearchField.requestFocusInWindow();
		}
	};

	private final Action iSearchAction = new AbstractAction("Search") {
		public void actionPerformed(ActionEvent pEvent)
		{
			setVisible(true);
			Update();
		}
	};

	private final Action iToggleSearchCriteriaAction = new AbstractAction("Search criteria") {
		public void actionPerformed(ActionEvent pEvent)
		{
			if (iPredicateEditor != null) {
				iPredicateEditor.setVisible(!iPredicateEditor.isVisible());
				setVisible(true);
				revalidate();
			}
		}
	};

	public PL_TScopeBar()
	{
		super(new BorderLayout());
		iSaveButton.setVisible(false);
		iSaveButton.addActionListener(e -> {
			if (iFilterProvider != null && iSearchField != null)
				iFilterProvider.SaveFilter(iSearchField.getText(), iPredicate);
		});
		iTop.add(iSaveButton);
		add(iTop, BorderLayout.NORTH);
	}

	public void setSearchField(BG_TSearchField pSearchField)
	{
		iSearchField = pSearchField;
	}

	public BG_TSearchField getSearchField()
	{
		return iSearchField;
	}

	public void setScopeEditor(BG_TScopeEditor pScopeEditor)
	{
		iScopeEditor = pScopeEditor;
		iTop.add(pScopeEditor, 0);
		pScopeEditor.addPropertyChangeListener("predicate", e -> {
			iScopePredicate = e.getNewValue();
			Update();
		});
	}

	public BG_TScopeEditor getScopeEditor()
	{
		return iScopeEditor;
	}

	public void setPredicateEditor(BG_TPredicateEditor pPredicateEditor)
	{
		iPredicateEditor = pPredicateEditor;
		add(pPredicateEditor, BorderLayout.CENTER);
		pPredicateEditor.addPropertyChangeListener("predicate", e -> {
			iEditorPredicate = e.getNewValue();
			Update();
		});
	}

	public BG_TPredicateEditor getPredicateEditor()
	{
		return iPredicateEditor;
	}

	/** the predicate that holds while nothing is searched or edited */
	public void setDefaultPredicate(Object pPredicate)
	{
		iDefaultPredicate = pPredicate;
		Update();
	}

	public void setFilterProvider(PL_TDefaultFilterProvider pFilterProvider)
	{
		iFilterProvider = pFilterProvider;
	}

	public JButton getSaveButton()
	{
		return iSaveButton;
	}

	/** the default, edited and search predicates joined with AND (null when there is none) */
	public Object getPredicate()
	{
		return iPredicate;
	}

	/** searches the text in the current scope */
	public void Search(String pText)
	{
		setVisible(true);
		if (iSearchField != null)
			iSearchField.setText(pText);
	}

	public Action getFindAction()
	{
		return iFindAction;
	}

	public Action getSearchAction()
	{
		return iSearchAction;
	}

	public Action getToggleSearchCriteriaAction()
	{
		return iToggleSearchCriteriaAction;
	}

	private void Update()
	{
		Object lOld = iPredicate;
		iPredicate = And(iEditorPredicate != null ? iEditorPredicate : iDefaultPredicate, iScopePredicate);
		firePropertyChange("predicate", lOld, iPredicate);
	}

	private static Object And(Object pFirst, Object pSecond)
	{
		if (pFirst == null)
			return pSecond;
		if (pSecond == null)
			return pFirst;
		try {
			Class<?> lPredicate = Class.forName(PREDICATES + "BG_IPredicate");
			Class<?> lCompound = Class.forName(PREDICATES + "BG_TCompoundPredicate");
			Class<?> lOperator = Class.forName(PREDICATES + "BG_TCompoundPredicate$Operator");
			Object lBoth = Array.newInstance(lPredicate, 2);
			Array.set(lBoth, 0, pFirst);
			Array.set(lBoth, 1, pSecond);
			Method lValueOf = lOperator.getMethod("valueOf", String.class);
			return lCompound.getConstructor(lOperator, lBoth.getClass()).newInstance(lValueOf.invoke(null, "AND"), lBoth);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot join predicates", e);
		}
	}
}
