/*
 * On start, applies database configuration patches through a configuration session bean, then
 * folds two older resource configuration keys into a newer one. Stop does nothing.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.session.warehouse.DBConfigurationServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.DBConfigurationServiceUtil;

import java.rmi.RemoteException;

public class UpgradeService implements UpgradeServiceMBean {
	public UpgradeService(){
	}

	public void stop() throws RemoteException {
	}

	public void start() throws RemoteException {
		// Upgrade patches
		try {
			DBConfigurationServiceLocal dbConfigurationService = DBConfigurationServiceUtil.getLocalHome().create();
			// - Patch "CFS database name"
			dbConfigurationService.applyCFSDBSettings();
			// - Patch "Upgrade from E-G"
			dbConfigurationService.fromEgAppServer();

			// Merge old configuration entries into the new key
			ConfigurationService.getService().mergeConfiguration("Resources/tname_user_plate", "Resources/tname_user_v010");
			// Both older keys merge into the same target key.
			ConfigurationService.getService().mergeConfiguration("Resources/tname_user_page", "Resources/tname_user_v010");
		} catch (Exception x) {
			// A failure skips the remaining patches and is only printed, so start() never throws.
			x.printStackTrace();
		}
	}

	public String getName() {
		return "UpgradeService";
	}
}
