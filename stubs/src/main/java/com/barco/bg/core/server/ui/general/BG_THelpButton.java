// Stand-in for the platform's help button (BG_THelpButton): a small "?" button whose listeners show help.
package com.barco.bg.core.server.ui.general;

import javax.swing.JButton;

public class BG_THelpButton extends JButton
{
	public BG_THelpButton()
	{
		super("?");
		setToolTipText("Help");
	}
}
