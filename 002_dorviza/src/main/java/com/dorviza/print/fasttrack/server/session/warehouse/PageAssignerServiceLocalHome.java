/*
 * Local home whose create() returns PageAssignerServiceLocal without RemoteException.
 * PageAssignerServiceUtil.getLocalHome returns it unnarrowed, since EJBLocalHome is not Remote.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface PageAssignerServiceLocalHome extends EJBLocalHome
{
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PageAssignerService/LocalHome";
   String COMP_NAME = "java:comp/env/ejb/PageAssignerServiceLocal";

   PageAssignerServiceLocal create() throws CreateException;
}
