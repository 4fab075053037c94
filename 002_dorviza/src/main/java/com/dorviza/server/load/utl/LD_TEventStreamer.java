/*
 * Writes each event as one JSON line, optionally prefixed with an HH:mm:ss time, to the given
 * stream, but only while enabled. It starts disabled. One buffer is reused for every event.
 */
package com.dorviza.server.load.utl;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes history events as JSON lines to an output stream while enabled.
 */
class LD_TEventStreamer implements LD_IEventListener {

    
    private boolean iAsJson = true;
    private boolean iEnabled = false;
    private boolean iReadableTime = false;
    private StringBuilder iBuf = new StringBuilder(120);
    private SimpleDateFormat iSimpleDateFormat;
    
    private OutputStream iOut;
                    
    
    LD_TEventStreamer(OutputStream aOut) {
        iOut = aOut;
    }
    
    
    /**
     * The formatter is created here together with the flag, so handleEvent never uses it unset.
     */
    void setReadableTime(boolean aFlag) {
        iReadableTime = aFlag;
        iSimpleDateFormat = new SimpleDateFormat("HH:mm:ss ");
    }
    
    /**
     * Returns the state before toggling, not the new one.
     */
    boolean toggleEnabled() {
        boolean enabled = iEnabled;
        iEnabled = !iEnabled;
        return enabled;
    }
    
    
    @Override
    public void handleEvent(LD_TEvent aEvent) {
        if (!iEnabled) return;
        
        if (iAsJson) {
            try {
                iBuf.setLength(0);
                if (iReadableTime) {
                    iBuf.append(iSimpleDateFormat.format(new Date((aEvent.iTime.longValue()))));
                }
                aEvent.toJson(iBuf);
                iBuf.append("\n");
                // The line is encoded as UTF-8. Any failure is swallowed, and the stream is not
                // flushed here.
                iOut.write(iBuf.toString().getBytes("UTF-8"));
            } catch (Throwable exc) {
                //ignore
            }  
        }
        
    }

}
