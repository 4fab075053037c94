// Stand-in for the platform's parameter box (BG_TParameterBox): components side by side in a horizontal box (fields stretch, glue and struts space); disabling the box disables them all.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class BG_TParameterBox extends JPanel
{
	public BG_TParameterBox()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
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
