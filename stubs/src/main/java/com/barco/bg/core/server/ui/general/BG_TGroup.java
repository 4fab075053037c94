// Stand-in for the platform's group box (BG_TGroup): a titled panel.
package com.barco.bg.core.server.ui.general;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BG_TGroup extends JPanel
{
	public BG_TGroup(String pTitle)
	{
		setBorder(BorderFactory.createTitledBorder(pTitle));
	}
}
