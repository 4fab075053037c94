// Stand-in for the platform's freeable interface (BG_IFreeable): releases what an object holds.
package com.barco.bg.core.server.ui.general;

public interface BG_IFreeable
{
	public void BGFree();
}
