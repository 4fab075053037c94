/*
 * Builds the Task menu from a table of actions supplied from outside, showing only the keys it
 * knows and skipping the rest. Until setActions is called, the menu stays empty.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class SH_TTaskMenu extends SH_TMenu {

	/**
	 * Table from fixed key strings to actions; its values are cast to Action when items are made.
	 */
	private Hashtable<?,?> iActions;
	
	public SH_TTaskMenu (SH_TFrame theFrame) {
		super (theFrame, Loc.translate ("s.m.TASK"));
	} // SH_TTaskMenu

	//-------------------------------------------------------------------
	// GETTERS AND SETTERS
	//-------------------------------------------------------------------
	
	public void setActions (Hashtable<?,?> theActions) {
        // theActions must not be null, because build calls containsKey on it at once; each call
        // replaces the whole menu.
        this.iActions = theActions;
        this.build ();
    } // setActions
	
	//-------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------
	
	private void build () {
        this.removeAll ();

        // Items fall into three groups, and a separator follows each of the first two only if that
        // group added at least one item; counter counts a group's items and is reset afterwards.
        // For example, a table holding only "release" and "details" gives Release, separator,
        // Details, with no separator for the empty first group.
        int counter = 0;
        if (this.iActions.containsKey ("openoutputs")) {
            this.add (this.createMenuItem ("openoutputs"));
            counter++;
        } // if
        if (this.iActions.containsKey ("showoutputinfinder")) {
            this.add (this.createMenuItem ("showoutputinfinder"));
            counter++;
        } // if
        if (counter != 0) {
            this.addSeparator ();
            counter = 0;
        } // if
        if (this.iActions.containsKey ("release")) {
            this.add (this.createMenuItem ("release"));
            counter++;
        } // if
        if (this.iActions.containsKey ("cancel")) {
            this.add (this.createMenuItem ("cancel"));
            counter++;
        } // if
        if (counter != 0) {
            this.addSeparator ();
            counter = 0;
        } // if
        // The last group gets no trailing separator.
        if (this.iActions.containsKey ("annotation")) {
            this.add (this.createMenuItem ("annotation"));
            counter++;
        } // if
        if (this.iActions.containsKey ("details")) {
            this.add (this.createMenuItem ("details"));
            counter++;
        } // if
    } // build
	
	private JMenuItem createMenuItem (String theKey) {
        JMenuItem menuItem = new JMenuItem ((Action) this.iActions.get (theKey));
		// The icon is cleared so task items show text only, even when the action carries an icon.
		menuItem.setIcon (null);
		return menuItem;
	} // createMenuItem
	
} // class SH_TTaskMenu
