package com.dorviza.server.vdpdatabasecheck.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

import java.util.Hashtable;

public class VDPDatabaseCheckModel extends TGF_TAbstractOptionsModel {

	/**
	 * Update method of the options model.
	 * 
	*/
	public void update() {
		Hashtable ht = getOptions();
		// Change the boolean to a string value (for the panel)
		Object useHeader = ht.get("UseHeaderFile");
		if (useHeader instanceof Boolean) {
			// OKToLaunch and the header locker cast this option to String, so a Boolean must not
			// stay here.
			ht.put("UseHeaderFile", Boolean.TRUE.equals(useHeader) ? "TRUE" : "FALSE");
		}
		
		String separator = (String) ht.get("Separator");
		if (separator != null && separator.isEmpty()) {
			// An empty separator is shown as "auto" in the panel.
			ht.put("Separator", "auto");
		}
	}

	/**
	 * Sets an option to a certain value.
	 * 
	 * @param inName the name of the option
	 * @param inValue the new value of the option
	 * @return the former value of the option
	 */
	public Object setOption(String inName, Object inValue) {
		Object oldValue = null;
		Hashtable options = getOptions();
		
		// Store the option
		if (options != null) {
			// A null value removes the option instead of storing null.
			if (inValue == null) {
				oldValue = options.remove(inName);
			} 
			else {
				oldValue = options.put(inName, inValue);
			}
			
			// With no options table nothing is stored, no event fires and null is returned.
			firePropertyChange(inName, oldValue, inValue);
		}
		
		return oldValue;
	}

	/**
	 * Returns an option.
	 * 
	 * @param inName The name of the option
	 * @return the value of the option
	 */
	public Object getOption(String inName) {
		Hashtable options = getOptions();
		
		if (options != null) {
			return options.get(inName);
		}

		return null;
	}

	public boolean getAllowPublicParameters() {
		return true;
	}

	public boolean OKToLaunch() throws Exception
	{
		checkEmptyValue("Encoding", Loc.translate("VDPDatabaseCheckModel.error.EncodingEmpty"));
		checkEmptyValue("EmptyLines", Loc.translate("VDPDatabaseCheckModel.error.EmptyLinesEmpty"));
		checkEmptyValue("TemplateFile", Loc.translate("VDPDatabaseCheckModel.error.TemplateEmpty"));
		checkEmptyValue("UseHeaderFile", Loc.translate("VDPDatabaseCheckModel.error.UseHeaderEmpty"));
		// The cast needs a String here; update() turns a Boolean UseHeaderFile into "TRUE" or
		// "FALSE". The header file name is only required when this reads "TRUE" in any case.
		if ("TRUE".equalsIgnoreCase((String) getOption("UseHeaderFile"))) {
			checkEmptyValue("HeaderFileName", Loc.translate("VDPDatabaseCheckModel.error.HeaderEmpty"));
		}
		
		return super.OKToLaunch();
	}
	
	private void checkEmptyValue(String aKey, String aErrorMsg) throws TGFS_ELaunchException {
		Object value = getOption(aKey);
		// Only an empty String fails; a missing option or a non-String value passes.
		if (value instanceof String && ((String) value).isEmpty()) {
			throw new TGFS_ELaunchException(aErrorMsg);
		}
	}
}
