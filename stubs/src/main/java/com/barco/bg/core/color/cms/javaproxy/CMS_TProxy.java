// Stand-in for the platform's colour server client (CMS_TProxy): an in-memory ink database (the process book with its inks and previews; names it does not hold are their own GUI names), colour strategies and the PantoneLIVE / cloud-centric settings kept as state.
package com.barco.bg.core.color.cms.javaproxy;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class CMS_TProxy
{
  public static final Integer ColTransfType_Equinox = 3;
  public static final Integer ColTransfType_Digital = 4;

  /** One book of the ink database: its GUI name and its inks (BG name -> {GUI name, preview RGB 0..1}). */
  private static final class Book
  {
    final String iGUIName;
    final LinkedHashMap<String, Object[]> iInks = new LinkedHashMap<String, Object[]>();

    Book(String pGUIName)
    {
      iGUIName = pGUIName;
    }
  }

  private static final LinkedHashMap<String, Book> sBooks = new LinkedHashMap<String, Book>();
  private static final Map<Integer, Vector<String>> sStrategies = new HashMap<Integer, Vector<String>>();
  private static Map<String, Object> sPantoneLIVE = new HashMap<String, Object>();
  private static boolean sCloudCentric = false;

  static
  {
    Book aProcess = new Book("Process");
    aProcess.iInks.put("Cyan", new Object[] { "Cyan", new double[] { 0.0, 0.63, 0.89 } });
    aProcess.iInks.put("Magenta", new Object[] { "Magenta", new double[] { 0.93, 0.0, 0.55 } });
    aProcess.iInks.put("Yellow", new Object[] { "Yellow", new double[] { 1.0, 0.95, 0.0 } });
    aProcess.iInks.put("Black", new Object[] { "Black", new double[] { 0.14, 0.12, 0.13 } });
    sBooks.put("process", aProcess);
  }

  private final String iHost;

  public CMS_TProxy(String pHost)
  {
    iHost = pHost;
  }

  public String GUINameToBGNameOfBook(String pGUIName) throws Exception
  {
    synchronized (sBooks)
    {
      for (Map.Entry<String, Book> e : sBooks.entrySet())
        if (e.getValue().iGUIName.equalsIgnoreCase(pGUIName))
          return e.getKey();
    }
    return pGUIName;
  }

  public String BGNameToGUINameOfBook(String pBGName) throws Exception
  {
    Book aBook = pBGName == null ? null : sBooks.get(pBGName.toLowerCase());
    return aBook == null ? pBGName : aBook.iGUIName;
  }

  public Vector<String> BGNameToGUINameOfBooks(Vector<String> pBGNames) throws Exception
  {
    Vector<String> aNames = new Vector<String>();
    for (String s : pBGNames)
      aNames.add(BGNameToGUINameOfBook(s));
    return aNames;
  }

  private static Object[] Ink(String pBook, String pInk)
  {
    Book aBook = pBook == null ? null : sBooks.get(pBook.toLowerCase());
    if (aBook == null || pInk == null)
      return null;
    for (Map.Entry<String, Object[]> e : aBook.iInks.entrySet())
      if (e.getKey().equalsIgnoreCase(pInk) || ((String) e.getValue()[0]).equalsIgnoreCase(pInk))
        return new Object[] { e.getKey(), e.getValue()[0], e.getValue()[1] };
    return null;
  }

  public String TIDB_BGNameToGUINameOfInk(String pBook, String pInk) throws Exception
  {
    Object[] aInk = Ink(pBook, pInk);
    return aInk == null ? pInk : (String) aInk[1];
  }

  public String TIDB_GUINameToBGNameOfInk(String pBook, String pInk) throws Exception
  {
    Object[] aInk = Ink(pBook, pInk);
    return aInk == null ? pInk : (String) aInk[0];
  }

  /** GUI names of inks given as tables with "book" and "ink". */
  public Vector<String> TIDB_BGNameToGUINameOfInks(Vector pInks) throws Exception
  {
    Vector<String> aNames = new Vector<String>();
    for (Object o : pInks)
    {
      Map<?, ?> aInk = (Map<?, ?>) o;
      aNames.add(TIDB_BGNameToGUINameOfInk((String) aInk.get("book"), (String) aInk.get("ink")));
    }
    return aNames;
  }

  public boolean TIDB_InkExists(String pBook, String pInk) throws Exception
  {
    return Ink(pBook, pInk) != null;
  }

  /** The preview colour (R, G, B in 0..1) of an ink of the database. */
  public Vector GetPreviewForInk(String pInk, String pBook, String pCalibrator) throws Exception
  {
    Object[] aInk = Ink(pBook, pInk);
    if (aInk == null)
      throw new Exception("Ink " + pInk + " of book " + pBook + " is not in the ink database");
    Vector<Double> aRGB = new Vector<Double>();
    for (double d : (double[]) aInk[2])
      aRGB.add(d);
    return aRGB;
  }

  public Hashtable GetListOfBooksEx() throws Exception
  {
    Vector<String> aBG = new Vector<String>();
    Vector<String> aGUI = new Vector<String>();
    synchronized (sBooks)
    {
      for (Map.Entry<String, Book> e : sBooks.entrySet())
      {
        aBG.add(e.getKey());
        aGUI.add(e.getValue().iGUIName);
      }
    }
    Hashtable<String, Vector<String>> aBooks = new Hashtable<String, Vector<String>>();
    aBooks.put("BGNames", aBG);
    aBooks.put("GUINames", aGUI);
    return aBooks;
  }

  /** Colour strategies of a transformation type; the database holds none until one is made. */
  public Vector ColorStrategiesForType(BG_TUInt32 pType) throws Exception
  {
    Vector<String> aList = sStrategies.get(pType.intValue());
    return aList == null ? new Vector<String>() : new Vector<String>(aList);
  }

  public Vector GetListOfDependentStandards() throws Exception
  {
    return new Vector(sPantoneLIVE.containsKey("Standards") ? (Vector) sPantoneLIVE.get("Standards") : new Vector());
  }

  public Vector GetConvertionTableNames(BG_TUInt32 pInks, String pBook) throws Exception
  {
    return new Vector<String>();
  }

  public Vector GetConvertionTableProcesses(BG_TUInt32 pInks, String pBook) throws Exception
  {
    return new Vector<String>();
  }

  /** Names of the ICC profiles (.icc, .icm files) in the given folders. */
  public Vector<String> GetListOfDestinationProfiles(String pClass, BG_TUInt32 p1, BG_TUInt32 p2, BG_TUInt32 p3, Vector pLocations,
                                                     Vector pTags, BG_TUInt32 p4, String pResource, String pFilter, String pKind) throws Exception
  {
    Vector<String> aNames = new Vector<String>();
    for (Object aLocation : pLocations)
    {
      java.io.File[] aFiles = new java.io.File(aLocation instanceof com.barco.bg.core.server.bgtypes.BG_TURL
                                               ? ((com.barco.bg.core.server.bgtypes.BG_TURL) aLocation).LocalName() : aLocation.toString()).listFiles();
      if (aFiles != null)
        for (java.io.File f : aFiles)
          if (f.getName().toLowerCase().matches(".*\\.(icc|icm)"))
            aNames.add(f.getName());
    }
    java.util.Collections.sort(aNames);
    return aNames;
  }

  /** 1 when the process is an ICC profile; the in-memory ink database holds only the process book, so 0. */
  public Integer IsICCProcess(String pProcess) throws Exception
  {
    return 0;
  }

  public synchronized Map<String, Object> GetPantoneLIVEInfo() throws Exception
  {
    return new HashMap<String, Object>(sPantoneLIVE);
  }

  public Boolean SetPantoneLIVECredentials(String pUser, char[] pPassword, String pServer) throws Exception
  {
    synchronized (CMS_TProxy.class)
    {
      sPantoneLIVE = new HashMap<String, Object>();
      sPantoneLIVE.put("User", pUser);
      sPantoneLIVE.put("Server", pServer);
      sPantoneLIVE.put("SignedIn", Boolean.TRUE);
    }
    return Boolean.TRUE;
  }

  public Boolean PantoneLIVESignout() throws Exception
  {
    synchronized (CMS_TProxy.class)
    {
      boolean bWas = Boolean.TRUE.equals(sPantoneLIVE.get("SignedIn"));
      sPantoneLIVE = new HashMap<String, Object>();
      return bWas;
    }
  }

  public Map<String, Object> DatabaseIsCloudCentric() throws Exception
  {
    Map<String, Object> aInfo = new HashMap<String, Object>();
    aInfo.put("CloudCentric", sCloudCentric);
    return aInfo;
  }

  /** pMode 1 makes the database cloud centric, 0 local. */
  public Map<String, Object> StartSetDatabaseCloudCentric(BG_TUInt32 pMode) throws Exception
  {
    sCloudCentric = pMode.intValue() == 1;
    return DatabaseIsCloudCentric();
  }

  public Map<String, Object> DatabaseHasCustomData() throws Exception
  {
    Map<String, Object> aInfo = new HashMap<String, Object>();
    aInfo.put("HasCustomData", sBooks.size() > 1);
    return aInfo;
  }

  public Map<String, Object> GetUriForListOfResourcesWithIntegrityIssues() throws Exception
  {
    return new HashMap<String, Object>();
  }

  public void CancelConnection()
  {
  }

  public String toString()
  {
    return "CMS_TProxy(" + iHost + ")";
  }
}
