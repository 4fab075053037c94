/*
 * Builds an options panel that edits three model options: a ticket predicate, a change-log text
 * and an equipment list. Nothing is laid out in the constructor; the first update() call builds
 * the editors and layout, and every later call refreshes the three editors from the model. The
 * predicate editor only offers filter templates for four ticket attributes, and the ticket-name
 * one gets a renderer listing eligible ticket names from the ticket monitor. A listener on the
 * model asks for a resize when the tickets option changes while the editor shows fewer than six
 * rows.
 */
package com.dorviza.server.cloud.map.pnl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TTitledContainer;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.predicate.BG_IStringProvider;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TLabel;
import com.barco.bg.core.server.ui.tgc.TGC_TLocationSelectProvider;
import com.barco.bg.core.server.ui.tgc.TGC_TPredicateEditor;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketProxy;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketFilter;
import com.barco.bg.core.server.ui.tgf.TGFS_TTicketMonitor;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.Icon;

public class CM_TPushTicketsOptionsPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Runs once at class load, before any instance exists, so the cloudmapper database is added to
     * Loc ahead of every Loc.translate call below.
     */
    static
    {
        Loc.addDatabase("cloudmapper");
    }
    // Model property names
    private static final String PROPERTY_CHANGE_LOG = "ChangeLog";
    /**
     * Option key bound to the equipment text field, which can hold several location values.
     */
    private static final String PROPERTY_EQUIPMENTS = "Equipments";
    /**
     * Option key bound to the predicate editor; the change handler also compares event names
     * against it to decide on resizing.
     */
    private static final String PROPERTY_TICKETS	= "Tickets";
    
    /**
     * Attribute names whose filter templates getTemplates keeps; index 0 must stay TicketName,
     * because getTemplates checks that entry to attach the ticket-name renderer.
     */
    private static final String[] TICKET_ATTRIBUTES = new String[] {
        "TicketName", "Tags", "Description", "User"
    };
    
    /**
     * Set after initialize() so the UI is built only on the first update() call.
     */
    private boolean mInitialized = false;
    /**
     * Smart-name model built from the model's template names and shared by the predicate templates
     * and both text fields.
     */
    private SN_TModel mTemplateModel;
    private TGC_TPredicateEditor mPredicate;
    private TGC_TTemplateTextField mChangeLog;
    private TGC_TTemplateTextField mEquipments;
    
    /**
     * Feeds the ticket-name rule with the names a user can pick, read from the ticket monitor each
     * time it is asked.
     */
    private static class TicketNameStringProvider implements BG_IStringProvider
    {
        private TGFS_TTicketMonitor mTicketMonitor;
        
        public TicketNameStringProvider(TGFS_TTicketMonitor monitor)
        {
            mTicketMonitor = monitor;
        }
        
        @Override
        public Icon getIcon()
        {
            return BG_TImageIcon.LoadImageFor("stringbrowser_textfield_button");
        }
        
        @Override
        public String getMessage()
        {
            return Loc.translate("tasksplugin.label.SELECT_ONE_ORE_MORE_TICKET_NAMES");
        }
        
        @Override
        public String getAttributeName()
        {
            return Loc.translate("tasksplugin.column.TICKET_NAME");
        }
        
        @Override
        public String[] getStrings()
        {
            // Fetched on every call, so the offered names follow the tickets present at that
            // moment.
            Collection<TGFS_ITicketProxy> tickets = mTicketMonitor.getGlobalTickets();
            
            // A set, so tickets sharing a name yield that name once.
            Set<String> uniqueTicketsNames = new HashSet<String>(tickets.size());
            for (TGFS_ITicketProxy ticketProxy : tickets)
            {
                // Keeps only tickets whose task ID is "swft" and that are neither locked nor
                // default; putting the literal first means a null ID just fails the test.
                if ("swft".equals(ticketProxy.getTask().getID())
                    && !ticketProxy.isLocked()
                     && !ticketProxy.isDefault())
                {
                    uniqueTicketsNames.add(ticketProxy.getName());
                }
            }
            
            List<String> ticketNames = new ArrayList<String>(uniqueTicketsNames.size());
            ticketNames.addAll(uniqueTicketsNames);
            // Case is ignored while sorting, so "beta", "Alpha", "gamma" come out as "Alpha",
            // "beta", "gamma".
            Collections.sort(ticketNames, String.CASE_INSENSITIVE_ORDER);
            
            // Yields an empty array when no ticket passes the filter.
            String[] ticketNamesArray = new String[ticketNames.size()];
            ticketNames.toArray(ticketNamesArray);
            
            return ticketNamesArray;
        }
    }
    
    /**
     * With a null container no monitor is looked up and the renderer is built with a null
     * provider.
     */
    private static BG_TStringRuleRenderer createTicketNameRenderer(BG_IResourceContainer container)
    {
        TicketNameStringProvider provider = null;
        if (container != null)
        {
            TGFS_TTicketMonitor ticketMonitor = TGFS_TTicketMonitor.getRegisteredInstance(container);
            provider = new TicketNameStringProvider(ticketMonitor);
        }
        
        return new BG_TStringRuleRenderer(provider);
    }
    
    public CM_TPushTicketsOptionsPanel()
    {
        // Only the model is created here; all components wait for the first update().
        super(new OptionsModel());
    }

    @Override
    public void update()
    {
        // initialize() must run before the three update() calls below, which use fields it
        // assigns.
        if (!mInitialized)
        {
            initialize();
            mInitialized = true;
        }

        mPredicate.update();
        mChangeLog.update();
        mEquipments.update();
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
        
        // Built first because getTemplates() and both text fields below take this model.
        mTemplateModel = new SN_TModel(getModel().getTemplateNames());
        
        // The editor reads and writes the Tickets option of the shared model.
        mPredicate = new TGC_TPredicateEditor(getModel(), PROPERTY_TICKETS);
        mPredicate.setRootVisible(true);
        // Installs the filtered templates, with the ticket-name template carrying its custom
        // renderer.
        mPredicate.setTemplates(getTemplates());

        // The titled container wraps the editor's scroll pane, and that container is what goes
        // into the layout.
        BG_TTitledContainer ticketsContainer = new BG_TTitledContainer(Loc.translate("cm.title.sharetickets"), mPredicate.getScrollPane());
        
        
        mChangeLog = new TGC_TTemplateTextField(getModel(), PROPERTY_CHANGE_LOG, mTemplateModel);
        String clabel = TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("cm.label.changelog"));
        mChangeLog.setDisplayName(clabel);
        
        mEquipments = new TGC_TTemplateTextField(getModel(), PROPERTY_EQUIPMENTS, mTemplateModel);
        // Fixes the preferred width of the equipment field at 20 columns.
        mEquipments.setColumns(20);
        String elabel = TGC_TLabel.getDisplayNameFromLabelText(Loc.translate("cm.label.equipments"));
        mEquipments.setDisplayName(elabel);
        // Lets the user pick locations for the equipment field instead of only typing them.
        mEquipments.setSelectProvider(new TGC_TLocationSelectProvider(true));
        // Allows the equipment option to hold more than one value.
        mEquipments.setMultiValue(true);
        
        BG_TInfoTextArea info = new BG_TInfoTextArea(Loc.translate("cm.info.pushtickets"));
        
        // Two groups: the ticket editor sits alone in the first, while the change log and
        // equipments share the second.
        TGC_TParameterGroup groupTicketEdition1 = new TGC_TParameterGroup(true);
        TGC_TParameterGroup groupTicketEdition2 = new TGC_TParameterGroup(true);

        setLayout(new BG_TPageBoxLayout());
        
        add(new TGC_TParameterContainer(groupTicketEdition1, ticketsContainer, null, true));
        // Fixed 23-pixel gap separating the ticket section from the text fields.
        add(Box.createVerticalStrut(23));
        add(new TGC_TParameterContainer(groupTicketEdition2, mChangeLog.getScrollPane(), 
                                        Loc.translate("cm.label.changelog"), true));
        add(new TGC_TParameterContainer(groupTicketEdition2, mEquipments.getScrollPane(), 
                                        Loc.translate("cm.label.equipments"), true));
        add(Box.createVerticalStrut(23));        
        // The info text takes the "Horizontal" constraint of the page box layout.
        add(info, "Horizontal");
        
        ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangedHandler());
    }
    
    /**
     * Filters the ticket filter templates down to TICKET_ATTRIBUTES, swaps in the ticket-name
     * renderer, then ties the result to mTemplateModel, which must already be set.
     */
    private BG_TTemplate[] getTemplates()
    {
        // Set of allowed attribute names for a fast membership test in the loop.
        final Set<String> attributes = new HashSet<String>(Arrays.asList(TICKET_ATTRIBUTES));
        
        try
        {
            // Any exception from this block, checked or not, is rethrown wrapped in a
            // RuntimeException.
            List<BG_TTemplate> filterTemplates = TGFS_TTicketFilter.getTemplates(BG_TResourceContainer.getInstance());
            List<BG_TTemplate> templates = new ArrayList<BG_TTemplate>();
            
            for (BG_TTemplate template : filterTemplates)
            {
                // Templates for attributes outside the four listed are dropped.
                if (!attributes.contains(template.getAttribute()))
                {
                    continue;
                }
                
                // For the TicketName template, the loop variable is replaced by the template
                // withRuleRenderer returns, so the list gets the one with the name renderer.
                if (TICKET_ATTRIBUTES[0].equals(template.getAttribute()))
                {
                    BG_IResourceContainer container = BG_TResourceContainer.getInstance();
                    BG_TStringRuleRenderer renderer = createTicketNameRenderer(container);
                    
                    template = template.withRuleRenderer(renderer);
                }
                
                templates.add(template);
            }
            
            BG_TTemplate[] templateArray = new BG_TTemplate[templates.size()];
            templates.toArray(templateArray);
            
            // Combines the kept templates with the shared smart-name model before they reach the
            // editor.
            return TGC_TPredicateEditor.withTemplateModel(templateArray, mTemplateModel);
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
            // Returns false, so the model reports that it needs no input section.
            return false;
        }
        
        @Override
        public boolean IsOutputSectionDisabled() 
        { 
            // Always reports the output section as disabled.
            return true; 
        }
        
        @Override
        public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] fileInfo, final AT_TTicket inputTicket, TGFS_ITaskLaunchOptionsModel optionsModel)
        {
            // Ticket creation is left entirely to the inherited GroupedLaunching.
            return GroupedLaunching(fileInfo, inputTicket, optionsModel);
        }
    }
    
    /**
     * Inner, non-static class because it reads mPredicate of the enclosing panel.
     */
    private class OptionChangedHandler implements TGF_IOptionChangeListener
    {
        @Override
        public void optionChange(TGF_TOptionChangeEvent event)
        {
            // Resize while the tickets table shows fewer than 6 rows.
            if (!PROPERTY_TICKETS.equals(event.getOptionName()) || mPredicate.getRowCount() >= 6)
            {
                // Other options are ignored, as are ticket changes once the editor has six or more
                // rows, e.g. 6 rows returns here while 3 rows goes on to resize.
                return;
            }
            
            // Lets the panel grow to fit new predicate rows.
            requestResize();
        }
    }
}
