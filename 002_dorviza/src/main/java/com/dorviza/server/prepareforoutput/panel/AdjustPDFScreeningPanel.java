/*
 * Options panel that hosts an ink panel for editing the screening inks of the chain's input files.
 * The ink panel is built lazily on the first update call, and every update then refreshes it with
 * the model's current chain inputs. Launching saves the ink panel's settings and then runs the
 * base launch. The nested model allows public parameters and builds tickets through grouped
 * launching.
 */
package com.dorviza.server.prepareforoutput.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_InkPanel;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.BorderLayout;

public class AdjustPDFScreeningPanel extends TGF_TAbstractOptionsPanel
{
	private boolean mInitialized = false;

	private TGC_InkPanel mInkPanel;

	public AdjustPDFScreeningPanel()
	{
		super(new OptionsModel());
	}

	public void update()
	{
		// The flag makes sure the panel's layout and ink panel are built only once.
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		BG_TFileInfo[] chaininput = getModel().getChainInputs();
		mInkPanel.update(chaininput);
	}

	@Override
	public void launch()
	{
		// Ink edits are saved before the base launch runs.
		mInkPanel.save(false);
		super.launch();
	}

	private void initialize()
	{
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// The model argument is null, and of the trailing booleans only the last one, marked
		// nepAnalyze, is true.
		mInkPanel =
				new TGC_InkPanel(getModel(), "SCREENING", null, null/* model */, false/*
																												 * autoinks
																												 */, false/* custominks */, false,
						false, false, true/* nepAnalyze */);
		mInkPanel.setOpaque(false);
		mInkPanel.setPrintingMethodVisible(false);
		mInkPanel.addPlugin(getModel().GetGrxPlugIn());
		mInkPanel.setInkEditable(true);
		mInkPanel.setInkBookEditable(true);
		mInkPanel.setMaxNrInks(36);
		mInkPanel.allowEmptyDefaults(true);
		setLayout(new BorderLayout(5, 5));
		add(mInkPanel, BorderLayout.CENTER);
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}

		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket tx, TGFS_ITaskLaunchOptionsModel chainModel)
		{
			// Ticket creation is handed to the inherited grouped launching for these files.
			return GroupedLaunching(files, tx, chainModel);
		}
	}

	static
	{
		// This runs when the class loads and registers the localization database for this panel.
		Loc.addDatabase("adjustpdfscreening");
	}

	public boolean isPackable()
	{
		return true;
	}
}
