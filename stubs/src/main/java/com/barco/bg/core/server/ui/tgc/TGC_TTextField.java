// Stand-in for the task widgets' plain text field (TGC_TTextField): a string option, written back on every edit.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TTextField extends JTextField
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private String iDisplayName;
	private boolean iUpdating;

	public TGC_TTextField(TGF_IOptions pModel, String pOption)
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

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getOptionName()
	{
		return iOption;
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		String lText = lValue == null ? "" : lValue.toString();
		if (!lText.equals(getText()))
		{
			iUpdating = true;
			try
			{
				setText(lText);
			}
			finally
			{
				iUpdating = false;
			}
		}
	}

	private void store()
	{
		if (!iUpdating)
			iModel.setOption(iOption, getText());
	}
}
