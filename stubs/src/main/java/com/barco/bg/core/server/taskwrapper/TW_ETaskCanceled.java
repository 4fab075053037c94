// Stand-in for the platform's task-canceled exception (TW_ETaskCanceled).
package com.barco.bg.core.server.taskwrapper;

public class TW_ETaskCanceled extends Exception
{
  public TW_ETaskCanceled()
  {
    super("Task canceled");
  }
}
