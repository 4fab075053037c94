// Stand-in for the platform's Swing utilities (BG_TSwingUtilities): committing the pending edits of a window.
package com.barco.bg.core.server.ui.general;

import java.awt.Container;

public class BG_TSwingUtilities
{
	public static void commitWindow(Container pWindow)
	{
		BGUtilities.commitWindow(pWindow);
	}
}
