// Stand-in for the platform's separator (BG_TSeparator): a JSeparator.
package com.barco.bg.core.server.ui.general;

import javax.swing.JSeparator;

public class BG_TSeparator extends JSeparator
{
	public BG_TSeparator()
	{
	}

	public BG_TSeparator(int pOrientation)
	{
		super(pOrientation);
	}
}
