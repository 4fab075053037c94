/*
 * Options panel for the JDF2FastTrack task, with an output name, page and mark root folders, and
 * check boxes for color mapping and for recentering pages on the trim box. The first update calls
 * initialize, which seeds a missing recenter option and builds the controls. Each update then
 * copies the output name into its field, prepares both folder selectors and refreshes the check
 * boxes. The folder steps turn a BG_TURL option into its path string and use it as the browse
 * start, or fall back to the model's output dir.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;

import javax.swing.BoxLayout;

public class JDF2FastTrack_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	private JDF2FastTrack_TOptionsModel iModel;

	private TGC_TTemplateText iImpositionName;
	private TGC_TSmartDestinationSelector iPageRootPath;
	private TGC_TSmartDestinationSelector iMarkRootPath;
	private TGC_TCheckBox iApplyColorMapping;
    private TGC_TCheckBox iRecenterPagesOnTrimBox;

	/**
	 * Stays false until the first update has built the controls.
	 */
	private boolean iInitialized = false;

	static
	{
		Loc.addDatabase("tgc");
		Loc.addDatabase("fasttrack_task");
	}

	public JDF2FastTrack_TOptionsPanel()
	{
		super(new JDF2FastTrack_TOptionsModel());

		// initialize model
		iModel = (JDF2FastTrack_TOptionsModel) super.getModel();
	}

	public void update()
	{
		if (!iInitialized )
		{
			initialize();
			iInitialized = true;
		}

        // updateOutputName sets the field text directly, while the two browse helpers finish by
        // updating their own selectors.
        updateOutputName();
		updatePageBrowse();
		updateMarkBrowse();
		iApplyColorMapping.update();
        iRecenterPagesOnTrimBox.update();
	}

	private void initialize()
	{
        // Seeds "0" when the option is absent, so the recenter box, which maps its two states to
        // "0" and "1", starts from a defined string value.
        if (iModel.getOption(JDF2FastTrackTicketParameters.recenterPagesOnTrimBoxKey) == null)
        {
            iModel.setOption(JDF2FastTrackTicketParameters.recenterPagesOnTrimBoxKey, "0");
        }

		final T_TName templateNames = iModel.getTemplateNames();

		final int NOTNUMERIC_COLS = 23;
		iImpositionName = new TGC_TTemplateText(iModel,"OUTPUTNAME",NOTNUMERIC_COLS);
        // Public parameter support is turned off for this field and for the color-mapping box, but
        // left as it is for the other controls.
        iImpositionName.setAllowPublicParameterSupport(false);
		iImpositionName.setTemplate(templateNames);

		final int PATH_COLS = 10;
		iPageRootPath = new TGC_TSmartDestinationSelector(iModel, JDF2FastTrackTicketParameters.pageRootKey);
		iPageRootPath.setColumns(PATH_COLS);
		// Both folder selectors are limited to directories and given the template names, and they
		// differ only in option key and labels.
		iPageRootPath.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
		iPageRootPath.setTemplate(templateNames);
		iPageRootPath.setDisplayName(Loc.translate("ft_task.publishable.pagerootpath"));
        
		iMarkRootPath = new TGC_TSmartDestinationSelector(iModel, "MARK_ROOT");
		iMarkRootPath.setColumns(PATH_COLS);
		iMarkRootPath.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
		iMarkRootPath.setTemplate(templateNames);
		iMarkRootPath.setDisplayName(Loc.translate("ft_task.publishable.markrootpath"));

		iApplyColorMapping = new TGC_TCheckBox(iModel,Loc.translate("ft_task.applycolormappings"),"APPLY_COLOR_MAPPINGS",false);
        iApplyColorMapping.setAllowPublicParameterSupport(false);
        
        iRecenterPagesOnTrimBox = new TGC_TCheckBox(iModel, Loc.translate("ft_task.recenterpagesontrimbox"), JDF2FastTrackTicketParameters.recenterPagesOnTrimBoxKey, false);
        // The box stores the strings "0" or "1" rather than a boolean, matching the default seeded
        // at the start of initialize.
        iRecenterPagesOnTrimBox.setUseStringValues(new String[] {"0", "1"});

		// layout the panel elements
		TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);
		setBorder( BG_TBorderFactory.createDefaultTitledBorder(null) );
		// The page-axis layout stacks all five rows, which share one parameter group, top to
		// bottom in adding order.
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		add( new TGC_TParameterContainer(paramGroup,iImpositionName,Loc.translate("ft_task.label.IMPOSITION_NAME"),true) );
		add( new TGC_TParameterContainer(paramGroup,iPageRootPath,Loc.translate("ft_task.pagerootpath"),true) );
		add( new TGC_TParameterContainer(paramGroup,iMarkRootPath,Loc.translate("ft_task.markrootpath"),true) );
		add( new TGC_TParameterContainer(paramGroup,iApplyColorMapping) );
        add( new TGC_TParameterContainer(paramGroup,iRecenterPagesOnTrimBox) );
	}


	/**
	 * If the page-root option holds a BG_TURL, its path string is written back to the option and
	 * the URL becomes the browse start. On later calls the option is that String, so the else
	 * branch starts browsing from getOutputDir. A null option also takes the else branch.
	 */
	private void updatePageBrowse()
	{
		// Initialise the publishable must give a reasonable start directory for the browse button
		Object directory = getModel().getOption(JDF2FastTrackTicketParameters.pageRootKey);
		if ( directory instanceof BG_TURL )
		{
			String path = ((BG_TURL)directory).GetPath();

			// Set the path back to the model since it is a BG_TURL
			iModel.setOption(JDF2FastTrackTicketParameters.pageRootKey,path);

			// Set the initial dir if possible.
			iPageRootPath.setBrowseStartPoint((BG_TURL)directory,"");
		}
		else
		{
			iPageRootPath.setBrowseStartPoint(iModel.getOutputDir(), "");
		}
		iPageRootPath.update();
	}

	/**
	 * Same steps as updatePageBrowse, applied to the MARK_ROOT option and its selector.
	 */
	private void updateMarkBrowse()
	{
		// Initialise the publishable must give a reasonable start directory for the browse button
		Object directory = getModel().getOption("MARK_ROOT");
		if ( directory instanceof BG_TURL )
		{
			String path = ((BG_TURL)directory).GetPath();

			// Set the path back to the model since it is a BG_TURL
			iModel.setOption("MARK_ROOT",path);

			// Set the initial dir if possible.
			iMarkRootPath.setBrowseStartPoint((BG_TURL)directory,"");
		}
		else
		{
			iMarkRootPath.setBrowseStartPoint(iModel.getOutputDir(), "");
		}
		iMarkRootPath.update();
	}

    /**
     * Only a String OUTPUTNAME is copied into the field, and null or any other type leaves the
     * current text unchanged.
     */
    private void updateOutputName()
    {
		Object option = getModel().getOption("OUTPUTNAME");
        if (option != null && option instanceof String)
		{
            iImpositionName.setText((String)option);
		}
    }
}
