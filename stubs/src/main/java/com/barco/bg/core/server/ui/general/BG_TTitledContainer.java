// Stand-in for the platform's titled container (BG_TTitledContainer): a component under a title line.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BG_TTitledContainer extends JPanel
{
	private final Component iComponent;

	public BG_TTitledContainer(String pTitle, Component pComponent)
	{
		super(new BorderLayout(0, 2));
		setOpaque(false);
		iComponent = pComponent;
		if (pTitle != null)
			add(new JLabel(pTitle), BorderLayout.NORTH);
		add(pComponent, BorderLayout.CENTER);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iComponent.setEnabled(pEnabled);
	}
}
