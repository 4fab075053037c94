// Stand-in for the platform's formatted text field (BG_TFormattedTextField): a Swing formatted field whose value is parsed with a java.text.Format.
package com.barco.bg.core.server.ui.general;

import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

public class BG_TFormattedTextField extends JFormattedTextField
{
	public BG_TFormattedTextField()
	{
		super();
	}

	public BG_TFormattedTextField(int pColumns, Format pFormat)
	{
		super();
		setColumns(pColumns);
		setFormat(pFormat);
	}

	public void setFormat(Format pFormat)
	{
		InternationalFormatter formatter = new InternationalFormatter(pFormat);
		formatter.setCommitsOnValidEdit(true);
		setFormatterFactory(new DefaultFormatterFactory(formatter));
	}
}
