package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.taskwrapper.TW_TTask;

import java.rmi.RemoteException;

/** FastTrack strategy for handling incoming task tickets as sent by the task manager (TM).<br>
 * This creates a new thread, which will register this AE as a task handler with the connection info.
 **/
public class AETaskService implements AETaskServiceMBean
{
  public static final String TASKHANDLER_NAME = "FastTrackTaskExecutor";

  static
  {
	// Runs in a static initializer, so it takes effect before any instance of this service exists.
	BGM_TClient.SetClientIdentification(TASKHANDLER_NAME);
  }

  static
  {
    Loc.addDatabase("fasttrack_task");
    Loc.addDatabase("fasttrack_plugins");
    Loc.addDatabase("fasttracksm");
  }

// Constructors
  public AETaskService()
  {
  }

// Methods
  /** @see AETaskServiceMBean.start() */
  public void start()
  {
    // Returns at once. Task wrapper initialization runs on the handler thread.
    TaskHandler aHandler = new TaskHandler();
    aHandler.start();
  }

  /** @see AETaskServiceMBean.stop() */
  public void stop() throws RemoteException
  {
  }

  public String getName()
  {
    return "AETaskService";
  }

// Inner classes
  /** Handler for incoming task tickets. */
  private class TaskHandler implements Runnable
  {
    private Thread iThread = null;

    void start()
    {
      if (iThread == null)
      {
        // Register our task handler.
        iThread = new Thread(this, TASKHANDLER_NAME);
        // Daemon, so this thread never keeps the JVM alive.
        iThread.setDaemon(true);
        iThread.start();
      }
    }

    public void run()
    {
      try
      {
        AETaskExecutor.SetTaskFactory(new AETaskFactory());
        TW_TTask.Init(new String[]{}, AETaskExecutor.class.getName(), TASKHANDLER_NAME, true, -1, 50);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Reset once Init returns or fails, whether it returned normally or threw.
      iThread = null;
    }
  }
}
