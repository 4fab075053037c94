// Stand-in for the task widgets' combo box (TGC_TComboBox): offers fixed values under their titles, shows its option's value and writes the chosen value back.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;

public class TGC_TComboBox extends JComboBox
{
	/** Value that shows a separator line instead of a choice. */
	public static final String sSeparator = "-TGC_SEPARATOR-";
	/** Value of a choice that runs an action instead of being stored. */
	public static final String sAction = "-TGC_ACTION-";

	private final TGF_IOptions iModel;
	private final String iOption;
	private Vector iValues;
	private String[] iTitles;
	private Icon[] iIcons;
	private String iDisplayName;
	private boolean iAutoSelectAllowed = true;
	private boolean iAllowPublicParameterSupport = true;
	private boolean iUpdating;

	public TGC_TComboBox(TGF_IOptions pModel, String pOption, Vector pValues, String[] pTitles)
	{
		this(pModel, pOption, pValues, pTitles, null);
	}

	public TGC_TComboBox(TGF_IOptions pModel, String pOption, Vector pValues, String[] pTitles, Icon[] pIcons)
	{
		iModel = pModel;
		iOption = pOption;
		iIcons = pIcons;
		SetChoices(pValues, pTitles);
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				int lIndex = iValues == null ? -1 : iValues.indexOf(pValue);
				// an empty box says why it is empty
				boolean lEmpty = pIndex == -1 && pValue == null && getItemCount() == 0 && iEmptyListText != null;
				super.getListCellRendererComponent(pList, lEmpty ? iEmptyListText : TitleOf(pValue), pIndex, pSelected, pFocus);
				setIcon(iIcons != null && lIndex >= 0 && lIndex < iIcons.length ? iIcons[lIndex] : null);
				return this;
			}
		});
		addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent pEvent)
			{
				store();
			}
		});
	}

	String TitleOf(Object pValue)
	{
		int lIndex = iValues == null ? -1 : iValues.indexOf(pValue);
		if (sSeparator.equals(pValue))
			return "----";
		if (lIndex >= 0 && iTitles != null && lIndex < iTitles.length && iTitles[lIndex] != null)
			return iTitles[lIndex];
		return pValue == null ? "" : pValue.toString();
	}

	public void SetChoices(Vector pValues, String[] pTitles)
	{
		iUpdating = true;
		try
		{
			iValues = pValues == null ? new Vector() : pValues;
			iTitles = pTitles;
			setModel(new DefaultComboBoxModel(new Vector(iValues)));
			// an empty box is as wide as the text that says it is empty
			setPrototypeDisplayValue(iValues.isEmpty() ? iEmptyListText : null);
		}
		finally
		{
			iUpdating = false;
		}
		if (iModel != null)
			showOption();
	}

	public void setChoices(Vector pValues, String[] pTitles)
	{
		SetChoices(pValues, pTitles);
	}

	/** The values and their titles: { Vector, String[] }. */
	public Object[] GetChoices()
	{
		return new Object[] { iValues, iTitles };
	}

	public Object[] getChoices()
	{
		return GetChoices();
	}

	public String getOptionName()
	{
		return iOption;
	}

	public TGF_IOptions getOptionsModel()
	{
		return iModel;
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getDisplayName()
	{
		return iDisplayName;
	}

	/** Whether the first choice is taken when the option holds none of the values. */
	public void setAutoSelectAllowed(boolean pAllowed)
	{
		iAutoSelectAllowed = pAllowed;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iAllowPublicParameterSupport = pAllow;
	}

	/** Selects the option's value; a value absent or not offered takes the first choice (when auto selection is allowed), which is stored. */
	public void update()
	{
		Object lValue = showOption();
		Object lShown = getSelectedItem();
		if (lShown != null && !sSeparator.equals(lShown) && (lValue == null || !lShown.toString().equals(lValue.toString())))
		{
			iModel.setOption(iOption, lShown);
		}
	}

	/** Selects the option's value without writing it; an editable combo shows any text, a value not offered that may stay shows no choice. */
	private Object showOption()
	{
		Object lValue = iModel.getOption(iOption);
		iUpdating = true;
		try
		{
			if (lValue != null && (iValues.contains(lValue) || isEditable()))
			{
				setSelectedItem(lValue);
			}
			else if (lValue != null && !iValues.contains(lValue) && iValues.contains(lValue.toString()))
			{
				setSelectedItem(lValue.toString());
			}
			else if (iAutoSelectAllowed && getItemCount() > 0 && (lValue == null || !iUnavailableChoiceAllowed))
			{
				setSelectedIndex(0);
			}
			else
			{
				setSelectedIndex(-1);
			}
		}
		finally
		{
			iUpdating = false;
		}
		return lValue;
	}

	/** Commits the text typed in an editable combo (a null event commits it too). */
	public void actionPerformed(ActionEvent pEvent)
	{
		if (pEvent != null)
			super.actionPerformed(pEvent);
		else if (isEditable())
			setSelectedItem(getEditor().getItem());
	}

	/** Stores the chosen value (separators and actions are not stored). */
	private void store()
	{
		if (iUpdating || iModel == null)
			return;
		Object lValue = getSelectedItem();
		if (lValue == null || sSeparator.equals(lValue) || sAction.equals(lValue))
			return;
		iModel.setOption(iOption, lValue);
	}

	private boolean iUnavailableChoiceAllowed;
	private String iPlaceholderText;
	private String iEmptyListText;

	/** Whether a stored value that is not among the choices may stay in the option. */
	public void setUnavailableChoiceAllowed(boolean pAllowed)
	{
		iUnavailableChoiceAllowed = pAllowed;
	}

	public boolean isUnavailableChoiceAllowed()
	{
		return iUnavailableChoiceAllowed;
	}

	/** Shown (as the tip) while nothing is chosen. */
	public void setPlaceholderText(String pText)
	{
		iPlaceholderText = pText;
		setToolTipText(pText);
	}

	/** Shown (in the box and as the tip) while there are no choices. */
	public void setEmptyListText(String pText)
	{
		iEmptyListText = pText;
		if (getItemCount() == 0)
		{
			setToolTipText(pText);
			setPrototypeDisplayValue(pText);
		}
	}

	/** Releases what the combo holds (it holds nothing outside itself). */
	public void BGFree()
	{
	}
}
