package com.dorviza.print.fasttrack.server.jboss;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Helper class for CMR collections of local entity objects
 */

public class CMR {
  /** Convert Collection to proper, safe r/w list */
  public static Collection<? extends EJBLocalObject> RWCopy (Collection<? extends EJBLocalObject> iList) {
    return new LinkedList<> (iList);
  }

  /** Clear Collection */
  public static void clear (Collection<? extends EJBLocalObject> iList) throws RemoveException {
    // Iterates over a copy because removing an entity also changes the live relationship
    // collection, which would break iterating iList itself.
    Iterator i = RWCopy (iList).iterator();
    while (i.hasNext()) {
      EJBLocalObject current = (EJBLocalObject) i.next();
      current.remove();
    }
  }
}
