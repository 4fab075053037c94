/*
 * Receives event-broker callbacks, queues them and processes them one at a time on a background
 * thread that start launches. HandleEvent adds each event whose Type is set and is not SystemLoad
 * to a shared vector and wakes the worker. run registers the listener with an empty filter, then
 * loops taking the oldest event and handing task-manager Finished events and the two approval
 * SetStage events to an ApprovalHandler. The queue vector is the lock both sides share.
 */
package com.dorviza.enterprise.backstagebridge;

import com.barco.bg.core.server.eventbroker.EB_IHandler;
import com.barco.bg.core.server.eventbroker.EB_TListener;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventListener implements EB_IHandler {
  private static Logger sLog = LoggerFactory.getLogger(EventListener.class.getName());

  protected static final int sNumberOfThreads = 1;
  private EB_TListener iEBListener = null;
  private Vector iEventQueue = new Vector(1000, 1000);

  private ApprovalHandler handler = new ApprovalHandler();


  public EventListener() {

  }

  @Override
  public void HandleEvent(Hashtable event) {
      // notify runs even when the event is filtered out, which is why run checks the queue again
      // after waking.
      synchronized (iEventQueue) {
          if ((event.get("Type") != null) && (!event.get("Type").equals("SystemLoad"))) {
              iEventQueue.add(event);
          }
          iEventQueue.notify();
      }
  }

  /**
   * Events matching none of the three conditions are only logged.
   */
  public void processEvent(Hashtable event) throws Throwable {
      if (event == null) {
          return;
      }
      sLog.info(event.toString());
      String op = (String) event.get("Operation");
      String type = (String) event.get("Type");
      String taskID = (String) event.get("TaskID");
      String stage = (String) event.get("Stage");
      Short status = (Short) event.get("Status");
      // Finished carries the numeric status that handleFinished maps to an approval state for a
      // task recorded at upload.
      if ("TaskManager".equals(type) & "Finished".equals(op)) {
          System.out.println("processing type: " + type + " op: " + op + " taskid: " + taskID+" status: "+status.toString());
          handler.handleFinished(taskID, status);
      }

      if ("TaskManager".equals(type) & "SetStage".equals(op) & "publish.stage.startingapproval".equals(stage)) {
          System.out.println("processing type: " + type + " op: " + op + " stage: " + stage + " taskid: " + taskID);
          handler.handle(taskID, stage);
      }

      if ("TaskManager".equals(type) & "SetStage".equals(op) & "publish.stage.approval".equals(stage)) {
          System.out.println("processing type: " + type + " op: " + op + " stage: " + stage + " taskid: " + taskID);
          handler.handle(taskID, stage);
      }

  }

  public void stop() throws RemoteException {
  }

  public void start() throws RemoteException {
      new Thread(this::run, "backstagebridge").start();
  }

  /**
   * A Throwable escaping processEvent, such as a handleFinished failure, is logged and the event
   * is dropped.
   */
  public void run() {
      // Listen to events from EB.
      try {
          // The listener is created only once, and a setup failure ends run before the processing
          // loop starts.
          if (iEBListener == null) {
              iEBListener = new EB_TListener("feathers");
              iEBListener.SetHandler(this);
              Hashtable filter = new Hashtable();
              iEBListener.AddFilter(filter);
          }
      } catch (Exception e) {
          sLog.error("Unable to start event broker listener", e);
          return;
      }
      // Handle events
      try {
          while (true) {
              Object data = null;
              synchronized (iEventQueue) {
                  // A single if is enough because the isEmpty check that follows skips the pass
                  // when waking brought no event.
                  if (iEventQueue.isEmpty()) {
                      iEventQueue.wait();
                  }
                  if (!iEventQueue.isEmpty()) {
                      data = iEventQueue.firstElement();
                      if (data != null) {
                          try {
                              // The event is processed while the queue lock is held, so
                              // HandleEvent callers block until it finishes.
                              processEvent((Hashtable) data);
                          } catch (InterruptedException e) {
                              throw e;
                          } catch (Throwable e) {
                              sLog.error("Event processing failed", e);
                          }

                      }
                      // Removal comes after processing, so the head stays queued during handling
                      // and an event that failed is still discarded.
                      iEventQueue.removeElementAt(0);
                  }
              }
          }
      } catch (InterruptedException e) {
          sLog.error("Handler thread stopped", e);
      } catch (Throwable e) {
          sLog.error("Handler thread failed", e);
      }
      // Reached only after one of the catches above has ended the loop.
      sLog.error("Handler thread failed");
  }
}
