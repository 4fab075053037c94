/*
 * Builds the Help menu with an online-help entry and, on Windows only, a separator and an About
 * entry. Both entries use HelpAction, whose actionPerformed branches on the action command: online
 * help opens a fixed address through BGUtilities.OpenURL, and About asks the frame to open its
 * about window.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class SH_THelpMenu extends SH_TMenu {
	
	/**
	 * Fixed address that the online-help item opens.
	 */
	private static final String ONLINE_HELP_URL = "https://help.example/en/Support/Product?id=Automation%20Engine";
	public static final String ONLINE_HELP_ACTION = "onlinehelp";
	public static final String ABOUT_ACTION = "about";
	
	private HelpAction iOnlineHelpAction;
	private HelpAction iAboutAction;

	public SH_THelpMenu (SH_TFrame theFrame) {
		super (theFrame, Loc.translate ("s.m.HELP"));
		
		this.iOnlineHelpAction = new HelpAction (Loc.translate ("s.m.ONLINE_HELP"), ONLINE_HELP_ACTION);

		this.add(new JMenuItem(iOnlineHelpAction));

		// About is added only on Windows; elsewhere iAboutAction stays null.
		if(BG_TSystem.WINDOWS) {
			this.iAboutAction = new HelpAction(Loc.translate("s.m.ABOUT"), ABOUT_ACTION);
			this.addSeparator();
			this.add(new JMenuItem(iAboutAction));
		} // if
		
	} // SH_THelpMenu

	//-------------------------------------------------------------------
	// INNER CLASS
	//-------------------------------------------------------------------

	private class HelpAction extends AbstractAction {

		//-----------------------------------------------------------------
		// CONSTRUCTORS
		//-----------------------------------------------------------------

		public HelpAction (String theName, String theCommand) {
			super (theName);
			putValue (Action.ACTION_COMMAND_KEY, theCommand);
		} // HelpAction

		//-----------------------------------------------------------------
		// METHODS
		//-----------------------------------------------------------------

		@Override
		public void actionPerformed (ActionEvent theEvent) {
			if (theEvent.getActionCommand ().equals (ONLINE_HELP_ACTION)) {
				// Any exception from opening the address is printed and swallowed, so a failure
				// leaves the menu usable and shows the user nothing.
				try {
					BGUtilities.OpenURL (ONLINE_HELP_URL);
				} catch (Exception exc) {
					exc.printStackTrace ();
				} // try - catch
			} else if (theEvent.getActionCommand ().equals (ABOUT_ACTION)) {
        iFrame.openAboutWindow();
      } // if - else
		} // actionPerformed

	} // inner class HelpAction

} // class SH_THelpMenu
