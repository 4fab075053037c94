/*
 * Shows a modal dialog for adding, inserting, editing or duplicating one mapping parameter, held
 * as a string-keyed Hashtable. The parameter's value is read either from an XML input file through
 * an XPath expression or from a CSV file through line and field numbers. The inner panel binds its
 * fields to that Hashtable through an options adapter and shows an XML or CSV card depending on
 * the chosen input file's type. Its handlers open the input-file selection, input-file set-up and
 * field-picker dialogs and write their results back into the same Hashtable. On confirm, yes()
 * derives the encoded Name from DisplayName and checks it against the model's existing parameters
 * before closing; cancel clears the panel's parameter. A separate action turns the current values
 * into a smart-name definition and hands it to the smart-name save dialog.
 */
package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.notify.server.NTF_TTextFileReader;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TTextFieldButtonUI;
import com.barco.bg.core.server.ui.general.BG_TTextFieldPane;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.plugins.smartnames.PL_TSNName;
import com.barco.bg.core.server.ui.pilot2.plugins.smartnames.PL_TSNProxy;
import com.barco.bg.core.server.ui.pilot2.plugins.smartnames.PL_TSNSaveDialog;
import com.barco.bg.core.server.ui.pilot2.plugins.smartnames.PL_TSNStringUtils;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSpinner;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The method to enter an expression to get a value will be different whether it is a XML or CSV file
 * 
 */
public class M_TMappingParameterEditDialog extends M_TMappingEditDialog {
	/**
	 * Copy of the parameter as passed in, taken before the edit panel can change it; validation
	 * compares its "Name" to tell a clash with another parameter from a match with the parameter
	 * itself. Stays null when adding a new parameter.
	 */
	private Hashtable<String, Object> iOriginalParameter;

	/**
	 * Handed to the smart-name save dialog by SaveAsSmartNameAction.
	 */
	private PL_TSNProxy iSNProxy;
	/**
	 * True when the dialog creates a copy of an existing parameter; the copy starts with an empty
	 * display name, and any name, XPath or field match counts as a clash, even a match with the
	 * source parameter.
	 */
	private boolean iDuplicate;
	/**
	 * Selects the "in use" wording of the repeating-content info text for an existing parameter.
	 */
	private boolean iInUse;
	/**
	 * Passed on to the input-file selection and set-up dialogs opened from the panel.
	 */
	private M_IMappingDefinitionEditor iMappingDefinitionEditor;

	private ParameterEditPanel iParameterEditPanel;

	/**
	 * Extra button beside Yes and Cancel that runs SaveAsSmartNameAction on the values currently
	 * entered.
	 */
	private JButton iSaveAsSmartNameButton;

	// ---------------------------------------------------------------------------
	// A. PUBLIC INTERFACE
	// ---------------------------------------------------------------------------
	public M_TMappingParameterEditDialog(Window aParent, M_TMapperTaskOptionsModel aModel, Hashtable<String, Object> aParameter,
			SN_TModel aSmartNameModel, PL_TSNProxy aSmartNameProxy, boolean aInsertNew, boolean aDuplicate, boolean aInUse,
			M_IMappingDefinitionEditor aMappingDefinitionEditor) {
		super(aParent, aModel, aSmartNameModel);
		setHeightForWidth(true);
		iSNProxy = aSmartNameProxy;
		if (aParameter != null) {
			// The copy is made here, before the edit panel is built, because the panel blanks
			// "DisplayName" of a duplicated parameter in the very same Hashtable; the snapshot
			// keeps the original values, including "Name". The Hashtable copy constructor is
			// shallow, so nested values are shared.
			iOriginalParameter = new Hashtable<String, Object>(aParameter);
		}
		iDuplicate = aDuplicate;
		iInUse = aInUse;
		iMappingDefinitionEditor = aMappingDefinitionEditor;

		// -- window settings
		if (aParameter != null) {
			// With an existing parameter the title says duplicate or edit; without one, aInsertNew
			// picks between the insert and the add wording.
			if (aDuplicate) {
				setTitle(Loc.translate("ecmap.parameter.duplicateparameter")); //$NON-NLS-1$
			}
			else {
				setTitle(Loc.translate("ecmap.parameter.editparameter")); //$NON-NLS-1$
			}
		}
		else {
			if (aInsertNew) {
				setTitle(Loc.translate("ecmap.parameter.insertnewparameter")); //$NON-NLS-1$
			}
			else {
				setTitle(Loc.translate("ecmap.parameter.addparameter")); //$NON-NLS-1$
			}
		}
		setModal(true);

		// -- content
		iParameterEditPanel = new ParameterEditPanel(aParameter);
		setContent(iParameterEditPanel);

		// -- button panel
		iSaveAsSmartNameButton = new BG_TButton(new SaveAsSmartNameAction());
		addActionButton(iSaveAsSmartNameButton);
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		// Pushes the Hashtable values into every field and shows the card for the input file type
		// before pack(), so the packed size matches the card that is actually visible.
		iParameterEditPanel.update();
		pack();
		// The packed size becomes the minimum: the user can enlarge the dialog but not shrink it
		// below its first layout.
		setMinimumSize(getSize());
		setLocationRelativeTo(null);
	}

	public Hashtable<String, Object> getParameter() {
		return iParameterEditPanel.getParameter();
	}

	// ---------------------------------------------------------------------------
	// B. IMPLEMENTATION
	// ---------------------------------------------------------------------------
	public void yes() {
		// -- force focus loss
		BG_TSwingUtilities.commitWindow(this);

		// -- check if the parameter is valid
		Hashtable<String, Object> parameter = iParameterEditPanel.getParameter();
		//
		// replace Special Characters
		//
		String encodedDisplayName = M_TMappingParameterUtils.encode(((String) parameter.get("DisplayName")));
		// Name is recomputed from DisplayName on every confirm, so the duplicate-name check below
		// works on the encoded form. The put happens before any check, so the working map keeps
		// the new Name even when validation fails and the dialog stays open.
		parameter.put("Name", encodedDisplayName);
		//
		if (isValidParameter() == false) {
			// Returning without calling super.yes() keeps the dialog open; the failing check has
			// already shown its message and, for the name and input file checks, moved focus to
			// the field.
			return;
		}

		// -- superclass
		super.yes();
	}

	/**
	 * Clearing the parameter makes getParameter() return null afterwards, which tells callers that
	 * nothing was confirmed.
	 */
	public void cancel() {
		iParameterEditPanel.setParameter(null);
		super.cancel();
	}

	/**
	 * Packs twice: the first pass sizes the window, invalidating the panel makes its preferred
	 * size be recomputed (the dialog is set to height-for-width), and the second pass fits the
	 * window to that result.
	 */
	public void pack() {
		super.pack();
		iParameterEditPanel.invalidate();
		super.pack();
	}

	public Dimension getPreferredSize() {
		// Outside macOS the width is raised to at least 480 pixels: a preferred 400 x 300 becomes
		// 480 x 300, while 600 x 300 is kept. On macOS the superclass size is returned unchanged.
		if (BG_TSystem.MAC_OS_X == false) {
			Dimension thePreferredSize = super.getPreferredSize();
			if (thePreferredSize.width < 480) {
				thePreferredSize.width = 480;
			}
			return thePreferredSize;
		}
		else {
			return super.getPreferredSize();
		}
	}

	// ---------------------------------------------------------------------------
	// Validation
	// ---------------------------------------------------------------------------
	private boolean isValidParameter() {
		// Reads the same map yes() has just updated, so "Name" here is already the encoded display
		// name.
		Hashtable<String, Object> parameter = iParameterEditPanel.getParameter();

		// -- Name
		String displayName = (String) parameter.get("DisplayName");
		// Checks run in order and stop at the first failure: empty name, disallowed characters, no
		// input file, name clash, then the clash checks for the file type within the same
		// repeating content.
		if (displayName == null || displayName.isEmpty()) {
			Msg.warn(this, Loc.translate("ecmap.parameter.name.notfilledin.message"), null); //$NON-NLS-1$
			iParameterEditPanel.getNameTextField().requestFocusInWindow();
			return false;
		}
		// -- check for allowed characters in the name
		if (M_TMappingParameterUtils.isAllowed(displayName) == false) {
			// Allowed characters are judged on the display name, not on the encoded Name.
			Msg.err(this, Loc.translate("ecmap.parameter.name.illegalcharacters.message", displayName), Loc //$NON-NLS-1$
					.translate("ecmap.parameter.name.illegalcharacters.info")); //$NON-NLS-1$
			iParameterEditPanel.getNameTextField().requestFocusInWindow();
			return false;
		}

		// -- Input file
		Integer inputFileNumber = (Integer) parameter.get("InputFileNumber");
		// Input file numbers start at 1; null, zero or a negative number means no file was chosen.
		if (inputFileNumber == null || inputFileNumber.intValue() <= 0) {
			Msg.warn(this, Loc.translate("ecmap.parameter.inputfile.notselected.message"), null); //$NON-NLS-1$
			iParameterEditPanel.getInputFileTextField().requestFocusInWindow();
			return false;
		}

		// -- check if a parameter with the same name already exists
		String name = (String) parameter.get("Name");

		// A clash is reported when a parameter with this Name exists and the dialog is adding,
		// renaming or duplicating. Example: editing "Price" without renaming finds itself, the
		// condition is false and the check passes; duplicating "Price" and keeping that name
		// fails.
		Hashtable<String, Object> theFoundParameter = getParameterByName(name);
		// If the name did not change and it is a normal edit (so not a duplication) then skip
		if ((iOriginalParameter == null || iOriginalParameter.get("Name").equals(name) == false || iDuplicate) && theFoundParameter != null) {
			Msg.err(this, Loc.translate("ecmap.parameter.name.alreadyexists.message", displayName), Loc //$NON-NLS-1$
					.translate("ecmap.parameter.name.alreadyexists.info")); //$NON-NLS-1$
			return false;
		}

		// The input file's type decides which value-specific clash check follows; any other type
		// goes straight to success.
		String inputFileType = getModel().getInputFileType(inputFileNumber);
		if ("XML".equals(inputFileType)) //$NON-NLS-1$
		{
			String xPathQuery = (String) parameter.get("XPathQuery"); //$NON-NLS-1$
			Integer repeatingContentNumber = (Integer) parameter.get("RepeatingContentNumber"); //$NON-NLS-1$

			// XPath clashes are only checked for parameters inside a repeating content and with a
			// non-empty expression; standalone XML parameters are not compared by expression at
			// all.
			if (repeatingContentNumber != null) {
				if (xPathQuery != null && xPathQuery.isEmpty() == false) {
					// First parameter in the same repeating content whose expression is the
					// identical string; the comparison is exact, so expressions differing only in
					// whitespace do not match.
					theFoundParameter = getRepeatingContentParameterByXPathQuery(xPathQuery, repeatingContentNumber);
					if (theFoundParameter != null) {
						String theFoundParameterName = (String) theFoundParameter.get("Name");
						// A match counts as a conflict when its name differs from the original
						// parameter's name, or when duplicating. When editing, the parameter
						// matching its own stored XPath is not a clash.
						if (iOriginalParameter == null || iOriginalParameter.get("Name").equals(theFoundParameterName) == false || iDuplicate) {
							Msg.err(this, Loc.translate("ecmap.parameter.xpathexpression.alreadyexists.message", (String) theFoundParameter //$NON-NLS-1$
									.get("DisplayName")), Loc //$NON-NLS-1$
									.translate("ecmap.parameter.xpathexpression.alreadyexists.info")); //$NON-NLS-1$
							return false;
						}
					}
				}
			}
		}
		else if ("CSV".equals(inputFileType)) //$NON-NLS-1$
		{
			Integer repeatingContentNumber = (Integer) parameter.get("RepeatingContentNumber");
			// For a standalone parameter the repeating content number is null; the CSV checks only
			// run when the model returns a repeating content for it.
			Hashtable<String, Object> repeatingContent = getModel().getRepeatingContent(repeatingContentNumber);
			if (repeatingContent != null) {
				String repeatingContentMode = (String) repeatingContent.get("Mode");

				// In EVERY_LINE mode each field number may be used by one parameter per repeating
				// content. Example: field 3 already taken by "City" makes a new parameter on field
				// 3 fail, while editing "City" itself on field 3 passes.
				if ("EVERY_LINE".equals(repeatingContentMode)) {
					Integer fieldNumber = (Integer) parameter.get("FieldNumber");
					theFoundParameter = getRepeatingContentParameterByFieldNumber(fieldNumber, repeatingContentNumber);

					if (theFoundParameter != null) {
						String theFoundParameterName = (String) theFoundParameter.get("Name");
						if (iOriginalParameter == null || iOriginalParameter.get("Name").equals(theFoundParameterName) == false || iDuplicate) {
							Msg.err(this, Loc.translate("ecmap.parameter.field.alreadyexists.message", fieldNumber, (String) theFoundParameter //$NON-NLS-1$
									.get("DisplayName")), Loc //$NON-NLS-1$
									.translate("ecmap.parameter.field.alreadyexists.info")); //$NON-NLS-1$
							return false;
						}
					}
				}
				else if ("EVERY_FIELD_OF_LINE".equals(repeatingContentMode) || "EVERY_FIELD_OF_LINE_X".equals(repeatingContentMode) || "EVERY_FIELD".equals(repeatingContentMode)) {
					// In the field-repeating modes a repeating content holds at most one
					// parameter: any existing member other than the original being edited blocks
					// the save. Only the first member in the list is compared.
					List<Hashtable<String, Object>> repeatingContentParameters = getRepeatingContentParameters(repeatingContentNumber);

					if (repeatingContentParameters.isEmpty() == false) {
						String theFoundParameterName = (String) repeatingContentParameters.get(0).get("Name");
						if (iOriginalParameter == null || iOriginalParameter.get("Name").equals(theFoundParameterName) == false || iDuplicate) {
							Msg.err(this, Loc.translate("ecmap.parameter.fieldparameter.alreadyexists.message", (String) repeatingContentParameters.get(0).get("DisplayName")), Loc //$NON-NLS-1$
									.translate("ecmap.parameter.fieldparameter.alreadyexists.info")); //$NON-NLS-1$
							return false;
						}
					}
				}
			}
		}

		// Reached when every check passed, including input files whose type is neither XML nor
		// CSV.
		return true;
	}

	/**
	 * Linear scan over all mapping parameters returning the first exact match on "Name", or null.
	 * aName must not be null, since equals is called on it.
	 */
	private Hashtable<String, Object> getParameterByName(String aName) {
		Hashtable<String, Object> theParameter = null;
		for (Hashtable<String, Object> aParameter : getModel().getMappingParameters()) {
			if (aName.equals(aParameter.get("Name"))) {
				theParameter = aParameter;
				break;
			}
		}
		return theParameter;
	}

	/**
	 * Collects, in the model's order, every parameter whose "RepeatingContentNumber" equals the
	 * argument; parameters without that key never match. The list is wrapped as unmodifiable.
	 */
	private List<Hashtable<String, Object>> getRepeatingContentParameters(Integer aRepeatingContentNumber) {
		Vector<Hashtable<String, Object>> theResult = new Vector<Hashtable<String, Object>>();
		for (Hashtable<String, Object> aParameter : getModel().getMappingParameters()) {
			if (aRepeatingContentNumber.equals((Integer) aParameter.get("RepeatingContentNumber"))) {
				theResult.add(aParameter);
			}
		}
		return Collections.unmodifiableList(theResult);
	}

	/**
	 * Same filter as getRepeatingContentParameters, narrowed to the first parameter whose
	 * "XPathQuery" equals aXPathQuery; null when none does.
	 */
	private Hashtable<String, Object> getRepeatingContentParameterByXPathQuery(String aXPathQuery, Integer aRepeatingContentNumber) {
		Hashtable<String, Object> theParameter = null;
		for (Hashtable<String, Object> aParameter : getModel().getMappingParameters()) {
			if (aRepeatingContentNumber.equals((Integer) aParameter.get("RepeatingContentNumber"))) {
				if (aXPathQuery.equals((String) aParameter.get("XPathQuery"))) {
					theParameter = aParameter;
					break;
				}
			}
		}
		return theParameter;
	}

	/**
	 * Like the XPath lookup but matching "FieldNumber"; Integer.equals compares values, so field 3
	 * matches any Integer holding 3.
	 */
	private Hashtable<String, Object> getRepeatingContentParameterByFieldNumber(Integer aFieldNumber, Integer aRepeatingContentNumber) {
		Hashtable<String, Object> theParameter = null;
		for (Hashtable<String, Object> aParameter : getModel().getMappingParameters()) {
			if (aRepeatingContentNumber.equals((Integer) aParameter.get("RepeatingContentNumber"))) {
				if (aFieldNumber.equals((Integer) aParameter.get("FieldNumber"))) {
					theParameter = aParameter;
					break;
				}
			}
		}
		return theParameter;
	}

	// ---------------------------------------------------------------------------
	// ParameterEditPanel
	// ---------------------------------------------------------------------------
	private class ParameterEditPanel extends JPanel {
		/**
		 * The map every bound field reads and writes through the options adapter; the handlers
		 * also put values into it directly and then call update() on the affected fields so the
		 * display follows.
		 */
		private Hashtable<String, Object> iParameter;
		/**
		 * Resolved once in the constructor; a later input file choice is written into iParameter,
		 * not here.
		 */
		private Integer iInputFileNumber;
		/**
		 * Null for a standalone parameter; decides which buttons, info texts and value controls
		 * the constructor builds.
		 */
		private Integer iRepeatingContentNumber;
		/**
		 * Mode of that repeating content, or null: EVERY_LINE shows only the field choice, while
		 * the field-repeating modes get no value card at all.
		 */
		private String iRepeatingContentMode;

		// -- General
		private TGC_TTextField iName;
		private InputFileTextField iInputFile;
		private InputFileLabel iInputFileLabel;

		// -- Parameter value
		private CardLayout iParameterValueCardLayout;
		/**
		 * Holds one card per file type, named "XML" and "CSV" to match the input file's "FileType"
		 * value used by updateParameterValuePanel.
		 */
		private JPanel iParameterValueCardPanel;

		// XML
		private TGC_TTemplateTextField iXPathQuery;
		private TGC_TTextField iSeparator;
		private TGC_TCheckBox iEvaluateAsXml;

		// CSV
		private TGC_TSpinner iLineNumber;
		private TGC_TSpinner iFieldNumber;
		private JButton iSelectFieldButton;

		// -- Formatting Options
		private TGC_TCheckBox iRemoveSpaces;

		public ParameterEditPanel(Hashtable<String, Object> aParameter) {
			// Must be assigned first: the three lookups below read it through
			// getRepeatingContentNumber, which falls back to the globally selected repeating
			// content when it is null.
			iParameter = aParameter;
			iInputFileNumber = getInputFileNumber();
			// Publishes this input file as the selected one in M_TMapperTaskUtils' shared state;
			// SelectInputFileHandler updates it again when the user picks another file.
			M_TMapperTaskUtils.setSelectedInputFileNumber(iInputFileNumber);
			iRepeatingContentNumber = getRepeatingContentNumber();
			iRepeatingContentMode = getRepeatingContentMode();

			// -- if a new parameter is being created, initialize it with default values
			if (iParameter == null) {
				// A new parameter gets a value for every key a field binds to, so update() and the
				// smart-name builders find values: empty texts, false flags, and line and field
				// both 1.
				iParameter = new Hashtable<String, Object>();
				iParameter.put("DisplayName", ""); //$NON-NLS-1$ //$NON-NLS-2$
				iParameter.put("InputFileNumber", iInputFileNumber); //$NON-NLS-1$
				// The key is left out for a standalone parameter, so later lookups of it return
				// null.
				if (iRepeatingContentNumber != null) {
					iParameter.put("RepeatingContentNumber", iRepeatingContentNumber); //$NON-NLS-1$
				}
				iParameter.put("XPathQuery", ""); //$NON-NLS-1$ //$NON-NLS-2$
				iParameter.put("EvaluateAsXML", Boolean.FALSE); //$NON-NLS-1$
				iParameter.put("Separator", ""); //$NON-NLS-1$ //$NON-NLS-2$
				iParameter.put("LineNumber", Integer.valueOf(1)); //$NON-NLS-1$
				iParameter.put("FieldNumber", Integer.valueOf(1)); //$NON-NLS-1$
				iParameter.put("RemoveSpaces", Boolean.FALSE); //$NON-NLS-1$
			}

			// A duplicate starts unnamed so the user has to enter a new display name; this writes
			// into the map the caller passed in.
			if (iParameter != null && iDuplicate) {
				iParameter.put("DisplayName", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// -- create adapter
			TGF_TOptionsAdapter theOptionsAdapter = new TGF_TOptionsAdapter(iParameter);

			// -- parameter group

			TGC_TParameterGroup theParameterGroup = new TGC_TParameterGroup(true);

			// -- parameters
			iName = new TGC_TTextField(theOptionsAdapter, "DisplayName"); //$NON-NLS-1$
			iName.setColumns(25);
			iInputFile = new InputFileTextField(theOptionsAdapter, "InputFileNumber"); //$NON-NLS-1$
			iInputFile.setColumns(20);
			// The input file is shown read-only; it changes only through the Select and Set up
			// buttons.
			iInputFile.setEditable(false);

			//
			// Select Button
			//
			JButton theSelectButton = new JButton(Loc.translate("applications.caption.SELECT")); //$NON-NLS-1$
			theSelectButton.setUI(new BG_TTextFieldButtonUI());
			theSelectButton.addActionListener(new SelectInputFileHandler());
			//
			// Setup Button
			//
			JButton theSetUpButton = new JButton(Loc.translate("applications.caption.SET_UP")); //$NON-NLS-1$
			theSetUpButton.setUI(new BG_TTextFieldButtonUI());
			theSetUpButton.addActionListener(new SetUpInputFileHandler());

			//
			BG_TTextFieldPane theInputFileTextFieldPane = new BG_TTextFieldPane(iInputFile);
			// Set up is offered only while creating a parameter, not when editing or duplicating
			// one.
			if (aParameter == null) {
				theInputFileTextFieldPane.addButton(theSetUpButton);
			}
			// Do not show "Select..." if the parameter is part of a repeating content
			if (iRepeatingContentNumber == null) {
				theInputFileTextFieldPane.addButton(theSelectButton);
			}

			// Label bound to the same key; it replaces the text field pane for an existing
			// parameter inside a repeating content.
			iInputFileLabel = new InputFileLabel(theOptionsAdapter, "InputFileNumber"); //$NON-NLS-1$

			iXPathQuery = new TGC_TTemplateTextField(theOptionsAdapter, "XPathQuery", getTemplateModel(), false); //$NON-NLS-1$
			iXPathQuery.setColumns(30);
			iXPathQuery.setRows(4);
			iXPathQuery.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED")); //$NON-NLS-1$
			iXPathQuery.installXPathEditor();
			// For an XML repeating content the XPath editor is given a root-node provider built
			// for that repeating content.
			if (iRepeatingContentNumber != null) {
				Hashtable<String, Object> theRepeatingContent = getModel().getRepeatingContent(iRepeatingContentNumber);
				String theRepeatingContentFileType = getModel().getRepeatingContentInputFileType(theRepeatingContent);
				if ("XML".equals(theRepeatingContentFileType)) //$NON-NLS-1$
				{
					iXPathQuery.getXPathEditor().setRootNodesProvider(
							M_TMapperTaskUtils.getRepeatingContentRootNodesProvider(getModel(), iRepeatingContentNumber));
				}
			}
			TGC_TTemplateTextFieldContainer theXPathQueryTextFieldPane = new TGC_TTemplateTextFieldContainer(iXPathQuery);
			iSeparator = new TGC_TTextField(theOptionsAdapter, "Separator"); //$NON-NLS-1$
			iSeparator.setColumns(25);
			iEvaluateAsXml = new TGC_TCheckBox(theOptionsAdapter, Loc.translate("ecmap.parameter.edit.evaluateasxml"), "EvaluateAsXML"); //$NON-NLS-1$ //$NON-NLS-2$

			iLineNumber = new TGC_TSpinner(theOptionsAdapter, "LineNumber"); //$NON-NLS-1$
			// Spinner range 1 to 999, step 1, starting at 1; the field spinner below uses the same
			// range.
			iLineNumber.setModel(new SpinnerNumberModel(1, 1, 999, 1));
			iLineNumber.setHorizontalAlignment(SwingConstants.TRAILING);

			iFieldNumber = new TGC_TSpinner(theOptionsAdapter, "FieldNumber"); //$NON-NLS-1$
			iFieldNumber.setModel(new SpinnerNumberModel(1, 1, 999, 1));
			iFieldNumber.setHorizontalAlignment(SwingConstants.TRAILING);

			iSelectFieldButton = new BG_TButton(Loc.translate("smartnames.btn.SELECT_FIELD")); //$NON-NLS-1$
			iSelectFieldButton.addActionListener(new SelectFieldHandler());

			iRemoveSpaces = new TGC_TCheckBox(theOptionsAdapter, Loc.translate("ecmap.parameter.edit.formattingoptions.removespaces"), //$NON-NLS-1$
					"RemoveSpaces"); //$NON-NLS-1$

			//
			// CSV line/field box
			//
			TGC_TParameterBox theLineFieldBox = new TGC_TParameterBox();
			theLineFieldBox.add(iFieldNumber, "None");
			theLineFieldBox.add(Box.createHorizontalStrut(20));
			// The line label and spinner are left out in EVERY_LINE mode, so that mode offers only
			// the field spinner and the Select Field button.
			if (iRepeatingContentMode == null || !"EVERY_LINE".equals(iRepeatingContentMode)) {
				theLineFieldBox.add(new JLabel(Loc.translate("ecmap.parameter.edit.line"))); //$NON-NLS-1$
				theLineFieldBox.add(Box.createHorizontalStrut(5));
				theLineFieldBox.add(iLineNumber, "None");
				theLineFieldBox.add(Box.createHorizontalStrut(20));
			}
			theLineFieldBox.add(iSelectFieldButton);

			//
			// XML
			//
			JPanel theXMLValuePanel = new JPanel(new BG_TPageBoxLayout());
			theXMLValuePanel.setOpaque(false);
			theXMLValuePanel.add(new TGC_TParameterContainer(theParameterGroup, theXPathQueryTextFieldPane, new JLabel(Loc
					.translate("ecmap.parameter.edit.xpathexpression")), 2)); //$NON-NLS-1$
			TGC_TParameterContainer xmlInfoContainer = new TGC_TParameterContainer(theParameterGroup, new BG_TInfoTextArea(Loc
					.translate("ecmap.parameter.xmlvalue.info")), null, true); //$NON-NLS-1$
			theXMLValuePanel.add(xmlInfoContainer);
			theXMLValuePanel.add(new TGC_TParameterContainer(theParameterGroup, iSeparator, Loc
					.translate("ecmap.parameter.edit.separator"), true)); //$NON-NLS-1$
			theXMLValuePanel.add(new TGC_TParameterContainer(theParameterGroup, iEvaluateAsXml));

			//
			// CSV
			//
			JPanel theCSVValuePanel = new JPanel(new BG_TPageBoxLayout());
			theCSVValuePanel.setOpaque(false);
			// The line/field row is added only for a standalone parameter or in EVERY_LINE mode;
			// the info text below is always added, with its wording chosen by
			// getCSVValuePanelInfo.
			if (iRepeatingContentMode == null || "EVERY_LINE".equals(iRepeatingContentMode)) {
				theCSVValuePanel.add(new TGC_TParameterContainer(theParameterGroup, theLineFieldBox, Loc
						.translate("ecmap.parameter.edit.field"), true)); //$NON-NLS-1$
			}
			TGC_TParameterContainer csvInfoContainer = new TGC_TParameterContainer(theParameterGroup, new BG_TInfoTextArea(
					getCSVValuePanelInfo(iRepeatingContentMode)), null, true); //$NON-NLS-1$
			theCSVValuePanel.add(csvInfoContainer);

			iParameterValueCardLayout = new CardLayout();
			iParameterValueCardPanel = new JPanel(iParameterValueCardLayout);
			iParameterValueCardPanel.setOpaque(false);
			iParameterValueCardPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
			// Card names must equal the FileType strings; CardLayout.show() with any other name
			// leaves the current card showing.
			iParameterValueCardPanel.add(theXMLValuePanel, "XML");
			iParameterValueCardPanel.add(theCSVValuePanel, "CSV");

			// -- construct the panel
			setOpaque(false);
			setLayout(new BG_TPageBoxLayout());
			// Parameters inside a repeating content get an info text at the top of the panel.
			if (iRepeatingContentNumber != null) {
				TGC_TParameterContainer theInfo = new TGC_TParameterContainer(theParameterGroup, new BG_TInfoTextArea(
						getRepeatingContentInfo(iRepeatingContentMode, aParameter)), null, true); //$NON-NLS-1$
				add(theInfo);
			}
			add(new TGC_TParameterContainer(theParameterGroup, iName, Loc.translate("ecmap.parameter.edit.name"), true)); //$NON-NLS-1$

			// An existing parameter inside a repeating content shows its input file as a plain
			// label without buttons; every other case shows the text field with whichever buttons
			// were added above.
			if (aParameter != null && iRepeatingContentNumber != null) {
				add(new TGC_TParameterContainer(theParameterGroup, iInputFileLabel, Loc.translate("ecmap.parameter.edit.inputfile"), //$NON-NLS-1$
						true));
			}
			else {
				add(new TGC_TParameterContainer(theParameterGroup, theInputFileTextFieldPane, Loc
						.translate("ecmap.parameter.edit.inputfile"), true)); //$NON-NLS-1$
			}

			// Do not show inputfile info if the parameter is part of a repeating content
			if (iRepeatingContentNumber == null) {
				TGC_TParameterContainer theInfo2 = new TGC_TParameterContainer(theParameterGroup, new BG_TInfoTextArea(Loc
						.translate("ecmap.parameter.inputfile.info")), null, true); //$NON-NLS-1$
				add(theInfo2);
			}

			add(new TGC_TParameterSeparator());
			// In the field-repeating modes the value card is skipped, leaving only name, input
			// file and formatting options.
			if (iRepeatingContentMode == null || "EVERY_LINE".equals(iRepeatingContentMode)) {
				add(iParameterValueCardPanel);
				add(new TGC_TParameterSeparator());
			}
			add(new TGC_TParameterContainer(theParameterGroup, iRemoveSpaces,
					Loc.translate("ecmap.parameter.edit.formattingoptions")));
		}

		public void setParameter(Hashtable<String, Object> aParameter) {
			iParameter = aParameter;
		}

		public Hashtable<String, Object> getParameter() {
			return iParameter;
		}

		public JTextField getNameTextField() {
			return iName;
		}

		public JTextField getInputFileTextField() {
			return iInputFile;
		}

		/**
		 * Refreshes every bound field from iParameter, then prepares the value card; the dialog's
		 * constructor calls this once before packing.
		 */
		public void update() {
			iName.update();
			iInputFile.update();
			iInputFileLabel.update();
			iXPathQuery.update();
			iSeparator.update();
			iEvaluateAsXml.update();
			iLineNumber.update();
			iFieldNumber.update();
			iRemoveSpaces.update();
			updateParameterValuePanel();
		}

		/**
		 * Picks the card from the input file's FileType, then prepares it: for XML the XPath
		 * editor gets the example file's info when there is one and is cleared otherwise; for CSV
		 * the line spinner is disabled when the file ignores line breaks. Nothing changes when the
		 * parameter has no input file.
		 */
		private void updateParameterValuePanel() {
			Hashtable<String, Object> theInputFile = getModel().getInputFile(iParameter);
			if (theInputFile != null) {
				String theFileType = (String) theInputFile.get("FileType"); //$NON-NLS-1$
				iParameterValueCardLayout.show(iParameterValueCardPanel, theFileType);

				if ("XML".equals(theFileType)) {
					BG_TURL theURL = M_TMapperTaskUtils.getExampleFile((Integer) iParameter.get("InputFileNumber")); //$NON-NLS-1$
					BG_TFileInfo theFileInfo = theURL != null ? M_TMapperTaskUtils.getFileInfo(theURL) : null;
					if (theFileInfo != null) {
						iXPathQuery.setInputs(new BG_TFileInfo[] { theFileInfo });
					}
					else {
						iXPathQuery.setInputs(null);
					}
				}
				else if ("CSV".equals(theFileType)) {
					Boolean ignoreLineBreaks = (Boolean) theInputFile.get("IgnoreLineBreaks");
					iLineNumber.setEnabled(ignoreLineBreaks != null ? !ignoreLineBreaks.booleanValue() : true);
					if (ignoreLineBreaks != null && ignoreLineBreaks) {
						iParameter.put("LineNumber", 1);
						iLineNumber.update();
					}
				}
			}
		}

		/**
		 * A parameter inside a repeating content takes that repeating content's input file; any
		 * other parameter gets the default input file number.
		 */
		private Integer getInputFileNumber() {

			Integer theRepeatingContentNumber = getRepeatingContentNumber();
			Hashtable<String, Object> theRepeatingContent = getModel().getRepeatingContent(theRepeatingContentNumber);

			if (theRepeatingContent == null) {
				return getDefaultInputFileNumber();
			}
			else {
				return (Integer) theRepeatingContent.get("InputFileNumber");
			}
		}

		/**
		 * A new parameter takes the repeating content selected in M_TMapperTaskUtils; an existing
		 * one uses its stored number, which may be null.
		 */
		private Integer getRepeatingContentNumber() {
			if (iParameter == null) {
				return M_TMapperTaskUtils.getSelectedRepeatingContentNumber();
			}
			else {
				return (Integer) iParameter.get("RepeatingContentNumber");
			}
		}

		private String getRepeatingContentMode() {
			Integer theRepeatingContentNumber = getRepeatingContentNumber();
			Hashtable<String, Object> theRepeatingContent = getModel().getRepeatingContent(theRepeatingContentNumber);
			if (theRepeatingContent == null) {
				return null;
			}
			else {
				return (String) theRepeatingContent.get("Mode"); //$NON-NLS-1$
			}
		}

		private String getRepeatingContentInfo(String aRepeatingContentMode, Hashtable<String, Object> aParameter) {
			// One of four texts, chosen by two tests: whether the mode repeats over fields
			// (EVERY_FIELD_OF_LINE, EVERY_FIELD_OF_LINE_X or EVERY_FIELD), and whether an existing
			// parameter is flagged in use. A new parameter never gets an in-use text.
			boolean theParameterInsideFieldRepeatingContent = "EVERY_FIELD_OF_LINE".equals(aRepeatingContentMode)
					|| "EVERY_FIELD_OF_LINE_X".equals(aRepeatingContentMode) || "EVERY_FIELD".equals(aRepeatingContentMode);

			if (aParameter != null && iInUse) {
				if (theParameterInsideFieldRepeatingContent) {
					return Loc.translate("ecmap.parameter.repeatingcontent.fieldparameter.inuse.info");
				}
				else {
					return Loc.translate("ecmap.parameter.repeatingcontent.inuse.info"); //$NON-NLS-1$
				}
			}
			else {
				if (theParameterInsideFieldRepeatingContent) {
					return Loc.translate("ecmap.parameter.repeatingcontent.fieldparameter.info");
				}
				else {
					return Loc.translate("ecmap.parameter.repeatingcontent.info"); //$NON-NLS-1$
				}
			}
		}

		private String getCSVValuePanelInfo(String aRepeatingContentMode) {
			// EVERY_LINE gets the field-only text; null and every other mode get the general text.
			if ("EVERY_LINE".equals(aRepeatingContentMode)) {
				return Loc.translate("ecmap.parameter.csvvalue.fieldonly.info");
			}
			else {
				return Loc.translate("ecmap.parameter.csvvalue.info");
			}
		}

		// ------------------------------------------------------------------------
		// Action Handling
		// ------------------------------------------------------------------------
		private class SelectInputFileHandler implements ActionListener {
			/**
			 * Opens the input file library preselected with the current file; on Yes with a
			 * selection the file's number is stored in the shared selection and in the parameter,
			 * then the text field and the value card are refreshed. Cancel or an empty selection
			 * leaves everything unchanged.
			 */
			public void actionPerformed(ActionEvent anEvent) {
				// -- Show Input Files Libray
				Hashtable<String, Object> theSelection = getModel().getInputFile(iParameter);
				M_TMapperTaskInputFilesDialog theDialog = new M_TMapperTaskInputFilesDialog(M_TMappingParameterEditDialog.this,
						getModel(), theSelection, iMappingDefinitionEditor);
				theDialog.setTitle(Loc.translate("ecmap.inputfiles.selectinputfile")); //$NON-NLS-1$
				theDialog.setInfo(Loc.translate("ecmap.inputfiles.selectinputfile.editparameter.info")); //$NON-NLS-1$
				theDialog.setVisible(true);
				if (theDialog.getOption().equals(BG_TOptionPane.Option.YES)) {
					Hashtable<String, Object> theSelectedInputFile = theDialog.getSelectedInputFile();
					if (theSelectedInputFile == null) {
						return;
					}
					else {
						// The library's entries carry the number under "FileNumber", while the
						// parameter stores it under "InputFileNumber".
						Integer theSelectedIputFileNumber = (Integer) theSelectedInputFile.get("FileNumber"); //$NON-NLS-1$
						M_TMapperTaskUtils.setSelectedInputFileNumber(theSelectedIputFileNumber);
						iParameter.put("InputFileNumber", theSelectedIputFileNumber); //$NON-NLS-1$
						iInputFile.update();
						updateParameterValuePanel();
					}
				}
			}
		}

		private class SelectFieldHandler implements ActionListener {
			/**
			 * Opens a CSV preview, loaded from the input file's example file, in which the user
			 * picks a line and field; on Yes both numbers are written back into the map and the
			 * spinners.
			 */
			public void actionPerformed(ActionEvent anEvent) {
				Integer theInputFileNumber = (Integer) iParameter.get("InputFileNumber");
				Hashtable<String, Object> theInputFile = getModel().getInputFile(theInputFileNumber);

				String theTextEncoding = (String) theInputFile.get("TextEncoding");
				String theFieldSeparator = (String) theInputFile.get("FieldSeparator");
				String theQuoteCharacter = (String) theInputFile.get("QuoteCharacter");
				Boolean ignoreLineBreaks = (Boolean) theInputFile.get("IgnoreLineBreaks");
				Boolean ignoreFirstLine = (Boolean) theInputFile.get("IgnoreFirstLine");

				String theExampleCSVText = getExampleCSVFileContents(M_TMapperTaskUtils.getExampleFile(theInputFileNumber),
						theTextEncoding);

				Integer lineNumber;
				if (ignoreLineBreaks == null || !ignoreLineBreaks) {
					lineNumber = (Integer) iParameter.get("LineNumber");
				}
				else {
					lineNumber = 1;
				}

				Integer fieldNumber = (Integer) iParameter.get("FieldNumber");
				try {
					if (theTextEncoding.isEmpty()) {
						theTextEncoding = "UTF-8"; //$NON-NLS-1$
					}

					M_TMappingEditDialog.CSVPathGeneratorDialog theDialog = new M_TMappingEditDialog.CSVPathGeneratorDialog( //
							M_TMappingParameterEditDialog.this //
					);
					theDialog.setCSV( //
							theExampleCSVText, //
							theFieldSeparator, //
							theQuoteCharacter, //
							null, //
							ignoreFirstLine, //
							false //
					);
					theDialog.setLineNumber(lineNumber.intValue());
					theDialog.setFieldNumber(fieldNumber.intValue());
					theDialog.pack();
					theDialog.setLocationRelativeTo(null);
					theDialog.setVisible(true);

					// Values are written back only on Yes; any other way of closing leaves the map
					// and spinners as they were.
					if (BG_TOptionPane.Option.YES.equals(theDialog.getOption())) {
						iParameter.put("LineNumber", Integer.valueOf(theDialog.getLineNumber()));
						iParameter.put("FieldNumber", Integer.valueOf(theDialog.getFieldNumber()));

						// -- update the panel
						iLineNumber.update();
						iFieldNumber.update();
					}
				}
				catch (Exception aThrowable) {
					// Any failure while preparing or showing the picker is printed and swallowed,
					// so the edit dialog stays open and unchanged.
					aThrowable.printStackTrace();
				}
			}

			/**
			 * Returns the example file's text, or null when there is no example file, the file
			 * exceeds MAXIMUM_CSV_FILE_SIZE, or reading fails; the last two cases also show an
			 * error message.
			 */
			private String getExampleCSVFileContents(BG_TURL aURL, String aTextEncoding) {
				if (aURL == null) {
					return null;
				}
				try {
					// -- refuse files larger than the maximum CSV file size
					BG_TFileInfo theFileInfo = Finder.getFileServer().GetFileInfo(aURL);
					// The limit is reported in MiB, bytes divided by 1024 squared: for example a
					// limit of 5,242,880 bytes is shown as 5.0.
					if (theFileInfo.GetSize() > M_TMapperTaskUtils.MAXIMUM_CSV_FILE_SIZE) {
						Msg.err(ParameterEditPanel.this, //
								Loc.translate("smartnames.err.msg.LOAD_FILE", aURL.FileName()), //$NON-NLS-1$
								Loc.translate("smartnames.err.info.FILE_TOO_BIG", //$NON-NLS-1$
										Double.valueOf(M_TMapperTaskUtils.MAXIMUM_CSV_FILE_SIZE / (Math.pow(1024, 2)))));
						return null;
					}

					String theTextEncoding = aTextEncoding;
					// An empty encoding here falls back to the log proxy's default charset.
					if (theTextEncoding.isEmpty()) {
						theTextEncoding = M_TMapperTaskUtils.getLogProxy().defaultCharset();
					}

					return NTF_TTextFileReader.readTextFile(Finder.getHost(), aURL, theTextEncoding);
				}
				catch (Exception aThrowable) {
					Msg.err(ParameterEditPanel.this, //
							Loc.translate("smartnames.err.msg.LOAD_FILE", aURL.FileName()), //$NON-NLS-1$
							Loc.translate("smartnames.err.info.LOAD_FILE")); //$NON-NLS-1$
					aThrowable.printStackTrace();
				}
				return null;
			}
		}

		private class SetUpInputFileHandler implements ActionListener {
			/**
			 * Opens the set-up dialog for the parameter's current input file; on Yes the text
			 * field and the value card are refreshed, because the file's type or CSV settings may
			 * have changed.
			 */
			public void actionPerformed(ActionEvent anEvent) {
				// -- Show the input file set-up dialog
				Hashtable<String, Object> theSelection = getModel().getInputFile(iParameter);
				M_TMapperTaskInputFileEditDialog theDialog = new M_TMapperTaskInputFileEditDialog(M_TMappingParameterEditDialog.this,
						getModel(), theSelection, iMappingDefinitionEditor);
				theDialog.setVisible(true);
				if (theDialog.getOption().equals(BG_TOptionPane.Option.YES)) {
					iInputFile.update();
					updateParameterValuePanel();
				}
			}
		}
	}

	private class SaveAsSmartNameAction extends AbstractAction {
		/**
		 * Joins the key=value entries of the P1 string built below.
		 */
		private static final String STRING_SEPARATOR = "&@&";

		public SaveAsSmartNameAction() {
			putValue(Action.NAME, Loc.translate("ecmap.parameter.edit.saveassmartname"));
		}

		/**
		 * Builds an XPath or CSVPath definition from the parameter and its input file, adds
		 * category, user info, modification date and user plus optional formatting options, then
		 * saves it in category "Global" under the encoded display name.
		 */
		public void actionPerformed(ActionEvent anEvent) {
			Hashtable<String, Object> theParameter = iParameterEditPanel.getParameter();
			Hashtable<String, Object> theInputFile = getModel().getInputFile(theParameter);
			// The parameter must have an input file here; its FileType selects the definition
			// builder.
			String theFileType = (String) theInputFile.get("FileType");

			Hashtable<String, Object> theDefinition = null;
			if ("XML".equals(theFileType)) {
				theDefinition = getXPathSmartNameDefinition(theParameter);
			}
			else if ("CSV".equals(theFileType)) {
				theDefinition = getCSVSmartNameDefinition(theParameter, theInputFile);
			}

			String theDisplayName = (String) theParameter.get("DisplayName");
			// Encodes DisplayName with the smart-name string utilities, independently of the
			// "Name" value that yes() derives.
			String theSmartName = PL_TSNStringUtils.encode(theDisplayName);

			theDefinition.put("Category", "Global"); //$NON-NLS-1$ //$NON-NLS-2$

			theDefinition.put("UserInfo", theDisplayName); //$NON-NLS-1$

			theDefinition.put("ModificationDate", new Date()); //$NON-NLS-1$
			theDefinition.put("ModifiedBy", UserInfo.Who().toString2()); //$NON-NLS-1$

			// -- check for formatting options for the parameter
			Hashtable<String, Object> theSmartNameFormattingOptions = getSmartNameFormattingOptions(theParameter);
			// Formatting options are stored only when Remove spaces is switched on.
			if (theSmartNameFormattingOptions != null) {
				theDefinition.put("FormattingOptions", theSmartNameFormattingOptions); //$NON-NLS-1$
			}

			PL_TSNName theName = new PL_TSNName("Global", false, theSmartName, theDefinition); //$NON-NLS-1$
			PL_TSNSaveDialog.save(M_TMappingParameterEditDialog.this, theName, iSNProxy);
		}

		/**
		 * Fixed keys for an XPath smart name; the parameter's query and separator reach the
		 * definition only through P1.
		 */
		private Hashtable<String, Object> getXPathSmartNameDefinition(Hashtable<String, Object> aParameter) {
			Hashtable<String, Object> theDefinition = new Hashtable<String, Object>();

			String theXpathSmartName = getXPathSmartNameValue(aParameter);

			theDefinition.put("Type", "Name"); //$NON-NLS-1$
			theDefinition.put("Host", "<masterserver/>"); //$NON-NLS-1$
			theDefinition.put("Server", "JNotify"); //$NON-NLS-1$
			theDefinition.put("P1", theXpathSmartName); //$NON-NLS-1$
			theDefinition.put("Cached", Boolean.FALSE); //$NON-NLS-1$
			theDefinition.put("Method", "XPath"); //$NON-NLS-1$

			return theDefinition;
		}

		/**
		 * Same layout as the XPath definition except for Server and Method, with P1 built by
		 * getCSVSmartNameValue.
		 */
		private Hashtable<String, Object> getCSVSmartNameDefinition(Hashtable<String, Object> aParameter,
				Hashtable<String, Object> aInputFile) {
			Hashtable<String, Object> theDefinition = new Hashtable<String, Object>();

			String theCSVSmartName = getCSVSmartNameValue(aParameter, aInputFile);

			theDefinition.put("Type", "Name"); //$NON-NLS-1$
			theDefinition.put("Host", "<masterserver/>"); //$NON-NLS-1$
			theDefinition.put("Server", "ECMapper");
			theDefinition.put("P1", theCSVSmartName); //$NON-NLS-1$
			theDefinition.put("Cached", Boolean.FALSE); //$NON-NLS-1$
			theDefinition.put("Method", "CSVPath"); //$NON-NLS-1$

			return theDefinition;
		}

		/**
		 * Produces seven entries joined by STRING_SEPARATOR, each a digit, a key, "=" and a value;
		 * only xpath and separator come from the parameter. Example: query "/a/b" and separator
		 * "," end the string with "1xpath=/a/b&@&1extracttext=0&@&1separator=,".
		 */
		private String getXPathSmartNameValue(Hashtable<String, Object> aParameter) {
			String theXPathQuery = (String) aParameter.get("XPathQuery"); //$NON-NLS-1$
			String theSeparator = (String) aParameter.get("Separator");

			StringBuffer theValueBuffer = new StringBuffer();
			theValueBuffer.append("1url=<filespec/>"); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1definition=xpathexpr"); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("0elemnam="); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("0attrnam="); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1xpath=" + theXPathQuery); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1extracttext=0"); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1separator=" + theSeparator); //$NON-NLS-1$

			return theValueBuffer.toString();
		}

		private String getCSVSmartNameValue(Hashtable<String, Object> aParameter, Hashtable<String, Object> aInputFile) {
			String inputFileTextEncoding = (String) aInputFile.get("TextEncoding"); //$NON-NLS-1$
			String inputFileFieldSeparator = (String) aInputFile.get("FieldSeparator"); //$NON-NLS-1$
			String inputFileQuoteCharacter = (String) aInputFile.get("QuoteCharacter"); //$NON-NLS-1$
			Boolean inputFileIgnoreLineBreaks = (Boolean) aInputFile.get("IgnoreLineBreaks"); //$NON-NLS-1$
			Boolean inputFileIgnoreFirstLine = (Boolean) aInputFile.get("IgnoreFirstLine"); //$NON-NLS-1$
			Integer parameterLineNumber = (Integer) aParameter.get("LineNumber"); //$NON-NLS-1$
			Integer parameterFieldNumber = (Integer) aParameter.get("FieldNumber");

			StringBuffer theValueBuffer = new StringBuffer();
			theValueBuffer.append("1url=<filespec/>"); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			// The stored line is written as is; when the file ignores line breaks
			// updateParameterValuePanel has already set it to 1.
			theValueBuffer.append("1line=" + parameterLineNumber); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1field=" + parameterFieldNumber); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1separator=" + inputFileFieldSeparator); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1ignorenewlines=" + (inputFileIgnoreLineBreaks.booleanValue() ? "1" : "0")); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1ignorelines=" + (inputFileIgnoreFirstLine.booleanValue() ? "1" : "0")); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1encoding=" + inputFileTextEncoding); //$NON-NLS-1$
			theValueBuffer.append(STRING_SEPARATOR);
			theValueBuffer.append("1quotechar=" + inputFileQuoteCharacter); //$NON-NLS-1$

			return theValueBuffer.toString();
		}

		/**
		 * Returns null when Remove spaces is off; otherwise a map with data format TEXT,
		 * RemoveSpaces true, and transformation and encoding both NONE.
		 */
		private Hashtable<String, Object> getSmartNameFormattingOptions(Hashtable<String, Object> aParameter) {
			Boolean aRemoveSpaces = (Boolean) aParameter.get("RemoveSpaces"); //$NON-NLS-1$
			if (aRemoveSpaces.booleanValue() == false) {
				return null;
			}
			else {
				Hashtable<String, Object> theFormattingOptions = new Hashtable<String, Object>();
				theFormattingOptions.put("DataFormat", "TEXT"); //$NON-NLS-1$ //$NON-NLS-2$
				theFormattingOptions.put("RemoveSpaces", aRemoveSpaces); //$NON-NLS-1$
				theFormattingOptions.put("Transformation", "NONE"); //$NON-NLS-1$ //$NON-NLS-2$
				theFormattingOptions.put("Encoding", "NONE"); //$NON-NLS-1$ //$NON-NLS-2$
				return theFormattingOptions;
			}
		}
	}
}
