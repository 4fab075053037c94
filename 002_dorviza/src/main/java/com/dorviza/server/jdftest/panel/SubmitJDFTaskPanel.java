/*
 * Builds the options panel for submitting JDF: an optional agent chooser, a JMF URL field and two
 * check boxes, all bound to options of a private model. The constructor builds nothing. The first
 * update() call runs initialize(), and every update() then refreshes each widget and reruns the
 * parameter manager. The agent chooser exists only when a BG_TPerm.FlexInfo check passes, and its
 * presence decides the rest: it hides the MIME and fat boxes and can lock the URL field. An
 * option-change listener reruns the parameter manager, so locks and visibility follow the model as
 * values change.
 */
package com.dorviza.server.jdftest.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TPerm;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_IRevealer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.dorviza.server.dev.clt.DEV_TProxy;

import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;

public class SubmitJDFTaskPanel extends TGF_TAbstractOptionsPanel {

  // ----------------------------------------------------------------------------
  static {
    // Registers the "jdftest" text database once, when the class loads, before any Loc.translate
    // call made by initialize().
    Loc.addDatabase ("jdftest");
  }
  
  // ----------------------------------------------------------------------------
  public SubmitJDFTaskPanel() {
    // The private Model subclass only turns on public parameters; every option the widgets below
    // use lives in it.
    super (new Model());
  }
  
  // ---------------------------------------------------------------------------
  private static class Model extends TGF_TDefaultOptionsModel {
    
    // -------------------------------------------------------------------------
    public Model() { 
      setAllowPublicParameters (true); 
    }
    
  }
  

  // ---------------------------------------------------------------------------
  @Override
  public void update() {
    // Setup waits for the first update(). Until then every widget field and the parameter manager
    // are null, so the calls below depend on this guard running first.
    if ( ! iInitialized ) {
      initialize();
      iInitialized = true;
    }
    
    // iAgent stays null when the permission check in initialize() failed, so it is the only widget
    // that needs a null test.
    if ( iAgent != null ) {
      iAgent.update();      
    }
    
    iJMFURL.update();
    
    iMIME.update();
    
    iFat.update();
    
    // Re-evaluates the lockers, revealers and validator registered in initialize().
    iParameterManager.update();
  }
  
  // ---------------------------------------------------------------------------
  private void initialize() {
    // The same template model feeds both the agent combo and the JMF URL field.
    iTemplateModel = new SN_TModel (getModel().getTemplateNames());
    
    setOpaque (false);
    setBorder (BG_TBorderFactory.createDefaultTitledBorder (null));
    
    // Both fields are reset so that a failed permission check leaves the panel without an agent
    // chooser.
    iAgentProvider = null;
    iAgent = null;
    if ( BG_TPerm.FlexInfo ("aesaas") || BG_TPerm.FlexInfo ("aeps2") ) { 
      try {
        // If this throws, iAgentProvider stays null and the combo below is still built with a null
        // provider. A null proxy from getDeviceProxy() does not throw here; it fails later, inside
        // getAgents().
        iAgentProvider = new AgentDataProvider (getDeviceProxy());
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
      
      // The setters below make the combo a pick-only list with 30 visible rows and 40 columns,
      // with localized texts for "no selection" and for an empty list.
      iAgent = new TGC_TSmartCombo (getModel(), "AGENT", iAgentProvider, iTemplateModel.GetTName());
      iAgent.setEditable (false);
      iAgent.setDisplayName (Loc.translate ("jdftest.publishable.AGENT"));
      iAgent.setUnavailableChoiceAllowed (true);
      iAgent.setAutoSelectAllowed (false);
      iAgent.setPlaceholderText (Loc.translate ("jdftest.NoAgentSelected"));
      iAgent.setEmptyListText (Loc.translate ("jdftest.NoAgentConfigured"));
      iAgent.getCombo().setMaximumRowCount (30);
      iAgent.setColumns (40);
    }
    
    iJMFURL = new TGC_TTemplateTextField (getModel(), "JMFURL", iTemplateModel);
    iJMFURL.setDisplayName (Loc.translate ("jdftest.publishable.JMFURL"));
    
    iMIME = new TGC_TCheckBox (getModel(), Loc.translate ("jdftest.MIME"), "MIME");
    iFat = new TGC_TCheckBox (getModel(), Loc.translate ("jdftest.fat"), "fat");
    
    iParameterManager = new TGC_TParameterManager();
    
    setLayout (new BoxLayout (this, BoxLayout.PAGE_AXIS));

    TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup (true);
    
    if ( iAgent != null ) {
      TGC_TParameterContainer pc =
              new TGC_TParameterContainer (parameterGroup, iAgent, Loc.translate ("jdftest.AGENT"));
      add (pc);
      iParameterManager.addValidator (pc.getLabel(), new TGC_TComboBoxValidator (iAgent.getCombo()));
    }
    
    TGC_TParameterContainer urlpc = new TGC_TParameterContainer (parameterGroup, iJMFURL.getScrollPane(),
            Loc.translate ("jdftest.JMFURL"), true);
    add (urlpc);
    // JMFURLLocker locks the URL field whenever an agent chooser exists but no agent is chosen.
    iParameterManager.addLocker (urlpc, new JMFURLLocker());
    
    TGC_TParameterContainer pc =
            new TGC_TParameterContainer (parameterGroup, iMIME, null, false);
    add (pc);
    // MIME and fat are shown only when there is no agent chooser; fat is also locked while MIME is
    // off.
    iParameterManager.addRevealer (pc, new MIMERevealer());
    
    pc = new TGC_TParameterContainer (parameterGroup, iFat, null, false);
    add (pc);
    iParameterManager.addLocker (pc, new FatLocker());
    iParameterManager.addRevealer (pc, new FatRevealer());

    ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener (new OptionChangeHandler());
  }
  
  // ---------------------------------------------------------------------------
  private DEV_TProxy getDeviceProxy() {    
    // Any failure, including the cast of the proxy provider to BG_IResourceContainer, is printed
    // and turns into a null return.
    try {
      BG_IResourceContainer container = (BG_IResourceContainer) getModel().GetProxyProvider();
      return (DEV_TProxy) container.getResource (DEV_TProxy.class);
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
    return null;
  }

  // ---------------------------------------------------------------------------
  private static class AgentDataProvider extends
          TGC_TSmartCombo.TAbstractDataProvider {
    
    // -------------------------------------------------------------------------
    public AgentDataProvider (DEV_TProxy aProxy) {
      mDeviceProxy = aProxy;
    }
    
    // -------------------------------------------------------------------------
    public Vector<?> getChoices (boolean anIgnoreFilteringError) {
      // Sorts the cached list in place, ignoring case, so "beta", "Alpha" comes back as "Alpha",
      // "beta". The boolean argument is not used.
      Vector<String> agents = getAgents();
      Collections.sort (agents, String.CASE_INSENSITIVE_ORDER);
      return agents;
    }
    
    // -------------------------------------------------------------------------
    private Vector<String> getAgents() {
      // The list is fetched from the proxy at most once and then reused. Any failure, including a
      // null proxy, yields an empty list, which is cached too, so later calls never retry.
      if ( mAgents == null ) {
        try {
          mAgents = mDeviceProxy.listAgents();
        }
        catch ( Exception e ) {
          e.printStackTrace();
          mAgents = new Vector<String>();
        }
      }
      return mAgents;
    }
    
    // -------------------------------------------------------------------------
    private DEV_TProxy mDeviceProxy;
    private Vector<String> mAgents;
  }
  
  // ---------------------------------------------------------------------------
  private class OptionChangeHandler implements TGF_IOptionChangeListener {
    
    @Override
    public void optionChange (TGF_TOptionChangeEvent anEvent) {
      // Every option change re-evaluates all lockers and revealers; for example, clearing AGENT
      // locks the URL field at once.
      iParameterManager.update();
    }
    
  }
  
  // ---------------------------------------------------------------------------
  private class MIMERevealer implements TGC_IRevealer {
    
    @Override
    public boolean isVisible() {
      // True only when no agent chooser was built.
      return iAgent == null;
    }
    
  }
  
  // ---------------------------------------------------------------------------
  private class JMFURLLocker implements TGC_ILocker {
    
    @Override
    public boolean isLocked() {
      // Without an agent chooser the URL is never locked. With one, a null, empty or blank AGENT
      // value such as "  " locks it.
      if ( iAgent == null ) {
        return false;
      }
      String agent = (String) getModel().getOption ("AGENT");
      return ( ( agent == null ) || agent.trim().isEmpty() );
    }
    
  }
  
  // ---------------------------------------------------------------------------
  private class FatLocker implements TGC_ILocker {
    
    @Override
    public boolean isLocked() {
      // Only an explicit Boolean.FALSE locks; an unset (null) MIME option leaves fat unlocked.
      Object MIME = getModel().getOption ("MIME");
      return Boolean.FALSE.equals ( MIME );
    }
    
  }
  
  // ---------------------------------------------------------------------------
  private class FatRevealer implements TGC_IRevealer {
    
    @Override
    public boolean isVisible() {
      // Uses the same test as MIMERevealer, so the MIME and fat boxes appear and disappear
      // together.
      return iAgent == null;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  private SN_TModel iTemplateModel;
  private TGC_TParameterManager iParameterManager;
  private AgentDataProvider iAgentProvider;
  private TGC_TSmartCombo iAgent;
  private TGC_TTemplateTextField iJMFURL;
  private TGC_TCheckBox iMIME, iFat;
  /**
   * Set by update() right after initialize() has run, so setup happens once.
   */
  private boolean iInitialized = false;
  
}
