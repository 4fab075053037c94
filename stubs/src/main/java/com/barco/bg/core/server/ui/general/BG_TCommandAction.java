// Stand-in for the platform's command action (BG_TCommandAction): an edit command (cut, copy, paste, delete, select all) run on the focused component through its action map, under the command's name or an alternate one.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.DefaultEditorKit;

public class BG_TCommandAction extends AbstractAction
{
	public static final String CUT_ACTION = DefaultEditorKit.cutAction;
	public static final String COPY_ACTION = DefaultEditorKit.copyAction;
	public static final String PASTE_ACTION = DefaultEditorKit.pasteAction;

	private final List<String> iNames = new ArrayList<String>();
	private boolean iHideActionText;

	public BG_TCommandAction(String pCommand)
	{
		super(pCommand);
		iNames.add(pCommand);
	}

	/** another name the focused component may know the command under */
	public void addAlternateActionName(String pName)
	{
		iNames.add(pName);
	}

	/** buttons on the action show its icon only */
	public void setHideActionText(boolean pHide)
	{
		iHideActionText = pHide;
		putValue("hideActionText", Boolean.valueOf(pHide));
	}

	public void actionPerformed(ActionEvent e)
	{
		Component lFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (!(lFocus instanceof JComponent))
			return;
		for (String lName : iNames) {
			Action lAction = ((JComponent) lFocus).getActionMap().get(lName);
			if (lAction != null) {
				lAction.actionPerformed(new ActionEvent(lFocus, ActionEvent.ACTION_PERFORMED, lName));
				return;
			}
		}
	}
}
