// Stand-in for the platform's packing output contract (BG_IOutputStream): writes objects so that BG_IInputStream.ReadObject reads them back.
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;

public interface BG_IOutputStream
{
	void WriteObject(Object pObject) throws IOException;

	/** A bare 32-bit integer, read back with BG_IInputStream.PullBG_TInt32. */
	void PushBG_TInt32(int pValue) throws IOException;

	/** Frames an object whose class the reader does not know in advance; WriteBG_TAnyPostfix closes the frame. */
	void WriteBG_TAnyPrefix(Object pObject) throws IOException;

	void WriteBG_TAnyPostfix() throws IOException;
}
