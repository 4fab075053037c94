// Stand-in for the platform's toggle button (BG_TToggleButton): a JToggleButton on an action, showing its icon without text when it has one.
package com.barco.bg.core.server.ui.general;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class BG_TToggleButton extends JToggleButton
{
	public BG_TToggleButton(Action pAction)
	{
		super(pAction);
		if (getIcon() != null)
			setHideActionText(true);
	}
}
