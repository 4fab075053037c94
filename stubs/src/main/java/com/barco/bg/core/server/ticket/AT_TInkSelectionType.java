// Stand-in for the platform's ink selection ticket parameter type: which kinds of inks may be picked.
package com.barco.bg.core.server.ticket;

import java.io.Serializable;

public class AT_TInkSelectionType implements AT_ITypeInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean[] iFlags;

	public AT_TInkSelectionType(boolean pFlag1, boolean pFlag2, boolean pFlag3, boolean pFlag4, boolean pFlag5)
	{
		iFlags = new boolean[] { pFlag1, pFlag2, pFlag3, pFlag4, pFlag5 };
	}

	public boolean getFlag(int pIndex)
	{
		return iFlags[pIndex];
	}
}
