/*
 * Builds the File menu from locally created actions that each forward a command to the frame: new
 * window, new launch window, close, find, search and, on Windows only, exit. The constructor
 * creates the actions with their shortcuts and then calls build, which clears the menu and lays
 * out the items. setLaunchAction stores an action supplied from outside and calls build again, so
 * that action appears first. FileAction.actionPerformed picks the frame call by comparing the
 * event's action command with the constants below.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class SH_TFileMenu extends SH_TMenu {
	
	/**
	 * Each command string serves both as an action command and as a key in the inherited item
	 * table, so setEnabled can address items by it.
	 */
	public static final String NEW_WINDOW_ACTION =  "newwindow";
	public static final String NEW_LAUNCH_WINDOW_ACTION = "newlaunchwindow";
	public static final String CLOSE_WINDOW_ACTION =  "closewindow";
	public static final String EXIT_ACTION =  "exit";
	public static final String FIND_ACTION =  "find";
	public static final String SEARCH_ACTION =  "search";

	private FileAction iNewWindowAction;
	private FileAction iCloseWindowAction;
	private FileAction iExitAction;
	private FileAction iFindAction;
	private FileAction iSearchAction;
	private FileAction iNewLaunchWindowAction;
	private Action iLaunchAction;
	
	public SH_TFileMenu (SH_TFrame theFrame) {
		super (theFrame, Loc.translate ("s.m.FILE"));

		this.iNewWindowAction =  new FileAction (Loc.translate ("s.m.NEWWIN"), NEW_WINDOW_ACTION);
		// Adding the masks combines separate bits, giving Ctrl+Alt+W on Windows or
		// Command+Option+W on Mac OS X. The launch variant below adds Shift and close uses the
		// menu key alone, so all three share the W key without clashing.
		this.iNewWindowAction.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_W, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask () + InputEvent.ALT_MASK));
		
		this.iNewLaunchWindowAction = new FileAction (Loc.translate ("s.m.NEWLAUNCHWIN"), NEW_LAUNCH_WINDOW_ACTION);
		this.iNewLaunchWindowAction.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_W, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask () + InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));

		this.iFindAction =  new FileAction (Loc.translate ("s.m.FIND"), FIND_ACTION);
		this.iFindAction.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_F, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));

		this.iSearchAction =  new FileAction (Loc.translate ("s.m.SEARCH"), SEARCH_ACTION);
		// Find and search share the F key; search is told apart by the extra Alt modifier.
		this.iSearchAction.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_F, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask () + InputEvent.ALT_MASK));

		this.iCloseWindowAction = new FileAction (Loc.translate("s.m.CLOSEWIN"), CLOSE_WINDOW_ACTION);
		this.iCloseWindowAction.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_W, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));

		// build must run only after all actions above exist, because it adds them without
		// checking.
		build ();
		
	} // SH_TFileMenu
	
	//-------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------
	
	public void setLaunchAction (Action theLaunchAction) {
		// Passing null rebuilds the menu without a launch entry.
		this.iLaunchAction = theLaunchAction;
		build ();
	} // setLaunchAction
	
	private void build () {

		// Clearing first lets build run repeatedly without duplicating items; every call lays out
		// the whole menu again.
		removeAll ();
		
		if(this.iLaunchAction != null) {
			// The launch item is keyed by the command stored in the supplied action, so setEnabled
			// can reach it by that string.
			this.addMenuItem (this.iLaunchAction, (String) this.iLaunchAction.getValue (Action.ACTION_COMMAND_KEY));
			this.addSeparator ();
		} // if

		this.addMenuItem (this.iNewWindowAction, NEW_WINDOW_ACTION);
		this.addMenuItem (this.iNewLaunchWindowAction, NEW_LAUNCH_WINDOW_ACTION);
		this.addMenuItem (this.iCloseWindowAction, CLOSE_WINDOW_ACTION);
		this.addSeparator();

		this.addMenuItem (this.iFindAction, FIND_ACTION);
		this.addMenuItem (this.iSearchAction, SEARCH_ACTION);

		// A new exit action is created on each build, and only on Windows; on other systems
		// iExitAction stays null and no exit item appears.
		if (BG_TSystem.WINDOWS) {
			this.iExitAction =  new FileAction (Loc.translate ("s.m.EXIT"), EXIT_ACTION);
			this.addSeparator();
			this.addMenuItem (this.iExitAction, EXIT_ACTION);
		}
		
	} // build

	//-------------------------------------------------------------------
	// INNER CLASS
	//-------------------------------------------------------------------

	private class FileAction extends AbstractAction {

		//-----------------------------------------------------------------
		// CONSTRUCTORS
		//-----------------------------------------------------------------

		public FileAction (String theName, String theCommand) {
			super (theName);
			putValue (Action.ACTION_COMMAND_KEY, theCommand);
		} // FileAction

		//-----------------------------------------------------------------
		// METHODS
		//-----------------------------------------------------------------

		@Override
		public void actionPerformed (ActionEvent theEvent) {
			if (theEvent.getActionCommand ().equals (NEW_WINDOW_ACTION)) {
				// When the frame is hidden, the new-window command only shows it again instead of
				// opening a second window.
				if (iFrame.isVisible ()) {
					iFrame.openNewWindow ();
				} else {
					iFrame.setVisible (true);
				} // if - else
			} else if (theEvent.getActionCommand ().equals (NEW_LAUNCH_WINDOW_ACTION)) {
				iFrame.openNewLaunchWindow ();
			} else if (theEvent.getActionCommand ().equals (CLOSE_WINDOW_ACTION)) {
				// Sends a window-closing event rather than disposing the frame directly, so the
				// frame's own close handling runs as if its close button were pressed.
				iFrame.dispatchEvent(new WindowEvent(iFrame,WindowEvent.WINDOW_CLOSING));
			} else if (theEvent.getActionCommand ().equals (EXIT_ACTION)) {
				iFrame.exit ();
			} else if (theEvent.getActionCommand ().equals (FIND_ACTION)) {
				// The event is passed on, so the frame receives the same action command and
				// source.
				iFrame.find (theEvent);
			} else if (theEvent.getActionCommand ().equals (SEARCH_ACTION)) {
				iFrame.search (theEvent);
			} // if - else
		} // actionPerformed

	} // inner class FileAction

} // class SH_TFileMenu
