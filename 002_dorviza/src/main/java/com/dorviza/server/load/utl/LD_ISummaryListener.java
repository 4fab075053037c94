package com.dorviza.server.load.utl;

/**
 * Provides change event callbacks for the summary data.
 */
public interface LD_ISummaryListener {

    /**
     * Each callback gets the whole summary, not only the part that changed.
     */
    void whenNodesChanged(LD_TSummary summary);

    void whenQueuesChanged(LD_TSummary summary);

    void whenUsersChanged(LD_TSummary summary);

    void whenRunningTasksChanged(LD_TSummary summary);

    void whenConcurrentTasksChanged(LD_TSummary summary);

}
