/*
 * Looks up the task retriever bean's home objects by fixed JNDI names. Both getHome variants and
 * getLocalHome hand a name and a target type to lookupHome. lookupHome narrows the found object
 * when that type extends java.rmi.Remote and otherwise returns it as bound. Nothing is cached, so
 * every call does a fresh lookup.
 */
package com.dorviza.print.fasttrack.server.session.task;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TaskRetrieverServiceUtil {
  private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException {
    // A null environment, as passed by getHome() and getLocalHome(), makes InitialContext fall
    // back to its default JNDI settings.
    InitialContext ic = new InitialContext(environment);

    try {
      Object objref = ic.lookup(jndiName);
      if (Remote.class.isAssignableFrom(narrowTo)) {
        return PortableRemoteObject.narrow(objref, narrowTo);
      } else {
        return objref;
      }
    } finally {
      // Runs whether the lookup returns or throws, so no naming context stays open; the returned
      // reference is used after the context is closed.
      ic.close();
    }
  }

  public static TaskRetrieverServiceHome getHome() throws NamingException {
    return (TaskRetrieverServiceHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.task/TaskRetrieverService/Home", TaskRetrieverServiceHome.class);
  }

  public static TaskRetrieverServiceHome getHome(Hashtable env) throws NamingException {
    return (TaskRetrieverServiceHome) lookupHome(env, "com.dorviza.print.fasttrack.server.session.task/TaskRetrieverService/Home", TaskRetrieverServiceHome.class);
  }

  public static TaskRetrieverServiceLocalHome getLocalHome() throws NamingException {
    return (TaskRetrieverServiceLocalHome) lookupHome(null, "com.dorviza.print.fasttrack.server.session.task/TaskRetrieverService/LocalHome", TaskRetrieverServiceLocalHome.class);
  }
}
