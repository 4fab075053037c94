// Stand-in for the platform's border factory (BG_TBorderFactory): the borders task panels and tabs use.
package com.barco.bg.core.server.ui.general.borders;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class BG_TBorderFactory
{
	/** A panel's border: a titled line when a title is given, else an even margin. */
	public static Border createDefaultTitledBorder(String pTitle)
	{
		if (pTitle == null)
			return BorderFactory.createEmptyBorder(6, 6, 6, 6);
		return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(pTitle), BorderFactory.createEmptyBorder(2, 4, 4, 4));
	}

	public static Border createDefaultTabBorder()
	{
		return BorderFactory.createEmptyBorder(8, 8, 8, 8);
	}

	/** A soft shadow along the bottom edge. */
	public static Border createBottomShadowBorder()
	{
		return javax.swing.BorderFactory.createMatteBorder(0, 0, 3, 0, new java.awt.Color(0, 0, 0, 40));
	}

	/** The line below a scrolled content, separating it from the buttons under it. */
	public static Border createDefaultBottomContentBorder()
	{
		return javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.LIGHT_GRAY);
	}
}
