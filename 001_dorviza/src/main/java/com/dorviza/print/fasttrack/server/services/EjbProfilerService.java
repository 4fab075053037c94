/*
 * Turns the invocation trees that EjbProfilerInterceptor keeps in its static sRootInvocations map
 * into indented text. The forward view prints each call's callees beneath it; the reverse view
 * starts from leaf calls and prints their callers beneath them. Every view goes through print(),
 * which sorts each level and drops nodes below the limit. Results go to a string, to a named file,
 * or, through save(), to two time-stamped files under the server data directory.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.jboss.EjbProfilerInterceptor;
import com.dorviza.print.fasttrack.server.jboss.EjbProfilerInterceptor.EjbProfilerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Reports and saves the EJB invocations collected by EjbProfilerInterceptor.
 */
public class EjbProfilerService implements EjbProfilerServiceMBean
{

	//////////////////////////// Static fields /////////////////////////////////////

	protected static final Logger logger = Logger.getLogger(EjbProfilerService.class.getName());

	///////////////////////////// Fields////////////////////////////////////

	private double iLimit = 0.0;
	/**
	 * Second-resolution stamp for save(); two saves within one second produce the same file names,
	 * and the later one overwrites the earlier files.
	 */
	private static SimpleDateFormat sDF = new SimpleDateFormat("yyMMddHHmmss");


	///////////////////////////// Public operations ////////////////////////////////////////

	public EjbProfilerService()
	{
	}

	public void setEnabled(boolean aEnabled) throws RemoteException
	{

		// The flag is a static field of the interceptor, shared by every instance of this service;
		// save() writes nothing while it is false.
		EjbProfilerInterceptor.sProfilerEnabled = aEnabled;

		logger.debug("EjbProfiler " + (aEnabled ? "enabled" : "disabled") + ".");
	}

	public boolean getEnabled() throws RemoteException
	{

		return EjbProfilerInterceptor.sProfilerEnabled;
	}

	public void setLimit(double aLimit) throws RemoteException
	{

		iLimit = aLimit;
	}

	public double getLimit() throws RemoteException
	{

		return iLimit;
	}

	public void clear() throws RemoteException
	{

		EjbProfilerInterceptor.sRootInvocations.clear();
	}

	public int getSize() throws RemoteException
	{

		return getSize(EjbProfilerInterceptor.sRootInvocations.values());
	}

	/**
	 * Counts every node, not just the roots: two roots, one with three children, one of which has
	 * one child, give 2 + 3 + 1 = 6.
	 */
	private int getSize(Collection aInvocations)
	{

		if (aInvocations == null || aInvocations.isEmpty())
		{
			return 0;
		}

		int size = aInvocations.size();

		for (Iterator iter = aInvocations.iterator(); iter.hasNext(); )
		{
			EjbProfilerInfo invocation = (EjbProfilerInfo) iter.next();
			size += getSize(invocation.getChildren());
		}

		return size;
	}

	public String getProfilerInfo(boolean aForward) throws RemoteException
	{

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		printInfo(pw, iLimit, aForward);

		pw.flush();
		pw.close();

		return sw.toString();
	}

	public String getProfilerInfo(String aId, boolean aForward) throws RemoteException
	{

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		printInfo(aId, pw, iLimit, aForward);

		pw.flush();
		pw.close();

		return sw.toString();
	}

	public void writeProfilerInfo(String aFileName, boolean aForward) throws RemoteException
	{

		try
		{
			PrintWriter pw = new PrintWriter(new FileOutputStream(aFileName));

			try
			{
				printInfo(pw, iLimit, aForward);

				pw.flush();
				// PrintWriter never throws on a failed write, it only records it, so checkError
				// after flush is what turns such a failure into an IOException and then a
				// RemoteException.
				if (pw.checkError())
				{
					throw new IOException("Error writing " + aFileName);
				}
			} finally
			{
				pw.close();
			}
		} catch (IOException ioe)
		{
			throw new RemoteException(ioe.getMessage(), ioe);
		}
	}

	public void writeProfilerInfo(String aId, String aFileName, boolean aForward) throws RemoteException
	{

		try
		{
			PrintWriter pw = new PrintWriter(new FileOutputStream(aFileName));

			try
			{
				printInfo(aId, pw, iLimit, aForward);

				pw.flush();
			} finally
			{
				pw.close();
			}
		} catch (IOException ioe)
		{
			throw new RemoteException(ioe.getMessage(), ioe);
		}
	}

	public void save() throws RemoteException
	{

		try
		{

			if (!EjbProfilerInterceptor.sProfilerEnabled)
			{
				return;
			}

			// If jboss.server.data.dir is not set, getProperty returns null and the File
			// constructor throws NullPointerException, which the catch below does not handle.
			File dataDir = new File(System.getProperty("jboss.server.data.dir"));
			File fastTrackDir = new File(dataDir, "fasttrack");
			File profilerDir = new File(fastTrackDir, "profiler");

			profilerDir.mkdirs();

			Date now = new Date();

			writeProfilerInfo((new File(profilerDir, "prof_" + sDF.format(now) + ".txt")).toString(), true);
			writeProfilerInfo((new File(profilerDir, "prof_" + sDF.format(now) + "_rev.txt")).toString(), false);
		} catch (IOException ioe)
		{
			// RemoteException extends IOException, so a failure from writeProfilerInfo is also
			// caught here and wrapped in a further RemoteException.
			throw new RemoteException(ioe.getMessage(), ioe);
		}
	}


	//////////////////// Printing operations ///////////////////////////////

	public void printInfo(PrintWriter aPW, double aLimit, boolean aForward)
	{

		// Forward prints the merged call tree below the roots; reverse builds one entry per leaf
		// and prints its callers beneath it with the reverse markers.
		if (aForward)
		{
			// The roots themselves are not printed: their children are merged by EJB and method
			// name, and those merged nodes form the top level.
			print(aPW, joinInvocations(EjbProfilerInterceptor.sRootInvocations.values()).values(), 0, aLimit, aForward);
		} else
		{
			Hashtable revTable = new Hashtable();
			fillRevInvocations(revTable, joinInvocations(EjbProfilerInterceptor.sRootInvocations.values()).values());
			print(aPW, revTable.values(), 0, aLimit, aForward);
		}
	}

	public void printInfo(String aId, PrintWriter aPW, double aLimit, boolean aForward)
	{

		EjbProfilerInfo root = (EjbProfilerInfo) EjbProfilerInterceptor.sRootInvocations.get(aId);

		if (root == null)
		{
			return;
		}

		// Unlike the all-roots view, a single root is printed without merging, and in forward mode
		// the root itself is the top line; an unknown id prints nothing.
		if (aForward)
		{
			Vector rootContainer = new Vector(1);
			rootContainer.add(root);
			print(aPW, rootContainer, 0, aLimit, aForward);
		} else
		{
			Hashtable revTable = new Hashtable();
			fillRevInvocations(revTable, root.getChildren());
			print(aPW, revTable.values(), 0, aLimit, aForward);
		}
	}

	private void print(PrintWriter aPW, Collection aInvocations, int aDepth, double aLimit, boolean aForward)
	{

		if (aInvocations == null || aInvocations.isEmpty())
		{
			return;
		}

		Vector vInvocations = new Vector(aInvocations);
		Collections.sort(vInvocations);

		for (Enumeration enumeration = vInvocations.elements(); enumeration.hasMoreElements(); )
		{

			EjbProfilerInfo invocation = (EjbProfilerInfo) enumeration.nextElement();

			// A node under the limit is skipped together with its whole subtree, since the
			// recursive call below is never reached for it.
			if (invocation.getTime() < aLimit)
			{
				continue;
			}

			// Two spaces per level plus a marker: at depth 2 a forward line starts with four
			// spaces and '-> ', a reverse line with four spaces and '<- '.
			for (int i = 0; i < aDepth; i++)
			{
				aPW.print("  ");
			}

			if (aDepth > 0)
			{
				aPW.print(aForward ? "-> " : "<- ");
			}

			aPW.println(aForward ? invocation.toStringSucc() : invocation.toString());
			print(aPW, invocation.getChildren(), aDepth + 1, aLimit, aForward);
		}
	}

	private Hashtable joinInvocations(Collection aInvocations)
	{

		Hashtable newInvocations = new Hashtable();

		for (Iterator iter = aInvocations.iterator(); iter.hasNext(); )
		{

			EjbProfilerInfo origInvocation = (EjbProfilerInfo) iter.next();

			for (Iterator iterSuptrees = origInvocation.getChildren().iterator(); iterSuptrees.hasNext(); )
			{
				EjbProfilerInfo suptree = (EjbProfilerInfo) iterSuptrees.next();

				// Nodes are keyed by 'ejbName.methodName', so if roots A and B both call X.m, both
				// subtrees go into one X.m node, which receives add once for each.
				EjbProfilerInfo newInvocation = (EjbProfilerInfo) newInvocations.get(
						suptree.getEjbName() + "." + suptree.getMethodName());

				if (newInvocation == null)
				{
					newInvocation = new EjbProfilerInfo(suptree.getEjbName(), suptree.getMethodName());

					newInvocations.put(suptree.getEjbName() + "." + suptree.getMethodName(), newInvocation);
				}

				newInvocation.add(suptree);
				joinInvocations(newInvocation, suptree);
			}
		}

		return newInvocations;
	}

	/**
	 * Each original child is found in the merged node with getChild by EJB and method name, passed
	 * to add, and its own children merged one level further down.
	 */
	private void joinInvocations(EjbProfilerInfo aNewInvocation, EjbProfilerInfo aOldInvocation)
	{

		for (Iterator enumeration = aOldInvocation.getChildren().iterator(); enumeration.hasNext(); )
		{

			EjbProfilerInfo oldSubTree = (EjbProfilerInfo) enumeration.next();
			EjbProfilerInfo newSubTree = aNewInvocation.getChild(oldSubTree.getEjbName(), oldSubTree.getMethodName());
			newSubTree.add(oldSubTree);
			joinInvocations(newSubTree, oldSubTree);
		}
	}

	/**
	 * Returns the reverse nodes for the given calls. For a chain A -> B -> C, leaf C is cloned
	 * into the table as C', B is attached under C' and returned, then A is attached under that, so
	 * C prints with '<- B' and then '<- A' beneath it.
	 */
	private Set fillRevInvocations(Hashtable aRevTable, Collection aSuccInvocations)
	{

		Set leaves = new HashSet();

		if (aSuccInvocations == null || aSuccInvocations.isEmpty())
		{
			return leaves;
		}

		for (Iterator iterSuccInvocations = aSuccInvocations.iterator(); iterSuccInvocations.hasNext(); )
		{

			EjbProfilerInfo info = (EjbProfilerInfo) iterSuccInvocations.next();
			Collection subsuccList = info.getChildren();

			if (subsuccList.isEmpty())
			{
				// The first leaf with a given getName() is cloned into the table; later leaves
				// with that name are passed to add on that clone.
				EjbProfilerInfo revInvocation = (EjbProfilerInfo) aRevTable.get(info.getName());

				if (revInvocation == null)
				{
					revInvocation = (EjbProfilerInfo) info.clone();
					aRevTable.put(info.getName(), revInvocation);
				} else
				{
					revInvocation.add(info);
				}

				leaves.add(revInvocation);
			} else
			{
				Set subleaves = fillRevInvocations(aRevTable, subsuccList);

				for (Iterator iterSubleaves = subleaves.iterator(); iterSubleaves.hasNext(); )
				{

					EjbProfilerInfo subleaf = (EjbProfilerInfo) iterSubleaves.next();
					EjbProfilerInfo revInvocation = subleaf.getChild(info.getEjbName(), info.getMethodName());
					revInvocation.add(info);
					leaves.add(revInvocation);
				}
			}
		}

		return leaves;
	}
}
