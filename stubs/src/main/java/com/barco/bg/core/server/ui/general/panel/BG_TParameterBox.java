// Stand-in for the platform's parameter box (BG_TParameterBox): components side by side; disabling the box disables them all.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class BG_TParameterBox extends JPanel
{
	public BG_TParameterBox()
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		for (Component lComponent : getComponents())
			lComponent.setEnabled(pEnabled);
	}

	public void setEnabled(Boolean pEnabled)
	{
		setEnabled(pEnabled.booleanValue());
	}
}
