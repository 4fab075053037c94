package com.dorviza.server.load.utl;

/**
 * Call-back interface to receive new summary samples.
 *
 * See: {@link LD_ISummaryListener}.
 */
public interface LD_ISummarySampleListener {

    /**
     * Called whenever a new sample has been taken.
     * 
     * @param aSample
     *   - the new sample
     */
    void whenNewSample(LD_TSummary.TSample aSample);
    
}
