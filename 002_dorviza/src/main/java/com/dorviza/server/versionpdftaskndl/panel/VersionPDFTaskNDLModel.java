/*
 * An options model for the PDF versioning task that marks its output as a folder only and allows
 * public parameters. Calling update gives a default to each setting that the stored options lack
 * and leaves every key already set untouched. Launching only switches on grouped launching in the
 * given process options.
 */
package com.dorviza.server.versionpdftaskndl.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Vector;

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public final class VersionPDFTaskNDLModel extends TGF_TDefaultOptionsModel implements IVersionPDFTaskParameters {

	@Override
	public boolean IsOutputDirOnly() {
		return true;
	}

	@Override
	public boolean getAllowPublicParameters() {
		return true;
	}

	@Override
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] arFileInfos, AT_TTicket theTicket,
			TGFS_ITaskLaunchOptionsModel theProcessOptionsModel) {
		// This sets the flag on the caller's process options model, which the caller still sees
		// after this method returns.
		theProcessOptionsModel.SetLaunchOption("forceGroupedLaunching", true);

		return null;
	}

	@Override
	public void update() {
		addDefaults();
	}

	private void addDefaults() {
		setDefaultOption(OPTION_ACTION, ACTION_EXTRACT);
		setDefaultOption(OPTION_EXTRACT, EXTRACT_SEPARATIONS);
		// A fresh Vector is made for each key, so the list options never share one instance.
		setDefaultOption(OPTION_BASESEPARATIONS, new Vector());
		setDefaultOption(OPTION_VERSIONINGSEPARATIONS, new Vector());
		setDefaultOption(OPTION_PRESERVESEPARATIONSINTERACTION, PRESERVESEPARATIONSINTERACTION_NONE);
		setDefaultOption(OPTION_BASELAYERS, new Vector());
		setDefaultOption(OPTION_VERSIONINGLAYERS, new Vector());
		setDefaultOption(OPTION_BASELAYERSADDPROCESSINGSTEPS, Boolean.FALSE.toString());
		setDefaultOption(OPTION_VERSIONFILES, new Vector());
		setDefaultOption(OPTION_VERSIONFILEHANDLING, VERSIONFILEHANDLING_KEEP);
		setDefaultOption(OPTION_VERSIONFILEMOVETOFOLDER, "");
		setDefaultOption(OPTION_REFERENCEPAGEBOX, REFERENCEPAGEBOX_TRIMBOX);
		setDefaultOption(OPTION_ORDER, ORDER_VERSIONONTOP);
	}

	private Object setDefaultOption(String name, Object value) {
		// A key that is already present keeps its value, even an empty one; for example, Action
		// set to "combine" stays "combine". Only a missing key gets the default.
		return getOptions().containsKey(name) ? getOption(name) : setOption(name, value);
	}

}
