// Stand-in for the platform's line box (BG_TLineBox): components side by side with a gap.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class BG_TLineBox extends JPanel
{
	public BG_TLineBox()
	{
		this(4);
	}

	public BG_TLineBox(int pGap)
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
