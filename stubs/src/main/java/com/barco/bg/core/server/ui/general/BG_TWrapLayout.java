// Stand-in for the platform's wrap layout (BG_TWrapLayout): a flow layout whose preferred size wraps the items to the container's width.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class BG_TWrapLayout extends FlowLayout
{
	public BG_TWrapLayout()
	{
		super(FlowLayout.LEFT);
	}

	public Dimension preferredLayoutSize(Container pTarget)
	{
		return size(pTarget, true);
	}

	public Dimension minimumLayoutSize(Container pTarget)
	{
		return size(pTarget, false);
	}

	private Dimension size(Container pTarget, boolean pPreferred)
	{
		synchronized (pTarget.getTreeLock()) {
			int lWidth = pTarget.getWidth() > 0 ? pTarget.getWidth() : Integer.MAX_VALUE;
			Insets lInsets = pTarget.getInsets();
			int lMax = lWidth - lInsets.left - lInsets.right - getHgap() * 2;
			int lRowWidth = 0, lRowHeight = 0, lWidest = 0, lHeight = 0;
			for (Component lComponent : pTarget.getComponents()) {
				if (!lComponent.isVisible())
					continue;
				Dimension d = pPreferred ? lComponent.getPreferredSize() : lComponent.getMinimumSize();
				if (lRowWidth > 0 && lRowWidth + d.width > lMax) {
					lWidest = Math.max(lWidest, lRowWidth);
					lHeight += lRowHeight + getVgap();
					lRowWidth = 0;
					lRowHeight = 0;
				}
				lRowWidth += d.width + getHgap();
				lRowHeight = Math.max(lRowHeight, d.height);
			}
			lWidest = Math.max(lWidest, lRowWidth);
			lHeight += lRowHeight;
			return new Dimension(lWidest + lInsets.left + lInsets.right + getHgap() * 2,
				lHeight + lInsets.top + lInsets.bottom + getVgap() * 2);
		}
	}
}
