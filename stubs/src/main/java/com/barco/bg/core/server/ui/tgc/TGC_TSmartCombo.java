// Stand-in for the task widgets' smart combo (TGC_TSmartCombo): a combo of values (fixed or from a data provider) that, when editable, also takes typed text such as smart names; bound to one option.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TPopupType;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishable;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;

public class TGC_TSmartCombo extends JPanel
{
	/** Supplies the values (and their titles) of a combo, possibly from a server. */
	public static abstract class TAbstractDataProvider
	{
		public abstract Vector<?> getChoices(boolean pRefresh);

		/** Titles for the values; null shows the values themselves. */
		public String[] getLocalizedChoices(boolean pRefresh)
		{
			return null;
		}

		/** Whether the values can also be listed by a server call (getRPCServer, Method, Parameters). */
		public boolean isRPC()
		{
			return false;
		}

		public String getRPCServer()
		{
			return null;
		}

		public String getRPCMethod()
		{
			return null;
		}

		public java.util.Hashtable<String, Object> getRPCParameters()
		{
			return null;
		}
	}

	/** Publishes the combo's option as a public parameter of the workflow. */
	public static class Publishable extends TGFS_TAbstractPublishable
	{
		public Publishable(TGC_TSmartCombo pComponent)
		{
			super(pComponent, false);
		}

		public String getOptionName()
		{
			return ((TGC_TSmartCombo) getComponent()).getOptionName();
		}

		/** The type of the published parameter: the combo's values under their titles. */
		protected AT_ITypeInfo createTypeInfo()
		{
			TGC_TComboBox lCombo = ((TGC_TSmartCombo) getComponent()).getCombo();
			Vector<String> lValues = new Vector<String>();
			for (Object lValue : (Vector) lCombo.GetChoices()[0])
				lValues.add(String.valueOf(lValue));
			Vector<String> lTitles = new Vector<String>();
			for (String lValue : lValues)
				lTitles.add(lCombo.TitleOf(lValue));
			return new AT_TPopupType(lTitles, lValues, lCombo.isEditable());
		}

		/** The public parameter of the combo's option, single-valued. */
		public AT_TPublicParameter createPublicParameter()
		{
			return createPublicParameter(false);
		}

		/** The public parameter of the combo's option. */
		public AT_TPublicParameter createPublicParameter(boolean pMultiple)
		{
			TGC_TSmartCombo lCombo = (TGC_TSmartCombo) getComponent();
			AT_TPublicParameter lParameter = new AT_TPublicParameter(lCombo.getOptionName(), lCombo.getCombo().getDisplayName());
			Vector<AT_ITypeInfo> lTypes = new Vector<AT_ITypeInfo>();
			lTypes.add(createTypeInfo());
			lParameter.setTypeInfos(lTypes);
			return lParameter;
		}
	}

	private final TGF_IOptions iModel;
	private final String iOption;
	private final TGC_TComboBox iCombo;
	private TAbstractDataProvider iDataProvider;
	private T_TName iTemplate;
	private boolean iUnavailableChoiceAllowed;
	private String iLoadingText;
	private BG_TFileInfo[] iInputs;

	public TGC_TSmartCombo(TGF_IOptions pModel, String pOption, Vector pValues, String[] pTitles, T_TName pTemplate)
	{
		super(new BorderLayout());
		setOpaque(false);
		iModel = pModel;
		iOption = pOption;
		iTemplate = pTemplate;
		iCombo = new TGC_TComboBox(pModel, pOption, pValues, pTitles);
		add(iCombo, BorderLayout.CENTER);
	}

	public TGC_TSmartCombo(TGF_IOptions pModel, String pOption, TAbstractDataProvider pProvider, T_TName pTemplate)
	{
		this(pModel, pOption, new Vector(), null, pTemplate);
		iDataProvider = pProvider;
		updateChoices();
	}

	public TGC_TComboBox getCombo()
	{
		return iCombo;
	}

	public String getOptionName()
	{
		return iOption;
	}

	public TAbstractDataProvider getDataProvider()
	{
		return iDataProvider;
	}

	/** Reloads the values from the data provider. */
	public void updateChoices()
	{
		if (iDataProvider != null)
		{
			iCombo.SetChoices(new Vector(iDataProvider.getChoices(true)), iDataProvider.getLocalizedChoices(false));
		}
	}

	/** Loads the values from the provider off the event thread, then tells the listener. */
	public void setDataProviderAsync(final TAbstractDataProvider pProvider, final ActionListener pDone)
	{
		iDataProvider = pProvider;
		new SwingWorker<Object[], Object>()
		{
			protected Object[] doInBackground()
			{
				return new Object[] { pProvider.getChoices(true), pProvider.getLocalizedChoices(false) };
			}

			protected void done()
			{
				try
				{
					Object[] lChoices = get();
					iCombo.SetChoices(new Vector((Vector) lChoices[0]), (String[]) lChoices[1]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (pDone != null)
					pDone.actionPerformed(new java.awt.event.ActionEvent(TGC_TSmartCombo.this, 0, "loaded"));
			}
		}.execute();
	}

	public void setChoices(Vector pValues, String[] pTitles)
	{
		iCombo.SetChoices(pValues, pTitles);
	}

	public void setEditable(boolean pEditable)
	{
		iCombo.setEditable(pEditable);
	}

	public boolean isEditable()
	{
		return iCombo.isEditable();
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iCombo.setEnabled(pEnabled);
	}

	public void setToolTipText(String pText)
	{
		super.setToolTipText(pText);
		iCombo.setToolTipText(pText);
	}

	public void setDisplayName(String pName)
	{
		iCombo.setDisplayName(pName);
	}

	public void setAutoSelectAllowed(boolean pAllowed)
	{
		iCombo.setAutoSelectAllowed(pAllowed);
	}

	/** Whether a value that is not among the choices may stay in the option. */
	public void setUnavailableChoiceAllowed(boolean pAllowed)
	{
		iUnavailableChoiceAllowed = pAllowed;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iCombo.setAllowPublicParameterSupport(pAllow);
	}

	public void setPlaceholderText(String pText)
	{
		iCombo.setPlaceholderText(pText);
	}

	public void setEmptyListText(String pText)
	{
		iCombo.setEmptyListText(pText);
	}

	public void setLoadingText(String pText)
	{
		iLoadingText = pText;
	}

	public void setColumns(int pColumns)
	{
		if (iCombo.getEditor().getEditorComponent() instanceof JTextField)
			((JTextField) iCombo.getEditor().getEditorComponent()).setColumns(pColumns);
	}

	public void setMaximumRowCount(int pCount)
	{
		iCombo.setMaximumRowCount(pCount);
	}

	public void setFileTransferHandler(TransferHandler pHandler)
	{
		iCombo.setTransferHandler(pHandler);
	}

	public void setSNTemplate(T_TName pTemplate)
	{
		iTemplate = pTemplate;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
	}

	/** Shows the option's value; a value not among the choices is dropped unless allowed or editable; an empty value is no choice. */
	public void update()
	{
		Object lValue = iModel.getOption(iOption);
		Vector lValues = (Vector) iCombo.GetChoices()[0];
		if (lValue != null && !"".equals(lValue) && !lValues.contains(lValue) && !isEditable() && iUnavailableChoiceAllowed)
		{
			Vector lWithValue = new Vector(lValues);
			lWithValue.add(lValue);
			iCombo.SetChoices(lWithValue, (String[]) iCombo.GetChoices()[1]);
		}
		iCombo.update();
	}

	public void BGFree()
	{
		iDataProvider = null;
	}

	protected TGC_TSmartCombo createEditorComponent(TGF_IOptions pOptions, TGC_TSmartCombo pThis)
	{
		return new TGC_TSmartCombo(pOptions, pThis.getOptionName(), (Vector) iCombo.GetChoices()[0], (String[]) iCombo.GetChoices()[1], iTemplate);
	}

	protected Publishable createPublishable()
	{
		return new Publishable(this);
	}

	/** Whether the option holds a value that is not among the choices. */
	public boolean isUnavailableChoiceSelected()
	{
		Object lValue = iModel.getOption(iOption);
		return lValue != null && !((Vector) iCombo.GetChoices()[0]).contains(lValue);
	}

	private String[] iSupportedSchemes;

	/** The schemes (e.g. xpath:) a value may be given in besides a plain value. */
	public void setSupportedSchemes(String[] pSchemes)
	{
		iSupportedSchemes = pSchemes;
	}

	/** Offers an XPath editor for values in the xpath scheme (the value is typed into the field here). */
	public void installXPathEditor()
	{
		if (iSupportedSchemes == null)
			iSupportedSchemes = new String[] { "xpath:" };
	}

	private Class iPublishableClass;

	/** pPublishableClass: the Publishable subclass the combo's option is published with. */
	public TGC_TSmartCombo(TGF_IOptions pModel, String pOption, Vector pValues, String[] pTitles, T_TName pTemplate, Class pPublishableClass)
	{
		this(pModel, pOption, pValues, pTitles, pTemplate);
		iPublishableClass = pPublishableClass;
	}

	/** Takes the values from this provider from now on. */
	public void setDataProvider(TAbstractDataProvider pProvider)
	{
		iDataProvider = pProvider;
		updateChoices();
	}

	/** Characters that cannot be typed into the (editable) combo. */
	public void setIllegalCharacterSet(final char[] pCharacters)
	{
		if (!(iCombo.getEditor().getEditorComponent() instanceof JTextField))
			return;
		final String lIllegal = pCharacters == null ? "" : new String(pCharacters);
		((javax.swing.text.AbstractDocument) ((JTextField) iCombo.getEditor().getEditorComponent()).getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter()
		{
			private String strip(String pText)
			{
				StringBuilder lText = new StringBuilder();
				for (char lChar : (pText == null ? "" : pText).toCharArray())
				{
					if (lIllegal.indexOf(lChar) < 0)
						lText.append(lChar);
				}
				return lText.toString();
			}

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
}
