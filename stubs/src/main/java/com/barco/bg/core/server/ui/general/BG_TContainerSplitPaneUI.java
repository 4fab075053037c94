// Stand-in for the platform's container split pane look (BG_TContainerSplitPaneUI): a split pane look whose divider is a bar holding the given components (null: a thin line).
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class BG_TContainerSplitPaneUI extends BasicSplitPaneUI
{
	private final Object[] iItems;

	public BG_TContainerSplitPaneUI(Object[] pItems)
	{
		iItems = pItems;
	}

	public void installUI(JComponent pComponent)
	{
		super.installUI(pComponent);
		if (iItems != null && iItems.length > 0)
			splitPane.setDividerSize(Math.max(24, divider.getPreferredSize().height));
	}

	public BasicSplitPaneDivider createDefaultDivider()
	{
		BasicSplitPaneDivider lDivider = new BasicSplitPaneDivider(this)
		{
			public void paint(Graphics pGraphics)
			{
				pGraphics.setColor(BG_TZeroWidthSplitPaneUI.DEFAULT_COLOR);
				pGraphics.drawLine(0, 0, getWidth(), 0);
				super.paint(pGraphics);
			}
		};
		if (iItems != null)
		{
			lDivider.setLayout(new BoxLayout(lDivider, BoxLayout.LINE_AXIS));
			for (Object lItem : iItems)
				if (lItem instanceof Component)
					lDivider.add((Component) lItem);
		}
		return lDivider;
	}
}
