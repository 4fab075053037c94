// Stand-in for the platform's empty border (BG_TEmptyBorder): a margin.
package com.barco.bg.core.server.ui.general.borders;

import javax.swing.border.EmptyBorder;

public class BG_TEmptyBorder extends EmptyBorder
{
	public BG_TEmptyBorder(int pTop, int pLeft, int pBottom, int pRight)
	{
		super(pTop, pLeft, pBottom, pRight);
	}

	public BG_TEmptyBorder(java.awt.Insets pInsets)
	{
		this(pInsets.top, pInsets.left, pInsets.bottom, pInsets.right);
	}
}
