/*
 * Turns WADL Param definitions into Swing editing widgets that are bound to a shared options
 * store, each wrapped in a parameter container for a panel. createParameters walks the list once
 * and handles each kind of Param differently: fixed params get nothing, each repeating group gets
 * one list table, each Choice gets a radio group followed by conditional fields, and every other
 * Param goes to createParameter, which picks the widget by its XML type name. Before building a
 * widget, any unset option is seeded with the WADL default, so the widget's first update shows a
 * value. A row of a repeating table is edited in a modal dialog that reuses a second builder over
 * that row's own table.
 */
package com.dorviza.server.wcrtasks.integrate.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IFormatter;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TSoftLabel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TMeasureFormat;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TTextTableCellRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TRadioGroup2;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextFieldContainer;
import com.barco.bg.core.server.ui.tgc.format.TGC_THashtableFormatterAdapter;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterRevealer;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.dorviza.core.measure.Unit;
import com.dorviza.server.wcrtasks.integrate.wadl.Choice;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.jvnet.ws.wadl.Option;
import org.jvnet.ws.wadl.Param;

/**
 * Builds UI parameters from WADL parameter definitions.
 */
public class WCR_TParameterBuilder
{
	/**
	 * Source of the localized title, second title and description, each read from a Param's doc
	 * entries.
	 */
	private final WCR_TLoc mLoc;
	/**
	 * Options store shared by every widget built here; keys are Param names, choice names or
	 * repeating group names.
	 */
	private final TGF_IOptions mOptions;
	private final SN_TModel mTemplateModel;
	/**
	 * Receives revealers that tie each choice parameter's container to its radio selection.
	 */
	private final TGC_TParameterManager mParameterManager;
 
	public WCR_TParameterBuilder(WCR_TLoc loc, TGF_IOptions options, SN_TModel templateModel,
								 TGC_TParameterManager parameterManager)
	{
		mLoc = loc;
		mOptions = options;
		mTemplateModel = templateModel;
		mParameterManager = parameterManager;
	}
 
	/**
	 * Returns the widgets in display order, with null entries as separators around each choice
	 * block, so callers must skip nulls. The list never starts or ends with null and never holds
	 * two nulls in a row.
	 */
	public List<WCR_TParameter> createParameters(List<Param> parameters, List<Choice> choices, TGC_TParameterGroup parameterGroup)
	{
        List<WCR_TParameter> result = new ArrayList<>(parameters.size());
		// Build a Param->Choice map
        Map<Param, Choice> choiceMap = new HashMap<>();
        // A Param listed under two choices maps to the later one, since put overwrites.
        for(Choice choice : choices)
        {
            for(Param param : choice.getParam())
            {
                choiceMap.put(param, choice);
            }
        }
		// Keyed by repeating group name, which may be null; HashMap accepts a null key, so all
		// repeating params without a group attribute share one entry.
		Map<String, WCR_TParameter> repeatingParameters = new HashMap<>();
        for (Param param : parameters)
        {
			// Params with a fixed value get no widget, and their option is left untouched.
			if (StringUtils.isNotEmpty(param.getFixed()))
			    continue;
			if (param.isRepeating())
			{
 				// Do not create repeating parameters individually.
				String groupName = null;
                Map<QName, String> otherAttributes = param.getOtherAttributes();
				if (otherAttributes != null)
                {
					groupName = otherAttributes.get(QName.valueOf("repeatingGroup"));
                }
                // check if this repeating parameter has already been converted
				if (repeatingParameters.containsKey(groupName))
				    continue;
 				// Gathers every repeating param of this group from the whole list, so the table is
 				// built at the group's first member and later members are skipped above.
 				List<Param> group = collectRepeatingGroup(parameters, groupName);
				String optionName = groupName;
                // Ungrouped repeating params are stored under the option key REPEATING, while the
                // map above keeps the null key.
                if (optionName == null) optionName = "REPEATING";
				WCR_TParameter wcrParameter = createRepeatingParameter(optionName, group, choices, parameterGroup);
				result.add(wcrParameter);
				repeatingParameters.put(groupName, wcrParameter);
            }
			else if (choiceMap.containsKey(param))
			{
                // Null here means the choice was already built from an earlier member; see the
                // null puts below.
                Choice choice = choiceMap.get(param);
                if (choice == null)
                    continue;
                // Inserts a separator before the choice unless one is already last, for example
                // the trailing null of a previous choice.
                if (!result.isEmpty())
				{
					WCR_TParameter lastParam = result.get(result.size() - 1);
					if (lastParam != null)
					    result.add(null);
				}
				// The radio group comes first, followed by one conditional field per choice param
				// in the choice's own order.
				result.add(createChoice(choice, parameterGroup));
 				for (Param choiceParam : choice.getParam())
				{
					WCR_TParameter wcrParameter = createChoiceParameter(choiceParam, choice, parameterGroup);
					result.add(wcrParameter);
				}
 				// Remove params from map to avoid creating choice multiple times
                for (Param choiceParam : choice.getParam())
                {
                    // Putting null keeps the key, so later members still enter this branch, hit
                    // the null check and are skipped rather than built again as plain params.
                    choiceMap.put(choiceParam, null);
                }
                result.add(null); // add a null behind a choice to separate parameters in the panel.
            }
			else
			{
				// Plain params get a label ending in a colon.
				WCR_TParameter wcrParameter = createParameter(param, parameterGroup, true);
				result.add(wcrParameter);
			}
        }
		// Drops the separator left by a choice at the end of the list.
		if (!result.isEmpty())
		{
			WCR_TParameter lastParam = result.get(result.size() - 1);
			if (lastParam == null)
				result.remove(result.size() - 1);
		}
		return result;
	}
	/**
	 * Builds one widget for a Param, bound to the option named after it. With useTitle false the
	 * container gets no label text; choice fields pass false and appear under their radio group.
	 */
	private WCR_TParameter createParameter(Param param, TGC_TParameterGroup parameterGroup, boolean useTitle)
	{
		String defaultValue;
		String optionName = param.getName();
		boolean required = param.isRequired();
		String title = mLoc.getTitle(param.getDoc());
		// title2 becomes the widget's display name and falls back to title when absent or empty.
		String title2 = mLoc.getTitle2(param.getDoc());
		if (title2 == null || title2.isEmpty())
		    title2 = title;
		String label = useTitle? title : null;
		// Example: the title Width becomes the label Width:, while a title already ending in a
		// colon is kept as it is.
		if (label !=null && !label.endsWith(":")) label +=':';
		String description = mLoc.getDescription(param.getDoc());
        String paramType = param.getType().getLocalPart();

		// Only an unset option is seeded, so a stored value wins over the WADL default; with no
		// default the option becomes an empty string, never staying null.
		if (mOptions.getOption(optionName) == null)
		{
		    defaultValue = param.getDefault();
			if (defaultValue != null)
				mOptions.setOption(optionName, defaultValue);
            else
                mOptions.setOption(optionName, "");
		}
		List<Option> options = param.getOption();
		Object widget; // the UI widget that needs notification of updates.
		TGC_TParameterContainer container;
        // Enumerated options take precedence over the declared type: any Param with options
        // becomes a non-editable combo.
        if (options.size() > 0)
		{
			// Values and titles are built from the same option list, so index i of each refers to
			// the same Option.
			Vector values = new Vector(Arrays.asList(getOptionValues(options)));
			String[] titles = getOptionNames(options, mLoc);
            TGC_TSmartCombo combo = new TGC_TSmartCombo(mOptions, optionName, values,
																	 titles, mTemplateModel.GetTName());
            combo.setEditable(false);
            combo.setDisplayName(title2);
            combo.update();
			widget = combo;
			container = new TGC_TParameterContainer(parameterGroup, combo, label, false);
          }
		else if ("string".equals(paramType)||"id".equals(paramType)||"base64Binary".equals(paramType)||"anyURI".equals(paramType)||"date".equals(paramType))
        {
			boolean multiline = false;
            Map<QName, String> otherAttributes = param.getOtherAttributes();
            if (otherAttributes != null)
			{
				// Only the exact string true in a multiline attribute enables multi-line editing;
				// any other value, or none, keeps a single line.
				multiline =  "true".equals(otherAttributes.get(QName.valueOf("multiline")));
            }
            TGC_TTemplateTextField uifield = new TGC_TTemplateTextField( mOptions, optionName, mTemplateModel, !multiline);
            uifield.setColumns(25);
            uifield.setDisplayName(title2);
            uifield.setToolTipText(description);
           	if (required)
           	{
           		uifield.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
           	}
           	widget = uifield;
		   	if (!multiline)
			   container = new TGC_TParameterContainer(parameterGroup, uifield.GetScrollPane(), label, true);
            else
            {
            	char[] illegalChars = new char[0];
                uifield.setRows(5);
                uifield.DefineIllegalCharacters(illegalChars);
                container = new TGC_TParameterContainer(parameterGroup, new TGC_TTemplateTextFieldContainer(uifield), label, true);
            }
			uifield.update();
        }
	   	else if ("duration".equals(paramType))
        {
        	TGC_TFormattedTemplateTextField uifield = new TGC_TFormattedTemplateTextField(mOptions, optionName, mTemplateModel);
            uifield.setColumns(25);
            // Duration values use the second and millisecond units from getDurationFormat.
            uifield.setFormat(getDurationFormat());
            uifield.setDisplayName(title2);
            uifield.setToolTipText(description);
 			uifield.update();
           	if (required)
           		uifield.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
           	widget = uifield;
           	container = new TGC_TParameterContainer(parameterGroup, uifield, label, true);
        }
		else if ("boolean".equals(paramType))
		{
			// Booleans are stored as 1 or 0 and shown as True or False, matched by index.
			String[] titles = new String[]{"True", "False"};
            Vector<String> values = new Vector<String>();
			values.add("1");
	        values.add("0");
			TGC_TSmartCombo combo = new TGC_TSmartCombo(mOptions, optionName, values,
																 titles, mTemplateModel.GetTName());
	        combo.setEditable(false);
	        combo.setDisplayName(title2);
	        combo.setToolTipText(description);
            combo.update();
			widget = combo;
			container = new TGC_TParameterContainer(parameterGroup, combo, label);
		}
        else if ("integer".equals(paramType) || "number".equals(paramType))
        {
        	TGC_TFormattedTemplateTextField uifield = new TGC_TFormattedTemplateTextField( mOptions, optionName, mTemplateModel);
			uifield.setColumns(25);
            // integer fields parse whole numbers only, while number fields use the same units
            // without that limit.
            if ("integer".equals(paramType))
                uifield.setFormat(getIntegerFormat());
            else if ("number".equals(paramType))
                uifield.setFormat(getNumberFormat());
			uifield.setDisplayName(title2);
			uifield.setToolTipText(description);
           	if (required)
           		uifield.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
 			uifield.update();
           	widget = uifield;
           	container = new TGC_TParameterContainer(parameterGroup, uifield, label, true);
         }
        else if ("hexBinary".equals(paramType))
        {
            TGC_TSmartDestinationSelector uifield = new TGC_TSmartDestinationSelector(mOptions, optionName, true, false);
        	uifield.setDisplayName(title2);
			uifield.setToolTipText(description);
            uifield.setTemplate(mTemplateModel.GetTName());
           	if (required)
           		uifield.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

            uifield.update();
           	widget = uifield;
           	container = new TGC_TParameterContainer(parameterGroup, uifield, label, true);
        }
		else
        {
            // unsupported type
			widget = new BG_TSoftLabel(optionName + " of type: " + paramType);
			container = new TGC_TParameterContainer(parameterGroup, (Component) widget);
        }
        // The title is stored without the added colon, and widget is the object the dialog later
        // refreshes through update.
        return new WCR_TParameter(optionName, title, (Component) widget, container);
	}

	/**
	 * Builds a radio group stored under the choice name, whose value is the name of the active
	 * choice param.
	 */
	private WCR_TParameter createChoice(Choice choice, TGC_TParameterGroup parameterGroup)
	{
        List<String> choiceParamNames = new ArrayList<>(choice.getParam().size());
        List<String> choiceParamTitles = new ArrayList<>(choice.getParam().size());
		for (Param choiceParam : choice.getParam())
        {
            choiceParamNames.add(choiceParam.getName());
            choiceParamTitles.add(mLoc.getTitle(choiceParam.getDoc()));
		}
		// Picks an initial selection only when none is stored. If exactly one choice param already
		// has a stored value, that param is selected. With none or several, the choice default is
		// used, and failing that an empty string. Example: params a and b with only a set gives a;
		// both set falls back to the default.
		if (mOptions.getOption(choice.getName()) == null)
		{
			String defaultChoice = null;
			// Any exception while probing also falls back to the default.
			try
			{
				for (Param choiceParam : choice.getParam())
				{
					String choiceParamName = choiceParam.getName();
					if (mOptions.getOption(choiceParamName) != null)
					{
						if (defaultChoice != null)
						{
							defaultChoice = null;
							break;
						}
						else
						{
							defaultChoice = choiceParamName;
	                 	}
		         	}
		      	}
          	}
			catch (Exception ignore)
			{
				defaultChoice = null;
            }
            if (defaultChoice == null)
            	defaultChoice = choice.getDefault();
			if (defaultChoice != null)
			{
				mOptions.setOption(choice.getName(), defaultChoice);
			}
			else
			{
				mOptions.setOption(choice.getName(), "");
			}
      	}
 		String description = mLoc.getDescription(choice.getDoc());
        TGC_TRadioGroup2 radioGroup = new TGC_TRadioGroup2(mOptions, choice.getName(),
																   choiceParamNames.toArray(), choiceParamTitles.toArray(new String[choiceParamTitles.size()]));
 		TGC_TParameterBox parameterBox = new TGC_TParameterBox();
        for (JRadioButton radioButton : radioGroup.GetRadioButtons())
        {
            radioButton.setToolTipText(description);
            parameterBox.add(radioButton);
		}
        parameterBox.setToolTipText(description);
		String title = mLoc.getTitle(choice.getDoc());
		if (title != null && !title.endsWith(":")) title =title + ':';
		TGC_TParameterContainer parameterContainer = new TGC_TParameterContainer(parameterGroup, parameterBox, title);
 		// The wrapper gives the radio group a Component with an update method so it fits the
 		// widget slot; the stored title has no added colon.
 		return new WCR_TParameter(choice.getName(), mLoc.getTitle(choice.getDoc()), new TGC_TRadioGroup2Component(radioGroup), parameterContainer);
	}

    private WCR_TParameter createChoiceParameter(Param param, Choice choice, TGC_TParameterGroup parameterGroup)
    {
        // Explicitly set required property to the one defined by the Choice.
        param.setRequired(choice.isRequired());

		// setRequired above changes the Param object itself. The field is built without a label,
		// and the revealer gets the choice option key and this param's name, linking the container
		// to that radio selection.
		WCR_TParameter result = createParameter(param, parameterGroup, false);
		// Register parameter as conditional
		mParameterManager.addRevealer(result.getContainer(), new TGC_TParameterRevealer(mOptions, choice.getName(), param.getName()));
		return result;
    }
    
	/**
	 * Builds one list table for a repeating group: each Param becomes a column, and each row is a
	 * map from param name to value, stored as a list under optionName.
	 */
	private WCR_TParameter createRepeatingParameter(String optionName, List<Param> params, List<Choice> choices, TGC_TParameterGroup parameterGroup)
	{
		// TODO: We probably should first create a map of choices. And then use that map the same way we do in
		// createParameters().
		int columns = params.size();
        TGC_TListTable table = new TGC_TListTable(mOptions, optionName);
		// Editing a row opens a modal dialog built from the same params.
		table.setEditor(new RepeatingParamEditor(mLoc, mTemplateModel, params, mParameterManager));
		table.setInnerDragAndDropEnabled(true);
        table.setColumnCount(columns);
 		for (int col = 0; col < columns; col++)
		{
			Param param = params.get(col);
			String title = mLoc.getTitle(param.getDoc());
			table.setColumnName(col, title);
			// Each column shows the row map's value under the param's name as text through
			// toString.
			table.setCellRenderer(col,
			      new SN_TTextTableCellRenderer(mTemplateModel,
			      new TGC_THashtableFormatterAdapter(param.getName(),
			      new RepeatingParameterTextFieldFormatter())));
		}
 		table.setDisplayName(Loc.translate("wcrintegratepanel.publishable.REPEATING"));
		JLabel label = null;
		// A single column drops the table header and shows its title as a label instead; an empty
		// or missing title gives no label.
		if (params.size() == 1)
		{
			table.getTable().setTableHeader(null);
			String title = mLoc.getTitle(params.get(0).getDoc());
            if (title != null && !title.isEmpty())
            {
                if (!title.endsWith(":"))
                    title = title + ':';
                label = new JLabel(title);
            }

        }

		// A missing option becomes one row of defaults, and params without a default get no key in
		// that row.
		Object opt = mOptions.getOption(optionName);
        if (opt == null)
		{
			Vector rows = new Vector();
   			Hashtable<String, Object> row0 = new Hashtable<>();
			rows.add(row0);
            for (Param param : params) {
                String paramName = param.getName();
                String value = param.getDefault();
                if (value != null) {
                    row0.put(paramName, value);
                }
            }
			mOptions.setOption(optionName, rows);
        }
		else if (opt instanceof List)
        {
			List value = (List)opt;
			for (Object i_value : value)
			{
                Map rowData = (Map)i_value;
                for (Param param : params)
                {
                    String paramName = param.getName();
                    Object paramValue = rowData.get(paramName);
                    if (paramValue == null)
                    {
                        String defaultValue = param.getDefault();
                        if (defaultValue != null)
                        {
                        	rowData.put(paramName, defaultValue);
 	                    }
                    }
                }
			}
        }
 		TGC_TParameterContainer container = new TGC_TParameterContainer(parameterGroup, table, label, 2);
 		// The title is empty, and the table itself serves as the widget.
 		return new WCR_TParameter(optionName, "", table, container);
	}
    /**
     * Returns the values in list order, aligned by index with getOptionNames.
     */
    private String[] getOptionValues(List<Option> options)
    {
        String[] result = new String[options.size()];
        int index = 0;
        for (Option option : options)
        {
            result[index++] = option.getValue();
        }
        return result;
    }
    /**
     * Each title comes from its Option's doc, in the same order as getOptionValues.
     */
    private String[] getOptionNames(List<Option> options, WCR_TLoc loc)
    {
        String[] result = new String[options.size()];
        int index = 0;
        for (Option option : options)
        {
            result[index++] = loc.getTitle(option.getDoc());
        }
        return result;
    }

    /**
     * Uses the same units as getNumberFormat but parses whole numbers only.
     */
    private SN_TMeasureFormat getIntegerFormat()
    {
		SN_TMeasureFormat result = new SN_TMeasureFormat(new Unit(), new Unit());
 		result.setParseIntegerOnly(true);
         return result;
    }
    private SN_TMeasureFormat getNumberFormat()
    {
        return new SN_TMeasureFormat(new Unit(), new Unit());
    }
    /**
     * Duration fields combine the two time units sec and ms.
     */
    private SN_TMeasureFormat getDurationFormat()
    {
        Unit sec = new Unit(Unit.BaseUnit.TIME, 1, 0.001);
        Unit ms = new Unit(Unit.BaseUnit.TIME, 1, 1.0);
        return new SN_TMeasureFormat(sec, ms);
    }
    /**
     * Adapts a radio group to Component so it fits the widget slot of WCR_TParameter; update
     * forwards to the group.
     */
    private class TGC_TRadioGroup2Component extends Component
	{
		private final TGC_TRadioGroup2 mDelegate;

    	TGC_TRadioGroup2Component(TGC_TRadioGroup2 delegate) { mDelegate = delegate; }
	    public void update() { mDelegate.update(); }
 	}
    /**
     * Returns, in input order, every repeating param whose repeatingGroup attribute equals
     * groupName; Objects.equals lets a null name match params that lack the attribute.
     */
    private static List<Param> collectRepeatingGroup(List<Param> parameters, String groupName)
	{
		List<Param> result = new ArrayList<>();
		for (Param param : parameters)
		{
 			if (!param.isRepeating())
				continue;
			String paramGroupName = null;
			Map<QName, String> otherAttributes = param.getOtherAttributes();
			if (otherAttributes != null) paramGroupName = otherAttributes.get(QName.valueOf("repeatingGroup"));
			if (!Objects.equals(paramGroupName, groupName))
			    continue;
 			result.add(param);
		}
		return result;
	}
	private static class RepeatingParameterTextFieldFormatter implements BG_IFormatter<Object>
    {
		public String getString(Object input)
        {
			return input == null ? null : input.toString();
        }
    }
	/**
	 * Table editor that edits one row at a time through a dialog.
	 */
	private static class RepeatingParamEditor implements TGC_TListTable.Editor
	{
		 private WCR_TLoc mLoc;
		 private SN_TModel mTemplateModel;
		 private List<Param> mParameters;
		 private TGC_TParameterManager mParameterManager;

		public RepeatingParamEditor(WCR_TLoc loc, SN_TModel templateModel, List<Param> params, TGC_TParameterManager parameterManager)
		{
			mLoc = loc;
			mTemplateModel = templateModel;
			mParameters = params;
			mParameterManager = parameterManager;
		}

        /**
         * Blocks until the modal dialog closes, then returns the edited row, or null if cancelled;
         * a null aValue starts a new row.
         */
        public Hashtable<String, Object> editValue(Window aParent, Hashtable<String, Object> aValue)
        {
            RepeatingParamDialog dialog = new RepeatingParamDialog(aParent, mLoc, mTemplateModel, mParameters, mParameterManager, aValue);
            dialog.setModal(true);
            dialog.setVisible(true);
            return dialog.getValue();
        }
	}

	/**
	 * Modal form for one row: a second builder over an options adapter built on the row table lays
	 * out one labeled widget per param.
	 */
	private static class RepeatingParamDialog extends BG_TOptionDialog
	{
		private WCR_TLoc mLoc;
	    private SN_TModel mTemplateModel;
		private List<WCR_TParameter>mParameters;
		private Hashtable<String, Object> mValue;
		private TGC_TParameterManager mParameterManager;
		public RepeatingParamDialog(Window parent, WCR_TLoc loc, SN_TModel templateModel, List<Param> params, TGC_TParameterManager parameterManager, Hashtable<String, Object> value)
		{
			super(parent);
			mLoc = loc;
			mTemplateModel = templateModel;
			mParameterManager = parameterManager;
			initialize(params, value);
		}
	    @Override
	    public void cancel()
	    {
	        // Clearing mValue makes getValue report a cancelled edit as null.
	        mValue = null;
	        super.cancel ();
	    }

	    private void initialize(List<Param> params, Hashtable<String, Object> value)
		{
			setMinimumSize(new Dimension(400, 100));
			setModal(true);
			setTitle( Loc.translate("wcrintegratepanel.publishable.REPEATING"));
			mParameters = new ArrayList<>(params.size());
			mValue = value;
			// A new row starts with every param present, holding its default or an empty string.
			if (mValue == null)
			{
				mValue = new Hashtable<>();
 				for (Param param : params)
				{
					String defaultValue = param.getDefault();
					if (defaultValue == null)
					    defaultValue = "";
					mValue.put(param.getName(), defaultValue);
	             }
     		}
			// Widgets built below bind to this adapter over the row table rather than to the
			// panel's options store.
			TGF_TOptionsAdapter optionAdapter = new TGF_TOptionsAdapter(mValue);
			TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
			// Calls createParameter directly, so repeating groups and choices get no special
			// handling inside the dialog.
			WCR_TParameterBuilder builder = new WCR_TParameterBuilder(mLoc, optionAdapter, mTemplateModel, mParameterManager);
			for (Param param : params)
			{
				WCR_TParameter wcrParameter = builder.createParameter(param, parameterGroup, true);
				mParameters.add(wcrParameter);
				contentPanel.add(wcrParameter.getContainer());
        	}
        	setContent(contentPanel);
   			// Widgets are refreshed from the row before packing, and the packed size then becomes
   			// the minimum, so the form cannot shrink below its content.
   			update();
   			getYesButton().setVisible(true);
   			getCancelButton().setVisible(true);
   			pack();
  			setMinimumSize(getSize());
  			// A null argument centers the dialog on the screen.
  			setLocationRelativeTo(null);
 		}
        private Hashtable<String, Object> getValue()
        {
            return mValue;
        }
		/**
		 * Calls each widget's public no-argument update by reflection, since Component declares no
		 * such method; if a widget lacks one or its update fails, the stack trace is printed and
		 * the loop continues.
		 */
		private void update()
		{
			for (WCR_TParameter parameter : mParameters)
			{
				Component comp = parameter.getComponent();
 				try
 				{
 					Method update = comp.getClass().getMethod("update");
		            if (update != null)
		                update.invoke(comp);
 				}
				catch (Throwable ignore)
                {
 					ignore.printStackTrace();
                }
	        }
        }
 	}
}
