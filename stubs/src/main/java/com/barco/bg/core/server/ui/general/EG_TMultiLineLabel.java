// Stand-in for the platform's multi-line label (EG_TMultiLineLabel): a read-only, wrapping text that looks like a label.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class EG_TMultiLineLabel extends JTextArea
{
	public EG_TMultiLineLabel(String pText)
	{
		super(pText);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setFont(UIManager.getFont("Label.font"));
	}
}
