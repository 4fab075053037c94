// Stand-in for the task widgets' template field container (TGC_TTemplateTextFieldContainer): the pane of a template text field, as a row component.
package com.barco.bg.core.server.ui.tgc;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TGC_TTemplateTextFieldContainer extends JPanel
{
	private final TGC_TTemplateTextField iField;

	public TGC_TTemplateTextFieldContainer(TGC_TTemplateTextField pField)
	{
		super(new BorderLayout());
		setOpaque(false);
		iField = pField;
		add(pField.getScrollPane(), BorderLayout.CENTER);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iField.getScrollPane().setEnabled(pEnabled);
	}
}
