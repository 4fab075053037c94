/*
 * An options panel for a sync task, built from checkboxes that are each bound to a dotted model
 * option key. Which checkboxes are shown depends on the "cloud.centric.enabled" entry of the
 * CM_TProxy info map, which is read once when the panel is built on the first update(). In the
 * non-cloud-centric layout, a parameter locker ties the delete-files checkbox to the
 * "jobs.invited.nolonger" option. Because the option-change listener re-runs the parameter
 * manager, that tie is re-evaluated each time an option changes.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.cloud.map.clt.CM_TProxy;

import javax.swing.Box;

@SuppressWarnings("serial")
public class CM_TSyncGen1OptionsPanel extends TGF_TAbstractOptionsPanel {
	/**
	 * This flag guards the lazy build. Every field below is null until update() runs for the first
	 * time.
	 */
	private boolean mInitialized = false;
	private TGC_TParameterManager mParameterManager;
	private TGC_TCheckBox mDownloadSharedJobs;
	private TGC_TCheckBox mRemoveNonSharedJobs;
	private TGC_TCheckBox mAlsoDeleteFilesAndFolders;
	private TGC_TCheckBox mCheckAllAccessPoints;
	private TGC_TCheckBox mRefreshTicketInfo;
	private TGC_TCheckBox mRefreshCustomerInfo;
	private TGC_TCheckBox mRefreshCustomerInfo2;
	private TGC_TCheckBox mSyncTickets;
	private TGC_TCheckBox mSyncSmartNames;
	private TGC_TCheckBox mReconsiderACycles;
	private TGC_TCheckBox mReconsiderS2WFs;

	static {
		// ensure loading cloudmapper
		Loc.addDatabase("cloudmapper");
	}

	public CM_TSyncGen1OptionsPanel() {
		super(new OptionsModel());
	}

	@Override
	public void update() {
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}
		// All eleven checkboxes are created regardless of layout, so refreshing every one of them
		// is valid even though only some of them are on screen.
		mDownloadSharedJobs.update();
		mRemoveNonSharedJobs.update();
		mAlsoDeleteFilesAndFolders.update();
		mCheckAllAccessPoints.update();
		mRefreshTicketInfo.update();
		mRefreshCustomerInfo.update();
		mRefreshCustomerInfo2.update();
		mReconsiderACycles.update();
		mReconsiderS2WFs.update();
		mSyncTickets.update();
		mSyncSmartNames.update();
		mParameterManager.update();
	}
	@Override
	public boolean isPackable() {
		return true;
	}
	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// create the parameter stuff
		mParameterManager = new TGC_TParameterManager();
		// Each checkbox is bound to its own option key. The "jobs.remove.deljobfiles" box is
		// created here but is placed inside box1 rather than being added directly.
		mDownloadSharedJobs = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkobx.createmissingjobs"), "jobs.invited.nonlocal");
		mRemoveNonSharedJobs = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.removedanglingjobs"), "jobs.invited.nolonger");
		mAlsoDeleteFilesAndFolders = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkobx.alsoremovefiles"), "jobs.remove.deljobfiles");
		mCheckAllAccessPoints = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.checkallaps"), "aps.checkall");
		mRefreshTicketInfo = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.refreshticketinfo"), "tickets.checkall");
		mRefreshCustomerInfo = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.refreshcustomerinfo"), "customers.checkall");
		mRefreshCustomerInfo2 = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.synccustomerinfo"), "customers.sync");
		mReconsiderACycles = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.reconsiderapprovals"), "approvals.checkall");
		mReconsiderS2WFs = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.reconsiders2wfs"), "s2wfs.checkall");
		mSyncTickets = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.synctickets"), "tickets.sync");
		mSyncSmartNames = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.syncsmartnames"), "sn.sync");
		// A 16-pixel horizontal strut indents the delete-files checkbox beneath the
		// remove-dangling-jobs row.
		TGC_TParameterBox box1 = new TGC_TParameterBox();
		box1.add(Box.createHorizontalStrut(16));
		box1.add(mAlsoDeleteFilesAndFolders);
		TGC_TParameterGroup group = new TGC_TParameterGroup(true);
		// The panel falls back to the non-cloud-centric layout whenever the lookup fails. For
		// example, a missing key yields null, unboxing that null throws NullPointerException, the
		// exception is caught and printed, and cc stays false.
		boolean cc = false;
		{
			Object container = null;
			try {
				CM_TProxy proxy = (CM_TProxy) getModel().GetProxyProvider().getResource(CM_TProxy.class);
				cc = (Boolean) proxy.getInfo().get("cloud.centric.enabled");
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		setLayout(new BG_TPageBoxLayout());
		// Without cloud-centric mode, seven rows appear, including the indented box; with it, only
		// the ticket and smart-name sync rows appear. Both layouts end with the approvals and
		// s2wfs rows. The listener is then cast to OptionsModel, which holds because the only
		// constructor creates one.
		if (!cc) {
			add(new TGC_TParameterContainer(group, mDownloadSharedJobs));
			add(new TGC_TParameterContainer(group, mRemoveNonSharedJobs));
			add(new TGC_TParameterContainer(group, box1));
			add(new TGC_TParameterContainer(group, mCheckAllAccessPoints));
			add(new TGC_TParameterContainer(group, mRefreshTicketInfo));
			add(new TGC_TParameterContainer(group, mRefreshCustomerInfo));
			add(new TGC_TParameterContainer(group, mRefreshCustomerInfo2));
			// The locker is registered only in this branch, so in cloud-centric mode the parameter
			// manager has no lockers to apply.
			mParameterManager.addLocker(mAlsoDeleteFilesAndFolders, new TGC_TParameterLocker(getModel(), "jobs.invited.nolonger", Boolean.FALSE));
		} else {
			add(new TGC_TParameterContainer(group, mSyncTickets));
			add(new TGC_TParameterContainer(group, mSyncSmartNames));
		}
		add(new TGC_TParameterContainer(group, mReconsiderACycles));
		add(new TGC_TParameterContainer(group, mReconsiderS2WFs));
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
	 * Unlike the selection panels' models, this one also reports that no input section is needed.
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
