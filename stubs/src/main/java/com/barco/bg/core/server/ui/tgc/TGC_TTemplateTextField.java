// Stand-in for the task widgets' template text field (TGC_TTemplateTextField): a text pane whose text may hold smart names, bound to one option; every edit is written back to the model; with a select provider, its button lists the provider's values to pick one; unless made multi-line, Tab moves the focus on and Enter adds no line.
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import com.barco.bg.core.server.ui.general.smartnames.SN_TTextFieldDocument;

import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TGC_TTemplateTextField extends JTextPane
{
	/** Offers values to pick from a table; the chosen row's option value goes into the field. */
	public interface SelectProvider<T>
	{
		public String getMessage();

		public String[] getAttributeNames();

		public T[] getValues();

		public BG_IFormatter<? super T>[] getAttributeFormatters();

		public String getOptionValue(T pValue);

		/** Whether the values come from a server call (getRPCServer/Method/Parameters). */
		public default boolean isRPC()
		{
			return false;
		}

		public default String getRPCServer()
		{
			return null;
		}

		public default String getRPCMethod()
		{
			return null;
		}

		public default java.util.Hashtable<String, Object> getRPCParameters()
		{
			return null;
		}

		public default boolean isLocalized()
		{
			return true;
		}

		public default boolean isAddNone()
		{
			return false;
		}

		public default boolean isAddRestrictedValues()
		{
			return false;
		}
	}

	private final TGF_IOptions iModel;
	private final String iOption;
	private final SN_TModel iTemplateModel;
	private final boolean iMultiLine;
	private Object iSelectProvider;
	private BG_TTextFieldPane iScrollPane;
	private JButton iSelectButton;
	private String iDisplayName;
	private String iPlaceholderText;
	private boolean iMultiValue;
	private boolean iAllowPublicParameterSupport = true;
	private String[] iSupportedSchemes;
	private BG_TFileInfo[] iInputs;
	private AT_ITypeInfo iTypeInfo;
	private BG_TXPathGeneratorDialog iXPathEditor;
	private RegexEditor iRegexEditor;
	private boolean iUpdating;
	private java.text.Format iFormat;

	public TGC_TTemplateTextField(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel)
	{
		this(pModel, pOption, pTemplateModel, false);
	}

	public TGC_TTemplateTextField(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel, boolean pMultiLine)
	{
		this(pModel, pOption, pTemplateModel, pMultiLine, null);
	}

	/** pSelectProvider: a layer, ink or location provider that lists values to pick. */
	public TGC_TTemplateTextField(TGF_IOptions pModel, String pOption, SN_TModel pTemplateModel, boolean pMultiLine, Object pSelectProvider)
	{
		super(new SN_TTextFieldDocument());
		iModel = pModel;
		iOption = pOption;
		iTemplateModel = pTemplateModel;
		iMultiLine = pMultiLine;
		iSelectProvider = pSelectProvider;
		if (!pMultiLine)
		{
			// one line: Tab and Shift+Tab move the focus, Enter goes to the window's default button
			setFocusTraversalKeys(java.awt.KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			setFocusTraversalKeys(java.awt.KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			getInputMap().put(javax.swing.KeyStroke.getKeyStroke("ENTER"), "none");
		}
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

	/** The pane that shows the field with its buttons (one picks from the select provider's values); panels add this instead of the field. */
	public BG_TTextFieldPane getScrollPane()
	{
		if (iScrollPane == null)
		{
			iScrollPane = new BG_TTextFieldPane(this);
			iSelectButton = new JButton("...");
			iSelectButton.setVisible(getSelectProvider() != null);
			iSelectButton.addActionListener(e -> Select());
			iScrollPane.addButton(iSelectButton);
		}
		return iScrollPane;
	}

	/** Lists the select provider's values, a column per attribute; the option takes the chosen row's option value. */
	@SuppressWarnings("unchecked")
	private void Select()
	{
		SelectProvider lProvider = getSelectProvider();
		Object[] lValues = lProvider.getValues();
		String[] lNames = lProvider.getAttributeNames();
		BG_IFormatter[] lFormatters = lProvider.getAttributeFormatters();
		Object[][] lRows = new Object[lValues.length][lNames.length];
		for (int i = 0; i < lValues.length; i++)
			for (int j = 0; j < lNames.length; j++)
				lRows[i][j] = lFormatters != null && j < lFormatters.length ? lFormatters[j].getString(lValues[i]) : String.valueOf(lValues[i]);
		JTable lTable = new JTable(lRows, lNames);
		lTable.setDefaultEditor(Object.class, null);
		if (JOptionPane.showConfirmDialog(this, new JScrollPane(lTable), lProvider.getMessage(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION && lTable.getSelectedRow() >= 0)
		{
			iModel.setOption(iOption, lProvider.getOptionValue(lValues[lTable.getSelectedRow()]));
			update();
		}
	}

	public BG_TTextFieldPane GetScrollPane()
	{
		return getScrollPane();
	}

	public String getOptionName()
	{
		return iOption;
	}

	public TGF_IOptions getModel()
	{
		return iModel;
	}

	public TGF_IOptions getOptionsModel()
	{
		return iModel;
	}

	public SN_TModel getTemplateModel()
	{
		return iTemplateModel;
	}

	/** The text as stored in the model. */
	public String getModelString()
	{
		return getText();
	}

	public void setDisplayName(String pName)
	{
		iDisplayName = pName;
	}

	public String getDisplayName()
	{
		return iDisplayName;
	}

	/** The format values of the field are shown and typed in. */
	public void setFormat(java.text.Format pFormat)
	{
		iFormat = pFormat;
	}

	public void setPlaceholderText(String pText)
	{
		iPlaceholderText = pText;
		setToolTipText(pText);
	}

	public void setMultiValue(boolean pMultiValue)
	{
		iMultiValue = pMultiValue;
	}

	public boolean isMultiValue()
	{
		return iMultiValue;
	}

	public void setAllowPublicParameterSupport(boolean pAllow)
	{
		iAllowPublicParameterSupport = pAllow;
	}

	public void setSupportedSchemes(String[] pSchemes)
	{
		iSupportedSchemes = pSchemes;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs;
		if (iXPathEditor != null)
			iXPathEditor.setInputs(pInputs);
	}

	public void setTypeInfo(AT_ITypeInfo pTypeInfo)
	{
		iTypeInfo = pTypeInfo;
	}

	public AT_ITypeInfo getTypeInfo()
	{
		return iTypeInfo;
	}

	public void setSelectProvider(Object pProvider)
	{
		iSelectProvider = pProvider;
		if (iSelectButton != null)
			iSelectButton.setVisible(getSelectProvider() != null);
	}

	public SelectProvider getSelectProvider()
	{
		return iSelectProvider instanceof SelectProvider ? (SelectProvider) iSelectProvider : null;
	}

	private boolean iXPathEditorInstalled;

	/** Offers an XPath editor; its dialog is built when first asked for (a panel builds without a screen). */
	public void installXPathEditor()
	{
		iXPathEditorInstalled = true;
		iXPathEditor = null;
	}

	public BG_TXPathGeneratorDialog getXPathEditor()
	{
		if (iXPathEditor == null && iXPathEditorInstalled)
		{
			iXPathEditor = new BG_TXPathGeneratorDialog();
			iXPathEditor.setInputs(iInputs);
		}
		return iXPathEditor;
	}

	public void installJsonPathEditor()
	{
		setSupportedSchemes(new String[] { "jsonpath:" });
	}

	/** The editor of "regex:" values: the java.util.regex.Pattern flags the expression is tried with. */
	public static class RegexEditor
	{
		private int iFlags;

		public void setFlags(int pFlags)
		{
			iFlags = pFlags;
		}

		public int getFlags()
		{
			return iFlags;
		}
	}

	public void installRegexEditor()
	{
		iRegexEditor = new RegexEditor();
	}

	public RegexEditor getRegexEditor()
	{
		return iRegexEditor;
	}

	/** A field that is not shown (on a hidden card) does not scroll its panel to itself. */
	public void scrollRectToVisible(Rectangle pRect)
	{
		if (isShowing())
			super.scrollRectToVisible(pRect);
	}

	/** Shows the option's text. */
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

	/** Writes a pending edit to the option. */
	public void commitEdit()
	{
		Save();
	}

	/** Writes the text to the option. */
	public void Save()
	{
		if (iUpdating)
			return;
		Object lOld = iModel.getOption(iOption);
		String lText = getText();
		if (lOld == null ? lText.length() > 0 : !lText.equals(lOld.toString()))
			iModel.setOption(iOption, lText);
	}

	/** A field of the same kind on other options (for row editors). */
	protected TGC_TTemplateTextField createEditorComponent(TGF_IOptions pOptions, String pOption)
	{
		return new TGC_TTemplateTextField(pOptions, pOption, iTemplateModel, iMultiLine, iSelectProvider);
	}

	/** Characters that cannot be typed into the field. */
	public void DefineIllegalCharacters(final char[] pCharacters)
	{
		final String lIllegal = pCharacters == null ? "" : new String(pCharacters);
		((javax.swing.text.AbstractDocument) getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter()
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

	private int iColumns = 20;
	private int iRows;

	/** The width of the field in characters. */
	public void setColumns(int pColumns)
	{
		iColumns = pColumns;
		revalidate();
	}

	/** The height of the field in lines (at least its text's). */
	public void setRows(int pRows)
	{
		iRows = pRows;
		revalidate();
	}

	public java.awt.Dimension getPreferredSize()
	{
		java.awt.Dimension lSize = super.getPreferredSize();
		java.awt.Insets lInsets = getInsets();
		java.awt.FontMetrics lMetrics = getFontMetrics(getFont());
		if (iColumns > 0)
			lSize.width = iColumns * lMetrics.charWidth('m') + lInsets.left + lInsets.right;
		if (iRows > 0)
			lSize.height = Math.max(lSize.height, iRows * lMetrics.getHeight() + lInsets.top + lInsets.bottom);
		return lSize;
	}

	/** Accepts URLs of every scheme, not only the supported ones. */
	public void AllowURLAlways()
	{
		iSupportedSchemes = null;
	}

	/** Tab stops every pCharacters character widths. */
	public void setTabWidth(int pCharacters)
	{
		int lWidth = pCharacters * getFontMetrics(getFont()).charWidth('m');
		javax.swing.text.TabStop[] lStops = new javax.swing.text.TabStop[50];
		for (int i = 0; i < lStops.length; i++)
			lStops[i] = new javax.swing.text.TabStop((i + 1) * lWidth);
		javax.swing.text.SimpleAttributeSet lAttributes = new javax.swing.text.SimpleAttributeSet();
		javax.swing.text.StyleConstants.setTabSet(lAttributes, new javax.swing.text.TabSet(lStops));
		getStyledDocument().setParagraphAttributes(0, getDocument().getLength(), lAttributes, false);
	}

	/** The text that opens a smart name in the field. */
	public void setTemplateBegin(String pBegin)
	{
		((SN_TTextFieldDocument) getDocument()).setTemplateBegin(pBegin);
	}

	/** The text that closes a smart name in the field. */
	public void setTemplateEnd(String pEnd)
	{
		((SN_TTextFieldDocument) getDocument()).setTemplateEnd(pEnd);
	}

	/** Offers a credential picker for values in the pwd: scheme (the credential name is typed into the field here). */
	public void installCredentialEditor()
	{
		setToolTipText("pwd:<credential name>");
	}
}
