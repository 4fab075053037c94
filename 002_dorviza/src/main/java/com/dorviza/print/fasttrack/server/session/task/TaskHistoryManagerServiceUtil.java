/*
 * Static JNDI helpers for the task history manager homes. getHome, getHome(Hashtable) and
 * getLocalHome all pass through lookupHome, which opens a new InitialContext on every call and
 * closes it before returning. Callers get a home and then call create() on it.
 */
package com.dorviza.print.fasttrack.server.session.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TaskHistoryManagerServiceUtil
{
	private static Object lookupHome( Hashtable h,
	                                  String jndiName,
	                                  Class   homeClass )
		throws NamingException
	{
		InitialContext ic = new InitialContext(h);

		try
		{
			Object objref = ic.lookup(jndiName);

			// A remote home arrives as an RMI-IIOP stub and must be narrowed before the caller's
			// cast will work; a local home is returned as it was looked up.
			if (Remote.class.isAssignableFrom(homeClass))
			{
				return PortableRemoteObject.narrow(objref, homeClass);
			}
			else
			{
				return objref;
			}
		}
		finally
		{
			// Runs in finally so that a failed lookup or narrow still closes the context.
			ic.close();
		}
	}

	public static TaskHistoryManagerServiceHome getHome()
		throws NamingException
	{
		return (TaskHistoryManagerServiceHome) lookupHome( null,
			TaskHistoryManagerServiceHome.JNDI_NAME, TaskHistoryManagerServiceHome.class );
	}

	/**
	 * A null table, as passed by getHome(), gives InitialContext its default environment.
	 */
	public static TaskHistoryManagerServiceHome getHome( Hashtable h )
		throws NamingException
	{
		return (TaskHistoryManagerServiceHome) lookupHome( h,
			TaskHistoryManagerServiceHome.JNDI_NAME, TaskHistoryManagerServiceHome.class );
	}

	public static TaskHistoryManagerServiceLocalHome getLocalHome()
		throws NamingException
	{
		return (TaskHistoryManagerServiceLocalHome) lookupHome( null,
			TaskHistoryManagerServiceLocalHome.JNDI_NAME, TaskHistoryManagerServiceLocalHome.class );
	}
}
