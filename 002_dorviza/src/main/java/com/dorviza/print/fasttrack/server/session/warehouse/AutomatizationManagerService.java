/*
 * Remote component interface that adds no business methods to those inherited from EJBObject.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.EJBObject;

public interface AutomatizationManagerService extends EJBObject
{
	
}
