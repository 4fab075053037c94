/*
 * Operations of the native BG types service as seen through its JMX proxy: process and build info,
 * unique ids, feature checks, file copy, conversions between BG URLs and local paths, and start.
 */
package com.dorviza.print.fasttrack.server.services;

import java.io.File;
import java.rmi.RemoteException;

public interface BGTypesNativeMBean {

	int getProcessId() throws RemoteException;

	String copyFile(File sourcefile, File targetfile, boolean overwrite) throws RemoteException;

	String getUniqueId() throws RemoteException;

	String getProductTreeName() throws RemoteException;

	boolean getFlexInfo(final String featureCode) throws RemoteException;

	String getBuildNumber() throws RemoteException;

	String url2local(String url) throws RemoteException;

	String url2local(String url, boolean unc) throws RemoteException;
	
	String local2url(String local) throws RemoteException;
	
    void start();
}
