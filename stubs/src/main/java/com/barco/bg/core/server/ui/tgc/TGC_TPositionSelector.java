// Stand-in for the task widgets' position selector (TGC_TPositionSelector): nine buttons (TopLeft ... BottomRight); the pressed one is the option's value.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class TGC_TPositionSelector extends JPanel
{
	private static final String[] sPositions = { "TopLeft", "Top", "TopRight", "Left", "Center", "Right", "BottomLeft", "Bottom", "BottomRight" };

	private final TGF_IOptions iModel;
	private final String iOption;
	private final JToggleButton[] iButtons = new JToggleButton[sPositions.length];
	private boolean iRestricted;

	public TGC_TPositionSelector(TGF_IOptions pModel, String pOption)
	{
		super(new GridLayout(3, 3, 1, 1));
		setOpaque(false);
		iModel = pModel;
		iOption = pOption;
		ButtonGroup lGroup = new ButtonGroup();
		for (int i = 0; i < sPositions.length; i++)
		{
			final String lPosition = sPositions[i];
			iButtons[i] = new JToggleButton();
			iButtons[i].setToolTipText(lPosition);
			iButtons[i].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					iModel.setOption(iOption, lPosition);
				}
			});
			lGroup.add(iButtons[i]);
			add(iButtons[i]);
		}
	}

	/** Restricted: only the corners and the centre may be chosen. */
	public void setRestricted(boolean pRestricted)
	{
		iRestricted = pRestricted;
		for (int i = 0; i < iButtons.length; i++)
			iButtons[i].setEnabled(isEnabled() && (!pRestricted || i % 2 == 0));
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		for (int i = 0; i < iButtons.length; i++)
			iButtons[i].setEnabled(pEnabled && (!iRestricted || i % 2 == 0));
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		for (int i = 0; i < sPositions.length; i++)
			iButtons[i].setSelected(sPositions[i].equalsIgnoreCase(String.valueOf(lValue)));
	}
}
