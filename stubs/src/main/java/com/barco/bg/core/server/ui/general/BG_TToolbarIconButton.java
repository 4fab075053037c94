// Stand-in for the platform's toolbar icon button (BG_TToolbarIconButton): a button on an action showing its icon, with its name below.
package com.barco.bg.core.server.ui.general;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class BG_TToolbarIconButton extends JButton
{
	public BG_TToolbarIconButton(Action pAction)
	{
		super(pAction);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setFocusable(false);
	}
}
