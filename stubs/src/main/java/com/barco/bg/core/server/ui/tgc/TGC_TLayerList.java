// Stand-in for the task widgets' layer list (TGC_TLayerList): layer names (one per line, or smart names) bound to one option; characters of the illegal set are not taken.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TGC_TLayerList extends TGC_TTemplateTextField
{
	private final FS_TProxy iFileServerProxy;
	private String iIllegalCharacters = "";

	public TGC_TLayerList(TGF_IOptions pModel, String pOption, T_TName pTemplate, FS_TProxy pFileServerProxy)
	{
		super(pModel, pOption, new SN_TModel(pTemplate), true);
		iFileServerProxy = pFileServerProxy;
		setRows(3);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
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

	/** The text without the illegal characters; line breaks separate the names and always stay. */
	private String strip(String pText)
	{
		if (pText == null)
			return null;
		StringBuilder lText = new StringBuilder();
		for (char lChar : pText.toCharArray())
		{
			if (lChar == '\n' || iIllegalCharacters.indexOf(lChar) < 0)
				lText.append(lChar);
		}
		return lText.toString();
	}

	public void setIllegalCharacterSet(char[] pCharacters)
	{
		iIllegalCharacters = pCharacters == null ? "" : new String(pCharacters);
	}

	public void setInnerDragAndDropEnabled(boolean pEnabled)
	{
		setDragEnabled(pEnabled);
	}

	public void setPreferredWidth(int pWidth)
	{
		setColumns(Math.max(1, pWidth / 8));
	}
}
