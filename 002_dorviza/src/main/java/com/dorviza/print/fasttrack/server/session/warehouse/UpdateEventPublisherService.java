package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.EJBObject;

/** 
 * Remote interface.
 */
public interface UpdateEventPublisherService extends EJBObject {
}
