// Stand-in for the task widgets' password field (TGC_TPassWordField): a password option, written back on every edit.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TPassWordField extends JPasswordField
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private boolean iUpdating;

	public TGC_TPassWordField(TGF_IOptions pModel, String pOption)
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

	private void store()
	{
		if (!iUpdating)
			iModel.setOption(iOption, new String(getPassword()));
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		iUpdating = true;
		try
		{
			setText(lValue == null ? "" : lValue.toString());
		}
		finally
		{
			iUpdating = false;
		}
	}
}
