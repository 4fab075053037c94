// Stand-in for the platform's toolbar action adapter (BG_TActionAdapter): an action with its own label and icon that runs another action and follows its enabled state.
package com.barco.bg.core.server.ui.general;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class BG_TActionAdapter extends AbstractAction
{
	private final Action iAction;

	public BG_TActionAdapter(Action pAction, String pName, Icon pIcon)
	{
		super(pName, pIcon);
		iAction = pAction;
		if (pAction != null)
		{
			setEnabled(pAction.isEnabled());
			pAction.addPropertyChangeListener(e -> {
				if ("enabled".equals(e.getPropertyName()))
					setEnabled(iAction.isEnabled());
			});
		}
	}

	public Action getAction()
	{
		return iAction;
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		if (iAction != null)
			iAction.actionPerformed(pEvent);
	}
}
