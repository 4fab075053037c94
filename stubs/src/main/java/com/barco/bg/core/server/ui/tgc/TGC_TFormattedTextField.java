// Stand-in for the task widgets' formatted text field (TGC_TFormattedTextField): a text option checked by a format; text the format rejects is not stored.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TFormattedTextField extends JTextField
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private Format iFormat;
	private boolean iUpdating;

	public TGC_TFormattedTextField(TGF_IOptions pModel, String pOption)
	{
		iModel = pModel;
		iOption = pOption;
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				store();
			}

			public void removeUpdate(DocumentEvent e)
			{
				store();
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
	}

	public void setFormat(Format pFormat)
	{
		iFormat = pFormat;
	}

	public TGF_IOptions getOptionsModel()
	{
		return iModel;
	}

	public String getOptionName()
	{
		return iOption;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		iUpdating = true;
		try
		{
			setText(lValue == null ? "" : iFormat != null && !(lValue instanceof String) ? iFormat.format(lValue) : lValue.toString());
		}
		finally
		{
			iUpdating = false;
		}
	}

	private void store()
	{
		if (iUpdating)
			return;
		String lText = getText();
		if (iFormat != null)
		{
			ParsePosition lPos = new ParsePosition(0);
			if (iFormat.parseObject(lText, lPos) == null || lPos.getIndex() != lText.length())
				return;
		}
		iModel.setOption(iOption, lText);
	}
}
