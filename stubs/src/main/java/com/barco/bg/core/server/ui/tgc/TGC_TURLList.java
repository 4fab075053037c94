// Stand-in for the task widgets' URL list (TGC_TURLList): a list option of locations, one per line, kept as a Vector of strings.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TURLList extends JTextArea
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private boolean iUpdating;

	public TGC_TURLList(TGF_IOptions pModel, String pOption, boolean pFiles, SN_TModel pTemplateModel, boolean pFolders)
	{
		super(4, 30);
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
		setName(pName);
	}

	private void store()
	{
		if (iUpdating)
			return;
		Vector<String> lURLs = new Vector<String>();
		for (String lLine : getText().split("\n"))
		{
			if (lLine.trim().length() > 0)
				lURLs.add(lLine.trim());
		}
		iModel.setOption(iOption, lURLs);
	}

	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		StringBuilder lText = new StringBuilder();
		if (lValue instanceof Vector)
		{
			for (Object lURL : (Vector) lValue)
				lText.append(lText.length() > 0 ? "\n" : "").append(lURL);
		}
		iUpdating = true;
		try
		{
			setText(lText.toString());
		}
		finally
		{
			iUpdating = false;
		}
	}
}
