/*
 * Builds an options panel with a default titled border and a vertical box layout but no option
 * editors. The first update() call sets up the layout and creates the parameter manager; that
 * call, every later update and each option change on the model then refresh the manager. The model
 * declares no input section, disables the output section and hands ticket creation to grouped
 * launching.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import javax.swing.BoxLayout;

public class CM_TQSDownloadCustomersOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Adds the cloudmapper database to Loc once, when the class loads.
     */
    static
    {
        Loc.addDatabase("cloudmapper");
    }
    
    /**
     * Guards initialize() so it runs only on the first update().
     */
    private boolean mInitialized = false;
    /**
     * Created in initialize(), so it is null until the first update().
     */
    private TGC_TParameterManager mParameterManager;
    
    public CM_TQSDownloadCustomersOptionsPanel()
    {
        super(new OptionsModel());
    }

    @Override
    public void update()
    {
        // Must run before mParameterManager.update() below, which needs the manager it creates.
        if (!mInitialized)
        {   
            initialize();
            mInitialized = true;
        }
        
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
        
        mParameterManager = new TGC_TParameterManager();
        
        TGC_TParameterGroup group = new TGC_TParameterGroup(true);
        // Page-axis box layout stacks any children top to bottom.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        ((OptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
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
    
    /**
     * Non-static inner class so it can reach mParameterManager.
     */
    private class OptionChangeHandler implements TGF_IOptionChangeListener
    {
        @Override
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            // Refreshes on any option change, whatever its name.
            mParameterManager.update();
        }
    }
}
