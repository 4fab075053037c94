// Stand-in for the platform's text form contract (BG_IHumanReadable): a class writes its state as text and reads it back from a tokenizer; it needs a no-argument constructor.
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

public interface BG_IHumanReadable
{
	void BG_WriteTo(PrintWriter pOut) throws IOException;

	void BG_ReadFrom(StreamTokenizer pIn) throws IOException, BG_EHRSyntaxError;
}
