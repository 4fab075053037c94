// Stand-in for the platform's zero-width split pane look (BG_TZeroWidthSplitPaneUI): a split pane look whose divider is a one-pixel line in DEFAULT_COLOR.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class BG_TZeroWidthSplitPaneUI extends BasicSplitPaneUI
{
	public static final Color DEFAULT_COLOR = new Color(170, 170, 170);

	public void installUI(JComponent pComponent)
	{
		super.installUI(pComponent);
		splitPane.setDividerSize(1);
	}

	public BasicSplitPaneDivider createDefaultDivider()
	{
		return new BasicSplitPaneDivider(this)
		{
			public void paint(Graphics pGraphics)
			{
				pGraphics.setColor(DEFAULT_COLOR);
				pGraphics.fillRect(0, 0, getWidth(), getHeight());
			}
		};
	}
}
