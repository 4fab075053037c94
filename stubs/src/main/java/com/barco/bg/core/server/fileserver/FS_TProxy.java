// Stand-in for the platform's file server client (FS_TProxy): serves this machine's file system; Query answers file properties read from the file itself (PDF pages, sizes and inks, separation and DeviceN, through iText).
package com.barco.bg.core.server.fileserver;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FS_TProxy
{
  private final String iHost;

  public FS_TProxy(String pHost)
  {
    iHost = pHost;
  }

  /** The file a URL names, as this machine reaches it. */
  public static File LocalFile(BG_TURL pUrl)
  {
    return new File(pUrl.LocalName());
  }

  /** The URL of a local file. */
  public static BG_TURL Url(File pFile)
  {
    return BG_TURL.LocalToBG_TURL(pFile.getAbsolutePath());
  }

  public BG_TFileInfo GetFileInfo(BG_TURL pUrl) throws Exception
  {
    File aFile = LocalFile(pUrl);
    if (!aFile.exists())
      throw new Exception("No such file: " + pUrl);
    return Info(aFile);
  }

  private static BG_TFileInfo Info(File pFile)
  {
    return new BG_TFileInfo(Url(pFile), pFile.isDirectory(), pFile.length(), new Date(pFile.lastModified()));
  }

  /** All entries of a folder. */
  public BG_TList Children(BG_TURL pFolder) throws Exception
  {
    return Children(pFolder, "*", "*", false, 3);
  }

  /**
   * Entries of pFolder whose names match the wildcard patterns (pFolderPattern for folders, pFilePattern
   * for files); pKind 1: folders, 2: files, 3: both; with pRecursive the subfolders are searched too.
   */
  public BG_TList Children(BG_TURL pFolder, String pFolderPattern, String pFilePattern, boolean pRecursive, int pKind) throws Exception
  {
    File aFolder = LocalFile(pFolder);
    if (!aFolder.isDirectory())
      throw new Exception("No such folder: " + pFolder);
    BG_TList aList = new BG_TList();
    Collect(aFolder, Regex(pFolderPattern), Regex(pFilePattern), pRecursive, pKind, aList);
    return aList;
  }

  private static void Collect(File pFolder, String pFolderRegex, String pFileRegex, boolean pRecursive, int pKind, BG_TList pList)
  {
    File[] aFiles = pFolder.listFiles();
    if (aFiles == null)
      return;
    java.util.Arrays.sort(aFiles);
    for (File f : aFiles)
    {
      if (f.isDirectory())
      {
        if ((pKind & 1) != 0 && f.getName().matches(pFolderRegex))
          pList.addElement(Info(f));
        if (pRecursive)
          Collect(f, pFolderRegex, pFileRegex, true, pKind, pList);
      }
      else if ((pKind & 2) != 0 && f.getName().matches(pFileRegex))
        pList.addElement(Info(f));
    }
  }

  private static String Regex(String pWildcard)
  {
    StringBuilder b = new StringBuilder();
    for (char c : (pWildcard == null ? "*" : pWildcard).toCharArray())
      b.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
    return b.toString();
  }

  /** The file types Query tells from the content; other files are typed by their extension (a .pdf that is none is refused). */
  public BG_TList SupportedFileTypes()
  {
    BG_TList aTypes = new BG_TList();
    aTypes.addElement("Folder");
    aTypes.addElement("PDF");
    return aTypes;
  }

  /** One property of a file. */
  public Object Query(BG_TURL pUrl, String pProperty) throws Exception
  {
    Hashtable<String, Object> aQuery = new Hashtable<String, Object>();
    aQuery.put(pProperty, "");
    return Query(pUrl, aQuery).get(pProperty);
  }

  /** The asked properties (keys of pQuery) of a file, as far as the file has them. */
  public Hashtable Query(BG_TURL pUrl, Map pQuery) throws Exception
  {
    File aFile = LocalFile(pUrl);
    if (!aFile.exists())
      throw new Exception("No such file: " + pUrl);
    Hashtable<String, Object> aAll = new Hashtable<String, Object>();
    aAll.put("Size", aFile.length());
    aAll.put("Modified", new Date(aFile.lastModified()));
    String aName = aFile.getName();
    int aDot = aName.lastIndexOf('.');
    String aExt = aDot < 0 ? "" : aName.substring(aDot + 1).toUpperCase();
    if (aFile.isDirectory())
      aAll.put("Type", "Folder");
    else if (IsPDF(aFile))
    {
      aAll.put("Type", "PDF");
      ReadPDF(aFile, aAll);
    }
    else if (aExt.equals("PDF"))
      throw new Exception("Not a PDF: " + pUrl);
    else if (aExt.length() > 0)
      aAll.put("Type", aExt);
    Hashtable<String, Object> aAnswer = new Hashtable<String, Object>();
    for (Object aKey : pQuery.keySet())
      if (aAll.containsKey(aKey))
        aAnswer.put((String) aKey, aAll.get(aKey));
    return aAnswer;
  }

  private static boolean IsPDF(File pFile) throws Exception
  {
    byte[] aHead = new byte[5];
    java.io.FileInputStream in = new java.io.FileInputStream(pFile);
    try
    {
      return in.read(aHead) == 5 && new String(aHead, "ISO-8859-1").equals("%PDF-");
    }
    finally
    {
      in.close();
    }
  }

  private static void ReadPDF(File pFile, Hashtable<String, Object> pInfo) throws Exception
  {
    PdfReader aReader = new PdfReader(pFile.getAbsolutePath());
    try
    {
      int aPages = aReader.getNumberOfPages();
      pInfo.put("IOB.NrPages", aPages);
      Rectangle aMedia = aReader.getPageSize(1);
      Rectangle aTrim = aReader.getBoxSize(1, "trim");
      if (aTrim == null)
        aTrim = aMedia;
      pInfo.put("HSize", Mm(aTrim.getWidth()));
      pInfo.put("VSize", Mm(aTrim.getHeight()));
      pInfo.put("LeftMargin", Mm(aTrim.getLeft() - aMedia.getLeft()));
      pInfo.put("BottomMargin", Mm(aTrim.getBottom() - aMedia.getBottom()));
      pInfo.put("RightMargin", Mm(aMedia.getRight() - aTrim.getRight()));
      pInfo.put("TopMargin", Mm(aMedia.getTop() - aTrim.getTop()));
      // inks: the process inks where a page paints in CMYK, and every separation or DeviceN colourant a page names
      List<String> aInks = new ArrayList<String>();
      Vector<Hashtable<String, Object>> aRanges = new Vector<Hashtable<String, Object>>();
      for (int p = 1; p <= aPages; p++)
      {
        Set<String> aPageInks = new LinkedHashSet<String>();
        String aContent = new String(aReader.getPageContent(p), "ISO-8859-1");
        if (aContent.matches("(?s).*\\s[kK]\\s.*"))
          for (String c : new String[] { "Cyan", "Magenta", "Yellow", "Black" })
            aPageInks.add(c);
        PdfDictionary aResources = aReader.getPageN(p).getAsDict(PdfName.RESOURCES);
        PdfDictionary aSpaces = aResources == null ? null : aResources.getAsDict(PdfName.COLORSPACE);
        if (aSpaces != null)
        {
          for (Object aKey : aSpaces.getKeys())
            aPageInks.addAll(Colourants(PdfReader.getPdfObject(aSpaces.get((PdfName) aKey))));
        }
        Vector<Integer> aIndexes = new Vector<Integer>();
        for (String aInk : aPageInks)
        {
          if (!aInks.contains(aInk))
            aInks.add(aInk);
          aIndexes.add(aInks.indexOf(aInk) + 1);
        }
        Hashtable<String, Object> aRange = new Hashtable<String, Object>();
        // page ranges are 0-based page indexes, as the pages' normalized indexes
        aRange.put("Start", p - 1);
        aRange.put("End", p - 1);
        aRange.put("Inks", aIndexes);
        aRanges.add(aRange);
      }
      Vector<Hashtable<String, Object>> aInkInfos = new Vector<Hashtable<String, Object>>();
      for (String aInk : aInks)
      {
        Hashtable<String, Object> aInkInfo = new Hashtable<String, Object>();
        boolean bProcess = java.util.Arrays.asList("Cyan", "Magenta", "Yellow", "Black").contains(aInk);
        aInkInfo.put("Color", aInk);
        aInkInfo.put("OriginalName", aInk);
        aInkInfo.put("Type", bProcess ? "process" : "spot");
        aInkInfos.add(aInkInfo);
      }
      pInfo.put("Inks", aInkInfos);
      pInfo.put("PageRanges", aRanges);
    }
    finally
    {
      aReader.close();
    }
  }

  /** The inks a colour space paints with: a Separation's colourant, or a DeviceN space's colourants but "None". */
  public static List<String> Colourants(PdfObject pSpace)
  {
    List<String> aInks = new ArrayList<String>();
    com.lowagie.text.pdf.PdfArray a = pSpace != null && pSpace.isArray() ? (com.lowagie.text.pdf.PdfArray) pSpace : null;
    if (a != null && a.size() > 1 && PdfName.SEPARATION.equals(a.getAsName(0)) && a.getAsName(1) != null)
      aInks.add(PdfName.decodeName(a.getAsName(1).toString()));
    else if (a != null && a.size() > 1 && new PdfName("DeviceN").equals(a.getAsName(0)) && a.getAsArray(1) != null)
      for (int i = 0; i < a.getAsArray(1).size(); i++)
        if (a.getAsArray(1).getAsName(i) != null && !"None".equals(PdfName.decodeName(a.getAsArray(1).getAsName(i).toString())))
          aInks.add(PdfName.decodeName(a.getAsArray(1).getAsName(i).toString()));
    return aInks;
  }

  private static Double Mm(float pPoints)
  {
    return pPoints * 25.4 / 72.0;
  }

  public void CancelConnection()
  {
  }

  public String toString()
  {
    return "FS_TProxy(" + iHost + ")";
  }

  /** As Query(BG_TURL, Map), and "Info": the file's BG_TFileInfo (URL, type, size, modification time). */
  public Hashtable Query(BG_TURL pUrl, Hashtable pQuery) throws Exception
  {
    Hashtable aAnswer = Query(pUrl, (Map) pQuery);
    if (pQuery.containsKey("Info"))
    {
      Hashtable<String, Object> aAll = new Hashtable<String, Object>();
      aAll.put("Size", "");
      aAll.put("Modified", "");
      aAll.put("Type", "");
      Hashtable aFacts = Query(pUrl, (Map) aAll);
      File aFile = LocalFile(pUrl);
      aAnswer.put("Info", aFile.isDirectory() ? new BG_TFileInfo(pUrl, true, 0, (Date) aFacts.get("Modified"))
        : new BG_TFileInfo(pUrl, (String) aFacts.get("Type"), ((Long) aFacts.get("Size")).longValue(), (Date) aFacts.get("Modified")));
    }
    return aAnswer;
  }
}
