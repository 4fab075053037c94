// Stand-in for the task widgets' parameter box (TGC_TParameterBox): components side by side with a gap; disabling the box disables them all.
package com.barco.bg.core.server.ui.tgc.panel;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class TGC_TParameterBox extends JPanel
{
	public TGC_TParameterBox()
	{
		this(4);
	}

	public TGC_TParameterBox(int pGap)
	{
		super(new FlowLayout(FlowLayout.LEFT, pGap, 0));
		setOpaque(false);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		for (Component lComponent : getComponents())
			lComponent.setEnabled(pEnabled);
	}
}
