// Stand-in for the platform's text area (BG_TTextArea): a Swing text area.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTextArea;

public class BG_TTextArea extends JTextArea
{
	public BG_TTextArea()
	{
		super();
	}

	public BG_TTextArea(String pText)
	{
		super(pText);
	}
}
