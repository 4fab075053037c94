// Stand-in for the platform's info text (BG_TInfoTextArea): a read-only, wrapping, transparent text area for explanations.
package com.barco.bg.core.server.ui.general;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.View;

public class BG_TInfoTextArea extends JTextArea
{
	public BG_TInfoTextArea()
	{
		this("");
	}

	public BG_TInfoTextArea(String pText)
	{
		super(pText);
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setFocusable(false);
		setFont(UIManager.getFont("Label.font"));
	}

	/** An explanation is read where it stands: setting its text does not scroll its panel to it. */
	public void scrollRectToVisible(Rectangle pRect)
	{
	}

	/** Wraps to the width the panel gives it: asks for the width of its longest line up to 40 columns, and for the height of its text wrapped to its width. */
	public Dimension getPreferredSize()
	{
		Insets lInsets = getInsets();
		FontMetrics lMetrics = getFontMetrics(getFont());
		int lWidth = 0;
		for (String lLine : getText().split("\n"))
			lWidth = Math.max(lWidth, lMetrics.stringWidth(lLine));
		lWidth = Math.min(lWidth, 40 * getColumnWidth()) + lInsets.left + lInsets.right;
		View lText = getUI().getRootView(this);
		lText.setSize((getWidth() > 0 ? getWidth() : lWidth) - lInsets.left - lInsets.right, Integer.MAX_VALUE);
		return new Dimension(lWidth, (int) lText.getPreferredSpan(View.Y_AXIS) + lInsets.top + lInsets.bottom);
	}
}
