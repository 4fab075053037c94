// Stand-in for the platform's generic chooser resource (IResource): a file or folder the chooser lists.
package com.barco.bg.core.server.ui.GenChooser;

public interface IResource
{
	public String getName();

	public boolean isDirectory();
}
