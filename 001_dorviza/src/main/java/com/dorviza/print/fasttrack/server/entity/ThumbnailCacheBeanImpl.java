/*
 * Silences create and update notifications; a removal is reported only as a removed thumbnail, by
 * jid and element id.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

public abstract class ThumbnailCacheBeanImpl extends ThumbnailCacheBean {

	public void notifyCreate() {
	}

	public void notifyUpdate() {
	}

	public void notifyRemove() {
		UpdateInfo.addRemovedThumbnail(getJid(), getElementId());
	}
	
}
