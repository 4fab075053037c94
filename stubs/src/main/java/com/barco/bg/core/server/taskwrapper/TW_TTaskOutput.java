// Stand-in for the platform's task output context (TW_TTaskOutput): a named output of a task and the files it holds.
package com.barco.bg.core.server.taskwrapper;

import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.util.Vector;

public class TW_TTaskOutput
{
  private final String iName;
  private final Vector<BG_TURL> iFiles = new Vector<BG_TURL>();

  /** The task's default output. */
  public TW_TTaskOutput()
  {
    this(null);
  }

  public TW_TTaskOutput(String pName)
  {
    iName = pName;
  }

  public void AddOutputFile(BG_TURL pFile)
  {
    iFiles.add(pFile);
  }

  Vector<BG_TURL> Files()
  {
    return iFiles;
  }

  public String toString()
  {
    return (iName == null ? "output" : iName) + " " + iFiles;
  }
}
