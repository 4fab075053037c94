// Stand-in for the platform's button (BG_TButton): a JButton.
package com.barco.bg.core.server.ui.general;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class BG_TButton extends JButton
{
	public BG_TButton()
	{
	}

	public BG_TButton(String pText)
	{
		super(pText);
	}

	public BG_TButton(Icon pIcon)
	{
		super(pIcon);
	}

	public BG_TButton(Action pAction)
	{
		super(pAction);
	}
}
