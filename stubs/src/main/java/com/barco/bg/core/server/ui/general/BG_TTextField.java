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
}
