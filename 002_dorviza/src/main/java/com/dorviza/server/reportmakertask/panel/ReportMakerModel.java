/*
 * Keeps the report-maker task's options in the inherited Hashtable, making sure a template entry
 * exists and blocking launch while that template is an empty string. setOption and getOption read
 * and write the table and fire a property change on each write. OKToLaunch runs the template check
 * before the inherited launch checks.
 */
package com.dorviza.server.reportmakertask.panel;

import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

import java.util.Hashtable;

public class ReportMakerModel extends TGF_TAbstractOptionsModel {

	public void update() {
		final Hashtable options = getOptions();
		// Inserts the empty default only when the key is absent, so a stored template is kept; the
		// default then makes OKToLaunch fail until a template is set.
		if (!options.containsKey(ReportMakerPanel.OPTION_TEMPLATE)) {
			options.put(ReportMakerPanel.OPTION_TEMPLATE, ""); //$NON-NLS-1$
		}
	}

	public Object setOption(final String name, final Object value) {
		Object previous = null;
		final Hashtable options = getOptions();
		if (options != null) {
			// A null value removes the key instead of storing it, since Hashtable rejects null
			// values; the event still fires with the removed value as the old one.
			if (value == null) {
				previous = options.remove(name);
			} else {
				previous = options.put(name, value);
			}
			firePropertyChange(name, previous, value);
		}
		return previous;
	}

	public Object getOption(final String name) {
		final Hashtable options = getOptions();
		if (options != null) {
			return options.get(name);
		}
		return null;
	}

	public boolean getAllowPublicParameters() {
		return true;
	}

	@Override
	public boolean OKToLaunch() throws Exception {
		// Throws before the superclass is consulted.
		checkEmptyValue(ReportMakerPanel.OPTION_TEMPLATE, Msg.getString("ReportMakerTask.model.error.TemplateEmpty")); //$NON-NLS-1$

		return super.OKToLaunch();
	}

	/**
	 * Generic check for Empty String option
	 */
	private void checkEmptyValue(final String option, final String error) throws TGFS_ELaunchException {
		final Object theValue = getOption(option);
		// A missing or non-String value passes; only an empty String is rejected.
		if (theValue instanceof String) {
			final String checkedString = (String) theValue;
			if (checkedString.isEmpty()) {
				throw new TGFS_ELaunchException(error);
			}
		}
	}

}
