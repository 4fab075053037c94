// Stand-in for the platform's packed border layout (BG_TPackedBorderLayout): a border layout whose centre can be kept at its preferred size instead of stretched.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

public class BG_TPackedBorderLayout extends BorderLayout
{
	private final boolean iPackHorizontal;
	private final boolean iPackVertical;

	/** pPackHorizontal/pPackVertical: the centre keeps its preferred width/height. */
	public BG_TPackedBorderLayout(boolean pPackHorizontal, boolean pPackVertical)
	{
		iPackHorizontal = pPackHorizontal;
		iPackVertical = pPackVertical;
	}

	@Override
	public void layoutContainer(Container pTarget)
	{
		super.layoutContainer(pTarget);
		Component center = getLayoutComponent(CENTER);
		if (center == null || !center.isVisible())
			return;
		Dimension pref = center.getPreferredSize();
		int width = iPackHorizontal ? Math.min(pref.width, center.getWidth()) : center.getWidth();
		int height = iPackVertical ? Math.min(pref.height, center.getHeight()) : center.getHeight();
		center.setSize(width, height);
	}
}
