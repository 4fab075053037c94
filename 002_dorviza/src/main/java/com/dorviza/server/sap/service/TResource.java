package com.dorviza.server.sap.service;

/** A connection to the SAP service of one host, lent out by a TResourcePool. */
public class TResource {

	private final SAP_TProxy proxy;

	private final long created = System.currentTimeMillis();

	private boolean expired;

	TResource(String aServer) throws Exception {
		proxy = new SAP_TProxy(aServer);
	}

	public SAP_TProxy getProxy() {
		return proxy;
	}

	long getCreated() {
		return created;
	}

	boolean isExpired() {
		return expired;
	}

	void expire() {
		expired = true;
	}
}
