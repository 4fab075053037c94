// Stand-in for the platform's password field (BG_TPasswordField): a Swing password field.
package com.barco.bg.core.server.ui.general;

import javax.swing.JPasswordField;

public class BG_TPasswordField extends JPasswordField
{
	public BG_TPasswordField()
	{
		super();
	}

	public BG_TPasswordField(int pColumns)
	{
		super(pColumns);
	}

	private String iPlaceholderText;

	/** Grey text shown while the field is empty. */
	public void setPlaceholderText(String pText)
	{
		iPlaceholderText = pText;
		repaint();
	}

	@Override
	protected void paintComponent(java.awt.Graphics pGraphics)
	{
		super.paintComponent(pGraphics);
		if (iPlaceholderText != null && getDocument().getLength() == 0)
		{
			java.awt.Insets lInsets = getInsets();
			pGraphics.setColor(java.awt.Color.GRAY);
			pGraphics.setFont(getFont());
			pGraphics.drawString(iPlaceholderText, lInsets.left, lInsets.top + pGraphics.getFontMetrics().getAscent());
		}
	}
}
