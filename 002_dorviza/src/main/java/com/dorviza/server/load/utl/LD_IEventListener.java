/*
 * Callback that receives each history event, as the streamer below does.
 */
package com.dorviza.server.load.utl;

public interface LD_IEventListener {

    void handleEvent(LD_TEvent event);

}
