/*
 * Shows two text fields, a name filter and a new prefix, under an explanatory label, both bound to
 * model options and built on the first update. The nested model disables the output section and
 * groups ticket launching. Its OKToLaunch shows an error message and returns false, so launching
 * from this panel is refused whatever the fields hold.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterSeparator;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import javax.swing.JLabel;

/**
 * Options panel for CM_TReprefixNearlinedJobs
 * 
 */
public class CM_TReprefixNearlinedJobsOptionsPanel extends TGF_TAbstractOptionsPanel {
	static {
		Loc.addDatabase ("cloudmapper");
	}

	/**
	 * Stays false until the first update creates mFilter and mPrefix; both fields are null before
	 * that.
	 */
	private boolean mInitialized = false;
	private TGC_TTextField mFilter;
	private TGC_TTextField mPrefix;

	/**
	 * Constructor
	 */
	public CM_TReprefixNearlinedJobsOptionsPanel () {
		super (new OptionsModel ());

		setOpaque (false);
		setBorder (BG_TBorderFactory.createDefaultTitledBorder (null));
	}

	@Override
	public void update () {
		// Builds the fields once, then refreshes both on every update, including the first.
		if (!mInitialized) {
			initialize ();
			mInitialized = true;
		}
		mFilter.update ();
		mPrefix.update ();
	}

	/**
	 * Initialize subcomponents
	 */
	private void initialize () {
		// The fields are bound to the model options "NameFilter" and "Prefix", and each is 20
		// columns wide.
		mFilter = new TGC_TTextField (getModel (), "NameFilter");
		mFilter.setColumns (20);
		mPrefix = new TGC_TTextField (getModel (), "Prefix");
		mPrefix.setColumns (20);

		setLayout (new BG_TPageBoxLayout ());
		TGC_TParameterGroup group = new TGC_TParameterGroup (true);
		TGC_TParameterGroup prefixGroup = new TGC_TParameterGroup (true);

		// The "Horizontal" constraint is passed to BG_TPageBoxLayout for the introductory label
		// only.
		add (new JLabel (Loc.translate ("cm.label.changeprefixforinactivejobs")), "Horizontal");
		add (new TGC_TParameterContainer (group, mFilter,
			Loc.translate ("cm.label.prefixednamematches"), true));
		// A gradient separator splits the filter group from the prefix group. Each field has its
		// own parameter group and translated label.
		add (TGC_TParameterSeparator.createGradientSeparator ());
		add (new TGC_TParameterContainer (prefixGroup, mPrefix,
			Loc.translate ("cm.label.misprefix"), true));
	}

	/**
	 * Options model 
	 */
	private static class OptionsModel extends TGF_TDefaultOptionsModel {

		/**
		 * Constructor
		 */
		public OptionsModel () {
		}

		@Override
		public boolean IsOutputSectionDisabled () {
			return true;
		}

		@Override
		public AT_TTicket [] TicketsToLaunch (BG_TFileInfo InputFiles[], AT_TTicket launchTicket,
				TGFS_ITaskLaunchOptionsModel LaunchOptionsModel) {

			return GroupedLaunching (InputFiles, launchTicket, LaunchOptionsModel);
		}

		// Always refuses to launch and tells the user why
		@Override
		public boolean OKToLaunch () throws Exception {
			// A null parent is passed for the message, with a translated title and a translated
			// explanation.
			Msg.err (
				null,
				Loc.translate ("cm.message.reprefixcannotbelaunched"),
				Loc.translate ("cm.info.reprefixcannotbelaunched")
			);
			return false;
		}
	}
}
