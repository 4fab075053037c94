package com.dorviza.server.dev.send2agenttask.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.GenChooser.FileResource;
import com.barco.bg.core.server.ui.GenChooser.FileResourceMgr;
import com.barco.bg.core.server.ui.GenChooser.IResource;
import com.barco.bg.core.server.ui.GenChooser.ResourceCompare;
import com.barco.bg.core.server.ui.general.BG_IResourceContainer;
import com.barco.bg.core.server.ui.general.BG_TBG_TURL;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.smartnames.SN_TModel;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartDestinationSelector;
import com.barco.bg.core.server.ui.tgc.panel.TGC_ILocker;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TComboBoxValidator;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterManager;
import com.barco.bg.core.server.ui.tgf.TGF_IOptionChangeListener;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionChangeEvent;
import com.barco.bg.core.server.utl.SortVector;
import com.dorviza.server.dev.clt.DEV_TProxy;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The options panel for the Send2Agent task.
 * Most of the groundwork of loading the agent tree is handled by a subclass of
 * FileResourceMgr.
 */
public final class Send2Agent_TOptionsPanel extends TGF_TAbstractOptionsPanel
{
	/**
	 * Registered once at class load, before initialize translates any "send2agentpanel." key.
	 */
	static
	{
		Loc.addDatabase("applications");
		Loc.addDatabase("send2agentpanel");
	}
	private static final String AGENT = "AGENT";

	// local state
	private boolean mInitialized = false;

	// controls
	private TGC_TSmartCombo               mAgent;
	private TGC_TSmartDestinationSelector mDestination;

	private TGC_TParameterManager mParameterManager;

	//
	// * PUBLIC
	//

	public Send2Agent_TOptionsPanel()
	{
		super(new Send2Agent_TOptionsModel());
	}

	public boolean isPackable()
	{
		return true;
	}

	public void update()
	{
		// Controls are built on the first update rather than in the constructor. The calls below
		// need them to exist, so initialize must run first.
		if (!mInitialized)
		{
			initialize();
			mInitialized = true;
		}

		// update the smart controls
		mAgent.update();
		mDestination.update();
		mParameterManager.update();
	}

	//
	// * PRIVATE
	//

	private void initialize()
	{
		SN_TModel vars = new SN_TModel ( getModel().getTemplateNames() );

		setOpaque(false);

		setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));

		// AGENT
		DataProvider dp = null;
		// If construction throws, dp stays null and the combo is still created with it.
		try {
			dp = new DataProvider(getDeviceProxy());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAgent = new TGC_TSmartCombo(getModel(), AGENT, dp, vars.GetTName());
		mAgent.setEditable(false);
		mAgent.setDisplayName(Loc.translate("send2agentpanel.publishable."+AGENT));
		mAgent.setUnavailableChoiceAllowed(true);
		mAgent.setAutoSelectAllowed(false);
		mAgent.setPlaceholderText(Loc.translate("send2agentpanel.NoAgentSelected"));
		mAgent.setEmptyListText(Loc.translate("send2agentpanel.NoAgentConfigured"));
		mAgent.getCombo().setMaximumRowCount(30);

		// DESTINATION
		mDestination = new TGC_TSmartDestinationSelector(getModel(), "DESTINATION");
		mDestination.setBrowseMode(BG_TBG_TURL.BrowseMode.DIRECTORIES_ONLY);
		mDestination.setTemplate(getModel().getTemplateNames());
		// Bound to the agent stored at this moment. OptionChangeHandler swaps in a new manager
		// whenever AGENT changes.
		mDestination.setResourceMgr(new AgentFileResourceManager((String)getModel().getOption(AGENT)));

		// Layout setup
		TGC_TParameterGroup group;
		group = new TGC_TParameterGroup(true);
		TGC_TParameterContainer filterContainer = new TGC_TParameterContainer(group, mAgent, Loc.translate("send2agentpanel.label."+AGENT));
		TGC_TParameterContainer destinationContainer = new TGC_TParameterContainer(group, mDestination, Loc.translate("send2agentpanel.label.DESTINATION"), true);

		setLayout(new BG_TPageBoxLayout());
		add(filterContainer);
		add(destinationContainer);

		// Setup parameter manager
		mParameterManager = new TGC_TParameterManager();
		// The validator checks the agent combo. The locker disables the destination while no agent
		// is set.
		mParameterManager.addValidator(filterContainer.getLabel(), new TGC_TComboBoxValidator(mAgent.getCombo()));
		mParameterManager.addLocker(destinationContainer, new DestinationLocker());

        ((TGF_TDefaultOptionsModel) getModel()).addOptionChangeListener(new OptionChangeHandler());
	}

	/**
	 * Returns null on any failure. Callers in AgentFileResourceManager treat null as an agent with
	 * no files or folders.
	 */
	private DEV_TProxy getDeviceProxy() {

		try {
			return (DEV_TProxy) ((BG_IResourceContainer)(getModel().GetProxyProvider())).getResource(DEV_TProxy.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private class OptionChangeHandler implements TGF_IOptionChangeListener
	{
		public void optionChange(TGF_TOptionChangeEvent e)
		{
			// Runs on every option change, so the destination lock follows the current AGENT
			// value.
			mParameterManager.update();

			if ("AGENT".equals(e.getOptionName()))
			{
				String iAgent = (String) getModel().getOption("AGENT");
				// A fresh manager is needed because each instance is fixed to one agent. Roots
				// found for the previous agent go with the old instance.
				mDestination.setResourceMgr(new AgentFileResourceManager(iAgent));
			}
		}
	}

	private class DestinationLocker implements TGC_ILocker
	{
		public boolean isLocked()
		{
			String iAgent = (String)getModel().getOption(AGENT);
			// Null, empty or whitespace-only names all count as no agent; e.g. "  " locks the
			// destination.
			return (iAgent == null || iAgent.trim().isEmpty());
		}
	}

	private class AgentFileResourceManager extends FileResourceMgr {

		/**
		 * Fixed for the lifetime of this manager.
		 */
		private String iAgent;

		public AgentFileResourceManager(String _iAgent)
		{
			iAgent = _iAgent;
		}

		/**
		 * Gets the resources associated with this resource.
		 * <code>_iResource</code> should be a <code>FileResource</code>.
		 *
		 * @param _iResource the resource for which its associated resources are returned.
		 * @param refresh flag to indicate that the resources have become stale and need to be refreshed from the underlying file system
		 *
		 * @return the resources associated with the specified resource
		 */
		public IResource[] getResources(IResource _iResource, boolean refresh)
		{
			// The empty array is returned for leaves, when there is no proxy, and when the fetch
			// throws, so the result is never null.
			IResource[] resources = new IResource[0];

			if (_iResource.isLeaf())
				return resources;

			// Non-leaf resources must be FileResource. Any other type throws ClassCastException
			// here, outside the try.
			FileResource folderRes = (FileResource) _iResource;

			try {
				BG_TList childFiles = null;

				DEV_TProxy deviceProxy = getDeviceProxy();
				if(deviceProxy == null){
					childFiles = new BG_TList(); //empty
				}else{
					childFiles = deviceProxy.getAgentFileChildren(iAgent, folderRes.getURL());
				}

				resources = infosToResources(childFiles);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Return the child resources
			return resources;
		}

		/**
		 * Gets the resource for a specific URL.
		 *
		 * @param _unused path of the resource for which to get the resource
		 *
		 * @return the resource associated with the path
		 */
		public IResource getResourceForUrl(BG_TURL _unused) {

			IResource res = null;

			try {

				// A non-null result is returned as is, skipping the remote lookup.
				res =  getLocIfRoot(_unused);

				if (res != null) {
					return res;
				}

				// Create the resource from the url, using the remote file system
				BG_TFileInfo remote = null;

                DEV_TProxy deviceProxy = getDeviceProxy();
                if(deviceProxy != null){
                    remote = deviceProxy.getAgentFileInfo(iAgent, _unused);
                    res = new FileResource(remote);
                }

			} catch (Exception ex) {
				// Any failure falls through to a FileResource built from the URL alone, so a
				// resource is always returned.
				res = null;
			}

			// if we couldn't get the resource from the remote file system, create a local one
			if (res==null) {
				res = new FileResource(_unused);
			}

			return res;
		}

		/**
		 * This can create a new folder relative to the given folder.
		 *
		 * @param _unused the parent resource for the new folder
		 *
		 * @return the newly created folder, or <code>null</code> if a folder could not be created
		 */
		public IResource createNewFolder(IResource _unused) throws Exception
		{
			// Note: this method will NOT be implemented by Agent Browsing.

			return null;
		}

		/**
		 * This can create a new folder relative to the given folder.
		 *
		 * @param _unused the parent resource for the new folder
		 * @param folderName the name of the new folder
		 * @return the newly created folder, or <code>null</code> if a folder could not be created
		 */
		public IResource createNewFolder(IResource _unused, String folderName) throws Exception {

			FileResource parentRes = (FileResource) _unused;

			if (parentRes == null) {
				throw new Exception("Cannot create new folder: FileResource not defined");
			}

			BG_TURL parentURL = parentRes.getURL();
			if (parentURL == null) {
				throw new Exception("Cannot create new folder: URL not defined");
			}

			// folderName is appended to the parent URL unchecked.
			BG_TURL newURL = parentURL.Child(folderName);

            DEV_TProxy deviceProxy = getDeviceProxy();
            try {
				String result = null;

                if (deviceProxy != null) {
                    result = deviceProxy.getAgentCreateFolder(iAgent, newURL);
                }

				// Only an exact "OK" counts as success. A null result (no proxy) or any other
				// reply throws, is caught below, and ends as a null return. Only the two checks
				// above propagate an exception.
				if ("OK".equals(result)) {
					return new FileResource(newURL, false);
				} else {
					throw new Exception("Cannot create new folder on Agent");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		/**
		 * Finds the root resources.
		 * For the Agent resource manager the file containers of the agent
		 * are added as roots.
		 * @throws Exception if something fails
		 */
		protected void findRoots() throws Exception
		{
			try {

				Hashtable servers;

				// Get the servers
                DEV_TProxy deviceProxy = getDeviceProxy();
                if(deviceProxy == null){
                    servers = new Hashtable(); //empty
                } else {
                    servers = deviceProxy.getAgentFileContainers(iAgent);
                }

				// Initialize the number of servers
				iRoots = new SortVector(new ResourceCompare(), servers.size());

				// Each container map is read by the keys "Name", "URL" and "status". A malformed
				// entry is logged and skipped, and the rest are still added.
				for (Hashtable h : (Collection<Hashtable>) servers.values()) {
					try {
						// Get the information for this server
						String serverName = (String) h.get("Name");
						BG_TURL serverUrl = (BG_TURL) h.get("URL");
						String status = (String) h.get("status");

						// Create a root for this server
						iRoots.addElement(new FileResource(serverName, serverUrl, status));

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Sort the servers
				iRoots.Sort();

			} finally {

				// If the container fetch throws before iRoots is assigned, this leaves an empty
				// root list while the exception still propagates.
				if (iRoots == null) {

					// Initialize an empty root.
					iRoots = new SortVector(new ResourceCompare(), 1);
				}

			}
		}
	}

	//
	// * INNER CLASSES
	//

	private static class DataProvider extends TGC_TSmartCombo.TAbstractDataProvider
	{
		private DEV_TProxy mDeviceProxy;
		private Vector<String> mAgents;

		public DataProvider(DEV_TProxy proxy)
		{
			mDeviceProxy = proxy;
		}

		public Vector<?> getChoices(boolean refresh)
		{
			// Return the agents, sorted case-insensitively
			Vector<String> agents = getAgents();
			// Sorts the cached vector in place on each call.
			Collections.sort(agents, String.CASE_INSENSITIVE_ORDER);
			return agents;
		}

		private Vector<String> getAgents()
		{
			// Fetched once per provider and cached; the refresh flag is ignored. A failure,
			// including a null proxy, caches an empty list that is never retried.
			if (mAgents == null)
			{
				try
				{
					mAgents = mDeviceProxy.listAgents();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mAgents = new Vector<String>();
				}
			}
			return mAgents;
		}
	}
}
