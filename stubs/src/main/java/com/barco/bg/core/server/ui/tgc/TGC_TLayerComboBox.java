// Stand-in for the task widgets' layer combo (TGC_TLayerComboBox): an editable combo for a layer name (typed, or a smart name) bound to one option; characters of the illegal set are not taken.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TGC_TLayerComboBox extends TGC_TSmartCombo
{
	private final FS_TProxy iFileServerProxy;
	private char[] iIllegalCharacters = new char[0];

	public TGC_TLayerComboBox(TGF_IOptions pModel, String pOption, T_TName pTemplate, FS_TProxy pFileServerProxy)
	{
		super(pModel, pOption, new Vector(), null, pTemplate);
		iFileServerProxy = pFileServerProxy;
		setEditable(true);
		if (getCombo().getEditor().getEditorComponent() instanceof JTextField)
		{
			JTextField lField = (JTextField) getCombo().getEditor().getEditorComponent();
			((AbstractDocument) lField.getDocument()).setDocumentFilter(new DocumentFilter()
			{
				public void insertString(FilterBypass pBypass, int pOffset, String pText, AttributeSet pAttributes) throws BadLocationException
				{
					super.insertString(pBypass, pOffset, strip(pText), pAttributes);
				}

				public void replace(FilterBypass pBypass, int pOffset, int pLength, String pText, AttributeSet pAttributes) throws BadLocationException
				{
					super.replace(pBypass, pOffset, pLength, strip(pText), pAttributes);
				}
			});
		}
	}

	private String strip(String pText)
	{
		if (pText == null)
			return null;
		StringBuilder lText = new StringBuilder();
		for (char lChar : pText.toCharArray())
		{
			if (new String(iIllegalCharacters).indexOf(lChar) < 0)
				lText.append(lChar);
		}
		return lText.toString();
	}

	public void setIllegalCharacterSet(char[] pCharacters)
	{
		iIllegalCharacters = pCharacters == null ? new char[0] : pCharacters;
	}
}
