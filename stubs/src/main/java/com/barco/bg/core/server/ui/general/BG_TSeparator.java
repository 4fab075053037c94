// Stand-in for the platform's separator (BG_TSeparator): a JSeparator.
package com.barco.bg.core.server.ui.general;

import javax.swing.JSeparator;

public class BG_TSeparator extends JSeparator
{
	public BG_TSeparator()
	{
	}

	public BG_TSeparator(int pOrientation)
	{
		super(pOrientation);
	}

	/** A horizontal separator drawn as a line fading out to both ends. */
	public static javax.swing.JComponent createGradientSeparator()
	{
		return new BG_TSeparator()
		{
			protected void paintComponent(java.awt.Graphics pGraphics)
			{
				java.awt.Graphics2D lGraphics = (java.awt.Graphics2D) pGraphics;
				java.awt.Color lLine = new java.awt.Color(160, 160, 160);
				java.awt.Color lClear = new java.awt.Color(160, 160, 160, 0);
				int lMiddle = getWidth() / 2;
				lGraphics.setPaint(new java.awt.GradientPaint(0, 0, lClear, lMiddle, 0, lLine));
				lGraphics.fillRect(0, getHeight() / 2, lMiddle, 1);
				lGraphics.setPaint(new java.awt.GradientPaint(lMiddle, 0, lLine, getWidth(), 0, lClear));
				lGraphics.fillRect(lMiddle, getHeight() / 2, getWidth() - lMiddle, 1);
			}
		};
	}
}
