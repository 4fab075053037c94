// Stand-in for the platform's text field (BG_TTextField): a JTextField.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTextField;

public class BG_TTextField extends JTextField
{
	public BG_TTextField()
	{
	}

	public BG_TTextField(int pColumns)
	{
		super(pColumns);
	}

	public BG_TTextField(String pText)
	{
		super(pText);
	}

	public BG_TTextField(String pText, int pColumns)
	{
		super(pText, pColumns);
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
		if (iPlaceholderText != null && getText().isEmpty())
		{
			java.awt.Insets lInsets = getInsets();
			pGraphics.setColor(java.awt.Color.GRAY);
			pGraphics.setFont(getFont());
			pGraphics.drawString(iPlaceholderText, lInsets.left, lInsets.top + pGraphics.getFontMetrics().getAscent());
		}
	}
}
