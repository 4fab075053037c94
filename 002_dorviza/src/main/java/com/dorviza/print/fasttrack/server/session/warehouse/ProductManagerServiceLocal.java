/*
 * In-JVM product manager view. Its one method returns the Product entity, where the remote
 * getProduct returns only a String.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Product;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import javax.ejb.EJBLocalObject;

public interface ProductManagerServiceLocal extends EJBLocalObject {

    Product getProductLocal(String jid,String productId) throws FastTrackException;
}
