// Stand-in for the platform's generic chooser resource (IResource): a file or folder the chooser lists.
package com.barco.bg.core.server.ui.GenChooser;

public interface IResource
{
	public String getName();

	public boolean isDirectory();

	/** A resource that holds no others (a file). */
	public default boolean isLeaf()
	{
		return !isDirectory();
	}
}
