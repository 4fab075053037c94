// Stand-in for the platform's tabbed pane (BG_TTabbedPane): a JTabbedPane.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTabbedPane;

public class BG_TTabbedPane extends JTabbedPane
{
	public BG_TTabbedPane()
	{
	}

	public BG_TTabbedPane(int pPlacement)
	{
		super(pPlacement);
	}
}
