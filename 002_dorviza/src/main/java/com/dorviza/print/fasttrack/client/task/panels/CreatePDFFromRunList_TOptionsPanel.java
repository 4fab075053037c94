/*
 * Lazily builds a single-column form with a pages-per-file text field and three checkboxes, each
 * bound by key to the options model. The first update call runs initialize, and that call and
 * every later one refresh all four widgets from the model. The widget fields stay null until that
 * first update.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.BoxLayout;

public class CreatePDFFromRunList_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Set after the first initialize, so the widgets are built only once.
     */
    private boolean mInitialized = false;
    private SN_TModel mTemplateModel;
    private TGC_TTemplateTextField mNumberOfPagesPerFile;
    private TGC_TCheckBox mApplyColorMapping;
    private TGC_TCheckBox mIncludePageMarks;
    private TGC_TCheckBox mAddToProofsView;

    public CreatePDFFromRunList_TOptionsPanel()
    {
        super(new CreatePDFFromRunList_TOptionsModel());
    }

    public void update()
    {
        if(!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        mNumberOfPagesPerFile.update();
        mApplyColorMapping.update();
        mIncludePageMarks.update();
        mAddToProofsView.update();
        
    }

    public boolean isPackable()
    {
        return true;
    }

    private void initialize()
    {
        setOpaque(false);

        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // The model's template names feed the pages-per-file field.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());

        mNumberOfPagesPerFile = new TGC_TTemplateTextField(getModel(), "NUMBER_OF_PAGES_PER_FILE", mTemplateModel);
        // The placeholder key describes leaving the field empty as putting all pages in a single
        // file.
        mNumberOfPagesPerFile.setPlaceholderText(Loc.translate("ft_task.placeholder.ALL_PAGES_ON_A_SINGLE_FILE"));
        mNumberOfPagesPerFile.setDisplayName(Loc.translate("ft_task.publishable.NUMBER_OF_PAGES_PER_FILE"));

        // The checkbox label uses the key APPLY_COLOR_MAPPING, but the checkbox binds to model key
        // APPLY_COLOR_MAPPINGS.
        mApplyColorMapping = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.APPLY_COLOR_MAPPING"), "APPLY_COLOR_MAPPINGS");
        // Each checkbox is given the strings "0" and "1" as its values instead of a boolean.
        mApplyColorMapping.setUseStringValues(new String[]{"0", "1"});

        mIncludePageMarks = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.INCLUDE_PAGE_MARKS"), "INCLUDE_PAGE_MARKS");
        mIncludePageMarks.setUseStringValues(new String[]{"0", "1"});

        mAddToProofsView = new TGC_TCheckBox(getModel(), Loc.translate("ft_task.checkbox.ADD_TO_PROOFS_VIEW"), "ADD_TO_PROOFS_VIEW");
        mAddToProofsView.setUseStringValues(new String[]{"0", "1"});

        // A group local to this panel, shared by all four rows.
        TGC_TParameterGroup clientGroup = new TGC_TParameterGroup(true);

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        // The row wraps the field's scroll pane rather than the field itself, so the scroll pane
        // is the component that gets laid out.
        add(new TGC_TParameterContainer( clientGroup, mNumberOfPagesPerFile.getScrollPane(), Loc.translate("ft_task.label.NUMBER_OF_PAGES_PER_FILE"), true));
        add(new TGC_TParameterContainer( clientGroup, mApplyColorMapping));
        add(new TGC_TParameterContainer( clientGroup, mIncludePageMarks));
        add(new TGC_TParameterContainer( clientGroup, mAddToProofsView));
    }

    /**
     * Registers the fasttrack_task localization database when the class loads, so the ft_task keys
     * can be translated.
     */
    static
    {
        Loc.addDatabase("fasttrack_task");
    }
}
