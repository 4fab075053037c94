// Stand-in for the smart name text field (SN_TTextField): text that may hold smart names; tells its listeners after every edit.
package com.barco.bg.core.server.ui.general.smartnames;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SN_TTextField extends JTextField
{
	private final SN_TModel iModel;
	private final List<SN_ITextFieldListener> iListeners = new ArrayList<SN_ITextFieldListener>();

	public SN_TTextField(SN_TModel pModel, boolean pMultiValue, boolean pAllowURL)
	{
		iModel = pModel;
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				changed();
			}

			public void removeUpdate(DocumentEvent e)
			{
				changed();
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
	}

	private void changed()
	{
		for (SN_ITextFieldListener lListener : new ArrayList<SN_ITextFieldListener>(iListeners))
			lListener.Change();
	}

	public void AddChangeListener(SN_ITextFieldListener pListener)
	{
		iListeners.add(pListener);
	}

	/** The text as it is stored, smart names included. */
	public String getModelString()
	{
		return getText();
	}
}
