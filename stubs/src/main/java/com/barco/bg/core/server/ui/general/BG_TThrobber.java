// Stand-in for the platform's busy indicator (BG_TThrobber): a small indeterminate progress bar that runs while shown.
package com.barco.bg.core.server.ui.general;

import java.awt.Dimension;

import javax.swing.JProgressBar;

public class BG_TThrobber extends JProgressBar
{
	public BG_TThrobber()
	{
		setIndeterminate(true);
		setPreferredSize(new Dimension(32, 12));
		setMaximumSize(getPreferredSize());
	}

	/** Stops the animation for good. */
	public void dispose()
	{
		setIndeterminate(false);
	}
}
