package com.dorviza.print.fasttrack.client.JobModel;

import java.util.Hashtable;

/**
 * This is the callback mechanism for update events performed on the job model. Whenever
 * all samples are received and all the promises are fulfilled, this callback will
 * be called.
 * <p/>
 * This way, the callers can go to ONE place to refresh their views. The elements are sent
 * along.
 */
public interface JM_UpdateListener {
    /**
     * theElements is a raw Hashtable; fullUpdate and anUpdateId are passed through as the model
     * sets them.
     */
    public void update(Hashtable theElements, boolean fullUpdate, int anUpdateId);
}
