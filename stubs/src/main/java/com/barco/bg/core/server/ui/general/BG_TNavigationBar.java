// Stand-in for the platform's navigation bar (BG_TNavigationBar): the header strip above a Pilot view.
package com.barco.bg.core.server.ui.general;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BG_TNavigationBar extends JPanel
{
	public BG_TNavigationBar()
	{
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
	}
}
