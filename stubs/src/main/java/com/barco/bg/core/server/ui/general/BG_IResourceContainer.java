// Stand-in for the platform's resource container interface (BG_IResourceContainer): hands out the shared service proxy of a class.
package com.barco.bg.core.server.ui.general;

public interface BG_IResourceContainer
{
	public Object getResource(Class pClass);
}
