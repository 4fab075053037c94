// Stand-in for the platform's list type (BG_TList): a Vector.
package com.barco.bg.core.server.bgtypes;

import java.util.Collection;
import java.util.Vector;

public class BG_TList extends Vector<Object>
{
	private static final long serialVersionUID = 1L;

	public BG_TList()
	{
	}

	public BG_TList(Collection<?> pItems)
	{
		super(pItems);
	}

	/** A plain Vector with the same elements. */
	@SuppressWarnings("unchecked")
	public <T> Vector<T> toVector()
	{
		return new Vector<T>((Collection<T>) (Collection<?>) this);
	}
}
