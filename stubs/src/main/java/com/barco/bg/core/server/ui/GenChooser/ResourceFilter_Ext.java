// Stand-in for the generic chooser's extension filter (ResourceFilter_Ext): shows folders and the files with one extension.
package com.barco.bg.core.server.ui.GenChooser;

public class ResourceFilter_Ext extends ResourceFilter
{
	private final String iExtension;
	private final String iDescription;

	public ResourceFilter_Ext(String pExtension, String pDescription)
	{
		iExtension = pExtension;
		iDescription = pDescription;
	}

	@Override
	public boolean accept(IResource pResource)
	{
		if (pResource.isDirectory())
			return true;
		String name = pResource.getName();
		return name != null && name.toLowerCase().endsWith("." + iExtension.toLowerCase());
	}

	@Override
	public String getDescription()
	{
		return iDescription;
	}
}
