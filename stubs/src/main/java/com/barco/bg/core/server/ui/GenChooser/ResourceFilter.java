// Stand-in for the platform's generic chooser filter (ResourceFilter): which resources the chooser shows, with the filter's description.
package com.barco.bg.core.server.ui.GenChooser;

public abstract class ResourceFilter
{
	public abstract boolean accept(IResource pResource);

	public abstract String getDescription();
}
