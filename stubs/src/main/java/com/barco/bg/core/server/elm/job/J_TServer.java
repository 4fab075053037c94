// Stand-in for the platform's job server behind J_TProxy: the jobs in memory, taken over from the config server entry JobServer/Jobs/<JID> (Name, URL, OrderId, SubOrderId, Actor, DueDate as milliseconds, ScopeMode, Parameters/<name>, Inks/<name>/{ColorBook, ColorBookEntry, ColorType, SpotFunction, Frequency, Angle, ColorsRGB}, Tickets/<name> = ticket server path).
package com.barco.bg.core.server.elm.job;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class J_TServer
{
  static final String sJobsPath = "JobServer/Jobs";

  static final class Job
  {
    J_TJobWrapper iWrapper;
    final LinkedHashMap<String, J_TJobParamWrapper> iParameters = new LinkedHashMap<String, J_TJobParamWrapper>();
    final List<J_TInkWrapper> iInks = new ArrayList<J_TInkWrapper>();
    final LinkedHashMap<String, String> iTickets = new LinkedHashMap<String, String>();
  }

  private static J_TServer sInstance = null;

  private final String iHost;

  private final LinkedHashMap<String, Job> iJobs = new LinkedHashMap<String, Job>();
  private final Map<String, LinkedList<String>> iRecent = new HashMap<String, LinkedList<String>>();
  final Map<String, byte[]> iMiscSettings = Collections.synchronizedMap(new HashMap<String, byte[]>());
  final Map<String, String> iUsage = Collections.synchronizedMap(new HashMap<String, String>());

  static synchronized J_TServer GetInstance(String pHost) throws Exception
  {
    if (sInstance == null)
    {
      sInstance = new J_TServer(pHost);
    }
    return sInstance;
  }

  /** The config server entry at pPath, null when it is not set. */
  private static Object Get(CFS_TProxy pCfs, String pPath) throws Exception
  {
    try
    {
      return pCfs.Get(pPath);
    }
    catch (CFS_TProxy.CFS_EValueNotSet e)
    {
      return null;
    }
  }

  private static String Text(CFS_TProxy pCfs, String pPath) throws Exception
  {
    Object o = Get(pCfs, pPath);
    return o == null || o instanceof BG_TTree ? null : o.toString();
  }

  private static String[] Children(CFS_TProxy pCfs, String pPath) throws Exception
  {
    Object o = Get(pCfs, pPath);
    return o instanceof BG_TTree ? ((BG_TTree) o).GetChildrenList() : new String[0];
  }

  private static double Number(CFS_TProxy pCfs, String pPath) throws Exception
  {
    String s = Text(pCfs, pPath);
    return s == null ? Double.NaN : Double.parseDouble(s);
  }

  private J_TServer(String pHost)
  {
    iHost = pHost;
  }

  /** Takes over the jobs of the config server it does not hold yet. */
  private void Load() throws Exception
  {
    CFS_TProxy pCfs = new CFS_TProxy(iHost);
    for (String aJID : Children(pCfs, sJobsPath))
    {
      if (iJobs.containsKey(aJID))
        continue;
      String p = sJobsPath + "/" + aJID + "/";
      Job aJob = new Job();
      String aUrl = Text(pCfs, p + "URL");
      String aDue = Text(pCfs, p + "DueDate");
      aJob.iWrapper = new J_TJobWrapper(aJID, Text(pCfs, p + "Name"), aUrl == null ? null : new BG_TURL(aUrl),
                                        Text(pCfs, p + "OrderId"), Text(pCfs, p + "SubOrderId"), Text(pCfs, p + "Actor"),
                                        aDue == null ? null : new Date(Long.parseLong(aDue)), Text(pCfs, p + "ScopeMode"));
      for (String aName : Children(pCfs, p + "Parameters"))
      {
        J_TJobParamWrapper aParam = new J_TJobParamWrapper();
        aParam.setJID(aJID);
        aParam.setName(aName);
        aParam.setValue(Text(pCfs, p + "Parameters/" + aName));
        aJob.iParameters.put(aName, aParam);
      }
      for (String aName : Children(pCfs, p + "Inks"))
      {
        String i = p + "Inks/" + aName + "/";
        aJob.iInks.add(new J_TInkWrapper(aName, Text(pCfs, i + "ColorBook"), Text(pCfs, i + "ColorBookEntry"),
                                         Text(pCfs, i + "ColorType"), Text(pCfs, i + "SpotFunction"),
                                         Number(pCfs, i + "Frequency"), Number(pCfs, i + "Angle"), Text(pCfs, i + "ColorsRGB")));
      }
      for (String aName : Children(pCfs, p + "Tickets"))
        aJob.iTickets.put(aName, Text(pCfs, p + "Tickets/" + aName));
      iJobs.put(aJID, aJob);
    }
  }

  synchronized Job Job(String pJID) throws Exception
  {
    if (pJID != null && !iJobs.containsKey(pJID))
      Load();
    return pJID == null ? null : iJobs.get(pJID);
  }

  synchronized Job JobByName(String pName) throws Exception
  {
    Load();
    for (Job aJob : iJobs.values())
      if (pName != null && pName.equals(aJob.iWrapper.getName()))
        return aJob;
    return null;
  }

  synchronized List<Job> Jobs() throws Exception
  {
    Load();
    return new ArrayList<Job>(iJobs.values());
  }

  /** The job whose folder holds pFile (or is pFile when pFolderToo). */
  synchronized Job JobOf(File pFile, boolean pFolderToo) throws Exception
  {
    Load();
    File aFile = pFile.getAbsoluteFile();
    for (Job aJob : iJobs.values())
    {
      if (aJob.iWrapper.getUrl() == null)
        continue;
      File aFolder = FS_TProxy.LocalFile(aJob.iWrapper.getUrl()).getAbsoluteFile();
      for (File f = pFolderToo ? aFile : aFile.getParentFile(); f != null; f = f.getParentFile())
        if (f.equals(aFolder))
          return aJob;
    }
    return null;
  }

  synchronized LinkedList<String> RecentTickets(String pUser)
  {
    LinkedList<String> aList = iRecent.get(pUser);
    if (aList == null)
      iRecent.put(pUser, aList = new LinkedList<String>());
    return aList;
  }

  /** The misc settings (saved views and the like) outlive the JVM: read from the user's home at start, written back at exit. */
  static final java.io.File sMiscSettingsFile = new java.io.File(System.getProperty("user.home"), ".dorviza-standin/jobserver-miscsettings.ser");

  {
    if (sMiscSettingsFile.isFile())
    {
      try (java.io.ObjectInputStream aIn = new java.io.ObjectInputStream(new java.io.FileInputStream(sMiscSettingsFile)))
      {
        iMiscSettings.putAll((Map<String, byte[]>) aIn.readObject());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      sMiscSettingsFile.getParentFile().mkdirs();
      try (java.io.ObjectOutputStream aOut = new java.io.ObjectOutputStream(new java.io.FileOutputStream(sMiscSettingsFile)))
      {
        synchronized (iMiscSettings)
        {
          aOut.writeObject(new HashMap<String, byte[]>(iMiscSettings));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }));
  }
}
