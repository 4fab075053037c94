/*
 * Holds one shared instance that subscribes to event-broker messages of type "FastTrack" and
 * passes them on to registered listeners. A "SystemStartup" operation initializes
 * TaskLauncherClient and then calls serverStarted on every listener; "Servicing_stopped" clears
 * the servicing flag and then calls serverStopped. The subscription is made in the constructor, so
 * the first getInstance call connects. If that fails, the failure is only logged and the instance
 * receives no events.
 */
package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.gen.eb.BG_TEBListener;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;

import java.util.Hashtable;
import java.util.Vector;

public class FastTrackServerNotifier {

	private static FastTrackServerNotifier sInstance = null;
	
	private Vector<FastTrackServerListener> iListeners = new Vector<FastTrackServerListener>();
	private EventBrokerHandler iEventBrokerHandler;
	private BG_TEBListener iListener = null;
	
	private FastTrackServerNotifier() {
		try {
			connect();
		
		} catch (Exception ex) {
			JM_Log.warn("Unable to register event broker listener: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * The first call builds the instance and connects it; later calls reuse it.
	 */
	public static FastTrackServerNotifier getInstance() {
		if (sInstance == null) {
			sInstance = new FastTrackServerNotifier();
		}
		
		return sInstance;
	}
	
	public void addListener(FastTrackServerListener listener) {
		iListeners.add(listener);
	}
	
	public void removeListener(FastTrackServerListener listener) {
		iListeners.remove(listener);
	}
	
	public void removeAllListeners() {
		iListeners.clear();
	}
	
	private void connect() throws Exception {
		iListener = Finder.getEBListener();
		Hashtable filter = new Hashtable();
		filter.put("Type", "FastTrack");
		// The filter is added before the handler is registered, so the handler is meant to see
		// only FastTrack messages.
		iListener.AddFilter(filter);
		iEventBrokerHandler = new EventBrokerHandler();
		iListener.AddEBListener(iEventBrokerHandler);
	}
	
	private class EventBrokerHandler implements EB_IHandler { 
		
		public void HandleEvent(Hashtable<?, ?> table) {
			if (table == null) return;
			
			// The type is checked again, so other messages that reach the handler are ignored.
			if ("FastTrack".equals(table.get("Type"))) {
				
				JM_Log.debug(FastTrackToolBox.toString(table));
				
				String operation = (String) table.get("Operation");
				if ("SystemStartup".equals(operation)) {
					JM_Log.info("FastTrack Server started servicing ...");
					// The launcher is initialized before listeners run, so they see it ready.
					TaskLauncherClient.initStatic();
					
					// Listeners are called in the order they were added; any operation other than
					// these two is only logged.
					for (FastTrackServerListener listener : iListeners) {
						listener.serverStarted();
					}
				} else if ("Servicing_stopped".equals(operation)) {
					JM_Log.info("FastTrack Server stopped servicing ...");
					TaskLauncherClient.sIsServicing = false;
					
					for (FastTrackServerListener listener : iListeners) {
						listener.serverStopped();
					}					
				}
			}
		}
	}
}
