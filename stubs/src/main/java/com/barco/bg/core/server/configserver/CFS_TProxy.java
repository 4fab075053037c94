// Stand-in for the platform's config server proxy: one in-process tree store per JVM, filled at start from configserver.xml on the classpath; each change is broadcast on the event broker (Type "CFS", Key the path as the writer gave it).
package com.barco.bg.core.server.configserver;

import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.eventbroker.EB_TSender;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CFS_TProxy
{
	/** The value asked for was never stored. */
	public static class CFS_EValueNotSet extends BG_EException
	{
		private static final long serialVersionUID = 1L;

		public CFS_EValueNotSet(String pPath)
		{
			super("CFS_EValueNotSet", "No value set at " + pPath);
		}
	}

	private static BG_TTree sStore;

	private final String iHost;

	public CFS_TProxy(String pHost)
	{
		iHost = pHost;
	}

	public String GetHost()
	{
		return iHost;
	}

	public void CancelConnection()
	{
	}

	/** Branches the client may keep cached: the store is in process, nothing goes stale. */
	public void addCacheabledPath(String pPath)
	{
	}

	/** The name of this server's own branch under Resources: the local host name, in lower case. */
	public String GetServerTreeName() throws Exception
	{
		Store();
		return TreeName();
	}

	private static String TreeName()
	{
		try
		{
			String lName = InetAddress.getLocalHost().getHostName();
			int lDot = lName.indexOf('.');
			return (lDot > 0 ? lName.substring(0, lDot) : lName).toLowerCase();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}

	/** The value at pPath, or a copy of the branch there when it holds no value of its own. */
	public Object Get(String pPath) throws Exception
	{
		synchronized (Store())
		{
			BG_TTree lNode = Node(pPath);
			if (lNode == null)
				throw new CFS_EValueNotSet(pPath);
			return lNode.GetData() != null ? lNode.GetData() : lNode.clone();
		}
	}

	/** The value at pPath as a URL (a string value read as one). */
	public Object Expand(String pPath) throws Exception
	{
		Object lValue = Get(pPath);
		return lValue instanceof String ? new BG_TURL((String) lValue) : lValue;
	}

	/** Stores a copy of pTree at pPath, replacing what was there. */
	public void SetAt(String pPath, BG_TTree pTree) throws Exception
	{
		synchronized (Store())
		{
			sStore.Add(Clean(pPath), pTree.clone(), '/');
		}
		Changed(pPath);
	}

	public void SetAt(String pPath, String pValue) throws Exception
	{
		synchronized (Store())
		{
			Branch(Clean(pPath)).SetData(pValue);
		}
		Changed(pPath);
	}

	/** Makes sure a branch exists at pPath. */
	public void BranchAt(String pPath) throws Exception
	{
		synchronized (Store())
		{
			Branch(Clean(pPath));
		}
		Changed(pPath);
	}

	public void Delete(String pPath) throws Exception
	{
		synchronized (Store())
		{
			if (Node(pPath) == null || sStore.Remove(Clean(pPath), '/') == null)
				throw new CFS_EValueNotSet(pPath);
		}
		Changed(pPath);
	}

	/** Tells the event broker's listeners (open panels) that the branch at pPath changed; they match the path as their writers spell it. */
	private void Changed(String pPath) throws Exception
	{
		Hashtable<String, Object> lEvent = new Hashtable<String, Object>();
		lEvent.put("Type", "CFS");
		lEvent.put("Key", pPath);
		new EB_TSender(iHost).Broadcast(lEvent);
	}

	private BG_TTree Store() throws Exception
	{
		String lHost = iHost == null || iHost.length() == 0 ? "localhost" : iHost;
		int lColon = lHost.indexOf(':');
		if (lColon > 0)
			lHost = lHost.substring(0, lColon);
		InetAddress lAddress = InetAddress.getByName(lHost);
		if (!lAddress.isLoopbackAddress() && !lAddress.isAnyLocalAddress()
			&& NetworkInterface.getByInetAddress(lAddress) == null)
			throw new ConnectException("Connection refused: " + lHost + " is not this machine");
		synchronized (CFS_TProxy.class)
		{
			if (sStore == null)
				sStore = Load();
			return sStore;
		}
	}

	private static String Clean(String pPath)
	{
		String lPath = pPath.replace('\\', '/');
		while (lPath.startsWith("/"))
			lPath = lPath.substring(1);
		while (lPath.endsWith("/"))
			lPath = lPath.substring(0, lPath.length() - 1);
		return lPath.replaceAll("/+", "/");
	}

	private static BG_TTree Node(String pPath)
	{
		String lPath = Clean(pPath);
		return lPath.length() == 0 ? sStore : sStore.GetChild(lPath, '/');
	}

	private static BG_TTree Branch(String pPath)
	{
		BG_TTree lNode = sStore;
		if (pPath.length() > 0)
			for (String lName : pPath.split("/"))
			{
				BG_TTree lChild = lNode.GetChild(lName);
				if (lChild == null)
					lNode.Add(lName, lChild = new BG_TTree());
				lNode = lChild;
			}
		return lNode;
	}

	/**
	 * Reads configserver.xml: nested <branch name="..."> elements and <value name="...">text</value>
	 * leaves; "${server}" in a name stands for this server's tree name.
	 */
	private static BG_TTree Load() throws Exception
	{
		BG_TTree lRoot = new BG_TTree();
		InputStream lIn = CFS_TProxy.class.getResourceAsStream("/configserver.xml");
		if (lIn != null)
			try
			{
				Fill(lRoot, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(lIn).getDocumentElement());
			}
			finally
			{
				lIn.close();
			}
		return lRoot;
	}

	private static void Fill(BG_TTree pTree, Element pElement)
	{
		for (Node lNode = pElement.getFirstChild(); lNode != null; lNode = lNode.getNextSibling())
		{
			if (!(lNode instanceof Element))
				continue;
			Element lElement = (Element) lNode;
			String lName = lElement.getAttribute("name").replace("${server}", TreeName());
			BG_TTree lChild = pTree.GetChild(lName);
			if (lChild == null)
				pTree.Add(lName, lChild = new BG_TTree());
			if ("value".equals(lElement.getTagName()))
				lChild.SetData(lElement.getTextContent());
			else
				Fill(lChild, lElement);
		}
	}
}
