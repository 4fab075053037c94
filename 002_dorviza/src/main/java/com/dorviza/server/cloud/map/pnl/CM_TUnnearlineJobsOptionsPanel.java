/*
 * Builds an options panel where the user edits one filter predicate over cloud jobs, kept in the
 * options model under "cjob.filter", with an explanatory text below it. The Swing components are
 * not built in the constructor but on the first update(); each later update() passes straight
 * through to the predicate editor. The editor's relationships and templates come from the
 * cloud-jobs filter class. The nested model hides the input section, disables the output section
 * and creates tickets by grouped launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs.PL_TCloudJobsFilter;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.List;

import javax.swing.Box;

public class CM_TUnnearlineJobsOptionsPanel extends TGF_TAbstractOptionsPanel
{
   /**
    * Makes sure initialize builds and adds the components only once; it is set only after
    * initialize returns, so if initialize throws, the next update() runs initialize again.
    */
   private boolean         mInitialized = false;
   /**
    * Stays null until the first update(), so nothing may use it before update() has run once.
    */
   private TGC_TPredicateEditor mPredicate;
   
   static {
       // Add a DB to the static DB list to access language resources
       Loc.addDatabase("cloudmapper");
   }
    
   public CM_TUnnearlineJobsOptionsPanel() {
       super(new CM_TUnnearlineJobsOptionsModel());
   }

    @Override
    public void update() {
        if(!mInitialized) {
            initialize();
            mInitialized = true;
        }
        // Reached on every call, including the one that just built the editor.
        mPredicate.update();        
    }

    @Override
    public boolean isPackable() {
        return true;
    }
    
    private void initialize() {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        // Binds the editor to the panel's options model under the parameter name "cjob.filter", so
        // the predicate is read from and stored under that key.
        mPredicate = new TGC_TPredicateEditor(getModel(), "cjob.filter");
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());
        BG_TTitledContainer editorTitleContainer = new BG_TTitledContainer(Loc.translate("cm.title.movecloudjobspredicate"), mPredicate.getScrollPane());
        BG_TInfoTextArea infoArea = new BG_TInfoTextArea();
        infoArea.setText(Loc.translate("cm.info.movecloudjobs"));
        // The same group is passed to both containers below, so the predicate editor and the info
        // text sit in one parameter group.
        TGC_TParameterGroup paramGroup = new TGC_TParameterGroup(true);

        setLayout(new BG_TPageBoxLayout());

        add(new TGC_TParameterContainer(paramGroup, editorTitleContainer, null, true));
        // A fixed 10-pixel strut separates the editor from the info text, followed by glue that
        // can absorb spare vertical space.
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        add(new TGC_TParameterContainer(paramGroup, infoArea, null, true));
    }
    
    private BG_TRelationship[] getRelationships() {
        return PL_TCloudJobsFilter.getRelationships();
    }
    
    private BG_TTemplate[] getTemplates() {
        // Copies the list into an array of exactly its size, so three templates give a
        // three-element array with no null slots. It then pairs the templates with a smart-name
        // model built from the options model's template names. Any exception is rethrown as a
        // RuntimeException, which escapes initialize and update() and leaves mInitialized false.
        try {
            List templates = PL_TCloudJobsFilter.getTemplates();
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
            // Turned on in the constructor so the flag is already set when the panel first reads
            // the model.
            setAllowPublicParameters(true);
        }

        /**
         * No input section is shown, and the output section is disabled below, so this model has
         * neither section active.
         */
        public boolean NeedInputSection() {
            return false;
        }
        
        public boolean IsOutputSectionDisabled() {
            return true;
        }

        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] files, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel options) {
            // Hands ticket creation for the given files to the inherited grouped launching, with
            // the same ticket and options unchanged.
            return GroupedLaunching(files, ticket, options);
        }
    }
}
