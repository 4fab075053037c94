/*
 * Builds the Tools menu with a single entry that opens the to-do list. The entry is registered
 * under OPEN_TODOS_ACTION, so setEnabled can switch it, and ToolsAction forwards it to
 * TD_TPilotPlugin together with the frame's proxy provider.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.todo.todolist.TD_TPilotPlugin;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class SH_TToolsMenu extends SH_TMenu {
	
	/**
	 * Action command and lookup key of the to-do list item.
	 */
	public static String OPEN_TODOS_ACTION = "opentodos";

    private ToolsAction iOpenTodos;

    public SH_TToolsMenu (SH_TFrame theFrame) {
        super (theFrame, Loc.translate ("s.m.TOOLS"));
		this.iOpenTodos = new ToolsAction(Loc.translate("s.m.TODOLIST"), OPEN_TODOS_ACTION);

		this.addMenuItem(this.iOpenTodos, OPEN_TODOS_ACTION);
    } // SH_TToolsMenu

	//-------------------------------------------------------------------
	// INNER CLASS
	//-------------------------------------------------------------------

	private class ToolsAction extends AbstractAction {

		//-----------------------------------------------------------------
		// CONSTRUCTORS
		//-----------------------------------------------------------------

		public ToolsAction (String theName, String theCommand) {
			super (theName);
			putValue (Action.ACTION_COMMAND_KEY, theCommand);
		} // ToolsAction

		//-----------------------------------------------------------------
		// METHODS
		//-----------------------------------------------------------------

		@Override
		public void actionPerformed (ActionEvent theEvent) {
			// Other commands are ignored.
			if(theEvent.getActionCommand().equals(OPEN_TODOS_ACTION)) {
				TD_TPilotPlugin.showShuttleToDoList (iFrame.getProxyProvider ());
			} // if
		} // actionPerformed

	} // inner class ToolsAction

} // class SH_TToolsMenu
