/*
 * Caches values behind soft references, so the garbage collector may reclaim them under memory
 * pressure, and drops map entries whose values were reclaimed. Every reference is registered with
 * one queue, and the first put starts a low-priority daemon thread that waits on that queue and
 * sweeps the whole map with cleanup after each wake-up. All map access goes through synchronized
 * methods, so the sweep never interleaves with callers. stop interrupts a live thread and empties
 * the cache.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoftCache implements Runnable
{
    private HashMap /* <Object,SoftReference<Object>> */ iCache; 
    private ReferenceQueue iRefereneceQueue;
    private Thread         iCleanupThread;
    
    public static interface CacheElementCondition
    {
        public boolean match(Object key, Object value);
    }
    
    public SoftCache()
    {
        iCache = new HashMap();
        iRefereneceQueue = new ReferenceQueue();
        iCleanupThread = null;
    }
    
    public synchronized void put(Object key, Object value)
    {
        SoftReference aRef = new SoftReference(value, iRefereneceQueue);
        
        // Starting here means the thread exists only once something is cached; start returns at
        // once when a thread is already set.
        start();

        iCache.put(key, aRef);
    }
    
    public synchronized Object get(Object key)
    {
        Reference aRef = (Reference)iCache.get(key);
        // Returns null both for an absent key and for a value that the collector has already
        // cleared.
        return aRef==null ? null : aRef.get();
    }

    public synchronized void remove(Object key)
    {
        iCache.remove(key);
    }

    public synchronized int size()
    {
        return iCache.size();
    }
    
    public synchronized void clear()
    {
        iCache.clear();
    }

    public synchronized void clear(CacheElementCondition aCond)
    {
        Iterator aIt = iCache.entrySet().iterator();
        
        while (aIt.hasNext())
        {
            Map.Entry aEntry = (Map.Entry)aIt.next();
            Reference aRef = (Reference)aEntry.getValue();
            
            // The condition receives null as the value for entries whose referent has been
            // cleared.
            if (aCond.match(aEntry.getKey(), aRef.get()))
            {
                aIt.remove();
            }
        }
    }
    
    public synchronized void cleanup()
    {
        Iterator aIt = iCache.entrySet().iterator();
        
        while (aIt.hasNext())
        {
            Map.Entry aEntry = (Map.Entry)aIt.next();
            Reference aRef = (Reference)aEntry.getValue();
            
            // Only entries whose current reference is cleared are removed, so a key put again
            // after its old value was enqueued keeps its new value.
            if (aRef.get() == null)
            {
                aIt.remove();
            }
        }
    }
    
    public synchronized void stop()
    {
        if (iCleanupThread != null && iCleanupThread.isAlive())
        {
            iCleanupThread.interrupt();
            iCleanupThread = null;
        }
        
        clear();
    }
    
    public synchronized void start()
    {
        if (iCleanupThread != null) 
        {
            return;
        }
        
        iCleanupThread = new Thread(this);
        iCleanupThread.setDaemon(true);
        iCleanupThread.setPriority(Thread.MIN_PRIORITY);
        iCleanupThread.start();
    }
    
    public void run()
    {
        try
        {
            while (true)
            {
                // Blocks until at least one reference is enqueued, then drains the rest so that
                // one sweep covers a burst of cleared values. Interrupting the thread makes this
                // call throw InterruptedException, which ends the loop.
                iRefereneceQueue.remove();
                
                while (iRefereneceQueue.poll() != null) ;
                
                cleanup();
            }
        }
        catch (InterruptedException ie)
        {
            // Allow thread to die
        }
        catch (Exception e)
        {
            // Unexpected
            e.printStackTrace();
        }
    }
    
}
