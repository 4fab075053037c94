/*
 * Provides a Swing options panel for XML-to-JSON conversion with a single checkbox, bound to the
 * KEEP_ALL_VALUES_AS_STRINGS option. The private model allows public parameters and builds launch
 * tickets through grouped launching. The checkbox is created on the first update() call, and every
 * call refreshes it from the model.
 */
package com.dorviza.server.json.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import javax.swing.BoxLayout;

public class XMLToJSONOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private boolean mInitialized = false;

	public static final String KEEP_ALL_VALUES_AS_STRINGS = "KEEP_ALL_VALUES_AS_STRINGS";

	/**
	 * Initialized after the super constructor has stored the OptionsModel, so the cast matches the
	 * model created in the constructor.
	 */
	private OptionsModel iOptions = (OptionsModel) getModel();

	private TGC_TCheckBox mKeepAllValuesAsStrings;

	static {
		Loc.addDatabase("jsonxmlpanel");
	}

	public XMLToJSONOptionsPanel() {
		super(new OptionsModel());
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel {
		public OptionsModel() {
			setAllowPublicParameters(true);
		}

		/**
		 * Hands the files, ticket and model unchanged to GroupedLaunching and returns its ticket
		 * array.
		 */
		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] in_Files,
				AT_TTicket in_Ticket, TGFS_ITaskLaunchOptionsModel in_Model) {
			return GroupedLaunching(in_Files, in_Ticket, in_Model);
		}
	}

	public void update() {
		// Without this guard mKeepAllValuesAsStrings would still be null when it is updated below.
		if (!mInitialized) {
			initialize();
			mInitialized = true;
		}

		mKeepAllValuesAsStrings.update();
	}

	public boolean isPackable() {
		return true;
	}

	private void initialize() {
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		mKeepAllValuesAsStrings = new TGC_TCheckBox(iOptions, Loc
				.translate("jsonxmlpanel.label.keepallvaluesasstrings"),
				KEEP_ALL_VALUES_AS_STRINGS);
		mKeepAllValuesAsStrings
				.setDisplayName(Loc
						.translate("jsonxmlpanel.publishable.keepallvaluesasstrings"));

		TGC_TParameterGroup group = new TGC_TParameterGroup(true);

		// now add the elements
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// The checkbox is the only entry, placed in its own parameter group.
		add(new TGC_TParameterContainer(group, mKeepAllValuesAsStrings));
	}
}
