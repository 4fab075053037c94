// Stand-in for the platform's resize gripper (BG_TResizeGripper): the corner mark of a resizable scroll pane.
package com.barco.bg.core.server.ui.general;

import javax.swing.JComponent;

public class BG_TResizeGripper extends JComponent
{
	public BG_TResizeGripper()
	{
	}

	public BG_TResizeGripper(JComponent pResized)
	{
	}
}
