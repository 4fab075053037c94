// Stand-in for the platform's packing input contract (BG_IInputStream): reads back the objects a BG_IOutputStream wrote.
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

public interface BG_IInputStream
{
	Object ReadObject() throws IOException;

	int PullBG_TInt32() throws IOException;
}
