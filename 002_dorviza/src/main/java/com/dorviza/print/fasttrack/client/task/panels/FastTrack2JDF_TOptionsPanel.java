/*
 * Shows two check boxes, for color mappings and plate creation, bound to the APPLY_COLOR_MAPPINGS
 * and CREATE_PLATES options of a FastTrack2JDF_TOptionsModel. All controls are built in the
 * constructor, so update can refresh them at once without an initialized flag.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

public class FastTrack2JDF_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private FastTrack2JDF_TOptionsModel iModel;

    private TGC_TCheckBox iCreatePlates;
    private TGC_TCheckBox iApplyColorMappings;

	static
	{
		Loc.addDatabase("tgc");
		Loc.addDatabase("fasttrack_task");
	}

	public FastTrack2JDF_TOptionsPanel()
	{
		super(new FastTrack2JDF_TOptionsModel());

		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// initialize model
		iModel = (FastTrack2JDF_TOptionsModel) super.getModel();

        // Both boxes start unchecked here, and update later calls their own update methods.
        iCreatePlates = new TGC_TCheckBox(iModel, Loc.translate("ft_task.Apply.CE"), "CREATE_PLATES", false);
        iCreatePlates.setBorder(null);
        iCreatePlates.setSelected(false);

        iApplyColorMappings = new TGC_TCheckBox(iModel, Loc.translate("ft_task.applycolormappings"), "APPLY_COLOR_MAPPINGS", false);
        iApplyColorMappings.setBorder(null);
        iApplyColorMappings.setSelected(false);

		// layout the panel elements
		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup();
        setLayout(new BG_TPageBoxLayout());
		// Color mappings is added first, so it sits above plate creation in the shared group and
		// page layout.
		add(new TGC_TParameterContainer(paramGroup,iApplyColorMappings));
        add(new TGC_TParameterContainer(paramGroup,iCreatePlates));
	}

	public void update()
	{
		iCreatePlates.update();
		iApplyColorMappings.update();
	}
}
