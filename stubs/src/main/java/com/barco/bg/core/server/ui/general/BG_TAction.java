// Stand-in for the platform's action (BG_TAction): a Swing action with a name and the named icon (images/<icon>.png) that passes its events to a listener.
package com.barco.bg.core.server.ui.general;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class BG_TAction extends AbstractAction
{
	private final ActionListener iListener;
	private boolean iAdd2Toolbar;

	public BG_TAction(String pName, String pIconName, ActionListener pListener)
	{
		super(pName);
		iListener = pListener;
		if (pIconName != null)
			putValue(SMALL_ICON, new BG_TImageIcon(pIconName));
	}

	/** Whether the action also shows as a tool bar button. */
	public void setAdd2Toolbar(boolean pAdd)
	{
		iAdd2Toolbar = pAdd;
	}

	public boolean isAdd2Toolbar()
	{
		return iAdd2Toolbar;
	}

	public void setActionCommand(String pCommand)
	{
		putValue(ACTION_COMMAND_KEY, pCommand);
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		if (iListener != null)
			iListener.actionPerformed(pEvent);
	}
}
