// Stand-in for the platform's table border (BG_TTableBorder): the colour of the line above a table.
package com.barco.bg.core.server.ui.general.borders;

import java.awt.Color;

public class BG_TTableBorder
{
	public static final Color TOP_COLOR = new Color(0xB4B4B4);
}
