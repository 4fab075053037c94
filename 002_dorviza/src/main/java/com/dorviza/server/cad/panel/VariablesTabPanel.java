/*
 * Builds a Swing tab that edits variable settings in a shared options model, letting the user
 * choose between three XPath-based fields and a table of named custom variables. Each control
 * reads and writes the options model under a fixed key. A parameter manager hides the panels that
 * do not match the SELECT_TYPE option, and it locks most panels while the custom-variable checkbox
 * is off. A listener on the model reruns the manager after any option change, so switching the
 * radio group or ticking the checkbox updates visibility and locking at once. Table rows are
 * edited in a modal dialog that checks for blank values and for names that clash ignoring case
 * before it commits.
 */
package com.dorviza.server.cad.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TListType;
import com.barco.bg.core.server.ticket.AT_TSimpleType;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextField;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.format.TGC_TTextFieldFormatter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class VariablesTabPanel extends JPanel
{
	/**
	 * Option key holding the mode chosen by the radio group; its value is XPATH or SMARTNAME, and
	 * every revealer compares against it.
	 */
	public static final String SELECT_TYPE = "selectType";
	/**
	 * Option keys for the two checkboxes; the CUSTOM_VARIABLE option is what AttachCustomLocker
	 * reads.
	 */
	public static final String EXPORT_MENU = "EXPORT_MENU_VARIABLES";
	public static final String CUSTOM_VARIABLE = "EXPORT_CUSTOM_VARIABLES";

	/**
	 * Values stored under SELECT_TYPE; SMARTNAME is the value the table radio button writes.
	 */
	public static final String XPATH = "xpath";
	public static final String SMARTNAME = "smartname";
	/**
	 * Option key of the Vector of rows behind the list table; yes() reads it to search for name
	 * clashes.
	 */
	public static final String CUSTOM_VARIABLES = "CUSTOM_VARIABLES";

	/**
	 * Keys inside each row Hashtable, in the table's column order: name, type, expression.
	 */
	public static final String KEY = "KEY";
	public static final String TYPE = "TYPE";
	public static final String EXPRESSION = "EXPRESSION";
	
	/**
	 * Shared options model that every control, locker and revealer is bound to, so it is assigned
	 * before any control is built.
	 */
	private TGF_TDefaultOptionsModel iOptions;
	private SN_TModel mTemplateModel;

	private TGC_TRadioGroup2 iRadioGrp;
	private TGC_TTemplateTextField mNames;
	private TGC_TTemplateTextField mExpressions;
	private TGC_TListTable mParameters;
	private TGC_TTemplateTextField mTypes;
	private TGC_TCheckBox mExportMenu;
	private TGC_TCheckBox mCustomVariable;
	/**
	 * Holds the lockers and revealers registered in the constructor; its update() re-evaluates all
	 * of them.
	 */
	private TGC_TParameterManager mParameterManager;

	/**
	 * inStandAlone decides whether the export-menu checkbox exists and which heading the outer
	 * info panes use.
	 */
	public VariablesTabPanel(TGF_TDefaultOptionsModel anOptions, SN_TModel aTemplateModel, boolean inStandAlone)
	{
	    this.iOptions = anOptions;
	    this.mTemplateModel = aTemplateModel;
	    
	    // Writing the default here, before the radio group and revealers are built, gives them a
	    // defined mode instead of a null option.
	    if (iOptions.getOption(SELECT_TYPE) == null) // default to xpath
	    	iOptions.setOption(SELECT_TYPE, XPATH);

		setOpaque(false);

		// mExportMenu is created only in stand-alone mode; otherwise it stays null, which both the
		// layout code and update() check for.
		if(inStandAlone)
		{
			//export menu
			mExportMenu = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.label.EXPORT_MENU"), EXPORT_MENU);
			mExportMenu.setDisplayName(Loc.translate("cadpanel.publishable.EXPORT_MENU"));
		}

		//attach custom variables
		mCustomVariable = new TGC_TCheckBox(iOptions, Loc.translate("cadpanel.label.EXPORT_CUSTOM_VARIABLE"), CUSTOM_VARIABLE);
		mCustomVariable.setDisplayName(Loc.translate("cadpanel.publishable.CUSTOM_VARIABLE"));

		//radio button
		iRadioGrp = new TGC_TRadioGroup2(iOptions, SELECT_TYPE, new Object[] { XPATH, SMARTNAME }, new String[] { Loc.translate("cadpanel.label.XPATH"), Loc.translate("cadpanel.label.TABLE") });
		iRadioGrp.setDisplayName(Loc.translate("cadpanel.publishable.SELECT_TYPE"));
		JRadioButton[] radioButtons = iRadioGrp.GetRadioButtons();
		TGC_TParameterBox parameterBox = new TGC_TParameterBox(0);
		parameterBox.add(radioButtons[0]);
		parameterBox.add(radioButtons[1]);
		
		//fields
		mNames = new TGC_TTemplateTextField(iOptions, "VARIABLE_NAMES", mTemplateModel);
		mNames.setDisplayName(Loc.translate("cadpanel.publishable.VARIABLE_NAMES"));
		mNames.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
		mNames.installXPathEditor();
		mNames.setInputs(getInputs());

		//dynamic field with types
		mTypes = new TGC_TTemplateTextField(iOptions, "VARIABLE_TYPES", mTemplateModel);
		mTypes.setDisplayName(Loc.translate("cadpanel.publishable.VARIABLE_TYPES"));
		mTypes.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
		mTypes.installXPathEditor();
		mTypes.setInputs(getInputs());
		
		//dynamic field with values
		mExpressions = new TGC_TTemplateTextField(iOptions, "VARIABLE_EXPRESSIONS", mTemplateModel);
		mExpressions.setDisplayName(Loc.translate("cadpanel.publishable.VARIABLE_EXPRESSIONS"));
		mExpressions.setSupportedSchemes(SN_TTextField.XPATH_SCHEMES);
		mExpressions.installXPathEditor();
		mExpressions.setInputs(getInputs());
		
		// Custom-variable table bound to CUSTOM_VARIABLES. Each row is a Hashtable keyed by KEY,
		// TYPE and EXPRESSION, edited through ParameterDialog, and each column is rendered by
		// picking its key out of the row.
		mParameters = new TGC_TListTable(iOptions, CUSTOM_VARIABLES);
		mParameters.setInnerDragAndDropEnabled(true);
		mParameters.setEditor(new ParameterEditor()); 
		mParameters.setColumnCount(3);
		mParameters.setColumnName(0, Loc.translate("cadpanel.var.NAME"));
		mParameters.setColumnName(1, Loc.translate("cadpanel.var.TYPE"));
		mParameters.setColumnName(2, Loc.translate("cadpanel.var.EXPRESSION"));
		// Duplicates are judged by CustomVariableEqualityComparator, so rows named "Width" and
		// "WIDTH" count as the same row.
		mParameters.setDuplicatesAllowed(false);
		mParameters.setEqualityComparator(new CustomVariableEqualityComparator());
		mParameters.setCellRenderer(0, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(KEY, new TGC_TTextFieldFormatter())));
		mParameters.setCellRenderer(1, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(TYPE, new TGC_TTextFieldFormatter())));
		mParameters.setCellRenderer(2, new SN_TTextTableCellRenderer(mTemplateModel, new TGC_THashtableFormatterAdapter(EXPRESSION, new TGC_TTextFieldFormatter())));
		// Declares the row structure: three columns, each with an internal key, a translated title
		// and a SmartText type, in the same order as the column names above.
		mParameters.setTypeInfo(new AT_TListType(new Vector<String>(Arrays.asList(new String[] { KEY, TYPE, EXPRESSION })), new Vector<String>(Arrays.asList(new String[] { Loc.translate("cadpanel.var.NAME"), Loc.translate("cadpanel.var.TYPE"), Loc.translate("cadpanel.var.EXPRESSION") })),
				new Vector<AT_ITypeInfo>(Arrays.asList(new AT_ITypeInfo[] { new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText), new AT_TSimpleType(AT_TSimpleType.Type.SmartText) }))));
		mParameters.setDisplayName(Loc.translate("cadpanel.publishable.PARAMETERS"));

		//make it nice
		BG_TInfoPane lXMLExtraPanel1 = new BG_TInfoPane(parameterBox, inStandAlone ? Loc.translate("cadpanel.label.XML_EXTRA") : Loc.translate("cadpanel.label.layout.XML_EXTRA"));	
		BG_TInfoPane lXMLExtraPanel2 = new BG_TInfoPane(parameterBox, Loc.translate("cadpanel.label.XML_TAG"));	
		BG_TInfoPane lXMLExtraPanel3 = new BG_TInfoPane(parameterBox, Loc.translate("cadpanel.label.SET_CUSTOM_VARIABLES"));	
		BG_TInfoPane lXMLExtraPanel4 = new BG_TInfoPane(parameterBox, inStandAlone ? Loc.translate("cadpanel.label.XML_EXTRA") : Loc.translate("cadpanel.label.layout.XML_EXTRA"));	

		
		final TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		setBorder(BG_TBorderFactory.createDefaultTabBorder());
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		final TGC_TParameterContainer customPanel = new TGC_TParameterContainer(group, parameterBox, Loc.translate("cadpanel.label.CUSTOM_VARIABLE"), true);
		TGC_TParameterContainer namesPanel = new TGC_TParameterContainer(group, mNames.getScrollPane(), Loc.translate("cadpanel.label.VARIABLE_NAMES"), true);
		TGC_TParameterContainer typePanel = new TGC_TParameterContainer(group, mTypes.getScrollPane(), Loc.translate("cadpanel.label.VARIABLE_TYPES"), true);
		TGC_TParameterContainer expressionsPanel = new TGC_TParameterContainer(group, mExpressions.getScrollPane(), Loc.translate("cadpanel.label.VARIABLE_EXPRESSIONS"), true);
		TGC_TParameterContainer xmlExtraPanel1 =  new TGC_TParameterContainer(group, lXMLExtraPanel1, "", true);
		TGC_TParameterContainer xmlExtraPanel2 =  new TGC_TParameterContainer(group, lXMLExtraPanel2, "", true);
		TGC_TParameterContainer xmlExtraPanel3 =  new TGC_TParameterContainer(group, lXMLExtraPanel3, "", true);
		TGC_TParameterContainer xmlExtraPanel4 =  new TGC_TParameterContainer(group, lXMLExtraPanel4, "", true);
		TGC_TParameterContainer listTablePanel = new TGC_TParameterContainer(group, mParameters, "", true);

		// Under the PAGE_AXIS BoxLayout, the order of these add() calls is the top-to-bottom order
		// on screen. Mode-dependent panels are always added and are later shown or hidden rather
		// than removed.
		add(xmlExtraPanel1);
		add(xmlExtraPanel4);
		add(TGC_TParameterSeparator.createGradientSeparator());
		if(mExportMenu != null)
		{
			add(new TGC_TParameterContainer(group, mExportMenu));
		}
		add(new TGC_TParameterContainer(group, mCustomVariable));
		add(customPanel);
  		add(listTablePanel);
		add(namesPanel);
		add(typePanel);
		add(expressionsPanel);
		add(xmlExtraPanel2);
		add(xmlExtraPanel3);


		// Each panel except the two outer headings and the checkboxes is locked while custom
		// variables are not attached. Each panel gets its own AttachCustomLocker, and all of them
		// read the same option.
		mParameterManager = new TGC_TParameterManager();
		mParameterManager.addLocker(listTablePanel, new AttachCustomLocker());
		mParameterManager.addLocker(namesPanel, new AttachCustomLocker());
		mParameterManager.addLocker(typePanel, new AttachCustomLocker());
		mParameterManager.addLocker(expressionsPanel, new AttachCustomLocker());
		mParameterManager.addLocker(xmlExtraPanel3, new AttachCustomLocker());
		mParameterManager.addLocker(xmlExtraPanel2, new AttachCustomLocker());
		mParameterManager.addLocker(customPanel, new AttachCustomLocker());
		
		// SMARTNAME reveals the table and panes 3 and 4; XPATH reveals pane 1, the three fields
		// and pane 2. customPanel has no revealer, so the radio buttons stay visible in both
		// modes.
		mParameterManager.addRevealer(xmlExtraPanel3, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, SMARTNAME));
		mParameterManager.addRevealer(xmlExtraPanel4, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, SMARTNAME));
		mParameterManager.addRevealer(listTablePanel, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, SMARTNAME));
		mParameterManager.addRevealer(xmlExtraPanel1, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, XPATH));
		mParameterManager.addRevealer(namesPanel, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, XPATH));
		mParameterManager.addRevealer(typePanel, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, XPATH));
		mParameterManager.addRevealer(expressionsPanel, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, XPATH));
		mParameterManager.addRevealer(xmlExtraPanel2, new TGC_TParameterRevealer(iOptions, SELECT_TYPE, XPATH));
		
		// Registered last, so the manager and all its lockers and revealers exist before the first
		// change event can reach them.
		iOptions.addOptionChangeListener(new OptionChangeHandler());
	}
	
	/**
	 * Updates all controls of this panel and the parameter manager.
	 */
	public void update()
	{
		// Refreshes each control from the options model, with the manager in the middle of the
		// sequence. An exception stops the remaining updates and is only printed, never passed to
		// the caller.
		try
	    {
			iRadioGrp.update();
			mNames.update();
			mTypes.update();
			mExpressions.update();
			mParameters.update();
			mParameterManager.update();
			// mExportMenu is null outside stand-alone mode.
			if(this.mExportMenu != null)
			{
				mExportMenu.update();
			}
			mCustomVariable.update();
	    }
	    catch (Exception e)
	    {
		     e.printStackTrace();
	    }
	}

	/**
	 * On any option change, whatever the key, only the manager is rerun, not the controls.
	 */
	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent anEvent)
		{
			mParameterManager.update();
		}
	}

	/**
	 * Locked while the CUSTOM_VARIABLE option is unset or false. Before the checkbox is ever
	 * ticked the option is null, so the table and fields start locked.
	 */
	private class AttachCustomLocker implements TGC_ILocker
	{
		@Override
		public boolean isLocked()
		{
			Boolean attachCustomVariable = (Boolean) iOptions.getOption(CUSTOM_VARIABLE);
			return attachCustomVariable == null || !attachCustomVariable;
		}
	}

	/**
	 * setVisible blocks on the modal dialog until it closes, so getValue() is read after the user
	 * finishes. It returns null when cancelled, otherwise the row the dialog was bound to.
	 */
	private class ParameterEditor implements TGC_TListTable.Editor
	{
		public Hashtable<String, Object> editValue(final Window aParentWindow, final Hashtable<String, Object> aValue)
		{
			final ParameterDialog lDialog = new ParameterDialog(aParentWindow, aValue);
			lDialog.setModal(true);
			lDialog.setVisible(true);
			return lDialog.getValue();
		}
	}

	/**
	 * Modal editor for one row. mValue is the row being edited, or a fresh row of empty strings
	 * when adding. mOriginalKey keeps the name from before editing, so the row is not reported as
	 * clashing with itself.
	 */
	private class ParameterDialog extends BG_TOptionDialog
	{
		private Hashtable<String, Object> mValue;
		private TGC_TTemplateTextField mParameterKey;
		private TGC_TSmartCombo mParameterType;
		private TGC_TTemplateTextField mParameterExpression;
		private String mOriginalKey;

		public ParameterDialog(final Window aParentWindow, final Hashtable<String, Object> aValue)
		{
			super(aParentWindow);
			initialize(aValue);
		}

		@Override
		public void cancel()
		{
			// Clearing mValue before closing is how cancellation reaches the editor: getValue()
			// then returns null.
			mValue = null;
			super.cancel();
		}

		@Override
		public void yes()
		{
		    // Commits the window's editors first, so the values read below include text still
		    // being typed.
		    BG_TSwingUtilities.commitWindow(this);

			final CustomVariableEqualityComparator lComparator = new CustomVariableEqualityComparator();

			final String lString = (String) mValue.get(KEY);
			final String lType = (String) mValue.get(TYPE);
			final String lExpression = (String) mValue.get(EXPRESSION);
			// A whitespace-only name, type or expression triggers a prompt; a null value does not.
			// For an untouched new row all three are "", so the prompt appears. A result of 2 or 0
			// returns without super.yes() and keeps the dialog open; any other result goes on to
			// the clash check.
			if((lString != null && lString.trim().isEmpty()) || (lType != null && lType.trim().isEmpty()) || (lExpression != null && lExpression.trim().isEmpty()))
			{
				final int result = Msg.yesc(this, Loc.translate("cadpanel.stand.var.empty.info", lString), "");
				if(result == 2 || result == 0)
				{
					return;
				}
			}

			// The stored rows are read from the options model, not from the table widget.
			final Vector lCustomVariables = (Vector) iOptions.getOption(CUSTOM_VARIABLES);
			if (lCustomVariables != null)
			{
				for (int i = 0; i < lCustomVariables.size(); i++)
				{
					final Hashtable lCustomVariable = (Hashtable) lCustomVariables.get(i);
					// The row being edited is not compared with itself.
					if (lCustomVariable == mValue || (mOriginalKey != null && mOriginalKey.equalsIgnoreCase((String) lCustomVariable.get(KEY))))
					{
						continue;
					}
					// This is a name clash ignoring case against every other stored row. Each
					// matching row gets its own prompt.
					if (lComparator.equals(mValue, lCustomVariable))
					{
					    // For example, entering "WIDTH" when a row "width" exists is a clash. The
					    // two names differ in case, so message2 names both of them; an exact
					    // repeat uses message1.
					    final String lParamName = (String) mValue.get(KEY);

					    final String lWarningMsgTitle = Loc.translate("cadpanel.custom.var.alreadyexists.info");
					    String lWarningMsg = "";
					    if(lParamName.equals(lCustomVariable.get(KEY)))
					    {
					    	lWarningMsg = Loc.translate("cadpanel.custom.var.alreadyexists.message1", lParamName);
					    }
					    else
					    {
					    	lWarningMsg = Loc.translate("cadpanel.custom.var.alreadyexists.message2", lParamName, lCustomVariable.get(KEY));
					    }
					    final String lReplaceOptionString = Loc.translate("cadpanel.custom.var.alreadyexists.replace");
					    final int result = Msg.yesc(this, lWarningMsg, lWarningMsgTitle, lReplaceOptionString);

					    // Only a result of 2 stops the commit. Any other answer moves on to the
					    // next row and, if no later prompt returns, reaches super.yes().
					    if(result == 2)
					    {
					    	return;
					    }
					}
				}
			}
			super.yes();
		}

		private void initialize(final Hashtable<String, Object> aValue)
		{
			setModal(true);
			setTitle(Loc.translate("cadpanel.dialog.title.CUSTOM_VARIABLES"));

		    mValue = aValue;
		    // Taken from aValue before the null branch replaces mValue, so a new row has no
		    // original key.
		    mOriginalKey = aValue != null ? (String) aValue.get(KEY) : null;
			if (mValue == null)
			{
				mValue = new Hashtable<String, Object>();
				mValue.put(KEY, "");
				mValue.put(TYPE, "");
				mValue.put(EXPRESSION, "");
			}

			// Wraps the row as the options source for the three fields, which are keyed by KEY,
			// TYPE and EXPRESSION.
			final TGF_TOptionsAdapter lOptions = new TGF_TOptionsAdapter(mValue);

			mParameterKey = new TGC_TTemplateTextField(lOptions, KEY, mTemplateModel);
			mParameterKey.setColumns(25);
			// The type combo offers only these two choices, used both as values and as labels.
			String[] lValues = {"Numeric", "Text"};
			mParameterType = new TGC_TSmartCombo(lOptions, TYPE, new Vector<String>(Arrays.asList(lValues)), lValues, mTemplateModel.GetTName());
			mParameterType.setColumns(25);
			mParameterExpression = new TGC_TTemplateTextField(lOptions, EXPRESSION, mTemplateModel);
			mParameterExpression.setColumns(25);

			//make it nice
			TGC_TParameterGroup lGroupVariable = new TGC_TParameterGroup(true);
			final JPanel content = new JPanel(true);
			content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
			content.add(new TGC_TParameterContainer(lGroupVariable, mParameterKey.getScrollPane(), Loc.translate("cadpanel.label.stand.var.NAME"), true));
			content.add(new TGC_TParameterContainer(lGroupVariable, mParameterType, Loc.translate("cadpanel.label.stand.var.TYPE"), true));
			content.add(new TGC_TParameterContainer(lGroupVariable, mParameterExpression.getScrollPane(), Loc.translate("cadpanel.label.stand.var.EXPRESSION"), true));
			content.add(Box.createVerticalGlue());
			setContent(content);

			// Loads the fields from the row before sizing, so pack() measures the filled fields.
			update();
			// A null aValue means a new row, so the confirm button gets the add caption.
			if (aValue == null)
			{
				getYesButton().setText(Loc.translate("applications.caption.ADD"));
			}

			getYesButton().setVisible(true);
			getCancelButton().setVisible(true);
			// The packed size becomes the minimum, so the dialog can be enlarged but not shrunk
			// below its first layout. Passing null to setLocationRelativeTo centres it on the
			// screen.
			pack();
			setMinimumSize(getSize());
			setLocationRelativeTo(null);
		}

		private Hashtable<String, Object> getValue()
		{
			return mValue;
		}

		private void update()
		{
			// Fields are refreshed from the row first and then given the outer panel's current
			// inputs.
			mParameterKey.update();
			mParameterType.update();
			mParameterExpression.update();

			// These fields take their inputs from the outer getInputs(), which prefers the SWFT
			// model's inputs.
			mParameterKey.setInputs(VariablesTabPanel.this.getInputs());
			mParameterType.setInputs(VariablesTabPanel.this.getInputs());
			mParameterExpression.setInputs(VariablesTabPanel.this.getInputs());
		}
	}

	/**
	 * Compares rows by name only, ignoring case, so type and expression are not considered:
	 * "Width"/Numeric equals "width"/Text. The table's duplicate rule and yes() both use it.
	 */
	private static class CustomVariableEqualityComparator implements TGC_TListTable.EqualityComparator
	{
		public boolean equals(final Hashtable<String, Object> aFirst, final Hashtable<String, Object> aSecond)
		{
			return ((String) aFirst.get(KEY)).equalsIgnoreCase((String) aSecond.get(KEY));
		}
	}
	
	/**
	 * Returns the SWFT model's inputs when the options model has one, otherwise the options
	 * model's own inputs. It is called for each field at construction and on every dialog update.
	 */
	private BG_TFileInfo[] getInputs()
	{
		if (iOptions.getSWFTModel() != null)
		{
			return iOptions.getSWFTModel().getInputs();
		}
		else
		{
			return iOptions.getInputs();
		}
	}
	
}
