// Stand-in for the platform's gradient split pane look (BG_TGradientSplitPaneUI): a basic split pane look whose divider is painted as a light vertical gradient.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class BG_TGradientSplitPaneUI extends BasicSplitPaneUI
{
	public BasicSplitPaneDivider createDefaultDivider()
	{
		return new BasicSplitPaneDivider(this)
		{
			public void paint(Graphics pGraphics)
			{
				Graphics2D lGraphics = (Graphics2D) pGraphics;
				lGraphics.setPaint(new GradientPaint(0, 0, new Color(245, 245, 245), 0, getHeight(), new Color(210, 210, 210)));
				lGraphics.fillRect(0, 0, getWidth(), getHeight());
				lGraphics.setColor(new Color(170, 170, 170));
				lGraphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			}
		};
	}
}
