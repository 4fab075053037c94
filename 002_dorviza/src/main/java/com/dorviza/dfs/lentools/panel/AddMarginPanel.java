/*
 * Builds an options panel with four distance fields for the top, bottom, left and right margins,
 * each bound to a MARGIN_* option of the panel's model. The first update call builds the widgets
 * through initialize, and every update then refreshes the four fields from the model. Values are
 * shown in the user's preferred distance unit, with millimetres as the format's base unit. All
 * four fields share one template name model, one unit format and one parameter group.
 */
package com.dorviza.dfs.lentools.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class AddMarginPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Registers the LenTools localization database when the class is loaded, before any
	 * Loc.translate call on its keys can run in initialize.
	 */
	static
	{
		Loc.addDatabase("LenTools");
	}
	
	public AddMarginPanel()
	{
		super(new OptionsModel());
	}

	@Override
	public void update()
	{
		// The widgets are built lazily on the first update rather than in the constructor; the
		// four update calls below would throw a NullPointerException if initialize had not run
		// first.
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		
		mMarginTop.update();
		mMarginBottom.update();
		mMarginLeft.update();
		mMarginRight.update();
	}
	
	/**
	 * Wraps a field in a container of the shared group and puts the icon on its label; text
	 * position LEFT places the label text to the left of the icon.
	 */
	private static TGC_TParameterContainer createParameterContainer(TGC_TParameterGroup pGroup, Component pComp, String pName, Icon pIcon, boolean pEnabled)
	{
		TGC_TParameterContainer lPC = new TGC_TParameterContainer(pGroup, pComp, pName, pEnabled);
		lPC.getLabel().setIcon(pIcon);
		lPC.getLabel().setHorizontalTextPosition(SwingConstants.LEFT);
		return lPC;
	}
	
	private void initialize()
	{
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		
		// The current user's DIST_UNIT preference picks the display unit, and the same string
		// completes the translation key, so a unit of in gives tgc.units.in.
		String lDistUnit = (String) PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
		mDistanceFormat = new SN_TUnitFormat("mm", lDistUnit, Loc.translate("tgc.units." + lDistUnit));

		mMarginTop = new TGC_TFormattedTemplateTextField(getModel(), "MARGIN_TOP", mTemplateModel,10);
		mMarginTop.setFormat(mDistanceFormat);
		mMarginTop.setDisplayName(Loc.translate("LenTools.publishable.MARGIN_TOP"));

		mMarginBottom = new TGC_TFormattedTemplateTextField(getModel(), "MARGIN_BOTTOM", mTemplateModel,10);
		mMarginBottom.setFormat(mDistanceFormat);
		mMarginBottom.setDisplayName(Loc.translate("LenTools.publishable.MARGIN_BOTTOM"));
		
		mMarginLeft = new TGC_TFormattedTemplateTextField(getModel(), "MARGIN_LEFT", mTemplateModel,10);
		mMarginLeft.setFormat(mDistanceFormat);
		mMarginLeft.setDisplayName(Loc.translate("LenTools.publishable.MARGIN_LEFT"));
		
		mMarginRight = new TGC_TFormattedTemplateTextField(getModel(), "MARGIN_RIGHT", mTemplateModel,10);
		mMarginRight.setFormat(mDistanceFormat);
		mMarginRight.setDisplayName(Loc.translate("LenTools.publishable.MARGIN_RIGHT"));
		
		TGC_TParameterGroup lPG = new TGC_TParameterGroup(true);
		// Only the top field's container gets the MARGINS label text; the other three pass null
		// and are told apart by their icons alone.
		TGC_TParameterContainer lMarginTopPar = createParameterContainer(lPG, mMarginTop, Loc.translate("LenTools.lab.MARGINS"),new BG_TImageIcon("margin-top"),true);
		TGC_TParameterContainer lMarginBottomPar = createParameterContainer(lPG, mMarginBottom, null,new BG_TImageIcon("margin-bottom"),true);
		TGC_TParameterContainer lMarginLeftPar = createParameterContainer(lPG, mMarginLeft, null,new BG_TImageIcon("margin-left"),true);
		TGC_TParameterContainer lMarginRightPar = createParameterContainer(lPG, mMarginRight, null,new BG_TImageIcon("margin-right"),true);

		setLayout(new BG_TPageBoxLayout());
		add(lMarginTopPar);
		add(lMarginBottomPar);
		add(lMarginLeftPar);
		add(lMarginRightPar);
		
	}
	
	private static class OptionsModel extends TGF_TDefaultOptionsModel
	{
		public OptionsModel()
		{
			setAllowPublicParameters(true);
		}
	}
	
	/**
	 * Set after the first initialize so that later update calls only refresh the fields.
	 */
	private boolean mInitialized = false;

	private SN_TModel mTemplateModel;
	private SN_TUnitFormat mDistanceFormat;

	private TGC_TFormattedTemplateTextField mMarginTop;
	private TGC_TFormattedTemplateTextField mMarginBottom;
	private TGC_TFormattedTemplateTextField mMarginLeft;
	private TGC_TFormattedTemplateTextField mMarginRight;
}
