// Stand-in for the platform's command action (BG_TCommandAction): an edit command (cut, copy, paste, delete, select all) run on the focused component of its frame through that component's action map.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.DefaultEditorKit;

public class BG_TCommandAction extends AbstractAction
{
	public static final String CUT_ACTION = DefaultEditorKit.cutAction;
	public static final String COPY_ACTION = DefaultEditorKit.copyAction;
	public static final String PASTE_ACTION = DefaultEditorKit.pasteAction;

	private final String iCommand;

	public BG_TCommandAction(String pCommand)
	{
		super(pCommand);
		iCommand = pCommand;
	}

	public String getCommand()
	{
		return iCommand;
	}

	/** runs the command of the focused component; text components know "selectall" as select-all */
	public void actionPerformed(ActionEvent e)
	{
		Component lFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (!(lFocus instanceof JComponent))
			return;
		Action lAction = ((JComponent) lFocus).getActionMap().get(iCommand);
		if (lAction == null && "selectall".equals(iCommand))
			lAction = ((JComponent) lFocus).getActionMap().get(DefaultEditorKit.selectAllAction);
		if (lAction != null)
			lAction.actionPerformed(new ActionEvent(lFocus, ActionEvent.ACTION_PERFORMED, iCommand));
	}
}
