package com.dorviza.server.dev.clt;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** Client of the BGM service "DeviceServer": devices by category, the agents that run them, their JDF and table resources and the agents' files. */
public class DEV_TProxy
{
	public static final String SERVICE = "DeviceServer";

	private final BGM_TClient mClient;

	public DEV_TProxy(String aHost)
	{
		mClient = new BGM_TClient(aHost, SERVICE);
	}

	private Object call(String aMethod, Object... aArgs) throws Exception
	{
		return mClient.RPC(0, aMethod, aArgs);
	}

	private static <T> Future<T> async(final Callable<T> aCall)
	{
		final CompletableFuture<T> future = new CompletableFuture<T>();
		new Thread("DEV_TProxy") {
			@Override
			public void run()
			{
				try {
					future.complete(aCall.call());
				} catch (Throwable e) {
					future.completeExceptionally(e);
				}
			}
		}.start();
		return future;
	}

	/** The devices of a category; aWithState adds their live properties. Each row: "Name", "Id2", "PropertiesEx". */
	@SuppressWarnings("unchecked")
	public Vector<DEV_TDevice> listDevices(String aCategory, boolean aWithState) throws Exception
	{
		Vector<DEV_TDevice> devices = new Vector<DEV_TDevice>();
		for (Map<String, Object> row : (List<Map<String, Object>>)call("listDevices", aCategory, aWithState))
			devices.add(new DEV_TDevice((String)row.get("Name"), (String)row.get("Id2"), (Map<String, Object>)row.get("PropertiesEx")));
		return devices;
	}

	@SuppressWarnings("unchecked")
	public Vector<String> listAgents() throws Exception
	{
		return new Vector<String>((Collection<String>)call("listAgents"));
	}

	@SuppressWarnings("unchecked")
	public Vector listPlateTypesCDI(String aId2) throws Exception
	{
		return new Vector((Collection<Object>)call("listPlateTypesCDI", aId2));
	}

	@SuppressWarnings("unchecked")
	public Collection<String> getGenericDFECapabilities(DEV_TDevice aDevice) throws Exception
	{
		return (Collection<String>)call("getGenericDFECapabilities", aDevice.getName());
	}

	/** The JDF resources of a type (MEDIA, PRINTJOBTICKET, ...) of every device of a category. */
	@SuppressWarnings("unchecked")
	public Future<Collection<Map<String, Object>>> getAllJDFResourceInfosAsync(final String aCategory, final String aType)
	{
		return async(() -> (Collection<Map<String, Object>>)call("getJDFResourceInfos", aCategory, null, aType));
	}

	@SuppressWarnings("unchecked")
	public Future<Collection<Map<String, Object>>> getJDFResourceInfosAsync(final DEV_TDevice aDevice, final String aType)
	{
		return async(() -> (Collection<Map<String, Object>>)call("getJDFResourceInfos", null, aDevice.getName(), aType));
	}

	/** The names of the table resources of a type (material, mappingpreset, ...) of every device, or of those of a category. */
	public Future<Collection<String>> getAllTableResourceNamesAsync(String aType)
	{
		return getAllTableResourceNamesAsync(aType, null);
	}

	@SuppressWarnings("unchecked")
	public Future<Collection<String>> getAllTableResourceNamesAsync(final String aType, final String aCategory)
	{
		return async(() -> (Collection<String>)call("getTableResourceNames", aCategory, null, aType, null));
	}

	public Future<Collection<String>> getTableResourceNamesAsync(DEV_TDevice aDevice, String aType)
	{
		return getTableResourceNamesAsync(aDevice, aType, null);
	}

	/** aFilter, when given, is a part the names must contain. */
	@SuppressWarnings("unchecked")
	public Future<Collection<String>> getTableResourceNamesAsync(final DEV_TDevice aDevice, final String aType, final String aFilter)
	{
		return async(() -> (Collection<String>)call("getTableResourceNames", null, aDevice.getName(), aType, aFilter));
	}

	/** The file containers (shares) of an agent: each a map with "Name", "URL" and "status", keyed by name. */
	public Hashtable getAgentFileContainers(String aAgent) throws Exception
	{
		return (Hashtable)call("getAgentFileContainers", aAgent);
	}

	public BG_TList getAgentFileChildren(String aAgent, BG_TURL aFolder) throws Exception
	{
		return (BG_TList)call("getAgentFileChildren", aAgent, aFolder);
	}

	public BG_TFileInfo getAgentFileInfo(String aAgent, BG_TURL aURL) throws Exception
	{
		return (BG_TFileInfo)call("getAgentFileInfo", aAgent, aURL);
	}

	/** Creates a folder on the agent; answers "OK" or the reason it failed. */
	public String getAgentCreateFolder(String aAgent, BG_TURL aURL) throws Exception
	{
		return (String)call("getAgentCreateFolder", aAgent, aURL);
	}
}
