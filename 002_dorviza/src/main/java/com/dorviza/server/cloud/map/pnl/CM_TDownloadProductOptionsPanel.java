/*
 * Builds a product-download options panel whose parts are all bound to one shared options model by
 * option name: a predicate editor that filters products, and two checkboxes. The first call to
 * update builds the components and layout. Every call to update then refreshes each bound
 * component from the model, so none of the component fields exists before that first call. The
 * nested model sets the overwrite option to true when it is absent, hides the input and output
 * sections, and launches the selected files through grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.products.cloud.ui.CL_TProductsFilter;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TDateRule;
import com.dorviza.core.predicate.BG_TStringRule;

import java.awt.Dimension;
import java.util.List;

import javax.swing.Box;

@SuppressWarnings("nls")
public class CM_TDownloadProductOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Makes initialize run once, on the first update, instead of in the constructor.
     */
    private boolean          mInitialized;
    /**
     * Bound to the "cprod.filter" option; this and the two checkbox fields stay null until
     * initialize runs.
     */
    private TGC_TPredicateEditor   mPredicate;
    private TGC_TCheckBox    mDownloadDataZone;
    private TGC_TCheckBox    mOverwrite;

    static
    {
        Loc.addDatabase("cloudmapper");
        Loc.addDatabase("clproducts");
    }

    public CM_TDownloadProductOptionsPanel()
    {
        // The model is handed to the superclass here, so getModel already returns it when
        // initialize binds components to it.
        super(new OptionsModel());
        mInitialized = false;
    }

    @Override
    public void update()
    {
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }
        // Refreshing runs on every update, the first included, so new components show values
        // already stored in the model.
        mPredicate.update();
        mDownloadDataZone.update();
        mOverwrite.update();
    }

    @Override
    public boolean isPackable()
    {
        return true;
    }

    private void initialize()
    {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

        // Relationships, templates and the default predicate are all set on the editor before it
        // is placed in the titled container.
        mPredicate = new TGC_TPredicateEditor(getModel(), "cprod.filter");
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());
        mPredicate.setDefaultPredicate(getDefaultPredicate());
        mPredicate.setMinimumSize(new Dimension(20, 20));

        BG_TTitledContainer predicateContainer = new BG_TTitledContainer(Loc.translate("cm.title.downloadproducts"), mPredicate.getScrollPane());

        mDownloadDataZone = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.downloaddatazone"), "download.datazone");
        mOverwrite = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.overwrite"), "download.overwrite");
        // The same group object is passed to every parameter container this panel adds.
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);

        setLayout(new BG_TPageBoxLayout());
        add(new TGC_TParameterContainer(group, predicateContainer, null, true));
        // Vertical glue between the filter and the checkboxes takes any extra height, so the
        // checkboxes stay together below it.
        add(Box.createVerticalGlue());
        add(new TGC_TParameterContainer(group, mDownloadDataZone));
        add(new TGC_TParameterContainer(group, mOverwrite));
    }

    private BG_TRelationship[] getRelationships()
    {
        return CL_TProductsFilter.getRelationships();
    }

    private BG_TTemplate[] getTemplates()
    {
        try
        {
            // The product filter's templates are extended with a job-name template that uses a
            // string rule with the equals renderer, then copied into an array of the list's size.
            List templateList = CL_TProductsFilter.getTemplates();
            templateList.add(new BG_TTemplate("JobName", Loc.translate("clproducts.attribute.JOB_NAME"), null, BG_TStringRule.class, BG_TStringRuleRenderer.getEqualsInstance()));
            BG_TTemplate[] templates = new BG_TTemplate[templateList.size()];
            templateList.toArray(templates);
            // The model's template names feed a smart-name model, which the editor combines with
            // the templates.
            return TGC_TPredicateEditor.withTemplateModel(templates, new SN_TModel(getModel().getTemplateNames()));
        } catch (Exception e)
        {
            // Any exception while building templates is rethrown unchecked, so initialize, and
            // with it the first update, fails instead of showing an editor without templates.
            throw new RuntimeException(e);
        }
    }

    private BG_TCompoundPredicate getDefaultPredicate()
    {
        // The default filter is an AND group holding one comparison: the creation-date attribute
        // tested with the date rule's default settings.
        return new BG_TCompoundPredicate(
            BG_TCompoundPredicate.Operator.AND,
            new BG_IPredicate[]
            { new BG_TComparisonPredicate("ec_o@contentCreationInfo.creationDate", BG_IRule.createDefaultRule(BG_TDateRule.class)) });
    }

    /**
     * Model for this panel: public parameters allowed, input section not needed, output section
     * disabled.
     */
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {

        public OptionsModel()
        {
            setAllowPublicParameters(true);
        }

        @Override
        public void update()
        {
            // The default is written only when the option is missing, so a saved value is kept; a
            // new panel therefore starts with overwrite checked.
            setOptionIfAbsent("download.overwrite", Boolean.TRUE);
        }

        @Override
        public boolean NeedInputSection()
        {
            return false;
        }

        @Override
        public boolean IsOutputSectionDisabled()
        {
            return true;
        }

        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] SelectedFiles, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel model)
        {
            // The selected files, ticket and launch model are passed unchanged to the inherited
            // grouped launching.
            return GroupedLaunching(SelectedFiles, ticket, model);
        }
    }
}
