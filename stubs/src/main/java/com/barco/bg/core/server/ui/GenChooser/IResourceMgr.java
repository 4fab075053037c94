// Stand-in for the generic chooser's resource manager contract (IResourceMgr): the roots, the children of a folder, the resource of a URL and new folders.
package com.barco.bg.core.server.ui.GenChooser;

import java.util.Vector;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public interface IResourceMgr
{
	public Vector getRoots() throws Exception;

	public IResource[] getResources(IResource pResource, boolean pRefresh);

	public IResource getResourceForUrl(BG_TURL pURL);

	public IResource createNewFolder(IResource pParent) throws Exception;

	public IResource createNewFolder(IResource pParent, String pName) throws Exception;
}
