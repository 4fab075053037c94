/*
 * Static JNDI helpers for the task launcher homes. Each public getter calls lookupHome with its
 * home's JNDI_NAME and class, and lookupHome creates, uses and closes a fresh InitialContext on
 * every call.
 */
package com.dorviza.print.fasttrack.server.session.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TaskLauncherServiceUtil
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

			// Only remote homes need PortableRemoteObject.narrow to turn the IIOP stub into the
			// home type; local homes are cast directly.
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
			// The finally block closes the context even when lookup or narrow throws.
			ic.close();
		}
	}

	public static TaskLauncherServiceHome getHome()
		throws NamingException
	{
		return (TaskLauncherServiceHome) lookupHome( null,
			TaskLauncherServiceHome.JNDI_NAME, TaskLauncherServiceHome.class );
	}

	/**
	 * Pass provider properties in h to reach another naming server; getHome() passes null for the
	 * default.
	 */
	public static TaskLauncherServiceHome getHome( Hashtable h )
		throws NamingException
	{
		return (TaskLauncherServiceHome) lookupHome( h,
			TaskLauncherServiceHome.JNDI_NAME, TaskLauncherServiceHome.class );
	}

	public static TaskLauncherServiceLocalHome getLocalHome()
		throws NamingException
	{
		return (TaskLauncherServiceLocalHome) lookupHome( null,
			TaskLauncherServiceLocalHome.JNDI_NAME, TaskLauncherServiceLocalHome.class );
	}
}
