/*
 * An options panel for a sync task with a single checkbox bound to the "jobs.reupload" option. The
 * checkbox and the parameter manager are created on the first update() call, and each later
 * update() refreshes the checkbox from the model before recomputing enabled states. An
 * option-change listener, registered at the end of initialize(), re-runs the parameter manager
 * whenever the model reports a change.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

@SuppressWarnings("serial")
public class CM_TSyncGen2OptionsPanel extends TGF_TAbstractOptionsPanel {
	/**
	 * Until the first update() call, both the parameter manager and the checkbox are null.
	 */
	private boolean mInitialized = false;
	private TGC_TParameterManager mParameterManager;
	private TGC_TCheckBox mUploadSharedJobs;
	
	static {
		// ensure loading cloudmapper
		Loc.addDatabase("cloudmapper");
	}
	
	public CM_TSyncGen2OptionsPanel() {
		super(new OptionsModel());
	}

	@Override
	public void update() {
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}
		// The checkbox is refreshed before the parameter manager, so enabled states are recomputed
		// against the current option value.
		mUploadSharedJobs.update();
		mParameterManager.update();
	}
	@Override
	public boolean isPackable() {
		return true;
	}
	/**
	 * The listener registration at the end of this method casts the model to OptionsModel. That
	 * cast holds because the only constructor creates one.
	 */
	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// create the parameter stuff
		mParameterManager = new TGC_TParameterManager();
		mUploadSharedJobs = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.reuploadjobs"), "jobs.reupload");
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		setLayout(new BG_TPageBoxLayout());
		add(new TGC_TParameterContainer(group, mUploadSharedJobs));
		((OptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}
	private class OptionChangeHandler implements TGF_IOptionChangeListener {
		@Override
		public void optionChange(TGF_TOptionChangeEvent anEvent) {
			// fix enabled states on option changes
			mParameterManager.update();
		}
	}
	/**
	 * Allows public parameters, needs no input section, reports the output section as disabled,
	 * and leaves ticket creation to GroupedLaunching.
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
			// we need to allow public parameters !!!
			setAllowPublicParameters(true);
		}
		@Override
		public boolean NeedInputSection() {
			return false;
		}
		public boolean IsOutputSectionDisabled() {
			return true;
		}
		@Override
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] filter, AT_TTicket ib_ticket, TGFS_ITaskLaunchOptionsModel options) {
			return GroupedLaunching(filter, ib_ticket, options);
		}
	}
}
