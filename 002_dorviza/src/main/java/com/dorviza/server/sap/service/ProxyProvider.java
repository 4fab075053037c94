/*
 * Hands out pooled TResource objects for one server, creating the TResourcePool on the first
 * borrow and shutting it down when freed.
 */
package com.dorviza.server.sap.service;

import com.barco.bg.core.server.ui.general.BG_IFreeable;

import java.util.Vector;

class ProxyProvider implements BG_IFreeable {
	private TResourcePool iResourcePool;
	private String iBSServer;

	public ProxyProvider(String aServer) {
		iBSServer = aServer;
	}

	public void BGFree() {
		// After shutdown the pool is set to null, so a later borrowResource builds a fresh pool
		// instead of using the stopped one.
		if (iResourcePool != null) {
			iResourcePool.ShutDown(false);
			iResourcePool = null;
		}
	}

	Vector getDebugInfo() {
		return iResourcePool == null ? new Vector(0) : iResourcePool.GetDebugInfo();
	}

	public String getBSServer() {
		return iBSServer;
	}

	public TResource borrowResource() {
		if (iResourcePool == null) {
			iResourcePool = new TResourcePool(iBSServer, 4);
		}
		return iResourcePool.CheckOut();
	}

	public void returnResource(TResource resource) {
		// Nothing happens when no pool exists yet, such as after BGFree.
		if (resource != null && iResourcePool != null) {
			iResourcePool.CheckIn(resource);
		}
	}

	public void giveUpResource(TResource resource) {
		if (resource != null && iResourcePool != null) {
			iResourcePool.ThrowOut(resource);
			iResourcePool.ExpireResource(resource);
		}
	}

}
