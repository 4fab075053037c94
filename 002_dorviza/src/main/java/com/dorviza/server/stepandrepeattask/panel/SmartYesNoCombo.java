/*
 * Offers a two-entry combo whose technical values TRUE and FALSE are shown as the localized Yes
 * and No messages, both passed in to SmartCombo.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Arrays;
import java.util.Vector;

public class SmartYesNoCombo extends SmartCombo {
	private static final long serialVersionUID = 1L;
	/**
	 * Order must match sYesNoLoc, since SmartCombo pairs each choice with the localized text at
	 * the same index.
	 */
	private static final String[] sYesNoChoices = {
		"TRUE",
		"FALSE"
	};
	private static final String[] sYesNoLoc = {
		Msg.getString("StepAndRepeat.combo.Yes"),
		Msg.getString("StepAndRepeat.combo.No")
	};

	public SmartYesNoCombo(TGF_IOptions aOptions, String aOptionName,
			T_TName aTNames) {
		super(aOptions, aOptionName, new Vector<String>(Arrays.asList(sYesNoChoices)),
				sYesNoLoc, aTNames);
	}
}
