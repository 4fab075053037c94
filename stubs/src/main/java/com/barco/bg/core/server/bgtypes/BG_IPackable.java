// Stand-in for the platform's binary packing contract (BG_IPackable): a class packs its state to, and unpacks it from, the packing streams; it needs a no-argument constructor.
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

public interface BG_IPackable
{
	void BG_Pack(BG_IOutputStream pOut) throws IOException;

	void BG_UnPack(BG_IInputStream pIn) throws IOException;
}
