// Stand-in for the platform's smart name lookup handler: supplies the value of a smart name the templates do not define.
package com.barco.bg.core.server.templatenames;

public interface T_ILookupHandler
{
	/** The value of smart name pKey, null when this handler does not know it. */
	Object Lookup(String pKey, T_TName pName) throws Exception;
}
