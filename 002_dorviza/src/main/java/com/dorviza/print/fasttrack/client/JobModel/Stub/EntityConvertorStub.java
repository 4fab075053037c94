/*
 * Converts job entities from one type or format to another, using the copy of the job loaded in
 * this VM when there is one. A loaded job is converted by EntityConvertorLib under its read lock;
 * a job that is not loaded is handed to the manager's entity convertor after a warning is logged.
 */
package com.dorviza.print.fasttrack.client.JobModel.Stub;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.jboss.logging.Logger;

public class EntityConvertorStub {

    protected static Logger sLog = Logger.getLogger(EntityConvertorStub.class.getName());


    /**
     * Converts all entities of fromType to toType; the client returned by the manager decides the
     * path, and null means the job is not loaded here.
     */
    static public Vector convert(String jobRef, String fromType, String toType, String toFormat, Hashtable options)
            throws FastTrackException, RemoteException {
        // if the job is loaded in this vm, convert locally. otherwise do a remote call
        JM_Client client = JM_Manager.getInstance().getJobModel(jobRef);
        if (client != null) {
            // The read lock is held for the whole local conversion and released in finally, so it
            // is freed even when the conversion throws.
            client.lockRead();
            try {
                return EntityConvertorLib.convert(client, fromType, toType, toFormat, options);
            } finally {
                client.unlockRead();
            }
        } else {
            // Only logs a warning; the conversion itself is done by the following call.
            remoteCall(jobRef);
            return JM_Manager.getInstance().getEntityConvertor().convert(jobRef, fromType, toType, toFormat, options);
        }
    }

    /**
     * Same local-or-remote choice as the other overload, restricted to the given entity ids of one
     * type.
     */
    static public Vector convert(String jobRef, Collection ids, String type, String toFormat, Hashtable options)
            throws FastTrackException, RemoteException {
        // if the job is loaded in this vm, convert locally. otherwise do a remote call
        JM_Client client = JM_Manager.getInstance().getJobModel(jobRef);
        if (client != null) {
            client.lockRead();
            try {
                return EntityConvertorLib.convert(client, ids, type, toFormat, options);
            } finally {
                client.unlockRead();
            }
        } else {
            remoteCall(jobRef);
            return JM_Manager.getInstance().getEntityConvertor().convert(jobRef, ids, type, toFormat, options);
        }
    }

    private static void remoteCall(String jobRef) {
        sLog.warn("*******************************************************************************");
        sLog.warn("* Local conversion not possible, job (" + jobRef + ") is not loaded");
        sLog.warn("*******************************************************************************");
    }

}
