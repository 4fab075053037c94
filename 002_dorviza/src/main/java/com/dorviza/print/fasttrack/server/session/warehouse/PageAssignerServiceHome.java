/*
 * Remote home whose create() returns a PageAssignerService. PageAssignerServiceUtil narrows this
 * home with PortableRemoteObject because it is Remote through EJBHome.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PageAssignerServiceHome extends EJBHome
{
   String JNDI_NAME = "com.dorviza.print.fasttrack.server.session.warehouse/PageAssignerService/Home";
   String COMP_NAME = "java:comp/env/ejb/PageAssignerService";

   PageAssignerService create() throws CreateException, RemoteException;
}
