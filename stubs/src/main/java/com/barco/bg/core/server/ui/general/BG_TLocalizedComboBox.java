// Stand-in for the platform's combo of localized values (BG_TLocalizedComboBox): shows each value's text; a selected value missing from the list may be kept as "unavailable"; placeholder text when nothing is selected, another when the list is empty.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class BG_TLocalizedComboBox<T> extends JComboBox<BG_TLocalizedValue<T>>
{
	private final List<BG_TLocalizedValue<T>> iValues = new ArrayList<BG_TLocalizedValue<T>>();
	private boolean iUnavailableValueAllowed;
	private String iPlaceholderText;
	private String iEmptyListText;

	public BG_TLocalizedComboBox()
	{
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				Object lText = pValue;
				if (pValue == null && pIndex < 0)
					lText = iValues.isEmpty() ? iEmptyListText : iPlaceholderText;
				else if (pValue != null && !iValues.contains(pValue))
					lText = pValue + " (unavailable)";
				return super.getListCellRendererComponent(pList, lText, pIndex, pSelected, pFocus);
			}
		});
	}

	public void setUnavailableValueAllowed(boolean pAllowed)
	{
		iUnavailableValueAllowed = pAllowed;
	}

	public void setPlaceholderText(String pText)
	{
		iPlaceholderText = pText;
	}

	public void setEmptyListText(String pText)
	{
		iEmptyListText = pText;
	}

	public void setMinimumWidth(int pWidth)
	{
		setMinimumSize(new Dimension(pWidth, getMinimumSize().height));
	}

	/** The values offered; the selection is cleared. */
	public void setLocalizedValues(List<BG_TLocalizedValue<T>> pValues)
	{
		iValues.clear();
		iValues.addAll(pValues);
		setModel(new DefaultComboBoxModel<BG_TLocalizedValue<T>>(new java.util.Vector<BG_TLocalizedValue<T>>(iValues)));
		setSelectedItem(null);
	}

	/** Selects the value; one not in the list is added as unavailable when that is allowed, else nothing is selected. */
	public void setSelectedLocalizedValue(BG_TLocalizedValue<T> pValue)
	{
		if (pValue != null && !iValues.contains(pValue))
		{
			if (!iUnavailableValueAllowed)
				pValue = null;
			else
				((DefaultComboBoxModel<BG_TLocalizedValue<T>>) getModel()).addElement(pValue);
		}
		setSelectedItem(pValue);
	}

	public boolean isUnavailableValueSelected()
	{
		return getSelectedItem() != null && !iValues.contains(getSelectedItem());
	}

	/** The value of the selected entry, or null. */
	@SuppressWarnings("unchecked")
	public T getSelectedValue()
	{
		BG_TLocalizedValue<T> lSelected = (BG_TLocalizedValue<T>) getSelectedItem();
		return lSelected == null ? null : lSelected.getValue();
	}
}
