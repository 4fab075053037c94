// Stand-in for the platform's device server (BGM "DeviceServer"): keeps the devices, agents and resources it is told of; an agent's files are the folders of this machine it shares.
package standin.services;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SV_TDeviceServer extends SV_TService
{
	private final Map<String, Hashtable<String, Object>> iDevices = new LinkedHashMap<String, Hashtable<String, Object>>();
	private final Map<String, String> iCategories = new Hashtable<String, String>();
	private final Map<String, List<Map<String, Object>>> iJDFResources = new Hashtable<String, List<Map<String, Object>>>();
	private final Map<String, Set<String>> iTableResources = new Hashtable<String, Set<String>>();
	private final Map<String, Map<String, File>> iAgents = new LinkedHashMap<String, Map<String, File>>();

	public SV_TDeviceServer()
	{
		super("DeviceServer");
	}

	/** A device of a category; pState goes into its properties as "State" (ONLINE, OFFLINE). */
	public synchronized void AddDevice(String pCategory, String pName, String pId2, String pState, List<String> pCapabilities)
	{
		Hashtable<String, Object> lProps = new Hashtable<String, Object>();
		lProps.put("State", pState);
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("Name", pName);
		lRow.put("Id2", pId2);
		lRow.put("PropertiesEx", lProps);
		lRow.put("Capabilities", new ArrayList<String>(pCapabilities));
		iDevices.put(pName, lRow);
		iCategories.put(pName, pCategory);
	}

	public synchronized void AddJDFResource(String pDevice, String pType, Map<String, Object> pInfo)
	{
		iJDFResources.computeIfAbsent(pDevice + "/" + pType, k -> new ArrayList<Map<String, Object>>()).add(new Hashtable<String, Object>(pInfo));
	}

	public synchronized void AddTableResource(String pDevice, String pType, String pName)
	{
		iTableResources.computeIfAbsent(pDevice + "/" + pType, k -> new LinkedHashSet<String>()).add(pName);
	}

	/** An agent sharing a folder of this machine under a name. */
	public synchronized void AddAgentContainer(String pAgent, String pName, File pFolder)
	{
		iAgents.computeIfAbsent(pAgent, k -> new LinkedHashMap<String, File>()).put(pName, pFolder);
	}

	private List<String> Devices(String pCategory, String pDevice)
	{
		List<String> lOut = new ArrayList<String>();
		for (String lName : iDevices.keySet())
			if ((pDevice == null || pDevice.equals(lName)) && (pCategory == null || pCategory.equals(iCategories.get(lName))))
				lOut.add(lName);
		return lOut;
	}

	public synchronized List<Hashtable<String, Object>> listDevices(String pCategory, Boolean pWithState)
	{
		List<Hashtable<String, Object>> lOut = new ArrayList<Hashtable<String, Object>>();
		for (String lName : Devices(pCategory, null)) {
			Hashtable<String, Object> lRow = new Hashtable<String, Object>(iDevices.get(lName));
			if (!Boolean.TRUE.equals(pWithState))
				lRow.remove("PropertiesEx");
			lOut.add(lRow);
		}
		return lOut;
	}

	public synchronized List<String> listAgents()
	{
		return new ArrayList<String>(iAgents.keySet());
	}

	public synchronized List<Object> listPlateTypesCDI(String pId2)
	{
		for (String lName : iDevices.keySet())
			if (pId2.equals(iDevices.get(lName).get("Id2")))
				return new ArrayList<Object>(iTableResources.getOrDefault(lName + "/platetype", new LinkedHashSet<String>()));
		return new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	public synchronized List<String> getGenericDFECapabilities(String pDevice)
	{
		Hashtable<String, Object> lRow = iDevices.get(pDevice);
		return lRow == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) lRow.get("Capabilities"));
	}

	public synchronized List<Map<String, Object>> getJDFResourceInfos(String pCategory, String pDevice, String pType)
	{
		List<Map<String, Object>> lOut = new ArrayList<Map<String, Object>>();
		for (String lName : Devices(pCategory, pDevice))
			lOut.addAll(iJDFResources.getOrDefault(lName + "/" + pType, new ArrayList<Map<String, Object>>()));
		return lOut;
	}

	public synchronized List<String> getTableResourceNames(String pCategory, String pDevice, String pType, String pFilter)
	{
		Set<String> lOut = new LinkedHashSet<String>();
		for (String lName : Devices(pCategory, pDevice))
			for (String r : iTableResources.getOrDefault(lName + "/" + pType, new LinkedHashSet<String>()))
				if (pFilter == null || r.contains(pFilter))
					lOut.add(r);
		return new ArrayList<String>(lOut);
	}

	public synchronized Hashtable<String, Object> getAgentFileContainers(String pAgent)
	{
		Hashtable<String, Object> lOut = new Hashtable<String, Object>();
		for (Map.Entry<String, File> e : iAgents.getOrDefault(pAgent, new LinkedHashMap<String, File>()).entrySet()) {
			Hashtable<String, Object> lContainer = new Hashtable<String, Object>();
			lContainer.put("Name", e.getKey());
			lContainer.put("URL", BG_TURL.LocalToBG_TURL(e.getValue().getAbsolutePath()));
			lContainer.put("status", e.getValue().isDirectory() ? "online" : "offline");
			lOut.put(e.getKey(), lContainer);
		}
		return lOut;
	}

	/** The local file of a URL, when it lies in a folder the agent shares. */
	private File Shared(String pAgent, BG_TURL pURL) throws Exception
	{
		File lFile = new File(pURL.LocalName()).getCanonicalFile();
		for (File lRoot : iAgents.getOrDefault(pAgent, new LinkedHashMap<String, File>()).values())
			if (lFile.toPath().startsWith(lRoot.getCanonicalFile().toPath()))
				return lFile;
		throw new Exception(pURL + " is not shared by agent " + pAgent);
	}

	private static BG_TFileInfo Info(File pFile)
	{
		return new BG_TFileInfo(BG_TURL.LocalToBG_TURL(pFile.getAbsolutePath()), pFile.isDirectory(), pFile.length(), new Date(pFile.lastModified()));
	}

	public synchronized BG_TList getAgentFileChildren(String pAgent, BG_TURL pFolder) throws Exception
	{
		BG_TList lOut = new BG_TList();
		File[] lChildren = Shared(pAgent, pFolder).listFiles();
		if (lChildren != null)
			for (File f : lChildren)
				lOut.add(Info(f));
		return lOut;
	}

	public synchronized BG_TFileInfo getAgentFileInfo(String pAgent, BG_TURL pURL) throws Exception
	{
		return Info(Shared(pAgent, pURL));
	}

	public synchronized String getAgentCreateFolder(String pAgent, BG_TURL pURL) throws Exception
	{
		File lFolder = Shared(pAgent, pURL);
		return lFolder.isDirectory() || lFolder.mkdirs() ? "OK" : "Cannot create " + lFolder;
	}
}
