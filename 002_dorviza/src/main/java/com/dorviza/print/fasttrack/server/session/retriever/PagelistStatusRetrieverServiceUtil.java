/*
 * Static JNDI lookups for the retriever homes. Every getter goes through lookupHome, which opens a
 * new InitialContext, looks up the name, narrows only remote types, and closes the context again.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import java.rmi.Remote;

import javax.rmi.PortableRemoteObject;

public class PagelistStatusRetrieverServiceUtil {

	private static Object lookupHome(java.util.Hashtable jndiEnv, String jndiName, Class narrowTo)
			throws javax.naming.NamingException {
		javax.naming.InitialContext initialContext = new javax.naming.InitialContext(jndiEnv);
		try {
			Object objRef = initialContext.lookup(jndiName);
			// A local home such as PagelistStatusRetrieverServiceLocalHome does not extend Remote,
			// so the looked-up object is returned as is.
			if (!Remote.class.isAssignableFrom(narrowTo)) {
				return objRef;
			}
			// Remote homes may be RMI-IIOP stubs, which need narrow rather than a plain cast.
			return PortableRemoteObject.narrow(objRef, narrowTo);
		} finally {
			// The finally block closes the context even when the lookup or narrow throws.
			initialContext.close();
		}
	}

	public static PagelistStatusRetrieverServiceHome getHome() throws javax.naming.NamingException {
		// A null environment makes InitialContext use its default settings.
		return (PagelistStatusRetrieverServiceHome) lookupHome(null,
				"com.dorviza.print.fasttrack.server.session.retriever/PagelistStatusRetrieverService/Home",
				PagelistStatusRetrieverServiceHome.class);
	}

	public static PagelistStatusRetrieverServiceHome getHome(java.util.Hashtable jndiEnv)
			throws javax.naming.NamingException {
		return (PagelistStatusRetrieverServiceHome) lookupHome(jndiEnv,
				"com.dorviza.print.fasttrack.server.session.retriever/PagelistStatusRetrieverService/Home",
				PagelistStatusRetrieverServiceHome.class);
	}
	
	public static PagelistStatusRetrieverServiceLocalHome getLocalHome() throws javax.naming.NamingException {
		return (PagelistStatusRetrieverServiceLocalHome) lookupHome(null,
				PagelistStatusRetrieverServiceLocalHome.JNDI_NAME, PagelistStatusRetrieverServiceLocalHome.class);
	}
	
}
