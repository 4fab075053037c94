/*
 * Shows a fixed 26 by 20 pixel swatch for a color kept as three Double options, one each for red,
 * green and blue in the 0.0 to 1.0 range. update() reads them into the swatch, and a click opens a
 * color chooser whose result is written back to the same three options.
 */
package com.dorviza.server.prepress.panel;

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

class TGC_TColorPatch extends JComponent
{
	/**
	 * Null until a complete color is read or picked; while it is null the swatch is drawn white
	 * with a red diagonal.
	 */
	private Color mColor;
	private TGF_IOptions mModel;
	private String mRedOptionName;
	private String mGreenOptionName;
	private String mBlueOptionName;
	
	public TGC_TColorPatch(final TGF_IOptions pModel, final String pRedOptionName, final String pGreenOptionName, final String pBlueOptionName)
	{
		mModel = pModel;
		mRedOptionName = pRedOptionName;
		mGreenOptionName = pGreenOptionName;
		mBlueOptionName = pBlueOptionName;
		
		setBorder(new CompoundBorder(new LineBorder(new Color(48, 48, 48)), new LineBorder(Color.WHITE)));
		
		final Dimension dim = new Dimension(26, 20);
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);

		addMouseListener(new MouseHandler());
	}
	
	/**
	 * Keeps the previous color unless all three options are Doubles; for example, options 1.0, 0.5
	 * and 0.0 give an orange swatch. Values outside 0.0 to 1.0 make the Color constructor throw.
	 */
	public void update()
	{
		if (mModel == null)
			return;
			
		Object r_option = mModel.getOption(mRedOptionName);
		if (!(r_option instanceof Double))
			return;
			
		Object g_option = mModel.getOption(mGreenOptionName);
		if (!(g_option instanceof Double))
			return;
			
		Object b_option = mModel.getOption(mBlueOptionName);
		if (!(b_option instanceof Double))
			return;
			
		mColor = new Color(((Double)r_option).floatValue(), ((Double)g_option).floatValue(), ((Double)b_option).floatValue());
	
		repaint();
	}

	protected void paintComponent(final Graphics pGraphics)
	{
		super.paintComponent(pGraphics);
		
		if (mColor == null)
		{
			pGraphics.setColor(Color.WHITE);
			pGraphics.fillRect(0, 0, getWidth(), getHeight());
			
			Graphics2D g = (Graphics2D)pGraphics;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.RED);
			// The diagonal runs from bottom-left to top-right and marks that no color is set.
			g.drawLine(0, getHeight(), getWidth(), 0);
		}
		else
		{
			pGraphics.setColor(mColor);
			pGraphics.fillRect(0, 0, getWidth(), getHeight());
		}
	}
	
	private class MouseHandler extends MouseAdapter
	{
		public void mouseClicked(final MouseEvent pEvent)
		{
			// Cancelling the dialog returns null and leaves both the options and the swatch
			// unchanged.
			Color color = JColorChooser.showDialog(TGC_TColorPatch.this, "Choose Color", mColor);
			if (color == null)
				return;
			
			if (mModel == null)
				return;
			
			final float[] comps = new float[3];
			// Fills only the three RGB components, each from 0.0 to 1.0, and drops alpha; for
			// example, a pick of 255,128,0 writes 1.0, about 0.502 and 0.0.
			color.getRGBColorComponents(comps);
			
			mModel.setOption(mRedOptionName, (double)comps[0]);
			mModel.setOption(mGreenOptionName, (double)comps[1]);
			mModel.setOption(mBlueOptionName, (double)comps[2]);
			
			// Sets the swatch directly instead of rereading the options through update().
			mColor = color;
			repaint();
		}
	}
}
