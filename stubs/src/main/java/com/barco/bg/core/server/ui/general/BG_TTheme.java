// Stand-in for the platform's look constants (BG_TTheme): the borders of section titles and of zero-width dividers.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class BG_TTheme
{
	/** A one-pixel line on the bottom under a section title. */
	public static Border createTitleBorder()
	{
		return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, BG_TZeroWidthSplitPaneUI.DEFAULT_COLOR),
				BorderFactory.createMatteBorder(0, 0, 0, 0, new Color(230, 230, 230)));
	}

	/** A one-pixel divider line on the given side (SwingConstants TOP/NORTH, LEFT/WEST, BOTTOM/SOUTH, RIGHT). */
	public static Border createZeroWidthDividerBorder(int pSide)
	{
		int lTop = 0, lLeft = 0, lBottom = 0, lRight = 0;
		switch (pSide)
		{
			case SwingConstants.TOP: lTop = 1; break;
			case SwingConstants.LEFT: lLeft = 1; break;
			case SwingConstants.BOTTOM: lBottom = 1; break;
			case SwingConstants.RIGHT: lRight = 1; break;
			case SwingConstants.WEST: lLeft = 1; break;
			case SwingConstants.SOUTH: lBottom = 1; break;
		}
		return BorderFactory.createMatteBorder(lTop, lLeft, lBottom, lRight, BG_TZeroWidthSplitPaneUI.DEFAULT_COLOR);
	}
}
