/*
 * Base class for the tab panels: it keeps the options model given to the constructor and sets up
 * static number formats that subclasses use for their fields. Because the formats are static and
 * reassigned by every constructor, all tabs use the formats built by the most recently constructed
 * one. Subclasses must implement update().
 */
package com.dorviza.server.stepandrepeatcadtask.panel;

import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

abstract public class TabPanel extends JPanel
{
	// Common settings
	static SN_TUnitFormat sDistanceFormat;
	static SN_TUnitFormat sPercentFormat;
	static SN_TUnitFormat sScalarIntFormat;

	/**
	 * Builds a parameter container whose label carries the icon, with any title text placed to the
	 * left of that icon.
	 */
	static final TGC_TParameterContainer createParameterContainer(TGC_TParameterGroup parameterGroup, Component component, String titleLabel, Icon icon, boolean componentStretchable)
	{
		TGC_TParameterContainer parameterContainer = new TGC_TParameterContainer(parameterGroup, component, titleLabel, componentStretchable);
		parameterContainer.getLabel().setIcon(icon);
		parameterContainer.getLabel().setHorizontalTextPosition(SwingConstants.LEFT);
		return parameterContainer; 
	}

	private TGF_TAbstractOptionsModel mModel;

	public TabPanel(TGF_TAbstractOptionsModel aModel)
	{
		PL_TPreferenceModel preferences = PL_TPreferenceModel.getInstance();
		// The current user's DIST_UNIT preference sets the display unit and also selects the
		// message key "tgc.units." plus that unit for its label.
		String units =  (String)preferences.GetPreference(UserInfo.Who(), "DIST_UNIT"); //$NON-NLS-1$
		sDistanceFormat = new SN_TUnitFormat("mm", units, Msg.getString("tgc.units." + units)); //$NON-NLS-1$ //$NON-NLS-2$
		sPercentFormat = new SN_TUnitFormat("percent", "percent", Msg.getString("tgc.units.percent")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// This format accepts only whole numbers from 1 to 10000000.
		sScalarIntFormat =  new SN_TUnitFormat("percent_one", "percent_one", null); //$NON-NLS-1$ //$NON-NLS-2$
		sScalarIntFormat.setMinimumValue(1);
		sScalarIntFormat.setMaximumValue(10000000);
		sScalarIntFormat.setParseIntegerOnly(true);
		// A null model is replaced with a fresh default options model, so getModel never returns
		// null.
		mModel = aModel != null ? aModel : new TGF_TDefaultOptionsModel();
	}	

	protected TGF_TAbstractOptionsModel getModel()
	{
		return mModel;
	}	

	///////////////////////////////////////////////////////////////////////////////////

	public abstract void update();	
}
