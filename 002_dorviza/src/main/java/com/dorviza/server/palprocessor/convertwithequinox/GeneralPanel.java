/*
 * General tab that binds four controls to options of the shared model: colour strategy, handling
 * of undefined spots, which objects to convert, and flattening. Each control reads and writes its
 * own option key, and update() re-syncs all four from the model. The colour strategy choices are
 * fetched once, during construction, from the colour management proxy, and only when the license
 * check succeeds; otherwise the list stays empty. The undefined spots combo is wrapped in an info
 * pane, and all controls are placed in containers of one parameter group, stacked vertically.
 */
package com.dorviza.server.palprocessor.convertwithequinox;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import java.util.Vector;

import javax.swing.BorderFactory;

public class GeneralPanel extends TGF_TAbstractOptionsPanel {

	private static final long serialVersionUID = 1L;

	private TGC_TSmartCombo mColorStrategy;
	private TGC_TSmartCombo mUndefinedSpots;
	private TGC_TSmartCombo mObjectSelection;
	private TGC_TTemplateCheckBox mFlatten;

	public GeneralPanel(ConvertWithEquinoxModel inModel, SN_TModel inSM) {
		super(inModel);
		
		T_TName templateNames = inModel.getTemplateNames();

		/* Color Strategy Combo Box */

		mColorStrategy = new TGC_TSmartCombo(inModel, ConvertWithEquinoxModel.OPTION_COLOR_STRATEGY, new Vector(), new String[0], templateNames);
		// The stored strategy may not be in the fetched list, for example when the list is empty
		// without a license, so such a value is allowed to stand.
		mColorStrategy.setUnavailableChoiceAllowed(true);
		mColorStrategy.setAutoSelectAllowed(false);
		mColorStrategy.setEditable(false);
		mColorStrategy.setDisplayName(Msg.getString("ConvertWithEquinox.public.ColorStrategy"));
		mColorStrategy.setPlaceholderText(Msg.getString("ConvertWithEquinox.panel.NoStrategySelected"));
		mColorStrategy.setEmptyListText(Msg.getString("ConvertWithEquinox.panel.NoStrategiesFound"));
		// Strategies are loaded only here; later update() calls re-sync the selection but never
		// refetch the list.
		updateColorStrategies(mColorStrategy);
		
		/* Undefined Spots Convert Parameter */ 
		
		mUndefinedSpots = createUndefinedSpotCombo(inModel, ConvertWithEquinoxModel.OPTION_UNDEFINED_SPOTS, templateNames);
		mUndefinedSpots.setDisplayName(Msg.getString("ConvertWithEquinox.public.UndefinedSpots"));
		
		/* Undefined Spots Info Pane */
		
		BG_TInfoPane undefinedSpotsInfo = new BG_TInfoPane(mUndefinedSpots,
				Msg.getString("ConvertWithEquinox.panel.UndefinedSpotsInfo"),
				BG_TInfoPane.ComponentPlacementPolicy.FILL_HORIZONTAL);
		
		/* Object Selection Parameter */

		mObjectSelection = createObjectSelectionCombo(inModel, ConvertWithEquinoxModel.OPTION_OBJECTS, templateNames);
		mObjectSelection.setDisplayName(Msg.getString("ConvertWithEquinox.public.Convert"));
		
		/* Flatten objects checkbox */
		
		mFlatten = new TGC_TTemplateCheckBox(inModel, ConvertWithEquinoxModel.OPTION_FLATTEN, Msg.getString("ConvertWithEquinox.panel.FlattenObjects"), inSM);
		
		/* Parameter Components */
		
		TGC_TParameterGroup pg = new TGC_TParameterGroup(true);
		
		// All four containers share the group pg.
		TGC_TParameterContainer colorStrategyContainer = new TGC_TParameterContainer(pg, mColorStrategy, Msg.getString("ConvertWithEquinox.panel.ColorStrategy"), true);
		TGC_TParameterContainer undefinedSpotsContainer = new TGC_TParameterContainer(pg, undefinedSpotsInfo, Msg.getString("ConvertWithEquinox.panel.UndefinedSpots"), true);
		TGC_TParameterContainer objectSelectionContainer = new TGC_TParameterContainer(pg, mObjectSelection, Msg.getString("ConvertWithEquinox.panel.Convert"), true);
		// No label is passed because the checkbox carries its own text.
		TGC_TParameterContainer flattenContainer = new TGC_TParameterContainer(pg, mFlatten, null, true);
		
		/* Panel layout */
		
		setOpaque(false);
		setLayout(new BG_TPageBoxLayout(5));
		setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		// The order of these add calls sets the top-to-bottom order of the controls on the tab.
		add(colorStrategyContainer);
		add(undefinedSpotsContainer);
		add(objectSelectionContainer);
		add(flattenContainer);
	}

	public void update() {
		mColorStrategy.update();
		mUndefinedSpots.update();
		mObjectSelection.update();
		mFlatten.update();
	}
	
	/**
	 * The values vector and the visible array are paired by index: value i is shown as visible[i].
	 * Adding a choice means extending both, and the size 3 in each.
	 */
	private static TGC_TSmartCombo createObjectSelectionCombo(TGF_IOptions inOptions,
			String inOptionName, T_TName inTemplateNames) {
		Vector values = new Vector(3);
		values.add(ConvertWithEquinoxModel.OBJECTS_ALL);
		values.add(ConvertWithEquinoxModel.OBJECTS_LINEWORK);
		values.add(ConvertWithEquinoxModel.OBJECTS_IMAGES);
		
		String[] visible = new String[3];
		visible[0] = Msg.getString("ConvertWithEquinox.panel.Convert.All");
		visible[1] = Msg.getString("ConvertWithEquinox.panel.Convert.Linework");
		visible[2] = Msg.getString("ConvertWithEquinox.panel.Convert.Images");
		
		TGC_TSmartCombo sc = new TGC_TSmartCombo(inOptions, inOptionName, values, visible, inTemplateNames);
		sc.setEditable(false);
		return sc;
	}
	
	/**
	 * Same index pairing as the object selection combo: "keep" is shown with the Keep label,
	 * "convert" with Convert, and "fail" with Fail.
	 */
	private static TGC_TSmartCombo createUndefinedSpotCombo(TGF_IOptions inOptions,
			String inOptionName, T_TName inTemplateNames) {
		Vector values = new Vector(3);
		values.add(ConvertWithEquinoxModel.UNDEFINED_SPOTS_KEEP);
		values.add(ConvertWithEquinoxModel.UNDEFINED_SPOTS_CONVERT);
		values.add(ConvertWithEquinoxModel.UNDEFINED_SPOTS_FAIL);
		
		String[] visible = new String[3];
		visible[0] = Msg.getString("ConvertWithEquinox.panel.UndefinedSpots.Keep");
		visible[1] = Msg.getString("ConvertWithEquinox.panel.UndefinedSpots.Convert");
		visible[2] = Msg.getString("ConvertWithEquinox.panel.UndefinedSpots.Fail");
		
		TGC_TSmartCombo sc = new TGC_TSmartCombo(inOptions, inOptionName, values, visible, inTemplateNames);
		sc.setEditable(false);
		return sc;
	}
	
	/**
	 * Returns null if the lookup throws. In that case the strategy call in updateColorStrategies
	 * throws too, and its catch leaves the combo's choices as they were.
	 */
	private CMS_TProxy getCMSProxy() {
		try {
			return (CMS_TProxy) getModel().GetProxyProvider().getResource(CMS_TProxy.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * With the license, strategies are fetched, sorted, and used both as stored values and as
	 * display labels, so names appear unlocalized. For example, fetched ["b", "A"] become ["A",
	 * "b"] in both arrays. Without the license, both lists are empty. Any exception is printed and
	 * swallowed.
	 */
	private void updateColorStrategies(TGC_TSmartCombo combo) {
		try {
			boolean hasLicense = BG_TPerm.FlexInfo("flequistrat");
			System.out.println("Equinox license = " + hasLicense);

			Vector strategies;
			String[] strategiesLoc;
			
			if (hasLicense) {
				strategies = getCMSProxy().ColorStrategiesForType(new BG_TUInt32(2L));
				// The sort happens in place before the copy to the array, so labels and values
				// stay aligned index by index.
				strategies.sort(String.CASE_INSENSITIVE_ORDER);
				strategiesLoc = new String[strategies.size()];
				strategies.toArray(strategiesLoc);
			} else {
				strategies = new Vector();
				strategiesLoc = new String[0];
			}

			combo.setChoices(strategies, strategiesLoc);
			// setChoices alone does not re-sync the displayed selection, so update() follows it.
			combo.update();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
