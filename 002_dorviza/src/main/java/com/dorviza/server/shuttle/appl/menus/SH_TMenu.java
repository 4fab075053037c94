/*
 * Base class for the application's menus: it keeps the owning frame for subclasses to call, and
 * records the items added through its helpers by command string so they can later be enabled or
 * disabled by that string.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.ui.general.BG_TShowHideMenuItem;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SH_TMenu extends JMenu {
	
	protected SH_TFrame iFrame;
	/**
	 * Lookup from command string to item, filled only by addMenuItem and addCheckBoxMenuItem;
	 * items added with plain add cannot be reached by setEnabled. Hashtable accepts no null key or
	 * value.
	 */
	private Hashtable<String, JMenuItem> iMenuItems;
	
	public SH_TMenu (SH_TFrame theFrame, String theName) {
		super (theName);
		
		this.iFrame = theFrame;
		this.iMenuItems = new Hashtable<String, JMenuItem> ();
	} // SH_TMenu
	
	//-------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------
	
	public void addMenuItem (Action theAction, String theCommand) {
		JMenuItem menuItem = new JMenuItem(theAction);
		// A second item with the same command replaces the earlier entry in the lookup, although
		// both items stay in the menu.
		this.iMenuItems.put(theCommand, menuItem);	
		this.add(menuItem);		
	} // addMenuItem
	
	public void addCheckBoxMenuItem (Action theAction, String theCommand) {
		// Mac OS X gets a BG_TShowHideMenuItem instead of a JCheckBoxMenuItem.
		JMenuItem menuItem = BG_TSystem.MAC_OS_X ? new BG_TShowHideMenuItem(theAction) : new JCheckBoxMenuItem(theAction);
		this.iMenuItems.put(theCommand, menuItem);	
		this.add(menuItem);		
	} // addCheckBoxMenuItem
	
	public void setEnabled (String theCommand, boolean theFlag) {
		// Unknown commands are ignored; this overload leaves the inherited setEnabled(boolean) for
		// the whole menu untouched.
		if (this.iMenuItems.containsKey (theCommand)) {
			JMenuItem menuItem = this.iMenuItems.get (theCommand);
			menuItem.setEnabled (theFlag);
		} // if
	} // setEnabled
	
} // class SH_TMenu
