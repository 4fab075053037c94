package com.dorviza.print.fasttrack.client.JobModel;

import java.util.Hashtable;

/**
 * Callback for synchronisation events of a job model.
 */

public interface JM_SyncListener {
    /**
     * Raw Hashtables; their key and value types are set by the caller, not by this interface.
     */
    void onSync(JM_Client client, Hashtable aCreated, Hashtable anUpdated, Hashtable aRemoved, Hashtable aClosure, int aVersion);
}
