package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;
import org.jboss.resource.JBossResourceException;
import org.jboss.util.NestedSQLException;

/**
 * Lets callers wait until the application startup is complete, and performs a fast sanity
 * check on application state for monitoring purposes. The check uses special inputs for the
 * API methods and reports a discriminative error for each failing part (remote bindings,
 * database access, etc.)
 */
public class SanityService implements SanityServiceMBean
{
	private Logger logger = Logger.getLogger(SanityService.class.getName());
	private CountDownLatch iStartSignal = new CountDownLatch(1);

	@Override
	public void stop()
	{
		// A fresh latch makes waitUntilStarted block again until the next start(). Threads still
		// waiting on the old latch are not released by that start().
		iStartSignal = new CountDownLatch(1);
	}

	@Override
	public void start()
	{
		iStartSignal.countDown();
		logger.info(getName() + " started");
	}

	@Override
	public boolean waitUntilStarted(long pTimeout, TimeUnit pUnit)
		throws InterruptedException
	{
		// Returns false if the timeout elapses before start() has run.
		return iStartSignal.await(pTimeout, pUnit);
	}

	public String getName()
	{
		return "SanityService"; //$NON-NLS-1$
	}

	public static SanityServiceMBean getService()
		throws RemoteException
	{
		try {
			// Uses the first MBean server found. When there is none, the lookup error is wrapped
			// in a RemoteException.
			MBeanServer mbeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			ObjectName serviceName = new ObjectName("fasttrack:service=SanityService"); //$NON-NLS-1$
			return (SanityServiceMBean) MBeanProxy.get(SanityServiceMBean.class, serviceName, mbeanServer);
		} catch (Exception e) {
			if (e instanceof RemoteException) {
				// rethrow RemoteException thrown by remote service
				throw (RemoteException) e;
			}
			throw new RemoteException("Unable to locate Sanity service", e); //$NON-NLS-1$
		}
	}

	// open a database connection and rethrow the underlying exceptions
	@Override
	public boolean checkDB()
		throws SQLException, NamingException, IOException
	{
		Connection cnx = null;
		try {
			DataSource ds = (DataSource) new InitialContext().lookup(ConfigurationService.getService().getPropertyJndi("DataSource", "java:MSSQLDS")); //$NON-NLS-1$,$NON-NLS-2$
			cnx = ds.getConnection();
		} catch (NestedSQLException e) {
			// The driver exceptions arrive wrapped into NestedSQLException.
			// Unwrap it if we have knowledge of the innards, otherwise throw what we have.
			Throwable nested = e.getNested();
			// Only a JBossResourceException wrapper is unwrapped. An SQLException whose cause is
			// an IOException surfaces as that IOException, and anything else rethrows the
			// original.
			if (nested instanceof JBossResourceException) {
				nested = ((JBossResourceException) nested).getCause();
			} else {
				throw e;
			}
			if (nested instanceof SQLException) {
				SQLException cause = (SQLException) nested;
				if (cause.getCause() instanceof IOException) {
					throw (IOException) cause.getCause();
				}
				throw cause;
			} else {
				throw e;
			}
		} finally {
			if (cnx != null)
				try {
					cnx.close();
				} catch (SQLException e) {
					// ignore
				}
		}
		// Only returns true; every failure surfaces as an exception.
		return true;
	}

	// try simple remote calls that can fail in case of external problems 
	@Override
	public String sanityCheck()
		throws RemoteException
	{
		try {
			// Probes with dummy arguments. The first probe that fails picks the message, so the
			// order is deployment, then BG types, then database.
			LookupMgr.getThumbnailProxyLocal().removeThumbnail(null, null, -1);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Fasttrack not deployed", e);
		}

		try {
			LookupMgr.getThumbnailProxyLocal().retrieveThumbnailAsync(null, null, new BG_TURL("probe://probe/"),
				-1, 0.0, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Incompatible BGTypes", e);
		}

		try {
			LookupMgr.getThumbnailProxyLocal().getCachedThumbnail("probe", "probe",
				new BG_TURL("probe://probe/"), -1, 0);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Database cannot be accessed", e);
		}

		return "Sanity check completed without errors.";
	}
}
