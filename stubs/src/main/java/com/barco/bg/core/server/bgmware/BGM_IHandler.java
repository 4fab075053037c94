// Stand-in for the platform's BGM middleware handler interface: a service's answer to one request.
package com.barco.bg.core.server.bgmware;

import java.util.Hashtable;

public interface BGM_IHandler
{
	/** Answers one request: "M" holds the method name, "P1".."Pn" its arguments. */
	Object Process(BGM_TServer pServer, Hashtable pRequest) throws Exception;
}
