/*
 * Builds an options panel with two settings: a cloud-job filter predicate kept in the options
 * model under "cjob.filter", and a location category text field kept under "LocationCategory".
 * Both editors are created on the first update(), and every update() call then passes through to
 * both of them. The location field draws its choices from a job-location provider backed by the
 * model's job proxy. The nested model hides the input section, disables output and creates tickets
 * by grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs.PL_TCloudJobsFilter;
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

public class CM_TUpdLocOfNearlinedJobOptionsPanel extends TGF_TAbstractOptionsPanel
{
   /**
    * Makes sure initialize runs only once. Because it is set after initialize returns, an
    * exception during setup leaves it false, so the next update() tries again.
    */
   private boolean                          mInitialized = false;
   /**
    * Stays null until the first update(), as does mLocationCategory.
    */
   private TGC_TPredicateEditor             mPredicate;
   private TGC_TTemplateTextField           mLocationCategory;
   
   static {
       // Add a DB to the static DB list to access language resources
       Loc.addDatabase("cloudmapper");
   }
    
   public CM_TUpdLocOfNearlinedJobOptionsPanel() {
       super(new CM_TUnnearlineJobsOptionsModel());
   }

    @Override
    public void update() {
        if(!mInitialized) {
            initialize();
            mInitialized = true;
        }
        // Both editors get update() on each call, including the call that created them.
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
        // This smart-name model over the options model's template names is used only by the
        // location field; getTemplates builds its own instance from the same names.
        SN_TModel tm = new SN_TModel(getModel().getTemplateNames());
        // The predicate is read from and stored under "cjob.filter" in the panel's model.
        mPredicate = new TGC_TPredicateEditor(getModel(), "cjob.filter");
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());
        BG_TTitledContainer editorTitleContainer = new BG_TTitledContainer(Loc.translate("cm.title.updloccloudjobspredicate"), mPredicate.getScrollPane());
        // Edits the "LocationCategory" parameter of the same model, with tm supplying the template
        // names the field can use.
        mLocationCategory = new TGC_TTemplateTextField(getModel(), "LocationCategory", tm);
        // Choices come from a job-location provider built on the job proxy from the model's proxy
        // provider, so that provider must be reachable when the first update() runs.
        mLocationCategory.setSelectProvider(new TGC_TJobLocationSelectProvider(getModel().GetProxyProvider().GetJobProxy()));
        mLocationCategory.setDisplayName(Loc.translate("cm.publishable.locationcategory"));
        mLocationCategory.setColumns(20);
        // Two separate groups keep the predicate and the location field in distinct parameter
        // groups.
        TGC_TParameterGroup predicateParams = new TGC_TParameterGroup(true);
        TGC_TParameterGroup locationParams = new TGC_TParameterGroup(true);

        setLayout(new BG_TPageBoxLayout());

        add(new TGC_TParameterContainer(predicateParams, editorTitleContainer, null, true));
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        // The location field goes in through its scroll pane with a translated label, after a
        // 10-pixel strut and glue that can absorb spare height.
        add(new TGC_TParameterContainer(locationParams, mLocationCategory.getScrollPane(), Loc.translate("cm.label.locationcategory"), true));
    }
    
    private BG_TRelationship[] getRelationships() {
        return PL_TCloudJobsFilter.getRelationships();
    }
    
    private BG_TTemplate[] getTemplates() {
        // Copies the template list into an array of exactly its size, for example five templates
        // into five slots, and wraps it with a fresh smart-name model. Any failure is rethrown
        // unchecked and propagates out of initialize and update().
        try {
            List<BG_TTemplate> templates = PL_TCloudJobsFilter.getTemplates();
            BG_TTemplate[] templatesArray = new BG_TTemplate[templates.size()];
            templates.toArray(templatesArray);
            return TGC_TPredicateEditor.withTemplateModel(templatesArray, new SN_TModel(getModel().getTemplateNames()));
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    private static class CM_TUnnearlineJobsOptionsModel extends TGF_TDefaultOptionsModel
    {
        public CM_TUnnearlineJobsOptionsModel() {
            // Set in the constructor, so public parameters are allowed before the panel reads the
            // model.
            setAllowPublicParameters(true);
        }

        /**
         * No input section is needed, and the output section is disabled next, so neither section
         * is active for this task.
         */
        public boolean NeedInputSection() {
            return false;
        }
        
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel options) {
            // Delegates ticket creation for the selected files to the inherited grouped launching
            // with the given ticket and options.
            return GroupedLaunching(files, ticket, options);
        }
    }
}
