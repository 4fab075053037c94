/*
 * Local view of the info retriever, with the same five calls as InfoRetrieverService but without
 * RemoteException. The last parameter of getStatus, getStatusBG and resolveSmartName is named
 * jobName here and jobRef in the remote view, though the types match.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

public interface InfoRetrieverServiceLocal extends EJBLocalObject {
    public abstract Hashtable getInfo(String clientId, String pid, String what, boolean recurse) throws FastTrackException;

    public abstract Hashtable getInfo(String clientId, Collection pids, String what, boolean recurse) throws FastTrackException;

    public abstract Status getStatus(String clientId, String abstractPageId, String jobName) throws FastTrackException;

    public abstract Object getStatusBG(String clientId, String abstractPageId, String jobName) throws FastTrackException;

    public abstract String resolveSmartName(String clientId, String abstractPageId, String name, String jobName) throws FastTrackException;
}
