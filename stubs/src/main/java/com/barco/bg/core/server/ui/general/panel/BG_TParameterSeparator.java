// Stand-in for the platform's parameter separator (BG_TParameterSeparator): a thin line between groups of parameters, fading out at its ends.
package com.barco.bg.core.server.ui.general.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class BG_TParameterSeparator extends JComponent
{
	public static BG_TParameterSeparator createGradientSeparator()
	{
		return new BG_TParameterSeparator();
	}

	public BG_TParameterSeparator()
	{
		setPreferredSize(new Dimension(1, 9));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 9));
	}

	@Override
	protected void paintComponent(Graphics pGraphics)
	{
		Color line = UIManager.getColor("Separator.foreground");
		if (line == null)
			line = Color.GRAY;
		Color clear = new Color(line.getRed(), line.getGreen(), line.getBlue(), 0);
		Graphics2D g = (Graphics2D) pGraphics.create();
		int half = getWidth() / 2;
		int y = getHeight() / 2;
		g.setPaint(new GradientPaint(0, y, clear, half, y, line));
		g.fillRect(0, y, half, 1);
		g.setPaint(new GradientPaint(half, y, line, getWidth(), y, clear));
		g.fillRect(half, y, getWidth() - half, 1);
		g.dispose();
	}
}
