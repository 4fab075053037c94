// Stand-in for the platform's generic chooser (GenChooser): a file chooser over a resource manager's roots and folders, with resource filters.
package com.barco.bg.core.server.ui.GenChooser;

import java.util.ArrayList;
import java.util.List;

import java.io.File;

import javax.swing.JFileChooser;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class GenChooser
{
	private final JFileChooser iChooser = new JFileChooser();
	private final IResourceMgr iResourceMgr;
	private final List<ResourceFilter> iFilters = new ArrayList<ResourceFilter>();
	private ResourceFilter iSelectedFilter;

	private final ResourceFilter iAcceptAll = new ResourceFilter()
	{
		public boolean accept(IResource pResource)
		{
			return true;
		}

		public String getDescription()
		{
			return "All Files";
		}
	};

	public GenChooser(IResourceMgr pResourceMgr)
	{
		iResourceMgr = pResourceMgr;
	}

	public IResourceMgr getResourceMgr()
	{
		return iResourceMgr;
	}

	/** The resource filter that shows everything. */
	public ResourceFilter getAcceptAllFileFilter()
	{
		return iAcceptAll;
	}

	public void AddFilter(ResourceFilter pFilter)
	{
		if (!iFilters.contains(pFilter))
			iFilters.add(pFilter);
	}

	public void RemoveFilter(ResourceFilter pFilter)
	{
		iFilters.remove(pFilter);
		if (iSelectedFilter == pFilter)
			iSelectedFilter = null;
	}

	public void setSelectedFilter(ResourceFilter pFilter)
	{
		iSelectedFilter = pFilter;
	}

	/** The filter in use; the accept-all filter when none is chosen. */
	public ResourceFilter getSelectedFilter()
	{
		return iSelectedFilter == null ? iAcceptAll : iSelectedFilter;
	}

	public void setDialogTitle(String pTitle)
	{
		iChooser.setDialogTitle(pTitle);
	}

	/** JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES. */
	public void setFileSelectionMode(int pMode)
	{
		iChooser.setFileSelectionMode(pMode);
	}

	/** Lets the user pick a location on this machine, showing what the selected filter accepts; null when cancelled. */
	public BG_TURL showDialog(java.awt.Component pParent)
	{
		final ResourceFilter lFilter = getSelectedFilter();
		iChooser.setAcceptAllFileFilterUsed(lFilter == iAcceptAll);
		iChooser.resetChoosableFileFilters();
		if (lFilter != iAcceptAll)
		{
			iChooser.setFileFilter(new javax.swing.filechooser.FileFilter()
			{
				public boolean accept(File pFile)
				{
					return lFilter.accept(new FileResource(BG_TURL.LocalToBG_TURL(pFile.getPath()), pFile.isDirectory()));
				}

				public String getDescription()
				{
					return lFilter.getDescription();
				}
			});
		}
		if (iChooser.showOpenDialog(pParent) != JFileChooser.APPROVE_OPTION)
			return null;
		return BG_TURL.LocalToBG_TURL(iChooser.getSelectedFile().getPath());
	}
}
