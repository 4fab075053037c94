// Stand-in for the platform's bottom bar container (BG_TBottomBarContainer): the band at the bottom of a frame holding its status bar.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BG_TBottomBarContainer extends JPanel
{
	public BG_TBottomBarContainer(Window pWindow, Component pBar)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.LIGHT_GRAY));
		add(pBar, BorderLayout.CENTER);
	}
}
