/*
 * Builds the View menu with three toggle items for the task monitor, the launch panel and the
 * status bar, with a separator before the status bar. State flows both ways. Picking an item makes
 * ViewAction pass the item's new selected state to the frame. Other code can call the setters
 * below to push a state into the actions so the items display it.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.server.shuttle.appl.SH_TFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class SH_TViewMenu extends SH_TMenu {
	
	/**
	 * Action commands and lookup keys of the three toggles.
	 */
	public static String VIEW_TASK_MONITOR_ACTION = "viewtaskmonitor";
	public static String VIEW_LAUNCH_PANEL_ACTION = "viewlaunchpanel";
	public static String VIEW_STATUS_BAR_ACTION = "viewstatusbar";
	
	private ViewAction iViewTaskMonitorAction;
	private ViewAction iViewLaunchPanelAction;
	private ViewAction iViewStatusBarAction;

	public SH_TViewMenu (SH_TFrame theFrame) {
		super (theFrame, Loc.translate ("s.m.VIEW"));
		
		iViewTaskMonitorAction = new ViewAction(Loc.translate("s.m.VIEWTASKMONITOR"), 
															VIEW_TASK_MONITOR_ACTION);

		iViewLaunchPanelAction = new ViewAction(Loc.translate("s.m.VIEWLAUNCHPANEL"), 
															VIEW_LAUNCH_PANEL_ACTION);
		
		iViewStatusBarAction = new ViewAction(Loc.translate("s.m.VIEWSTATUSBAR"), 
															VIEW_STATUS_BAR_ACTION);
        
		// Added through addCheckBoxMenuItem, so each item is a check-box item, or a
		// BG_TShowHideMenuItem on Mac OS X, and each can be reached by setEnabled.
		this.addCheckBoxMenuItem(iViewTaskMonitorAction, VIEW_TASK_MONITOR_ACTION);
		this.addCheckBoxMenuItem(iViewLaunchPanelAction, VIEW_LAUNCH_PANEL_ACTION);
		this.addSeparator();
		this.addCheckBoxMenuItem(iViewStatusBarAction, VIEW_STATUS_BAR_ACTION);
		
	} // SH_TViewMenu
	
	//-------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------
	
	public void setTaskMonitorVisible (boolean theVisible) {
		// Stores the state under the action's SELECTED_KEY, which a JCheckBoxMenuItem built from
		// the action follows, so the tick changes without actionPerformed running.
		iViewTaskMonitorAction.putValue (Action.SELECTED_KEY, theVisible);
	} // setTaskMonitorVisible
	
	public void setLaunchPanelVisible (boolean theVisible) {
		iViewLaunchPanelAction.putValue (Action.SELECTED_KEY, theVisible);
	} // setLaunchPanelVisible
	
	public void setStatusBarVisible (boolean theVisible) {
		iViewStatusBarAction.putValue (Action.SELECTED_KEY, theVisible);
	} // setStatusBarVisible
	

	//-------------------------------------------------------------------
	// INNER CLASS
	//-------------------------------------------------------------------

	private class ViewAction extends AbstractAction {

		//-----------------------------------------------------------------
		// CONSTRUCTORS
		//-----------------------------------------------------------------

		public ViewAction (String theName, String theCommand) {
			super (theName);
			putValue (ACTION_COMMAND_KEY, theCommand);
		} // ViewAction

		//-----------------------------------------------------------------
		// METHODS
		//-----------------------------------------------------------------

		@Override
		public void actionPerformed (ActionEvent theEvent) {
		    JMenuItem item;
			if(theEvent.getActionCommand().equals(VIEW_TASK_MONITOR_ACTION)) {
				// The source is the clicked menu item, whose selection has already toggled, so
				// isSelected gives the new state: clicking an unticked item passes true. The cast
				// assumes the event came from a menu item.
				item = (JMenuItem)theEvent.getSource();
				iFrame.setTaskMonitorVisible(item.isSelected());
			}else if(theEvent.getActionCommand().equals(VIEW_LAUNCH_PANEL_ACTION)) {
			    item = (JMenuItem)theEvent.getSource();
				iFrame.setLaunchPanelVisible(item.isSelected());
			}else if(theEvent.getActionCommand().equals(VIEW_STATUS_BAR_ACTION)) {
			    item = (JMenuItem)theEvent.getSource();
				iFrame.setStatusBarVisible(item.isSelected());
			}// if - else
		} // actionPerformed

	} // inner class ViewAction

} // class SH_TViewMenu
