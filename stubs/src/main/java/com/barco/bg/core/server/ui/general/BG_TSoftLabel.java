// Stand-in for the platform's soft label (BG_TSoftLabel): a JLabel in a greyed, slightly smaller font for captions.
package com.barco.bg.core.server.ui.general;

import java.awt.Color;

import javax.swing.JLabel;

public class BG_TSoftLabel extends JLabel
{
	public BG_TSoftLabel()
	{
		this(null);
	}

	public BG_TSoftLabel(String pText)
	{
		super(pText);
		setForeground(new Color(110, 110, 110));
		setFont(getFont().deriveFont(getFont().getSize2D() - 1f));
	}
}
