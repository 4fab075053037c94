// Stand-in for the platform's scrollable panel (BG_TScrollablePanel): a panel that tracks the viewport width inside a scroll pane.
package com.barco.bg.core.server.ui.general;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

public class BG_TScrollablePanel extends JPanel implements Scrollable
{
	private int iViewportHeight = -1;

	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension lSize = getPreferredSize();
		if (iViewportHeight >= 0)
			lSize.height = iViewportHeight;
		return lSize;
	}

	/** The height the panel asks of its viewport (its preferred height when not set). */
	public void setPreferredScrollableViewportHeight(int pHeight)
	{
		iViewportHeight = pHeight;
		revalidate();
	}

	public int getScrollableUnitIncrement(Rectangle pVisible, int pOrientation, int pDirection)
	{
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle pVisible, int pOrientation, int pDirection)
	{
		return pVisible.height;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	private boolean iFillsViewportHeight = false;

	/** With true the panel is stretched to the viewport's height when it is shorter. */
	public void setFillsViewportHeight(boolean pFills)
	{
		iFillsViewportHeight = pFills;
		revalidate();
	}

	public boolean getFillsViewportHeight()
	{
		return iFillsViewportHeight && getParent() instanceof javax.swing.JViewport && getParent().getHeight() > getPreferredSize().height;
	}
}
