/*
 * Template variant of the step-and-repeat model: distortion and die-shape mask sources default to
 * "template" before the base update runs. Launching requires a non-empty Template and Grids unless
 * the only input is a single XML or JDF file.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;

import java.util.Hashtable;
import java.util.Vector;

public class StepAndRepeatTemplateModel extends StepAndRepeatTaskModel {

	@Override
	public void update() {
		Hashtable options = getOptions();
		// Set before super.update() so these defaults already exist when the base fills in its
		// own.
		if (!options.containsKey("DistortionSource"))
			options.put("DistortionSource", "template");
		if (!options.containsKey("DieShapeMaskSource"))
			options.put("DieShapeMaskSource", "template");
		super.update();
	}
	
	private boolean isInputMISXML() {
		BG_TFileInfo[] inputs = getInputs();
		return inputs != null && inputs.length == 1 && isInputXml(inputs);
	}
	
	private boolean isInputJDF() {
		BG_TFileInfo[] inputs = getInputs();
		return inputs != null && inputs.length == 1 
				&& ".jdf".equalsIgnoreCase(inputs[0].GetURL().Extension());
	}
	
	@Override
	public boolean OKToLaunch() throws Exception {
		if (!isInputMISXML() && !isInputJDF()) {
			checkEmptyValue("Template", Msg.getString("StepAndRepeatTemplateModel.error.TemplateEmpty"));
			checkEmptyValue("Grids", Msg.getString("StepAndRepeatTemplateModel.error.NoGrids"));
		}
		return super.OKToLaunch();
	}
	
	/**
	 * A launch fails on null, an empty string or an empty Vector. A value of any other type passes
	 * unchecked.
	 */
	private void checkEmptyValue(String key, String message) throws TGFS_ELaunchException {
		Object option = getOption(key);
		if (option == null) {
			throw new TGFS_ELaunchException(message);
		} else if (option instanceof String) {
			if (((String) option).isEmpty()) 
				throw new TGFS_ELaunchException(message);
		} else if (option instanceof Vector) {
			if (((Vector) option).isEmpty()) 
				throw new TGFS_ELaunchException(message);
		}
	}

}
