/*
 * Local serialization toolbox view. It adds session-keyed block, unblock and executeReentrant to
 * createUID, cancel and sync, and its createUID and cancel declare no checked exceptions.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import javax.ejb.EJBLocalObject;

public interface SerializationToolBoxServiceLocal extends EJBLocalObject {

    public boolean block(String sessionId) throws FastTrackException;

    public void unblock(String sessionId) throws FastTrackException;

    public Object createUID();

    public boolean cancel(Object anUID);

    public void sync(String sessionId, Object anUID) throws FastTrackException;

    public void executeReentrant(String sessionId, Runnable aWork);

}
