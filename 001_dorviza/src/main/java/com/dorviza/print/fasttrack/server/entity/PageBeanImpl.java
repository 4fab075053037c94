/*
 * Adds status-cache bookkeeping around PageBean's create, update and remove notifications. On
 * create, both cached statuses are made to exist. On update, they are marked invalid. On remove,
 * they are queued for asynchronous deletion and detached. In every case the page is also queued
 * with UpdateInfo.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

/**
 * This is the bean class for the PageBeanImpl enterprise bean.
 *
 */
public abstract class PageBeanImpl extends PageBean implements EntityBean {

	/**
	 * Named after PageBeanImpl itself, so subclasses also log under this name.
	 */
	protected Logger logger = Logger.getLogger(PageBeanImpl.class.getName());

	private void clearStatusCache() {
		try {
			if (getApprovalStatus() != null) {
				getApprovalStatus().setValid(false);
			}
			if (getTaskStatus() != null) {
				getTaskStatus().setValid(false);
			}
		} catch (Exception e) {
			logger.error("Unable to clear status cache, reason:" + e.getMessage(), e);
		}
	}

	private void checkStatusCache() {
		try {
			if (getApprovalStatus() == null) {
				// Errors from either creation are caught below and logged, so the page is still
				// created, possibly without a status.
				setApprovalStatus(CachedStatusUtil.getLocalHome().create(getJid(), 0, null, null, null, false, null));
			}
			if (getTaskStatus() == null) {
				setTaskStatus(CachedStatusUtil.getLocalHome().create(getJid(), 0, null, null, null, false, null));
			}
		} catch (Exception e) {
			logger.error("Unable to create status cache, reason:" + e.getMessage(), e);
		}
	}

	public void notifyCreate() {
		// Runs before the superclass so that both statuses exist when its notification executes.
		checkStatusCache();
		super.notifyCreate();
		UpdateInfo.addToStatusQueue(getJid(), "Page", getId());
	}

	public void notifyRemove() {
		super.notifyRemove();
		UpdateInfo.removeFromStatusQueue(getJid(), "Page", getId());
		if (getApprovalStatus() != null) {
			UpdateInfo.addToAsyncRemovalQueue(getJid(), getApprovalStatus());
			// Cleared so the page no longer refers to a status that is queued for deletion.
			setApprovalStatus(null);
		}
		if (getTaskStatus() != null) {
			UpdateInfo.addToAsyncRemovalQueue(getJid(), getTaskStatus());
			setTaskStatus(null);
		}
	}

	public void notifyInfoUpdate() {
		super.notifyInfoUpdate();
		clearStatusCache();
		UpdateInfo.addToStatusQueue(getJid(), "Page", getId());
	}
}
