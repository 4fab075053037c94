// Stand-in for the platform's overlay layout (BG_TOverlayLayout): children stacked on top of each other, each the size of the container; the container is as large as its largest visible child.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class BG_TOverlayLayout implements LayoutManager
{
	private final boolean iIncludeHidden;

	public BG_TOverlayLayout()
	{
		this(false);
	}

	/** pIncludeHidden: hidden children count in the size too, so the container keeps its size when they are shown in turn. */
	public BG_TOverlayLayout(boolean pIncludeHidden)
	{
		iIncludeHidden = pIncludeHidden;
	}

	public void addLayoutComponent(String pName, Component pComponent)
	{
	}

	public void removeLayoutComponent(Component pComponent)
	{
	}

	public Dimension preferredLayoutSize(Container pParent)
	{
		Dimension lSize = new Dimension();
		for (Component lChild : pParent.getComponents())
		{
			if (!lChild.isVisible() && !iIncludeHidden)
				continue;
			Dimension lChildSize = lChild.getPreferredSize();
			lSize.width = Math.max(lSize.width, lChildSize.width);
			lSize.height = Math.max(lSize.height, lChildSize.height);
		}
		Insets lInsets = pParent.getInsets();
		lSize.width += lInsets.left + lInsets.right;
		lSize.height += lInsets.top + lInsets.bottom;
		return lSize;
	}

	public Dimension minimumLayoutSize(Container pParent)
	{
		return preferredLayoutSize(pParent);
	}

	public void layoutContainer(Container pParent)
	{
		Insets lInsets = pParent.getInsets();
		for (Component lChild : pParent.getComponents())
			lChild.setBounds(lInsets.left, lInsets.top, pParent.getWidth() - lInsets.left - lInsets.right, pParent.getHeight() - lInsets.top - lInsets.bottom);
	}
}
