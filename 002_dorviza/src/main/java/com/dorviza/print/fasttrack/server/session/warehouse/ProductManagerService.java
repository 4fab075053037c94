/*
 * Remote product manager view, obtained from ProductManagerServiceHome.create(). Products are
 * linked, listed, read, added and removed by String IDs, and product parts by an int job group ID.
 * Every call crosses RMI, so callers handle RemoteException as well as FastTrackException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface ProductManagerService extends EJBObject {
    void linkProduct(String jid,String productId) throws FastTrackException, java.rmi.RemoteException;

    void unlinkProduct(String jid,String productId) throws FastTrackException, java.rmi.RemoteException;


    /**
     * loadProduct and listProducts return raw Collections, so callers cast the elements to
     * whatever type the bean puts in.
     */
    Collection loadProduct(String jid) throws FastTrackException, java.rmi.RemoteException;

    Collection listProducts(java.lang.String sid, java.lang.String l,
            int anOffset, int aCount) throws FastTrackException, java.rmi.RemoteException;

    void removeProduct(String u) throws FastTrackException, java.rmi.RemoteException;

    void removeProduct(String u,boolean aRemoveJobTicket) throws FastTrackException, java.rmi.RemoteException;

    String getProduct(String jid,String productId) throws FastTrackException, java.rmi.RemoteException;

    String addProduct(String jid,String productName,String anInternalAlias,String anExternalAlias) throws FastTrackException, java.rmi.RemoteException;
    
    /**
     * thicknessMicrons is an int, so a part's thickness is given in whole micrometres.
     */
    public void addProductPart(String jid, int productPartJobGroupID, BG_TURL productPartJD, int thicknessMicrons) throws FastTrackException, RemoteException;

    public void removeProductPart(String jid, int productPartJobGroupID) throws FastTrackException, RemoteException;
}
