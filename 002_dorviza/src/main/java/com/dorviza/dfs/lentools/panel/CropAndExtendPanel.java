/*
 * Builds an options panel with one bleed distance field bound to the BLEED option, shown in the
 * user's preferred distance unit with millimetres as the format's base unit. The first update
 * builds the field; every update then sets a default bleed when the option is unset and refreshes
 * the field. Launch tickets are made through the inherited GroupedLaunching.
 */
package com.dorviza.dfs.lentools.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class CropAndExtendPanel extends TGF_TAbstractOptionsPanel
{
	static
	{
		Loc.addDatabase("LenTools");
	}

	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}

		public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pFiles, AT_TTicket pBaseTicket, TGFS_ITaskLaunchOptionsModel pCart)
		{
			return GroupedLaunching(pFiles, pBaseTicket, pCart);
		}
	}

	/**
	 * Guards the one-time initialize; mBleed stays null until it has run.
	 */
	private boolean mInitialized = false;

	private TGC_TFormattedTemplateTextField mBleed;

	public CropAndExtendPanel()
	{
		super(new OptionsModel());
	}

	/**
	 * The default is written after initialize and before mBleed.update, so the field shows 0.0
	 * instead of an empty value. An existing value is left unchanged.
	 */
	public void update()
	{
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		// Default the bleed when the option is unset
		if (getModel().getOption("BLEED") == null)
		{
			getModel().setOption("BLEED", "0.0");
		}

		mBleed.update();
	}

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		// The user's DIST_UNIT preference picks both the display unit and its label key, so a unit
		// of in gives tgc.units.in.
		String lDistUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
		SN_TUnitFormat lDistanceFormat = new SN_TUnitFormat("mm", lDistUnit, Loc.translate("tgc.units." + lDistUnit));

		mBleed = new TGC_TFormattedTemplateTextField(getModel(), "BLEED", new SN_TModel(getModel().getTemplateNames()), 20);
		mBleed.setFormat(lDistanceFormat);
		mBleed.setDisplayName(Loc.translate("LenTools.publishable.BLEED"));
		TGC_TParameterGroup lPG = new TGC_TParameterGroup(true);
		TGC_TParameterContainer lPC = new TGC_TParameterContainer(lPG, mBleed, Loc.translate("LenTools.lab.BLEED"), true);

		setLayout(new BG_TPageBoxLayout());
		add(lPC);
	}
}
