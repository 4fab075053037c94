/*
 * Local home whose create() returns PageManagerServiceLocal without RemoteException.
 * PageManagerServiceUtil.getLocalHome returns it unnarrowed, since EJBLocalHome is not Remote.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PageManagerServiceLocalHome extends EJBLocalHome
{
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PageManagerService/LocalHome";
   String COMP_NAME = "java:comp/env/ejb/PageManagerServiceLocal";

   PageManagerServiceLocal create() throws CreateException;
}
