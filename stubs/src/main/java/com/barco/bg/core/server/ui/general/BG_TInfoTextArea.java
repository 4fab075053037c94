// Stand-in for the platform's info text (BG_TInfoTextArea): a read-only, wrapping, transparent text area for explanations.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTextArea;
import javax.swing.UIManager;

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
}
