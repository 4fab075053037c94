/*
 * Builds a creep options panel whose controls read and write options of a Creep_TOptionsModel. The
 * constructor builds nothing. The first call to update creates the creep-mode toggle group and the
 * per-page distance field, lays them out and registers a listener. Every call then refreshes both
 * controls and the parameter manager. A parameter locker links the distance row to the CREEP_MODE
 * option and its "NONE" value, and the option-change handler re-runs the manager so that link
 * follows later changes to the model.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ticket.AT_TUnitType;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.general.smartnames.SN_TUnitFormat;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateToggleGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterLocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.BoxLayout;
import javax.swing.Icon;

public class Creep_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Guards the one-time build in initialize and stays false until the first update has run it.
	 */
	private boolean mInitialized = false;
    
	private SN_TModel              mTemplateModel;
	private TGC_TTemplateToggleGroup		mCreepMode;
	private TGC_TFormattedTemplateTextField mCreepPerPageDistance;
		
	/**
	 * Holds the locker added in initialize, and both update and OptionChangedHandler refresh it.
	 */
	private TGC_TParameterManager		mParameterManager = new TGC_TParameterManager();

	/**
	 * Runs once when the class loads, so the "fasttrack_task" strings are registered before any
	 * Loc.translate call in initialize.
	 */
	static
	{
		Loc.addDatabase("fasttrack_task");
	}

    // Constructor
	public Creep_TOptionsPanel()
	{
		super(new Creep_TOptionsModel());
	}

	/**
	 * Handle model update
	 */
	public void update()
	{
		// The control fields are null until initialize runs, so this step must come before the
		// update calls below.
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		mCreepMode.update();
		mCreepPerPageDistance.update();
		mParameterManager.update();
	}

	public boolean isPackable()
	{
		return true;
	}

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
                
                //
                // Localize the units in the panels accordingly
                //
                String DEFAULT_UNIT = "mm";
                // The per-user preference is cast straight to String, and it also builds the key
                // for the unit label, so a value of "mm" looks up "tgc.units.mm".
                String distUnit = (String)PL_TPreferenceModel.getInstance().GetPreference(UserInfo.Who(), "DIST_UNIT");
                SN_TUnitFormat unitFormat = new SN_TUnitFormat(DEFAULT_UNIT, distUnit, Loc.translate("tgc.units." + distUnit));
                // Keeps entered distances from going below zero.
                unitFormat.setMinimumValue(0);
                AT_TUnitType defaultUnit = new AT_TUnitType(AT_TUnitType.Unit.MM, true);
                
                //
                // Models and panels
                //
		mTemplateModel = new SN_TModel(getModel().getTemplateNames());

                // Creep mode parameter
		mCreepMode = new TGC_TTemplateToggleGroup
                (getModel(), "CREEP_MODE",
                    new String[] {"NONE", "INNER", "OUTER"},
                    new Icon[] {new BG_TImageIcon("no_creep_button"),
                                new BG_TImageIcon ("inner_creep_button"),
                                new BG_TImageIcon ("outer_creep_button") },
                    new String[] {Loc.translate("ft_task.creep.none"),
                                  Loc.translate("ft_task.creep.inner"),
                                  Loc.translate("ft_task.creep.outer")},
                    new String[] {Loc.translate("ft_task.tt.creep.none"),
                                  Loc.translate("ft_task.tt.creep.inner"),
                                  Loc.translate("ft_task.tt.creep.outer")},
                  mTemplateModel);
		mCreepMode.setDisplayName(Loc.translate("ft_task.creep.publishable.type"));
		// Bound to the CREEP_PER_PAGE option, this field gets the unit format and the millimetre
		// type built above, with empty input turned off.
		mCreepPerPageDistance = new TGC_TFormattedTemplateTextField(getModel(), "CREEP_PER_PAGE", mTemplateModel);
        mCreepPerPageDistance.setColumns(25);
        mCreepPerPageDistance.setFormat(unitFormat);
        mCreepPerPageDistance.setTypeInfo(defaultUnit);
        mCreepPerPageDistance.setAllowEmpty(false);
        mCreepPerPageDistance.setDisplayName(Loc.translate("ft_task.creep.publishable.distanceperpage"));

		// Both rows go into group1, so they form one parameter group.
		TGC_TParameterGroup group1 = new TGC_TParameterGroup();
		TGC_TParameterContainer container1 = new TGC_TParameterContainer(group1, mCreepPerPageDistance, Loc.translate("ft_task.creep.label.distanceperpage"));
		// The page-axis layout stacks the rows in the order they are added, with the mode row
		// above the distance row.
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));
		add(new TGC_TParameterContainer(group1, mCreepMode, Loc.translate("ft_task.creep.label.type")));
		add(container1);
		// The locker reads CREEP_MODE from the model and compares it with "NONE", which ties the
		// distance row's locked state to the chosen mode.
		mParameterManager.addLocker(container1, new TGC_TParameterLocker (getModel(), "CREEP_MODE", "NONE"));
        ((TGF_TDefaultOptionsModel)getModel()).addOptionChangeListener(new OptionChangedHandler());
	}

    // Update option panel when model changes		
	private class OptionChangedHandler implements TGF_IOptionChangeListener
	{
		/**
		 * Re-evaluates the lockers on every option change, so a new creep mode takes effect
		 * without waiting for the next panel update.
		 */
		public void optionChange(TGF_TOptionChangeEvent event) 
		{
			mParameterManager.update();
		}
	}
}
