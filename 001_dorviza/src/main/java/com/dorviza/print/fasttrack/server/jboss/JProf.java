package com.dorviza.print.fasttrack.server.jboss;

/**
 * Clock of the EJB profiler.
 */
public class JProf
{
    /**
     * Seconds of a monotonic clock, with sub-millisecond resolution; only differences are meaningful.
     */
    public static double currentTimeSec ()
    {
        return System.nanoTime () / 1.0e9;
    }
}
