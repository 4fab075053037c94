/*
 * Builds the Edit menu from command actions the frame supplies, plus one local action for
 * preferences. The constructor fetches the cut, copy, paste, delete and select-all actions from
 * the frame by name. It gives each one translated text and a keyboard shortcut, then wraps it in a
 * menu item, so these settings land on the very objects the frame hands out. Only preferences is
 * handled inside this class, where EditAction forwards it to the frame. Mac OS X gets a different
 * delete shortcut and an extra binding for the bare Delete key.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TCommandAction;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class SH_TEditMenu extends SH_TMenu {
	
	/**
	 * Action command of the preferences item; EditAction compares incoming commands against this
	 * value, so it must stay equal to the command given to iPreferencesAction.
	 */
	public static String PREFERENCES_ACTION = "preferences";
	
	private BG_TCommandAction iCutAction;
	private BG_TCommandAction iCopyAction;
	private BG_TCommandAction iPasteAction;
	private BG_TCommandAction iDeleteAction;
	private BG_TCommandAction iSelectAllAction;
	
	private EditAction iPreferencesAction;
	
	public SH_TEditMenu (SH_TFrame theFrame) {

		super (theFrame, Loc.translate ("s.m.EDIT"));

		// The shortcut mask is the platform's menu key, so this yields Ctrl+X on Windows and
		// Command+X on Mac OS X; copy, paste and select-all below follow the same pattern with C,
		// V and A.
		this.iCutAction = iFrame.getCommandAction (BG_TCommandAction.CUT_ACTION);
		this.iCutAction.setHideActionText (true);
		this.iCutAction.putValue (BG_TCommandAction.NAME,  Loc.translate ("s.m.CUT"));
		this.iCutAction.putValue (BG_TCommandAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_X, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));

		this.iCopyAction = iFrame.getCommandAction (BG_TCommandAction.COPY_ACTION);
		this.iCopyAction.setHideActionText (true);
		this.iCopyAction.putValue (BG_TCommandAction.NAME,  Loc.translate ("s.m.COPY"));
		this.iCopyAction.putValue (BG_TCommandAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_C, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));

		this.iPasteAction = iFrame.getCommandAction (BG_TCommandAction.PASTE_ACTION);
		this.iPasteAction.setHideActionText (true);
		this.iPasteAction.putValue (BG_TCommandAction.NAME,  Loc.translate ("s.m.PASTE"));
		this.iPasteAction.putValue (BG_TCommandAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_V, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));

		// Delete and select-all are fetched by the literal names "delete" and "selectall" rather
		// than by BG_TCommandAction constants.
		this.iDeleteAction = iFrame.getCommandAction ("delete");
		this.iDeleteAction.setHideActionText (true);
		this.iDeleteAction.putValue (BG_TCommandAction.NAME,  Loc.translate ("s.m.DELETE"));
		// On Mac OS X the accelerator is Command+Backspace; elsewhere it is the bare Delete key,
		// with modifier mask 0.
		if (BG_TSystem.MAC_OS_X) {
  		this.iDeleteAction.putValue (BG_TCommandAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
		} else {
		  this.iDeleteAction.putValue (BG_TCommandAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0));
		}
		
		this.iSelectAllAction = iFrame.getCommandAction ("selectall");
		this.iSelectAllAction.setHideActionText (true);
		this.iSelectAllAction.putValue (BG_TCommandAction.NAME,  Loc.translate ("s.m.SELECTALL"));
		this.iSelectAllAction.putValue (BG_TCommandAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_A, Toolkit.getDefaultToolkit ().getMenuShortcutKeyMask ()));
		// Registers the spellings "selectAll" and "select-all" on the same action, alongside
		// "selectall".
		this.iSelectAllAction.addAlternateActionName ("selectAll");
		this.iSelectAllAction.addAlternateActionName ("select-all");
		
		// Items are added in this order, so the menu reads Cut, Copy, Paste, Delete, Select All,
		// optionally followed by Preferences.
		this.add (new JMenuItem (iCutAction));
		this.add (new JMenuItem (iCopyAction));
		this.add (new JMenuItem (iPasteAction));
		this.add (new JMenuItem (iDeleteAction));		
		this.add (new JMenuItem (iSelectAllAction));
		
		// Preferences and its separator are added on every system but Mac OS X, where the
		// application menu holds them and iPreferencesAction stays null.
		if(!BG_TSystem.MAC_OS_X) {
			this.iPreferencesAction = new EditAction (Loc.translate("s.m.PREFERENCES"), PREFERENCES_ACTION);

			this.addSeparator();
			this.add (new JMenuItem (iPreferencesAction));
		}// if
		
		// The Mac accelerator needs Command, so a plain Delete press is bound here too: while the
		// window has focus, the Delete key maps to the name "delete", which the action map
		// resolves to the same iDeleteAction.
		if(BG_TSystem.MAC_OS_X) {
      this.getInputMap (WHEN_IN_FOCUSED_WINDOW).put (KeyStroke.getKeyStroke (KeyEvent.VK_DELETE, 0), "delete");
      this.getActionMap().put ("delete", this.iDeleteAction);		  
		}// if
		
	} // SH_TEditMenu

	//-------------------------------------------------------------------
	// INNER CLASS
	//-------------------------------------------------------------------

	private class EditAction extends AbstractAction {

		//-----------------------------------------------------------------
		// CONSTRUCTORS
		//-----------------------------------------------------------------

		public EditAction (String theName, String theCommand) {
			super (theName);
			// Storing the command under ACTION_COMMAND_KEY makes a menu item built from this
			// action report it as its action command, which actionPerformed then tests.
			putValue(ACTION_COMMAND_KEY, theCommand);
		} // EditAction

		//-----------------------------------------------------------------
		// METHODS
		//-----------------------------------------------------------------

		@Override
		public void actionPerformed (ActionEvent theEvent) {
			
			// Any command other than PREFERENCES_ACTION is ignored.
			if(theEvent.getActionCommand().equals(PREFERENCES_ACTION)) {
				iFrame.openPreferencesDialog();
			}// if
			
		} // actionPerformed

	} // inner class EditAction

} // class SH_TEditMenu
