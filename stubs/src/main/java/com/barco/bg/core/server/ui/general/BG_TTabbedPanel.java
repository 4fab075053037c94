// Stand-in for the platform's tabbed panel (BG_TTabbedPanel): a tabbed pane with its tabs on the given side.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTabbedPane;

public class BG_TTabbedPanel extends JTabbedPane
{
	public BG_TTabbedPanel(int pPlacement)
	{
		super(pPlacement);
	}
}
