// Stand-in for the platform's drop zone border (BG_TDropZoneBorder): a dashed rounded outline, optionally filled, with an icon in the middle of the area it surrounds.
package com.barco.bg.core.server.ui.general.borders;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import javax.swing.Icon;
import javax.swing.border.AbstractBorder;

public class BG_TDropZoneBorder extends AbstractBorder
{
	private Color iStrokeColor = Color.GRAY;
	private Color iFillColor;
	private Color iEmphasisColor;
	private Icon iIcon;

	public void setStrokeColor(Color pColor) { iStrokeColor = pColor; }

	public void setFillColor(Color pColor) { iFillColor = pColor; }

	public void setEmphasisColor(Color pColor) { iEmphasisColor = pColor; }

	public void setIcon(Icon pIcon) { iIcon = pIcon; }

	public Insets getBorderInsets(Component c)
	{
		return new Insets(8, 8, 8, 8);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (iFillColor != null) {
			g2.setColor(iFillColor);
			g2.fillRoundRect(x + 2, y + 2, w - 5, h - 5, 12, 12);
		}
		if (iEmphasisColor != null && iEmphasisColor.getAlpha() > 0) {
			g2.setColor(iEmphasisColor);
			g2.fillRoundRect(x + 2, y + 2, w - 5, h - 5, 12, 12);
		}
		g2.setColor(iStrokeColor);
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[] { 6f, 4f }, 0f));
		g2.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 12, 12);
		if (iIcon != null)
			iIcon.paintIcon(c, g2, x + (w - iIcon.getIconWidth()) / 2, y + (h - iIcon.getIconHeight()) / 2);
		g2.dispose();
	}
}
