// Stand-in for the platform's toolbar container (BG_TToolbarContainer): the band at the top of a frame holding its toolbar.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BG_TToolbarContainer extends JPanel
{
	public BG_TToolbarContainer(Window pWindow, Component pToolbar)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		add(pToolbar, BorderLayout.CENTER);
	}
}
