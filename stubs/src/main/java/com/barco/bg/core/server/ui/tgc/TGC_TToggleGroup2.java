// Stand-in for the task widgets' toggle group (TGC_TToggleGroup2): one toggle button per value; the pressed one is the option's value.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class TGC_TToggleGroup2 extends JPanel
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final Object[] iValues;
	private final AbstractButton[] iButtons;
	private String iDisplayName;

	public TGC_TToggleGroup2(TGF_IOptions pModel, String pOption, Object[] pValues, Icon[] pIcons, String[] pToolTips, String[] pTexts)
	{
		this(pModel, pOption, pValues, pIcons, pToolTips, pTexts, false);
	}

	TGC_TToggleGroup2(TGF_IOptions pModel, String pOption, Object[] pValues, Icon[] pIcons, String[] pToolTips, String[] pTexts, boolean pRadio)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		iModel = pModel;
		iOption = pOption;
		iValues = pValues;
		iButtons = new AbstractButton[pValues.length];
		ButtonGroup lGroup = new ButtonGroup();
		for (int i = 0; i < pValues.length; i++)
		{
			final Object lValue = pValues[i];
			AbstractButton lButton = pRadio ? new javax.swing.JRadioButton() : new JToggleButton();
			if (pIcons != null && i < pIcons.length)
				lButton.setIcon(pIcons[i]);
			if (pTexts != null && i < pTexts.length)
				lButton.setText(pTexts[i]);
			if (pToolTips != null && i < pToolTips.length)
				lButton.setToolTipText(pToolTips[i]);
			lButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					iModel.setOption(iOption, lValue);
				}
			});
			lGroup.add(lButton);
			iButtons[i] = lButton;
			add(lButton);
		}
	}

	AbstractButton[] getButtons()
	{
		return iButtons;
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public void setButtonEnabled(boolean pEnabled, int pIndex)
	{
		iButtons[pIndex].setEnabled(pEnabled);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		for (AbstractButton lButton : iButtons)
			lButton.setEnabled(pEnabled);
	}

	/** Presses the button of the option's value (compared as text, so "1" matches 1). */
	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		for (int i = 0; i < iValues.length; i++)
		{
			boolean lOn = lValue != null && String.valueOf(iValues[i]).equals(String.valueOf(lValue));
			iButtons[i].setSelected(lOn);
		}
	}
}
