/*
 * Hands out plate bar codes and per-job plate PIDs that no stored plate already uses, saving the
 * last issued value as a job parameter so numbering resumes from it. start must run before
 * nextBarCode because it seeds the in-memory bar code counter from the PlateBarCodeCounter
 * parameter. Both generators try candidates upward, querying the entity finders, until one is
 * free. getService returns an MBean proxy so callers reach the running instance through the MBean
 * server.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.entity.PlateBarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.session.warehouse.JobParameterManagerServiceUtil;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Collection;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class SequenceGeneratorService implements SequenceGeneratorServiceMBean
{
	private Logger logger = Logger.getLogger(SequenceGeneratorService.class.getName());
	private static DecimalFormat sPlatePidNumberFormat = new DecimalFormat("0000");
	private static DecimalFormat sPlateBarcodeNumberFormat = new DecimalFormat("000000");
	/**
	 * Next bar code candidate; start sets it to the stored counter plus one, or 1 when no counter
	 * is stored.
	 */
	private int iNextBarCode;

	@Override
	public int nextBarCode()
		throws RemoteException
	{
		try {
			while (true) {
				int candiBarCode;
				// The lock is on the static format, so it is shared by all instances. Only the
				// increment and the formatting are guarded; the increment hands concurrent callers
				// distinct candidates.
				synchronized (sPlateBarcodeNumberFormat) {
					candiBarCode = iNextBarCode++;
				}
				// A candidate already used by a stored bar code is skipped; the counter has moved
				// past it, so the next pass tries the following number.
				Collection bcList = PlateBarCodeUtil.getLocalHome().findByBarcode(candiBarCode);
				if (bcList.isEmpty()) {
					String v;
					synchronized (sPlateBarcodeNumberFormat) {
						v = sPlateBarcodeNumberFormat.format(candiBarCode);
					}
					// Saves the issued value as six-digit text, e.g. 42 becomes 000042, which
					// start parses back to resume at 43.
					LookupMgr.getJobParameterManagerLocal().setJobParameter(null, "PlateBarCodeCounter", v);
					return candiBarCode;
				}
			}
		} catch (Exception e) {
			throw new RemoteException("Unable to generate next bar code", e); //$NON-NLS-1$
		}
	}

	@Override
	public String nextPlatePid(String pJid)
		throws RemoteException
	{
		try {
			String keyName = "LastPlatePid"; //$NON-NLS-1$

			// The last PID number is kept per job under LastPlatePid; null means none issued yet,
			// so numbering starts at Ft0001.
			String s = LookupMgr.getJobParameterManagerLocal().getJobParameter(pJid, keyName);
			long lastPlateNumber = s == null ? 0 : Long.parseLong(s);
			while (true) {
				String candPid;
				synchronized (sPlatePidNumberFormat) {
					// Pre-increment yields the next number, formatted to at least four digits: 7
					// gives Ft0007, 12345 gives Ft12345.
					candPid = "Ft" + sPlatePidNumberFormat.format(++lastPlateNumber); //$NON-NLS-1$
				}
				Collection cl1 = PlateUtil.getLocalHome().findByJidPid(pJid, candPid);
				if (cl1.isEmpty()) {
					// A candidate is free only when neither a plate nor a ripped plate of this job
					// already carries that PID.
					Collection cl2 = RippedPlateUtil.getLocalHome().findByJidPid(pJid, candPid);
					if (cl2.isEmpty()) {
						// Stores the plain number, e.g. "7", which the next call reads back with
						// Long.parseLong.
						LookupMgr.getJobParameterManagerLocal().setJobParameter(pJid, keyName,
							String.valueOf(lastPlateNumber));
						return candPid;
					}
				}
			}
		} catch (Exception e) {
			throw new RemoteException("Unable to generate next plate pid", e); //$NON-NLS-1$
		}
	}

	@Override
	public void start()
		throws RemoteException
	{
		try {
			// Reads through a freshly created job parameter manager session; a non-numeric stored
			// value makes parseInt throw and the start fail.
			String v = JobParameterManagerServiceUtil.getLocalHome().create().getJobParameter(null, "PlateBarCodeCounter"); //$NON-NLS-1$
			iNextBarCode = v == null ? 1 : Integer.parseInt(v) + 1;
			logger.info("service started (next barcode=" + iNextBarCode + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			throw new RemoteException("Unable to start service", e); //$NON-NLS-1$
		}
	}

	@Override
	public void stop()
		throws RemoteException
	{
		logger.info("service stopped"); //$NON-NLS-1$
	}

	public static SequenceGeneratorServiceMBean getService()
		throws RemoteException
	{
		try {
			MBeanServer mbeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			ObjectName fasttrackServiceName = new ObjectName("fasttrack:service=SequenceGeneratorService"); //$NON-NLS-1$
			return (SequenceGeneratorServiceMBean) MBeanProxy.get(SequenceGeneratorServiceMBean.class,
				fasttrackServiceName, mbeanServer);
		} catch (Exception e) {
			// Exceptions already of type RemoteException pass through unchanged; anything else is
			// wrapped.
			if (e instanceof RemoteException) {
				// rethrow RemoteException thrown by remote service
				throw (RemoteException) e;
			}
			throw new RemoteException("Unable to locate sequence generator service", e); //$NON-NLS-1$
		}
	}

}
