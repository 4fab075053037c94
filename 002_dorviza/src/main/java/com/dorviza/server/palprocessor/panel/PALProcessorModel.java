/*
 * Holds the options of an action-list processing task and the details read about the chosen action
 * list. update() fills in option keys that may be missing and moves parameters stored under an
 * older key to the current one. setOption and getOption read and write the shared options table
 * and fire property-change events that the panel listens to. updateActionListInfo asks the server
 * proxy about the current action list and caches its version, description, parameters, validity
 * and warning; the getters return these cached values, so they stay stale until it is called
 * again.
 */
package com.dorviza.server.palprocessor.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.dorviza.server.ndlserver.NDL_TProxy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PALProcessorModel extends TGF_TAbstractOptionsModel  {
	public String getTaskName() {
		return TaskName();
	}

	@SuppressWarnings("unchecked")
	public void update() {
		// Keys that may be missing from the Options: set dummy value.
		Hashtable<String, Object> options= getOptions();
		// An empty string is needed here, not a missing key: getOption would return null, which
		// checkEmptyValue does not treat as empty, so launching with no action list would not be
		// blocked.
		if (!options.containsKey(PALProcessorPanel.OPTION_ACTION_LIST)) {
			options.put(PALProcessorPanel.OPTION_ACTION_LIST, "");
		}
		if (!options.containsKey(PALProcessorPanel.OPTION_PAGE_RANGE)) {
			options.put(PALProcessorPanel.OPTION_PAGE_RANGE, "");
		}
		// Check if this is an older version with a different option name.
		if (!options.containsKey(PALProcessorPanel.OPTION_PARAMETERS)
				&& options.containsKey("PublicParameters")) {
			// This runs only when the new key is absent, so a value already stored under the new
			// key wins and the old entry is simply left in place.
			options.put(PALProcessorPanel.OPTION_PARAMETERS, options.get("PublicParameters"));
			options.remove("PublicParameters");
		}
	}

	@Override
	public Object setOption(String key, Object value) {
		// Holds the previous value for this key, or null if there was none or there is no options
		// table.
		Object result= null;
		Hashtable<String, Object> options= getOptions();
		if (options != null) {
			// A null value removes the key, because a Hashtable cannot store null values.
			if (value == null)
				result= options.remove(key);
			else
				result= options.put(key, value);
			// Listeners get the old and new values; the panel's action-list listener reacts to
			// this event.
			firePropertyChange(key, result, value);
		}
		return result;
	}

	@Override
	public Object getOption(String key) {
		Hashtable<String, Object> options= getOptions();
		return options != null ? options.get(key) : null;
	}

	public boolean getAllowPublicParameters() {
		return true; // PAL Processor supports public parameters
	}

	@Override
	public boolean OKToLaunch() throws Exception
	{
		// Only an empty string fails; null or non-string values pass this check.
		checkEmptyValue(PALProcessorPanel.OPTION_ACTION_LIST,
				Msg.getString("PALProcessor.error.ActionListEmpty"));
		return super.OKToLaunch();
	}

	private void checkEmptyValue(String optionName, String errorMessage)
			throws TGFS_ELaunchException {
		Object value= getOption(optionName);
		// instanceof is false for null, so a missing option never throws here.
		if ((value instanceof String) && ((String) value).isEmpty())
			throw new TGFS_ELaunchException(errorMessage);
	}

	NDL_TProxy getNDLProxy() throws Exception
	{
		return (NDL_TProxy) GetProxyProvider().getResource(NDL_TProxy.class);
	}

	/**
	 * Checks run in order: empty path, unresolved smart names, existence, then reading properties.
	 * Each failure stores its warning and returns, and any exception is reported as a reading
	 * failure.
	 */
	public void updateActionListInfo(String actionListPath) {
		try {
			if (actionListPath == null || actionListPath.isEmpty()) {
				setActionListInvalid(Msg.getString("PALProcessor.warning.DoesNotExist"));
				return;
			}
			if (!T_TName.IsFullyResolved(actionListPath)) {
				setActionListInvalid(Msg.getString("PALProcessor.warning.ContainsSmartNames"));
				return;
			}

			if (!getNDLProxy().PALExists(actionListPath)) {
				setActionListInvalid(Msg.getString("PALProcessor.warning.DoesNotExist"));
				return;
			}

			@SuppressWarnings("unchecked")
			Hashtable<String, Object> properties = getNDLProxy().GetPALProperties(actionListPath);
			mActionListVersion = (String)properties.get("Version");
			mActionListDescription = (String)properties.get("Description");
			// If the properties have no parameters entry, the loop in the helper fails and the
			// catch below marks the list as unreadable.
			mActionListParameters = getActionListParameters(properties);
			// Holds only when every parameter has version "1.0"; an empty list counts as valid.
			mActionListParametersValid = checkActionListParameters(mActionListParameters);
			if (!mActionListParametersValid) {
				mActionListWarning = Msg.getString("PALProcessor.warning.UnsupportedParametersVersion");
			} else {
				// A null warning is what the panel's validator treats as valid.
				mActionListWarning = null;
			}
		} catch(Exception e) {
			setActionListInvalid(Msg.getString("PALProcessor.warning.ReadingFailed"));
		}
	}
	private void setActionListInvalid(String reason) {
		// Empty strings rather than null keep the panel's description text free of the word
		// "null".
		mActionListVersion = "";
		mActionListDescription = "";
		mActionListParameters = null;
		mActionListParametersValid = false;
		mActionListWarning = reason;
	}

	@SuppressWarnings("unchecked")
	private static List<ActionListParameter> getActionListParameters(Hashtable<String, Object> properties) {
		Vector<Hashtable<String, String>> parametersVector = (Vector<Hashtable<String, String>>) properties.get("ActionListParameters");
		List<ActionListParameter> parameters = new ArrayList<>();
		// A parameter entry that lacks a key yields null for that field.
		for (Hashtable<String, String> parameter: parametersVector) {
			String version = parameter.get("Version");
			String name = parameter.get("Name");
			String type = parameter.get("Type");
			String typeHint = parameter.get("TypeHint");
			String value = parameter.get("Value");
			parameters.add(new ActionListParameter(version, name, type, typeHint, value));
		}
		return parameters;
	}
	private boolean checkActionListParameters(List<ActionListParameter> parameters) {
		if (parameters == null) {
			return false;
		}
		for (ActionListParameter parameter: parameters) {
			// For example, versions "1.0" then "2.0" return false at the second entry.
			if (!"1.0".equals(parameter.getVersion())) {
				return false;
			}
		}
		return true;
	}


	public String getActionListVersion() {
		return mActionListVersion;
	}

	public String getActionListDescription() {
		return mActionListDescription;
	}

	public List<ActionListParameter> getActionListParameters() {
		return mActionListParameters;
	}

	public boolean getActionListParametersValid() {
		return mActionListParametersValid;
	}

	public boolean getActionListHasParameters() {
		// False both for an invalid list (null) and for a valid list with no parameters.
		return (mActionListParameters != null) && !mActionListParameters.isEmpty();
	}

	public String getActionListWarning() {
		return mActionListWarning;
	}

	private String mActionListVersion;
	private String mActionListDescription;
	private List<ActionListParameter> mActionListParameters;
	private boolean mActionListParametersValid; // Compatible with our parameter picker?
	private String mActionListWarning; // Hover warning text

	private static final String OPTION_PALV1_PARAMETERS= "PublicParameters";
}
