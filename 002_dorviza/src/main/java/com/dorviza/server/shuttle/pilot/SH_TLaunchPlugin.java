/*
 * Hosts the launch view inside the Pilot shell by wrapping a launch panel in a Swing panel. The
 * constructor builds the panel. `init` adds a hidden scope bar for search and filter criteria
 * above it and starts listening for job selection. Predicates chosen in the scope bar reach the
 * launch panel through a property change listener. `JobSelected` events from the frame context
 * swap the panel's job. Most other plugin calls, such as tool menus and preferences, are forwarded
 * to the launch panel, and `destroy` frees it and unregisters the listener.
 */
package com.dorviza.server.shuttle.pilot;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TSearchField;
import com.barco.bg.core.server.ui.general.predicate.BG_TPredicateEditor;
import com.barco.bg.core.server.ui.general.predicate.BG_TScopeEditor;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.PL_IPlugin;
import com.barco.bg.core.server.ui.pilot2.PL_ISearchHandler;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.filters.PL_TScopeBar;
import com.barco.bg.core.server.ui.pilot2.filters.PL_TSearchHandler;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.dorviza.core.predicate.BG_IPredicate;
import com.dorviza.core.predicate.BG_TChoiceRule;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TCompoundPredicate;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * Plugin to be used for Launch View within Pilot Shell.
 *
 */
public class SH_TLaunchPlugin extends PL_IPlugin
{
    // Fields
    private JPanel                         iPanel;
    /**
     * Content panel owned by this plugin; `destroy` frees it and clears this field.
     */
    private SH_TLaunchPanel                iLaunchPanel;
    private PL_TScopeBar                   iScopeBar;
    private PL_TSearchHandler              iSearchHandler;
    private BG_TSearchField                iSearchField;
    private SH_TLaunchPluginFilterProvider iFilterProvider;
    private PL_IFrameContext               iFrameContext;
    /**
     * Cache filled on the first `getToolbarItems` call and returned unchanged afterwards.
     */
    private Object[]                       iToolbarItems;
    /**
     * Kept so that `destroy` can remove the same handler instance that `init` registered.
     */
    private PilotEventHandler              iPilotEventHandler;

    /**
     * The contructor.
     */
    public SH_TLaunchPlugin()
    {
        // Created here because the same field is handed both to the scope bar and to the toolbar
        // items.
        iSearchField = new BG_TSearchField();
        iPanel = new JPanel();
        iPanel.setLayout(new BorderLayout());
        iLaunchPanel = new SH_TLaunchPanel();

        iPanel.add(iLaunchPanel, BorderLayout.CENTER);
    }

    /**
     * Initializes the plugin.
     * 
     * @param aFrameContext framecontext.
     */
    @Override
    public void init(PL_IFrameContext aFrameContext)
    {
        iFrameContext = aFrameContext;
        // `iFrameContext` must already be set, because `createScopeBar` passes it to the filter
        // provider's `init`.
        iScopeBar = createScopeBar(iSearchField);
        iScopeBar.setVisible(false);
        iPanel.add(iScopeBar, BorderLayout.NORTH);
        iSearchHandler = new PL_TSearchHandler(iScopeBar);
        iLaunchPanel.setProxyProvider(aFrameContext.GetProxyProvider());
        // make sure our UI is set to the current Job
        updateJob((PL_TJobElement)iFrameContext.GetJob());
        // If registration fails, the error is only printed and `init` completes, so later job
        // selections would not reach the panel.
        try
        {
            // we need to look for job selection changes
            iFrameContext.AddListener(iPilotEventHandler = new PilotEventHandler());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public JPanel getPanel()
    {
        return iPanel;
    }

    @Override
    public boolean usePanelBorder()
    {
        return false;
    }

    @Override
    public boolean useNativeToolbar()
    {
        return true;
    }

    @Override
    public boolean ShowMonitor()
    {
        return true;
    }

    @Override
    public JMenu[] getToolMenus()
    {
        return iLaunchPanel.getToolMenus();
    }

    @Override
    public Object[] getToolbarItems()
    {
        // Built lazily from the launch panel's items with the search field appended last, so two
        // panel items give a three-element array.
        if (iToolbarItems == null)
        {
            ArrayList l = new ArrayList();
            l.addAll(Arrays.asList(iLaunchPanel.getToolbarItems()));
            l.add(iSearchField);
            iToolbarItems = new Object[l.size()];
            l.toArray(iToolbarItems);
        }
        return iToolbarItems;
    }

    @Override
    public Action GetActionForMenuItem(String aKey)
    {
        // The three scope bar keys are answered here, and every other key is passed to the launch
        // panel.
        if (aKey.equals("find"))
        {
            return iScopeBar.getFindAction();
        }
        else if (aKey.equals("search"))
        {
            return iScopeBar.getSearchAction();
        }
        else if (aKey.equals("viewsearchcriteria"))
        {
            return iScopeBar.getToggleSearchCriteriaAction();
        }
        else
        {
            return iLaunchPanel.GetActionForMenuItem(aKey);
        }
    }

    @Override
    public PL_ISearchHandler getSearchHandler()
    {
        return iSearchHandler;
    }

    @Override
    public void show()
    {
        // noop
    }

    @Override
    public void hide()
    {
        // noop
    }

    @Override
    public void destroy()
    {
        // The null check lets a second `destroy` skip freeing the panel again.
        if (iLaunchPanel != null)
        {
            iLaunchPanel.BGFree();
            iLaunchPanel = null;
        }
        try
        {
            iFrameContext.RemoveListener(iPilotEventHandler);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public Object GetUserPreferences()
    {
        // only get the user preferences of the content panel.
        return iLaunchPanel.GetUserPreferences();
    }

    @Override
    public void SetUserPreferences(Object aUserPref)
    {
        iLaunchPanel.SetUserPreferences(aUserPref);
    }

    private void updateJob(PL_TJobElement aSelectedJob)
    {
        // A null job is passed on as null, so deselecting a job clears the panel instead of
        // failing.
        iLaunchPanel.setJob(aSelectedJob == null ? null : aSelectedJob.GetWrapper());
    }

    private PL_TScopeBar createScopeBar(BG_TSearchField aSearchField)
    {
        // The provider is initialised with the frame context before its templates are read for the
        // predicate editor below.
        iFilterProvider = new SH_TLaunchPluginFilterProvider();
        iFilterProvider.init(iFrameContext);

        // the scope editor
        BG_TScopeEditor l_scopeEditor =
                new BG_TScopeEditor(new String[] { "TaskType", "TicketName" },
                        new String[] { Loc.translate("tgf.column.Task"), Loc.translate("tgf.column.TicketGallery") });
        l_scopeEditor.setSearchField(aSearchField);

        // The default predicate is an AND holding a single `FileType` comparison with a new choice
        // rule.
        BG_TCompoundPredicate l_predicate =
                new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND,
                        new BG_IPredicate[] { new BG_TComparisonPredicate("FileType", new BG_TChoiceRule()) });

        // the predicate editor
        BG_TPredicateEditor l_predicateEditor = new BG_TPredicateEditor();
        l_predicateEditor.setTemplates(iFilterProvider.getTemplates());

        // the scopeBar
        PL_TScopeBar l_scopeBar = new PL_TScopeBar();
        l_scopeBar.setSearchField(aSearchField);
        l_scopeBar.setScopeEditor(l_scopeEditor);
        l_scopeBar.setPredicateEditor(l_predicateEditor);
        l_scopeBar.setDefaultPredicate(l_predicate);
        l_scopeBar.setFilterProvider(iFilterProvider);
        l_scopeBar.getSaveButton().setVisible(true);

        // Every change of the scope bar's `predicate` property is forwarded to the launch panel.
        l_scopeBar.addPropertyChangeListener("predicate", new PredicateChangeHandler());

        return l_scopeBar;

    }

    private class PredicateChangeHandler implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The event's new value is cast directly to `BG_IPredicate`, so the scope bar is
            // expected to publish only predicates under this property.
            BG_IPredicate p = (BG_IPredicate)evt.getNewValue();
            iLaunchPanel.setPredicate(p);
        }
    }

    private class PilotEventHandler extends PL_IHandler
    {
        @Override
        public void HandleEBEvent(Hashtable han)
        {
            // nothing
        }

        @Override
        public void HandleCEEvent(Hashtable han)
        {
            // Only `JobSelected` is acted on, and putting the constant first keeps a missing
            // `Operation` entry from throwing.
            if ("JobSelected".equals(han.get("Operation")))
            {
                updateJob((PL_TJobElement)han.get("Job"));
            }
        }
    }

}
