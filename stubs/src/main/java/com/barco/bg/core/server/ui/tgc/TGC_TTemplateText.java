// Stand-in for the task widgets' template text (TGC_TTemplateText): a panel around a template text field that knows the smart names (T_TName) it may use.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TCFS;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TGC_TTemplateText extends JPanel
{
	private final TGC_TTemplateTextField iField;
	private SN_TModel iTemplateModel;
	private char[] iIllegalCharacters;
	private boolean iURLAlways;

	public TGC_TTemplateText(TGF_IOptions pModel, String pOption)
	{
		this(pModel, pOption, 20);
	}

	public TGC_TTemplateText(TGF_IOptions pModel, String pOption, int pColumns)
	{
		this(pModel, pOption, (SN_TModel) null, false);
		iField.setColumns(pColumns);
	}

	public TGC_TTemplateText(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel)
	{
		this(pModel, pOption, pTemplateModel, false);
	}

	/** pMultiLine: the text may span several lines. */
	public TGC_TTemplateText(boolean pMultiLine, TGF_IOptions pModel, String pOption)
	{
		this(pModel, pOption, (SN_TModel) null, pMultiLine);
	}

	public TGC_TTemplateText(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel, boolean pMultiLine)
	{
		super(new BorderLayout());
		setOpaque(false);
		iTemplateModel = pTemplateModel;
		iField = new TGC_TTemplateTextField(pModel, pOption, pTemplateModel, pMultiLine);
		add(iField.getScrollPane(), BorderLayout.CENTER);
	}

	public TGC_TTemplateTextField getSNField()
	{
		return iField;
	}

	public void setTemplate(T_TName pTemplate)
	{
		if (iTemplateModel == null)
			iTemplateModel = new SN_TModel(pTemplate);
		else
			iTemplateModel.SetTName(pTemplate);
	}

	/** Uses the template (extended with the workflow's parameters when asked) and returns the one in use. */
	public T_TName setTemplate(T_TName pTemplate, boolean pWithWorkflowParameters, boolean pWithPublicParameters)
	{
		setTemplate(pTemplate);
		return iTemplateModel.GetTName();
	}

	/** Uses the smart names of the template set stored on the config server under Resources/<pName>. */
	public T_TName setTemplate(String pName, boolean pWithWorkflowParameters, boolean pWithPublicParameters)
	{
		T_TName lTemplate = new T_TName();
		try
		{
			T_TCFS.FillTempl(lTemplate, Finder.getConfigServer(), pName, null, null, null);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot read the smart names of " + pName + ": " + e.getMessage(), e);
		}
		return setTemplate(lTemplate, pWithWorkflowParameters, pWithPublicParameters);
	}

	public void setIllegalCharacterSet(char[] pCharacters)
	{
		iIllegalCharacters = pCharacters;
	}

	public void AllowURLAlways()
	{
		iURLAlways = true;
	}

	public void setColumns(int pColumns)
	{
		iField.setColumns(pColumns);
	}

	public void setRows(int pRows)
	{
		iField.setRows(pRows);
	}

	public void setText(String pText)
	{
		iField.setText(pText);
	}

	public void setDisplayName(String pName)
	{
		iField.setDisplayName(pName);
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iField.setAllowPublicParameterSupport(pAllow);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iField.setEnabled(pEnabled);
	}

	public void update()
	{
		iField.update();
	}
}
