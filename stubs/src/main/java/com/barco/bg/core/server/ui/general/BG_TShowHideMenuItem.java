// Stand-in for the platform's show/hide menu item (BG_TShowHideMenuItem): a menu item for a toggling action whose text reads "Hide ..." while the action's selected state is on and "Show ..." otherwise.
package com.barco.bg.core.server.ui.general;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class BG_TShowHideMenuItem extends JMenuItem
{
	private final String iName;

	public BG_TShowHideMenuItem(Action pAction)
	{
		super(pAction);
		iName = (String) pAction.getValue(Action.NAME);
		update(pAction);
		pAction.addPropertyChangeListener(e -> {
			if (Action.SELECTED_KEY.equals(e.getPropertyName()))
				update(pAction);
		});
		addActionListener(e -> {
			pAction.putValue(Action.SELECTED_KEY, !Boolean.TRUE.equals(pAction.getValue(Action.SELECTED_KEY)));
		});
	}

	private void update(Action pAction)
	{
		setText((Boolean.TRUE.equals(pAction.getValue(Action.SELECTED_KEY)) ? "Hide " : "Show ") + iName);
	}
}
