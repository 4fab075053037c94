// Stand-in for the generic chooser's file resource manager (FileResourceMgr): files and folders of this machine's file system; its roots are the file system roots.
package com.barco.bg.core.server.ui.GenChooser;

import java.io.File;
import java.util.Vector;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.utl.SortVector;

public class FileResourceMgr implements IResourceMgr
{
	protected SortVector iRoots;
	private final String iHost;

	public FileResourceMgr()
	{
		this(null);
	}

	public FileResourceMgr(String pHost)
	{
		iHost = pHost;
	}

	public String getHost()
	{
		return iHost;
	}

	/** The roots, found on first use. */
	public Vector getRoots() throws Exception
	{
		if (iRoots == null)
			findRoots();
		return iRoots;
	}

	protected void findRoots() throws Exception
	{
		File[] lRoots = File.listRoots();
		iRoots = new SortVector(new ResourceCompare(), lRoots.length);
		for (File lRoot : lRoots)
			iRoots.addElement(new FileResource(lRoot.getPath(), BG_TURL.LocalToBG_TURL(lRoot.getPath()), "OK"));
		iRoots.Sort();
	}

	public IResource[] getResources(IResource pResource, boolean pRefresh)
	{
		if (pResource.isLeaf())
			return new IResource[0];
		File[] lFiles = new File(((FileResource) pResource).getURL().LocalName()).listFiles();
		if (lFiles == null)
			return new IResource[0];
		BG_TList lInfos = new BG_TList();
		for (File f : lFiles)
			lInfos.add(new BG_TFileInfo(BG_TURL.LocalToBG_TURL(f.getPath()), f.isDirectory(), f.length(), new java.util.Date(f.lastModified())));
		return infosToResources(lInfos);
	}

	public IResource getResourceForUrl(BG_TURL pURL)
	{
		IResource lRoot = getLocIfRoot(pURL);
		return lRoot != null ? lRoot : new FileResource(pURL);
	}

	/** The root with this URL, or null. */
	protected IResource getLocIfRoot(BG_TURL pURL)
	{
		try
		{
			for (Object r : getRoots())
				if (r instanceof FileResource && pURL != null && pURL.equals(((FileResource) r).getURL()))
					return (IResource) r;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/** One resource for each file info of the list, in order. */
	protected IResource[] infosToResources(BG_TList pInfos)
	{
		IResource[] lOut = new IResource[pInfos == null ? 0 : pInfos.size()];
		for (int i = 0; i < lOut.length; i++)
			lOut[i] = new FileResource((BG_TFileInfo) pInfos.get(i));
		return lOut;
	}

	/** A new folder "New Folder" (numbered when taken) in the parent. */
	public IResource createNewFolder(IResource pParent) throws Exception
	{
		File lDir = new File(((FileResource) pParent).getURL().LocalName());
		String lName = "New Folder";
		for (int i = 2; new File(lDir, lName).exists(); i++)
			lName = "New Folder " + i;
		return createNewFolder(pParent, lName);
	}

	public IResource createNewFolder(IResource pParent, String pName) throws Exception
	{
		File lDir = new File(new File(((FileResource) pParent).getURL().LocalName()), pName);
		if (!lDir.mkdir())
			throw new Exception("Cannot create folder " + lDir);
		return new FileResource(BG_TURL.LocalToBG_TURL(lDir.getPath()), true);
	}
}
