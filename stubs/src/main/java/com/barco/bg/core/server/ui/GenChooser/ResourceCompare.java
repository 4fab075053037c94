// Stand-in for the generic chooser's resource order (ResourceCompare): folders before files, then by name ignoring case.
package com.barco.bg.core.server.ui.GenChooser;

import java.util.Comparator;

public class ResourceCompare implements Comparator<Object>
{
	public int compare(Object pFirst, Object pSecond)
	{
		IResource a = (IResource) pFirst;
		IResource b = (IResource) pSecond;
		if (a.isDirectory() != b.isDirectory())
			return a.isDirectory() ? -1 : 1;
		return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
	}
}
