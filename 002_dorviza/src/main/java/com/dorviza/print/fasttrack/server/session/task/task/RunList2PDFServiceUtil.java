/*
 * Resolves the RunList2PDF bean homes from JNDI. The three public getters differ only in the name,
 * the target type and the optional environment they hand to a shared private helper, which opens,
 * uses and closes its own context.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This is a utility class facilitating lookup of the RunList2PDF
 * session bean.
 */
public class RunList2PDFServiceUtil  {

	private static Object lookupHome(Hashtable env, String jndiName, Class narrowTo) throws NamingException {
		// With env null, the default initial-context settings apply.
		InitialContext ic = new InitialContext(env);
		try {
			Object objRef = ic.lookup(jndiName);
			// Narrowing runs only for types extending Remote, as RMI-IIOP stubs need it before a
			// cast. The local home is returned as looked up.
			if(Remote.class.isAssignableFrom(narrowTo)) {
				return PortableRemoteObject.narrow(objRef, narrowTo);
			}
			return objRef;
		} finally {
			// In finally, so the context is closed whether lookup succeeds or throws.
			ic.close();
		}
	}

	public static RunList2PDFServiceHome getHome() throws NamingException {
		return (RunList2PDFServiceHome) lookupHome(null, RunList2PDFServiceHome.JNDI_NAME, RunList2PDFServiceHome.class);
	}

	public static RunList2PDFServiceHome getHome(Hashtable env) throws NamingException {
		return (RunList2PDFServiceHome) lookupHome(env, RunList2PDFServiceHome.JNDI_NAME, RunList2PDFServiceHome.class);
	}

	/**
	 * Has no env overload, so it always uses the default context settings.
	 */
	public static RunList2PDFServiceLocalHome getLocalHome() throws NamingException {
		return (RunList2PDFServiceLocalHome) lookupHome(null, RunList2PDFServiceLocalHome.JNDI_NAME, RunList2PDFServiceLocalHome.class);
	}

}
