/*
 * Dialog with Apply and Cancel buttons whose content is an FT_UseCaseSelectionPanel for the given
 * uri. The constructor presets the use case and variant ink when valid values are passed. The
 * getters read the panel's current values back.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.awt.Frame;

/**
 * This dialog will allow to select use case information and variant ink.
 * Implementation is based on FT_UseCaseSelectionPanel.
 */

public class FT_UseCaseDialog extends FT_Dialog {
	private FT_UseCaseSelectionPanel iUseCaseSelectionPanel = null;

	public FT_UseCaseDialog(Frame owner, String uri, int useCase, UnifiedInk ink) {
		super(owner, Loc.translate("FT.JobSetup.Imposition.Variant.Title"),
				new String[] { Loc.translate("ft_dialogs.apply"),
						Loc.translate("ft_dialogs.cancel") });

		iUseCaseSelectionPanel = new FT_UseCaseSelectionPanel(owner, uri);
		// A negative use case leaves the panel's own initial use case untouched.
		if (useCase >= 0)
			iUseCaseSelectionPanel.setUseCase(useCase);
		// A null ink leaves the panel's own variant ink untouched.
		if (ink != null)
			iUseCaseSelectionPanel.setVariantInk(ink);

		setContent(iUseCaseSelectionPanel);
	}

	/**
	 * Reads the panel each time it is called, so it returns whatever is selected at that moment.
	 */
	public int getUseCase() {
		return iUseCaseSelectionPanel.getUseCase();
	}

	public UnifiedInk getVariantInk() {
		return iUseCaseSelectionPanel.getVariantInk();
	}
}
