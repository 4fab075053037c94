package com.dorviza.server.sap.service;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Lends at most a given number of connections to the SAP service of one host: CheckOut waits while all are lent,
 * CheckIn gives one back for reuse, ThrowOut takes a broken one out of the count, ExpireResource keeps it from reuse.
 */
public class TResourcePool {

	private final String server;

	private final int max;

	private final LinkedList<TResource> idle = new LinkedList<TResource>();

	private final List<TResource> lent = new ArrayList<TResource>();

	private boolean shutDown;

	public TResourcePool(String aServer, int aMax) {
		server = aServer;
		max = aMax;
	}

	public synchronized TResource CheckOut() {
		while (!shutDown) {
			while (!idle.isEmpty()) {
				TResource resource = idle.removeFirst();
				if (!resource.isExpired()) {
					lent.add(resource);
					return resource;
				}
			}
			if (lent.size() < max) {
				try {
					TResource resource = new TResource(server);
					lent.add(resource);
					return resource;
				} catch (Exception e) {
					throw new IllegalStateException("No connection to the SAP service on " + server, e);
				}
			}
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		throw new IllegalStateException("The pool of " + server + " is shut down");
	}

	public synchronized void CheckIn(TResource aResource) {
		if (lent.remove(aResource)) {
			if (!aResource.isExpired() && !shutDown)
				idle.addLast(aResource);
			notifyAll();
		}
	}

	public synchronized void ThrowOut(TResource aResource) {
		lent.remove(aResource);
		idle.remove(aResource);
		notifyAll();
	}

	public synchronized void ExpireResource(TResource aResource) {
		aResource.expire();
		idle.remove(aResource);
	}

	/** Ends the pool; with aWait, first waits until every lent connection came back. */
	public synchronized void ShutDown(boolean aWait) {
		while (aWait && !lent.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		shutDown = true;
		idle.clear();
		notifyAll();
	}

	public synchronized Vector GetDebugInfo() {
		Vector<String> info = new Vector<String>();
		info.add("server=" + server + " max=" + max + " lent=" + lent.size() + " idle=" + idle.size() + (shutDown ? " shut down" : ""));
		for (TResource resource : lent)
			info.add("lent since " + new java.util.Date(resource.getCreated()));
		return info;
	}
}
