/*
 * Builds an options panel in which the user picks a CAD server, backed by an options model that
 * refuses to launch without one. The first update() builds the server combo box, a configure
 * button and the parameter manager; every update() then reloads the server names from the
 * configuration server and refreshes validation. While the panel is attached to a component
 * hierarchy, an event broker handler reloads the list whenever a configuration event for a key
 * under the CAD servers path arrives. mServer and mParameterManager exist only after the first
 * update(), and the listeners that use them rely on that.
 */
package com.dorviza.server.cad.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.cfsedt.CFS_TManager;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.SwingUtilities;

public class CreateShopCardOptionsPanel extends TGF_TAbstractOptionsPanel
{
	 /**
	  * Holds the location of the CAD servers in the configuration server.
	  * @see #updateCadServers()
	  */
	 private static final String CFS_CAD_SERVERS_KEY = "/Resources/CAD/Servers";
	 /**
	  * Option key under which the model stores the selected server's internal name;
	  * ConfigureAction and OKToLaunch both read it.
	  */
	 public static final String SERVER = "SERVER";
	 
	 /**
	  * Holds the nodes of CAD servers in CFS.
	  */
	 private BG_TTree mCfsServers = null;

	 /**
	  * Holds a choice box with the CAD servers.
	  */
	 private TGC_TSmartCombo mServer; 
	 
	 /**
	  * Manages the display of the parameters and parameter containers.
	  */
	 private TGC_TParameterManager mParameterManager;
	 
	 /**
	  * Listens to the Event Broker events.
	  */
	 private EventBrokerHandler mEventBrokerHandler = new EventBrokerHandler();

	 /**
	  * Indicates whether the panel has already been initialized.
	  * @see #update()
	  */
	 private boolean mInitialized = false;
	 
	 private class ConfigureAction extends AbstractAction
	 {
		 public ConfigureAction()
		 {
			 super(Loc.translate("cadpanel.button.CONFIGURE"));
		 }
		
		 public void actionPerformed(ActionEvent e)
		 {
			 // Null when the panel is not inside a window, in which case the configuration pane
			 // opens without an owner.
			 Window owner = SwingUtilities.getWindowAncestor(CreateShopCardOptionsPanel.this);
			 CFS_TManager.getInstance().openConfig(owner,
			            "com.dorviza.server.cad.cfsedt.CFS_TCad",	//The ID of the prefs panel.
			            (String) getModel().getOption(SERVER)); //The selected server, so that the pane can display it.
		 }
	 }
	 
	 private static class OptionsModel extends TGF_TDefaultOptionsModel
	 {
		 public OptionsModel()
		 {
			 setAllowPublicParameters(true);
		 }
		 
		 /**
		  * The base checks run first; an empty server name then aborts with a localized launch
		  * exception rather than returning false.
		  */
		 public boolean OKToLaunch() throws Exception
		 {
			 boolean everythingOk = super.OKToLaunch();
	         String serverName = (String)getOption(SERVER);
	         if (serverName.isEmpty())
	         {
	            throw new TGFS_ELaunchException(Loc.translate("cadpanel.err.msg.SERVER"));
	         }
			 return everythingOk;
		 }
		 
	 	/**
	 	 * Ticket building is left entirely to the base class's grouped launching.
	 	 */
	 	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] allFiles, AT_TTicket ticket, TGFS_ITaskLaunchOptionsModel preferences)
	 	{
	 		return super.GroupedLaunching(allFiles, ticket, preferences);
	 	}
	 }
	 
	public CreateShopCardOptionsPanel()
	{
		super(new OptionsModel());
	}

	/**
	 * Components are built only once; later calls just reload the server list and revalidate.
	 */
	public void update()
	{
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}
		updateCadServers();
		mParameterManager.update();
	}

	public boolean isPackable() { return true; }

	/**
	 * Registers with the event broker before the component is shown; a handler nulled by
	 * removeNotify is recreated here so a re-added panel resumes listening. Failures are only
	 * printed, so the panel still appears without live updates.
	 */
	public void addNotify()
	{
		try
		{
			if (mEventBrokerHandler == null)
			{
				mEventBrokerHandler = new EventBrokerHandler();
			}
			BG_TEBListener.GetInstance().AddEBListener(mEventBrokerHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.addNotify();
	}

	public void removeNotify()
	{
		// The handler is deregistered and dropped so that detached panels stop receiving
		// configuration events.
		super.removeNotify();
		if (mEventBrokerHandler != null)
		{
			try
			{
				BG_TEBListener.GetInstance().RemoveEBListener(mEventBrokerHandler);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			mEventBrokerHandler = null;
		}
	}

	private void initialize()
	{
		setOpaque(false);
		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
		TGC_TParameterGroup group = null;
		TGC_TParameterBox box = null;
		TGC_TParameterContainer container = null;
		// Choice of server
		mServer = new TGC_TSmartCombo(getModel(), SERVER, new Vector<String>(), new String[] {},
       getModel().getTemplateNames());
		mServer.setEditable(false);
		mServer.setDisplayName(Loc.translate("cadpanel.publishable.CAD_SERVER"));
		mServer.setUnavailableChoiceAllowed(true);
		mServer.setAutoSelectAllowed(false);
		mServer.setPlaceholderText(Loc.translate("cadpanel.tab.nocadserselctd"));
		mServer.setEmptyListText(Loc.translate("cadpanel.tab.nocadsercngfd"));
		box = new TGC_TParameterBox();
		box.add(mServer, "None");
		box.add(Box.createHorizontalGlue());
		box.add(new BG_TButton(new ConfigureAction()));
		group = new TGC_TParameterGroup(true);
		container = new TGC_TParameterContainer(group, box,
                Loc.translate("cadpanel.label.CAD_SERVER"), true);
		setLayout(new BorderLayout());
		add(container);
		mParameterManager = new TGC_TParameterManager();
		// The validator, keyed by the container's label, checks the server combo each time the
		// manager updates.
		mParameterManager.addValidator(container.getLabel(),
        new TGC_TComboBoxValidator(mServer.getCombo()));
		((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}
	
	/**
	 * Updates the list of CAD servers in the preferences panel.
	 * @see #mServer
	 */
	private void updateCadServers()
	{
		String[] servers = null;

		// If the configuration read fails, the error is printed and servers stays null, leaving
		// the combo with an empty list.
		try
		{
			mCfsServers = (BG_TTree) getConfigServerProxy().Get(CFS_CAD_SERVERS_KEY);
			servers = mCfsServers.GetChildrenList();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		String[] internalNames = new String[0];
		if (servers != null && servers.length > 0)
		{
			// The list view is backed by the array, so this sorts servers in place; {"beta",
			// "Alpha"} becomes {"Alpha", "beta"}.
			Collections.sort(Arrays.asList(servers), String.CASE_INSENSITIVE_ORDER);
			internalNames = new String[servers.length];
			System.arraycopy(servers, 0, internalNames, 0, servers.length);
		}
		// Display names are the internal names themselves, in the same sorted order.
		Vector<String> displayNames = new Vector<String>(Arrays.asList(internalNames)); 
		mServer.setChoices(displayNames, internalNames);
		mServer.update();
	}
	
	private CFS_TProxy getConfigServerProxy() throws Exception
	{
		return (CFS_TProxy) getModel().GetProxyProvider().getResource(CFS_TProxy.class);
	}

	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent ev)
		{
			mParameterManager.update();
		}
	}

	private class EventBrokerHandler implements EB_IHandler
	{
		public void HandleEvent(Hashtable<?, ?> hashtable) 
		{
			if ("CFS".equals(hashtable.get("Type")))
			{
				Object key = hashtable.get("Key");
				if (key instanceof String)
				{
					// A prefix match covers the servers node and any key below it, such as a
					// setting of one server, so any such edit triggers a reload.
					if (((String)key).startsWith(CFS_CAD_SERVERS_KEY))
					{
						updateCadServers();
					}
				}
			}
		}
	}
	
	static 
	{
		// Registers the "cadpanel" translation database when the class loads, before any
		// Loc.translate call in this class runs.
		Loc.addDatabase("cadpanel");
	}
}
