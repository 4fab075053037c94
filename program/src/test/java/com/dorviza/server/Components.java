package com.dorviza.server;

import java.awt.Component;
import java.awt.Container;

/** The first component of a type in a container's tree, for the panel tests. */
public class Components
{
	public static <T> T find(Container pRoot, Class<T> pType)
	{
		for (Component lChild : pRoot.getComponents())
		{
			T lFound = pType.isInstance(lChild) ? pType.cast(lChild) : lChild instanceof Container ? find((Container) lChild, pType) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}
}
