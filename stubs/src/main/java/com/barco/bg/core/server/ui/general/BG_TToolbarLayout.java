// Stand-in for the platform's toolbar layout (BG_TToolbarLayout): lays the toolbar's items out left to right, vertically centred.
package com.barco.bg.core.server.ui.general;

import java.awt.Container;
import java.awt.FlowLayout;

public class BG_TToolbarLayout extends FlowLayout
{
	public BG_TToolbarLayout(Container pToolbar)
	{
		super(FlowLayout.LEFT, 6, 0);
	}
}
