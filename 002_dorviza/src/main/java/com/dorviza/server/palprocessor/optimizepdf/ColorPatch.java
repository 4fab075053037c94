/*
 * Shows an RGB color, kept in three model options as Doubles, in a fixed-size swatch and lets the
 * user pick a new one by clicking. update() reads the three options into a Color and repaints.
 * paintComponent fills with that color, or draws white with a red diagonal while none is known. A
 * click opens a color chooser and writes the choice back as 0–1 doubles.
 */
package com.dorviza.server.palprocessor.optimizepdf;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

class ColorPatch extends JComponent
{
	private TGF_IOptions mModel;
	private String mRedOptionName;
	private String mGreenOptionName;
	private String mBlueOptionName;
	/**
	 * Stays null until update() reads three valid components or the user picks a color.
	 */
	private Color  mColor;

	public ColorPatch(TGF_IOptions model, String redOptionName, String greenOptionName, String blueOptionName)
	{
		mModel = model;
		mRedOptionName = redOptionName;
		mGreenOptionName = greenOptionName;
		mBlueOptionName = blueOptionName;

		setBorder(new CompoundBorder(new LineBorder(new Color(48, 48, 48)), new LineBorder(Color.WHITE)));

		// Equal minimum, preferred and maximum sizes keep the swatch at 26×20 pixels in any
		// layout.
		final Dimension size = new Dimension(26,20);
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);

		addMouseListener(new MouseHandler());
	}

	public void update()
	{
		if (mModel == null) return;

		Object o = mModel.getOption(mRedOptionName);
		// A missing or non-Double component leaves the previous color and painting unchanged.
		if (!(o instanceof Double)) return;
		double r = (Double)o;

		o = mModel.getOption(mGreenOptionName);
		if (!(o instanceof Double)) return;
		double g = (Double)o;

		o = mModel.getOption(mBlueOptionName);
		if (!(o instanceof Double)) return;
		double b = (Double)o;

		// The float constructor expects each component in 0.0–1.0, e.g. (1.0, 0.5, 0.0) gives
		// orange; a value outside that range throws IllegalArgumentException.
		mColor = new Color((float)r, (float)g, (float)b);

		repaint();
	}

    @Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (mColor == null)
		{
			g.setColor(Color.WHITE);
			g.fillRect(0,0, getWidth(), getHeight());

			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.setColor(Color.RED);
			g2d.drawLine(0,getHeight(),getWidth(),0);
		}
		else
		{
			g.setColor(mColor);
			g.fillRect(0,0, getWidth(), getHeight());
		}
	}

	private class MouseHandler extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			Color newColor = JColorChooser.showDialog(ColorPatch.this, "Choose Color", ColorPatch.this.mColor);
			// The chooser returns null on cancel, which leaves the options untouched.
			if (newColor == null || mModel == null) return;

			float[] rgb = new float[3];
			// Components arrive in 0.0–1.0, the same scale update() reads back.
			newColor.getRGBColorComponents(rgb);

			mModel.setOption(mRedOptionName, (double)(rgb[0]));
			mModel.setOption(mGreenOptionName, (double)(rgb[1]));
			mModel.setOption(mBlueOptionName, (double)(rgb[2]));

			mColor = newColor;
			repaint();
		}
	}
}
