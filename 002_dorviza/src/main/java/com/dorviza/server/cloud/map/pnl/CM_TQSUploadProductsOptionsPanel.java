/*
 * Builds an options panel with a product predicate editor bound to the lprod.filter option, a
 * checkbox bound to lprod.del and an info text. Templates and relationships for the editor come
 * from BSProductFilter; templates are resolved through an ELM_TProxy taken from the model's proxy
 * provider. The default predicate is an AND over one date comparison on Product.created. On the
 * first update() a stored filter that is not a predicate is cleared before the UI is built; each
 * update then refreshes the editor, checkbox and parameter manager.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.elm.ELM_TProxy;
import com.barco.bg.core.server.products.bs.ui.filter.BSProductFilter;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_IRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.core.predicate.BG_TDateRule;

import java.util.List;

import javax.swing.Box;

public class CM_TQSUploadProductsOptionsPanel extends TGF_TAbstractOptionsPanel
{
    static
    {
        // Both databases are added at class load so the cloudmapper and bsproducts keys can be
        // translated.
        Loc.addDatabase("cloudmapper");
        Loc.addDatabase("bsproducts");
    }
    
    /**
     * Option key holding the product filter predicate edited by mPredicate.
     */
    private static final String LPROD_FILTER    = "lprod.filter";
    
    private boolean mInitialized = false;
    private SN_TModel mTemplateModel;
    private TGC_TPredicateEditor mPredicate;
    private TGC_TCheckBox mDeleteLocalProduct;
    private TGC_TParameterManager mParameterManager;
    
    public CM_TQSUploadProductsOptionsPanel()
    {
        super(new OptionsModel());
    }

    @Override
    public void update()
    {
        if (!mInitialized)
        {   
            // Whatever is stored under the key must be a predicate or null before the editor binds
            // to it; any other object is replaced by null, and so is null itself, since instanceof
            // is false for null.
            if (!(getModel().getOption(LPROD_FILTER) instanceof BG_IPredicate))
                getModel().setOption(LPROD_FILTER, null);
            
            // Runs after the option is cleaned, so the editor never starts from a non-predicate
            // value.
            initialize();
            mInitialized = true;
        }
        
        mPredicate.update();
        mDeleteLocalProduct.update();
        mParameterManager.update();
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
        
        // Created first because getTemplates() below combines the templates with it.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        mParameterManager = new TGC_TParameterManager();
        
        // The editor reads and writes the lprod.filter option of the shared model.
        mPredicate = new TGC_TPredicateEditor(getModel(), LPROD_FILTER);
        mPredicate.setRootVisible(true);
        mPredicate.setRelationships(getRelationships());
        mPredicate.setTemplates(getTemplates());
        // Supplies the starting predicate: one date rule on Product.created joined by AND.
        mPredicate.setDefaultPredicate(getDefaultPredicate());
        BG_TTitledContainer filterContainer = new BG_TTitledContainer(Loc.translate("cm.title.predicate"), mPredicate.getScrollPane());
        
        // Checkbox bound to the lprod.del option of the model.
        mDeleteLocalProduct = new TGC_TCheckBox(getModel(), Loc.translate("cm.checkbox.deletelocalproduct"), "lprod.del");
        BG_TInfoTextArea info = new BG_TInfoTextArea(Loc.translate("cm.info.deletelocalproduct"));
        TGC_TParameterGroup groupOptions = new TGC_TParameterGroup(true);
        
        setLayout(new BG_TPageBoxLayout());
        
        add(new TGC_TParameterContainer(groupOptions, filterContainer, null, true));
        // Vertical glue takes up any spare height between the filter and the checkbox.
        add(Box.createVerticalGlue());
        add(new TGC_TParameterContainer(groupOptions, mDeleteLocalProduct));
        add(new TGC_TParameterContainer(groupOptions, info, null, true));
    }
    
    /**
     * Wraps a single comparison predicate, on Product.created with a default BG_TDateRule, in an
     * AND compound, so more rules can be added beside it.
     */
    private BG_TCompoundPredicate getDefaultPredicate()
    {
        BG_IPredicate[] pred = new BG_IPredicate[1];
        pred[0] = new BG_TComparisonPredicate("Product.created", 
                                              BG_IRule.createDefaultRule(BG_TDateRule.class));
        
        return new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, pred);        
    }
    
    private BG_TRelationship[] getRelationships()
    {
        return BSProductFilter.getRelationships();
    }
    
    private BG_TTemplate[] getTemplates()
    {
        try
        {
            // Fetches the ELM_TProxy resource from the model's proxy provider and casts it; any
            // exception from this block is rethrown as a RuntimeException.
            List<BG_TTemplate> templateList = BSProductFilter.getTemplates((ELM_TProxy) getModel().GetProxyProvider().getResource(ELM_TProxy.class));
            
            BG_TTemplate[] templates = new BG_TTemplate[templateList.size()];
            templateList.toArray(templates);

            // Ties the product templates to the shared smart-name model before the editor uses
            // them.
            return TGC_TPredicateEditor.withTemplateModel(templates, mTemplateModel);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
 // Static inner class, no outer object is needed
    private static class OptionsModel extends TGF_TDefaultOptionsModel
    {
        public OptionsModel()
        {
            // Lets this model accept public parameters.
            setAllowPublicParameters(true);
        }
        
        @Override
        public boolean NeedInputSection()
        {
            // Returns false, so the model declares no input section.
            return false;
        }
        
        @Override
        public boolean IsOutputSectionDisabled() 
        { 
            return true; 
        }
        
        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] fileInfo, final AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel optionsModel)
        {  
            // Ticket creation is delegated to the inherited GroupedLaunching.
            return GroupedLaunching(fileInfo, inputTicket, optionsModel);
        }
    }
}
