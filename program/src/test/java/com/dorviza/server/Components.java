package com.dorviza.server;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

/** The first component of a type in a container's tree, for the panel tests. */
public class Components
{
	public static <T> T find(Container pRoot, Class<T> pType)
	{
		return find(pRoot, pType, lAny -> true);
	}

	/** The first component of type pType that pWhich accepts. */
	public static <T> T find(Container pRoot, Class<T> pType, Predicate<T> pWhich)
	{
		for (Component lChild : pRoot.getComponents())
		{
			T lFound = pType.isInstance(lChild) && pWhich.test(pType.cast(lChild)) ? pType.cast(lChild) : lChild instanceof Container ? find((Container) lChild, pType, pWhich) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}
}
