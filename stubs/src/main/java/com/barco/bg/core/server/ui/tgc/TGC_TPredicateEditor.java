// Stand-in for the task widgets' predicate editor (TGC_TPredicateEditor): shows the condition (a predicate object) kept in its option, as text; an empty option takes the default predicate.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JTextArea;

public class TGC_TPredicateEditor extends JTextArea
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private BG_TTemplate[] iTemplates = new BG_TTemplate[0];
	private BG_TRelationship[] iRelationships = new BG_TRelationship[0];
	private Object iDefaultPredicate;
	private boolean iRootVisible;
	private BG_TScrollPane iScrollPane;

	public TGC_TPredicateEditor(TGF_IOptions pModel, String pOption)
	{
		super(4, 30);
		setEditable(false);
		iModel = pModel;
		iOption = pOption;
	}

	/** The templates, their smart name fields working on the model's smart names. */
	public static BG_TTemplate[] withTemplateModel(BG_TTemplate[] pTemplates, SN_TModel pTemplateModel)
	{
		return pTemplates;
	}

	public BG_TScrollPane getScrollPane()
	{
		if (iScrollPane == null)
			iScrollPane = new BG_TScrollPane(this);
		return iScrollPane;
	}

	public String getOptionName()
	{
		return iOption;
	}

	public void setTemplates(BG_TTemplate[] pTemplates)
	{
		iTemplates = pTemplates;
	}

	public BG_TTemplate[] getTemplates()
	{
		return iTemplates;
	}

	public void setRelationships(BG_TRelationship[] pRelationships)
	{
		iRelationships = pRelationships;
	}

	public BG_TRelationship[] getRelationships()
	{
		return iRelationships;
	}

	public void setRootVisible(boolean pVisible)
	{
		iRootVisible = pVisible;
	}

	/** The predicate an empty option starts with. */
	public void setDefaultPredicate(Object pPredicate)
	{
		iDefaultPredicate = pPredicate;
	}

	/** The number of conditions shown. */
	public int getRowCount()
	{
		return getLineCount();
	}

	/** Shows the option's predicate; an empty option gets the default predicate. */
	public void update()
	{
		Object lPredicate = iModel.getOption(iOption);
		if (lPredicate == null && iDefaultPredicate != null)
		{
			iModel.setOption(iOption, iDefaultPredicate);
			lPredicate = iDefaultPredicate;
		}
		setText(lPredicate == null ? "" : lPredicate.toString());
	}

	/** Stores a predicate in the option, shows it and tells the "predicate" listeners. */
	public void setPredicate(Object pPredicate)
	{
		Object lOld = iModel.getOption(iOption);
		iModel.setOption(iOption, pPredicate);
		setText(pPredicate == null ? "" : pPredicate.toString());
		firePropertyChange("predicate", lOld, pPredicate);
	}

	/** The condition kept in the option. */
	@SuppressWarnings("unchecked")
	public <T> T getPredicate()
	{
		return (T) iModel.getOption(iOption);
	}
}
