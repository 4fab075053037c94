/*
 * Builds an options panel with a filter predicate over cloud products, kept in the options model
 * under "cprod.filter", and a location category field kept under "LocationCategory". The
 * components are created on the first update(), and every update() call then passes through to
 * both editors. One smart-name model, built from the options model's template names, is stored in
 * a field and shared by the predicate templates and the location field. The nested model hides
 * input, disables output and creates tickets by grouped launching.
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
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TJobLocationSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.List;

import javax.swing.Box;

public class CM_TUpdateLocationCloudProductsOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Makes sure initialize runs once; it is set only after initialize succeeds, so a thrown
     * exception makes the next update() rebuild the panel.
     */
    private boolean                          mInitialized = false;
    /**
     * Shared by getTemplates and the location field; null until initialize assigns it.
     */
    private SN_TModel                        mTemplateModel;
    private TGC_TPredicateEditor             mPredicate;
    private TGC_TTemplateTextField           mLocationCategory;
    
    static {
        // Add a DB to the static DB list to access language resources
        Loc.addDatabase("cloudmapper");
        // Both localization databases are registered when the class loads, before any
        // Loc.translate call in initialize looks up the title, label and display-name keys.
        Loc.addDatabase("clproducts");
    }
    
    public CM_TUpdateLocationCloudProductsOptionsPanel() {
        super(new CM_TUpdateLocationCloudProductsOptionsModel());
    }

    @Override
    public void update() {
        if(!mInitialized) {
            initialize();
            mInitialized = true;
        }
        // Called on every update(), including the first, for both editors.
        mPredicate.update();
        mLocationCategory.update();
    }

    @Override
    public boolean isPackable() {
        return true;
    }
    
    private void initialize() {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        // Must be assigned before getTemplates runs below, because getTemplates reads this field;
        // created later, withTemplateModel would receive null.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        // The predicate is stored under "cprod.filter" and is paired with the products filter's
        // relationships and templates.
        mPredicate = new TGC_TPredicateEditor(getModel(), "cprod.filter");
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());
        BG_TTitledContainer editorTitleContainer = new BG_TTitledContainer(Loc.translate("cm.title.updloccloudproductspredicate"), mPredicate.getScrollPane());
        // Edits "LocationCategory" in the same model and reuses the shared template model instead
        // of building a second one.
        mLocationCategory = new TGC_TTemplateTextField(getModel(), "LocationCategory", mTemplateModel);
        // Choices come from a job-location provider over the job proxy from the model's proxy
        // provider, which must therefore be available at first update().
        mLocationCategory.setSelectProvider(new TGC_TJobLocationSelectProvider(getModel().GetProxyProvider().GetJobProxy()));
        mLocationCategory.setDisplayName(Loc.translate("cm.publishable.locationcategory"));
        mLocationCategory.setColumns(20);
        // Separate parameter groups for the predicate and the location field.
        TGC_TParameterGroup predicateParams = new TGC_TParameterGroup(true);
        TGC_TParameterGroup locationParams = new TGC_TParameterGroup(true);

        setLayout(new BG_TPageBoxLayout());

        add(new TGC_TParameterContainer(predicateParams, editorTitleContainer, null, true));
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        // The field is added through its scroll pane with a translated label, after a 10-pixel
        // strut and vertical glue.
        add(new TGC_TParameterContainer(locationParams, mLocationCategory.getScrollPane(), Loc.translate("cm.label.locationcategory"), true));
    }
    
    private BG_TRelationship[] getRelationships() {
        return CL_TProductsFilter.getRelationships();
    }
    
    private BG_TTemplate[] getTemplates() {
        // Copies the products template list into an exactly sized array, so four templates fill
        // four slots, then attaches the shared template model. Any exception is rethrown as a
        // RuntimeException, which aborts initialize.
        try {
            List<BG_TTemplate> templates = CL_TProductsFilter.getTemplates();
            BG_TTemplate[] templatesArray = new BG_TTemplate[templates.size()];
            templates.toArray(templatesArray);
            return TGC_TPredicateEditor.withTemplateModel(templatesArray, mTemplateModel);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    private static class CM_TUpdateLocationCloudProductsOptionsModel extends TGF_TDefaultOptionsModel
    {
        public CM_TUpdateLocationCloudProductsOptionsModel() {
            // Allows public parameters from construction onward, before the panel first uses the
            // model.
            setAllowPublicParameters(true);
        }

        /**
         * No input section and, with the next method, a disabled output section.
         */
        public boolean NeedInputSection() {
            return false;
        }
        
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel options) {
            // Ticket creation goes to the inherited grouped launching with the files, ticket and
            // options unchanged.
            return GroupedLaunching(files, ticket, options);
        }
    }
}
