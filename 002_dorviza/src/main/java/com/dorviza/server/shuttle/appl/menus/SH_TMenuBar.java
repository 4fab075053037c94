/*
 * Assembles the application's menu bar. The constructor creates the seven menus, all but the
 * window menu bound to the given frame, and build then adds them left to right as File, Edit,
 * View, Task, Tools, Window, Help. The getters return those same instances, so callers can update
 * a menu after construction, such as the task menu, which stays empty until it is given actions.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.dorviza.server.shuttle.appl.SH_TFrame;

import javax.swing.JMenuBar;

public class SH_TMenuBar extends JMenuBar {
	
	private SH_TFileMenu iFileMenu;
	private SH_TEditMenu iEditMenu;
	private SH_TViewMenu iViewMenu;
	private SH_TTaskMenu iTaskMenu;
	private SH_TToolsMenu iToolsMenu;
	private SH_TWindowMenu iWindowMenu;
	private SH_THelpMenu iHelpMenu;

	public SH_TMenuBar (SH_TFrame theFrame) {
		this.iFileMenu = new SH_TFileMenu(theFrame);
		this.iEditMenu = new SH_TEditMenu(theFrame);
		this.iViewMenu = new SH_TViewMenu(theFrame);
		this.iTaskMenu = new SH_TTaskMenu(theFrame);
		this.iToolsMenu = new SH_TToolsMenu(theFrame);
		// The window menu is the only one created without the frame.
		this.iWindowMenu = new SH_TWindowMenu();
		this.iHelpMenu = new SH_THelpMenu(theFrame);
		
		this.build();	
	} // SH_TMenuBar

  //-------------------------------------------------------------------
  // GETTERS AND SETTERS
  //-------------------------------------------------------------------
  
  public SH_TFileMenu getFileMenu () {
    return this.iFileMenu;
  } // getFileMenu
  
  public SH_TEditMenu getEditMenu () {
    return this.iEditMenu;
  } // getEditMenu

  public SH_TViewMenu getViewMenu () {
    return this.iViewMenu;
  } // getViewMenu

  public SH_TTaskMenu getTaskMenu () {
    return this.iTaskMenu;
  } // getTaskMenu

  public SH_TToolsMenu getToolsMenu () {
    return this.iToolsMenu;
  } // getToolsMenu

  public SH_TWindowMenu getWindowMenu () {
    return this.iWindowMenu;
  } // getWindowMenu

  @Override
  public SH_THelpMenu getHelpMenu () {
    return this.iHelpMenu;
  } // getHelpMenu
	
	//-------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------

	private void build () {
		// The order of these calls is the left-to-right order of the menus on the bar.
		this.add (this.iFileMenu);
		this.add (this.iEditMenu);
		this.add (this.iViewMenu);
		this.add (this.iTaskMenu);
		this.add (this.iToolsMenu);
		this.add (this.iWindowMenu);
		this.add (this.iHelpMenu);
	} // build
	
} // class SH_TMenuBar
