// Stand-in for the platform's text area scroll pane (BG_TTextAreaScrollPane): a scroll pane around a text area.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTextArea;

public class BG_TTextAreaScrollPane extends BG_TScrollPane
{
	public BG_TTextAreaScrollPane(JTextArea pText)
	{
		super(pText);
	}
}
