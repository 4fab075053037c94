// Stand-in for the platform's drop shadow border (BG_TDropShadowBorder): a line on the right and bottom edges.
package com.barco.bg.core.server.ui.general.borders;

import java.awt.Color;

import javax.swing.border.MatteBorder;

public class BG_TDropShadowBorder extends MatteBorder
{
	public BG_TDropShadowBorder()
	{
		super(0, 0, 2, 2, Color.GRAY);
	}
}
