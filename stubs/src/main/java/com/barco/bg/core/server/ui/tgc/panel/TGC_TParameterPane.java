// Stand-in for the task widgets' parameter pane (TGC_TParameterPane): a panel holding one large component (a table, a scroll pane) that takes the remaining height.
package com.barco.bg.core.server.ui.tgc.panel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class TGC_TParameterPane extends JPanel
{
	private final Component iComponent;

	public TGC_TParameterPane(Component pComponent)
	{
		super(new BorderLayout());
		setOpaque(false);
		iComponent = pComponent;
		add(pComponent, BorderLayout.CENTER);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iComponent.setEnabled(pEnabled);
	}
}
