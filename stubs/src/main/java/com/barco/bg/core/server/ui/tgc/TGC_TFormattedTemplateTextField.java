// Stand-in for the task widgets' formatted template field (TGC_TFormattedTemplateTextField): a value shown and parsed through a format (units, measures), or a smart name kept as text.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SmartName;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TFormattedTemplateTextField extends JTextField
{
	private final TGF_IOptions iModel;
	private final String iOption;
	private final SN_TModel iTemplateModel;
	private Format iFormat;
	private boolean iAllowEmpty = false;
	private String iDisplayName;
	private String iPlaceholderText;
	private AT_ITypeInfo iTypeInfo;
	private boolean iUpdating;

	public TGC_TFormattedTemplateTextField(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel)
	{
		this(pModel, pOption, pTemplateModel, 10);
	}

	public TGC_TFormattedTemplateTextField(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel, int pColumns)
	{
		super(pColumns);
		iModel = pModel;
		iOption = pOption;
		iTemplateModel = pTemplateModel;
		getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				Save();
			}

			public void removeUpdate(DocumentEvent e)
			{
				Save();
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

	public Format getFormat()
	{
		return iFormat;
	}

	public void setAllowEmpty(boolean pAllowEmpty)
	{
		iAllowEmpty = pAllowEmpty;
	}

	public void setTypeInfo(AT_ITypeInfo pTypeInfo)
	{
		iTypeInfo = pTypeInfo;
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public void setPlaceholderText(String pText)
	{
		iPlaceholderText = pText;
		setToolTipText(pText);
	}

	public String getOptionName()
	{
		return iOption;
	}

	/** Shows the option: a value through the format, a smart name or text as it is. */
	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		String lText;
		if (lValue == null)
			lText = "";
		else if (iFormat != null && !(lValue instanceof String && SmartName.ContainsTemplates((String) lValue)))
			lText = formatValue(lValue);
		else
			lText = lValue.toString();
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

	private String formatValue(Object pValue)
	{
		try
		{
			Object lValue = pValue;
			if (pValue instanceof String)
				lValue = Double.valueOf((String) pValue);
			return iFormat.format(lValue);
		}
		catch (Exception e)
		{
			return pValue.toString();
		}
	}

	/**
	 * Writes the field to the option: text holding smart names as text, else the value parsed by
	 * the format (kept as a number only when the option held a number, else as a string); text the
	 * format cannot parse, and empty text unless allowed, is not stored.
	 */
	public void Save()
	{
		if (iUpdating)
			return;
		String lText = getText().trim();
		Object lOld = iModel.getOption(iOption);
		Object lNew;
		if (lText.length() == 0)
		{
			if (!iAllowEmpty)
				return;
			lNew = "";
		}
		else if (iFormat == null || SmartName.ContainsTemplates(lText))
		{
			lNew = lText;
		}
		else
		{
			ParsePosition lPos = new ParsePosition(0);
			Object lParsed = iFormat.parseObject(lText, lPos);
			if (lParsed == null || lPos.getIndex() == 0)
				return;
			if (!(lOld instanceof Number) || !(lParsed instanceof Number))
				lNew = lParsed.toString();
			else if (lOld instanceof Integer)
				lNew = Integer.valueOf(((Number) lParsed).intValue());
			else
				lNew = lParsed;
		}
		if (!lNew.equals(lOld))
			iModel.setOption(iOption, lNew);
	}

	public AT_ITypeInfo getTypeInfo()
	{
		return iTypeInfo;
	}
}
