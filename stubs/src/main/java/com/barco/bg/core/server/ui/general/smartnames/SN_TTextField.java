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

	private char[] iIllegalCharacters = new char[0];
	private javax.swing.JScrollPane iScrollPane;

	/** Characters that typing or pasting leaves out of the text. */
	public void DefineIllegalCharacters(char[] pCharacters)
	{
		iIllegalCharacters = pCharacters.clone();
		((javax.swing.text.AbstractDocument) getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter()
		{
			public void insertString(FilterBypass pBypass, int pOffset, String pText, javax.swing.text.AttributeSet pAttributes) throws javax.swing.text.BadLocationException
			{
				super.insertString(pBypass, pOffset, strip(pText), pAttributes);
			}

			public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, javax.swing.text.AttributeSet pAttributes) throws javax.swing.text.BadLocationException
			{
				super.replace(pBypass, pOffset, pLength, strip(pText), pAttributes);
			}
		});
	}

	private String strip(String pText)
	{
		if (pText == null)
			return null;
		StringBuilder lText = new StringBuilder();
		for (char c : pText.toCharArray())
			if (new String(iIllegalCharacters).indexOf(c) < 0)
				lText.append(c);
		return lText.toString();
	}

	/** The field in a scroll pane (made once), for callers that place the pane. */
	public javax.swing.JScrollPane GetScrollPane()
	{
		if (iScrollPane == null)
			iScrollPane = new javax.swing.JScrollPane(this, javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER, javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return iScrollPane;
	}

	/** The schemes a field accepts when its value may be an XPath into the job's XML. */
	public static final String[] XPATH_SCHEMES = { "xpath:" };
}
