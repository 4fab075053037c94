// Stand-in for the platform's navigation bar label (BG_TNavigationBarLabel): the bold title of a navigation bar.
package com.barco.bg.core.server.ui.general;

import java.awt.Font;

import javax.swing.JLabel;

public class BG_TNavigationBarLabel extends JLabel
{
	public BG_TNavigationBarLabel()
	{
		setFont(getFont().deriveFont(Font.BOLD));
	}
}
