package com.dorviza.server.map.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.log.Log_TProxy;
import com.barco.bg.core.server.notify.server.NTF_TTextFileReader;
import com.barco.bg.core.server.ui.GenChooser.FileResourceMgr;
import com.barco.bg.core.server.ui.GenChooser.GenChooser;
import com.barco.bg.core.server.ui.GenChooser.IResourceMgr;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.xml.BG_TXPathGeneratorDialog;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFileChooser;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities for the mapper.
 */
public class M_TMapperTaskUtils
  {
  
  /**
   * Defines the maximum CSV file size in bytes.
   */
  public static final long MAXIMUM_CSV_FILE_SIZE = (long)(5 * Math.pow(1024, 2)); // 5 Mbytes
  
  /**
   * Defines the maximum CSV file size in bytes that we will load when trying to
   * detect the field separator.  No separator is detected for larger files.
   */
  public static final long MAXIMUM_CSV_FILE_SIZE_FIELD_SEPARATOR_DETECTION = 10240; // 10 kbytes
  
  /** Field separators to use for detection. */
  private static final String[] FIELD_SEPARATORS  = new String[] { ",", ";", "~", "\t" };

  /** Quote characters to use for detection. */
  private static final String[] QUOTE_CHARACTERS  = new String[] { "", "\"", "'" };
  

  /** Proxies used for communicating with the server. */
  private static Log_TProxy       sLogProxy;
  private static FS_TProxy        sFileServerProxy;
  private static GenChooser       sChooser;
  
  
  /**
   * The input file number that is currently selected.
   */
  private static Integer sSelectedInputFileNumber;
  
  /**
   * A string representation that contains the contents of an example XML file,
   * or <code>null</code> if no such file is available.
   */
  private static String sExampleXMLContent;
  
  /** Maps input file numbers to example files. */
  private static HashMap<Integer,BG_TURL> sExampleFilePerInputFile = new HashMap<Integer,BG_TURL>();

  /**
   * This map tracks which mapping pane view is active for which repeating content
   * number.  If there is no such map entry, the repeating content does not exist...
   * Note that the Integer repeating content number serves as the key to the map,
   * to make sure the values can be updated (removed, replaced) or re-ordered without
   * losing the associated data.
   */
  private static HashMap<Integer,M_TMappingPane> sMappingPanePerRepeatingContent = new HashMap<Integer,M_TMappingPane>();
  private static Integer sSelectedRepeatingContentNumber;

  
  
  /**
   * Reads the contents of the given file as a <code>String</code>.
   */
  public static String readFile(final File aFile)
    {
    // Any failure, such as a missing or unreadable file, is printed and yields an empty string, so
    // callers cannot tell an empty file from a failed read.
    String result = "";

    try
      {
      // first we get a handle on the file with a stream
      final FileInputStream stream = new FileInputStream(aFile);
      try
        {
        // then we get a channel to map it with
        final FileChannel channel = stream.getChannel();

        // and read the contents
        final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        // The whole file is mapped from offset 0 to its current size and decoded with the platform
        // default charset, so the text depends on the JVM's default encoding.
        result = Charset.defaultCharset().decode(buffer).toString();
        }
      finally
        {
        // Runs even when mapping or decoding throws; closing the stream also closes the channel
        // obtained from it.
        stream.close();
        }
      }
    catch(Exception e)
      {
      e.printStackTrace();
      }

    return result;
    }
  
  
  /**
   * Queries the Info of a file.
   * @param aFileURL A BG_TURL object, or null
   * @return A BG_TFileInfo object, or null if there was an error.
   */
  public static BG_TFileInfo getFileInfo(final BG_TURL aFileURL)
    {
    BG_TFileInfo result = null;

    if (aFileURL != null)
      {
      // Throwable is caught, so any failure yields null; this includes a null proxy when no
      // connection could be made.
      try
        {
        // Only the "Info" attribute is requested, with a null placeholder as its value.
        final Hashtable params = new Hashtable(2);
        params.put("Info", BG_TAnyNull.sInstance);
        result = (BG_TFileInfo)getFileServerProxy().Query(aFileURL, params).get("Info");
        }
      catch (Throwable e)
        {
        e.printStackTrace();
        }
      }
    return result;
    }
  
  
  /**
   * Gets a GenChooser.
   */
  public static GenChooser getGenChooser(Window aParent)
    {
    // Created once and shared. If the resource manager cannot be built, nothing is cached and null
    // is returned, so the next call retries and shows the error again.
    if (sChooser == null)
      {
      IResourceMgr l_ResourceMgr = null;
      try
        {
        String l_Host = Finder.getHost();
        l_ResourceMgr = new FileResourceMgr(l_Host);
        }
      catch (Exception e)
        {
        e.printStackTrace();
        Msg.error(aParent, Loc.translate("applications.genchooser.err.NO_CONTAINERS"),e);
        }
      if (l_ResourceMgr != null)
        {
        sChooser = new GenChooser(l_ResourceMgr);
        sChooser.setDialogTitle(Loc.translate("applications.caption.SELECT"));
        sChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
      }
    return sChooser;
    }
  
  /**
   * Does its best to detect the field separator used by the given file.
   * @param aFileName The file to process.
   * @return The field separator, or <code>null</code> if we could not detect
   *         a separator.
   */
  public static String detectCSVFieldSeparator(BG_TURL aFileName)
    {
    String result = null; // start with negative result
    // Null when the URL is null, the file is over 10240 bytes, or the read fails; no separator is
    // then reported.
    String content = getFileContents(aFileName, MAXIMUM_CSV_FILE_SIZE_FIELD_SEPARATOR_DETECTION);
   
    if (content == null)
      {
      return result; // couldn't read the file
      }
    
    // Quotes are tried in the order none, double, single, and each quote is tried with every
    // separator in turn. The first passing pair wins, so "," beats ";" when both fit. Quoted
    // fields that contain separators fail the unquoted pass and are retried with quoted text
    // removed.
    findseparator: // a label that allows us to 'break' the loop, handling any deeper nested loops too
    for(String aQuote : QUOTE_CHARACTERS)
      {
      for(String sep : FIELD_SEPARATORS)
        {
        if (isValidFieldSeparator(content, sep, aQuote))
          {
          result = sep;
          break findseparator; // out of the 'for' statement
          }
        }
      }

    return result;
    }


  /**
   * Completely clears the model.
   */
  public static void dispose()
    {
    // Only the two maps and the proxies are reset. The selected numbers, the example XML content
    // and the cached chooser are kept.
    sExampleFilePerInputFile.clear();
    sMappingPanePerRepeatingContent.clear();
    cancelLogProxy();
    cancelFileServerProxy();
    }

  
  /**
   * Specifies which input file is currently selected.
   */
  public static void setSelectedInputFileNumber(Integer aInputFileNumber)
    {
    sSelectedInputFileNumber = aInputFileNumber;
    }

  /**
   * Gets the input file number that is currently selected.
   */
  public static Integer getSelectedInputFileNumber()
    {
    return sSelectedInputFileNumber;
    }

  
  
  public static void setExampleXMLContent(String aExampleXMLContent)
    {
    sExampleXMLContent = aExampleXMLContent;
    }
  
  public static String getExampleXMLContent()
    {
    return sExampleXMLContent;
    }
  
  
  /**
   * Changes the example file for the given input file number.  It is legal
   * to specify any kind of number as a key for the map, as long as the key consistently
   * represents the same input file (e.g. it is suggested to update the cache when inserting
   * / deleting input files to make sure the cached numbers match up perfectly with the model).
   */
  public static void setExampleFile(Integer aInputFileNumber, BG_TURL aExampleFileURL)
    {
    sExampleFilePerInputFile.put(aInputFileNumber, aExampleFileURL);
    }
  
  public static BG_TURL getExampleFile(Integer aInputFileNumber)
    {
    return sExampleFilePerInputFile.get(aInputFileNumber);
    }

  

  /**
   * Remembers the repeating content view that is currently active for the given repeating
   * content number.  It is legal to specify any kind of number as a key for the map, as long
   * as the key consistently represents the same input file (e.g. it is suggested to update the
   * cache when inserting / deleting repeating content to make sure the cached numbers match
   * up perfectly with the model).
   */
  public static void setRepeatingContentMappingPane(Integer aRepeatingContentNumber, M_TMappingPane aMappingPane)
    {
    sMappingPanePerRepeatingContent.put(aRepeatingContentNumber, aMappingPane);
    }

  /**
   * Finds the mapping pane that is stored for the repeating content with a particular key.
   */
  public static M_TMappingPane getRepeatingContentMappingPane(Integer aRepeatingContentNumber)
    {
    return sMappingPanePerRepeatingContent.get(aRepeatingContentNumber);
    }

  /**
   * Gets a collection of all the mapping panes that have views available.
   */
  public static Collection<M_TMappingPane> getRepeatingContentMappingPanes()
    {
    // A read-only view that tracks the map, so later put or clear calls change what it shows.
    return Collections.unmodifiableCollection(sMappingPanePerRepeatingContent.values());
    }
  
  
  
  
  /**
   * Provides methods for easy access to the list of XML root nodes for a particular
   * repeating content item.
   */
  public static BG_TXPathGeneratorDialog.RootNodesProvider getRepeatingContentRootNodesProvider(M_TMapperTaskOptionsModel aModel, Integer aRepeatingContentNumber)
    {
    return new RepeatingContentRootNodesProvider(aModel, aRepeatingContentNumber);
    }
  
  /**
   * Holds the model and the number, and looks up the repeating content on every call, so the
   * current XPath query is always used.
   */
  private static class RepeatingContentRootNodesProvider implements BG_TXPathGeneratorDialog.RootNodesProvider
    {
    private M_TMapperTaskOptionsModel iModel;
    private Integer                   iRepeatingContentNumber;
    
    public RepeatingContentRootNodesProvider(M_TMapperTaskOptionsModel aModel, Integer aRepeatingContentNumber)
      {
      iModel = aModel;
      iRepeatingContentNumber = aRepeatingContentNumber;
      }
    
    public List<Node> getRootNodes(Document aDocument)
      {
      ArrayList<Node> result = new ArrayList<Node>();

      Hashtable l_RepeatingContent = iModel.getRepeatingContent(iRepeatingContentNumber);
      // An unknown repeating content number gives an empty list.
      if (l_RepeatingContent == null)
        {
        return result;
        }
      
      String l_XPath = iModel.getRepeatingContentXPathQuery(l_RepeatingContent);
      
      // compile the query that selects the root nodes of the repeating content
      XPathExpression l_XPathExpr = null;
      try
        {
        // A query that cannot be compiled, for example an invalid or null one, gives an empty
        // list.
        XPath XPath       = XPathFactory.newInstance().newXPath();
        l_XPathExpr = XPath.compile(l_XPath);
        }
      catch(Exception e)
        {
        e.printStackTrace();
        return result;
        }
        
      try
        {
        Object l_XPathResult = l_XPathExpr.evaluate(aDocument, XPathConstants.NODESET);
        if (l_XPathResult instanceof NodeList)
          {
          NodeList l_MatchingNodes = (NodeList)l_XPathResult;

          for(int i=0; i < l_MatchingNodes.getLength(); i++)
            {
            Node l_PossibleRootNode = l_MatchingNodes.item(i);
            // Only element matches are kept; text or attribute nodes selected by the query are
            // dropped.
            if (l_PossibleRootNode.getNodeType() == Node.ELEMENT_NODE)
              {
              result.add(l_PossibleRootNode);
              }
            }
          }
        }
      catch(XPathExpressionException e)
        {
        e.printStackTrace();
        }
      
      return result;
      }
    }


  
  
  /**
   * Remembers the selected repeating content number.
   */
  public static void setSelectedRepeatingContentNumber(Integer aRepeatingContentNumber)
    {
    sSelectedRepeatingContentNumber = aRepeatingContentNumber;
    }

  /**
   * Finds out which number is associated with the repeating content currently selected.
   */
  public static Integer getSelectedRepeatingContentNumber()
    {
    return sSelectedRepeatingContentNumber;
    }
  

  
  
  public static Log_TProxy getLogProxy()
    {
    // Created lazily. If construction fails, null is returned and the next call tries again.
    if (sLogProxy == null)
      {
      try
        {
        sLogProxy = new Log_TProxy(Finder.getHost());
        }
      catch(Exception e)
        {
        e.printStackTrace();
        }
      }
    return sLogProxy;
    }

  private static FS_TProxy getFileServerProxy()
    {
    // Created lazily. If construction fails, null is returned and the next call tries again.
    if (sFileServerProxy == null)
      {
      try
        {
        sFileServerProxy = new FS_TProxy(Finder.getHost());
        }
      catch(Exception e)
        {
        e.printStackTrace();
        }
      }
    return sFileServerProxy;
    }

  private static void cancelFileServerProxy()
    {
    if (sFileServerProxy != null)
      {
      sFileServerProxy.CancelConnection();
      // Cleared so that the next getFileServerProxy call opens a new connection.
      sFileServerProxy = null;
      }
    }
  
  private static void cancelLogProxy()
    {
    if (sLogProxy != null)
      {
      sLogProxy.CancelConnection();
      // Cleared so that the next getLogProxy call opens a new connection.
      sLogProxy = null;
      }
    }

  
  /**
   * Does its best to see if the given field separator may be valid with the given file contents and quote character.
   */
  private static boolean isValidFieldSeparator(String aFileContent, String aFieldSeparator, String aQuoteCharacter)
    {
    boolean result = true; // if everything's fine
    
    String withoutQuotedContent = aFileContent;
    
    // An empty quote means no quoted text is stripped; this is the first pass during detection.
    if (aQuoteCharacter != null && !aQuoteCharacter.isEmpty())
      { 
      // quoted fields may contain separators and line breaks, so they are removed
      // before the fields are counted on the unquoted data
      String pattern = aQuoteCharacter + "(\"\"|.|\n|\r)*?" + aQuoteCharacter;
      
      withoutQuotedContent = aFileContent.replaceAll(pattern, "" /* remove */);
      }
    
    // counts the number of fields per line so that we can determine if the file is consistent
    int countOnPreviousLine = -1;
    // Splits on CRLF, LF or CR. Trailing empty lines are dropped by split, but a blank line
    // elsewhere counts as a single field and rejects the separator.
    String[] fileLines = withoutQuotedContent.split("\r?\n|\r"); 
    
    for(String aLine : fileLines)
      {
      // the "split" method will remove empty fields at the end of a line, unless the "-1" argument is specified as the limit (see javadoc)
      int countOnCurrentLine = aLine.split(aFieldSeparator, -1).length;
      
      if (countOnPreviousLine < 0)
        {
        countOnPreviousLine = countOnCurrentLine; // initialize the first time
        }
      
      // Every line must match the field count of the first line and have at least 2 fields.
      // Example: "a;b\nc;d" passes for ";", but for "," each line is 1 field and fails.
      if (countOnPreviousLine != countOnCurrentLine || countOnCurrentLine <= 1)
        {
        // the line has a different number of fields (or only one), so this separator is wrong
        result = false;
        break;
        }
      }
  
    return result;
    }

  /**
   * Loads the contents of the given file as a string, or returns null if the content
   * could not be downloaded or the file is larger than the given limit.
   */
  private static String getFileContents(BG_TURL aFileURL, long aLimitInBytes)
    {
    String result = null;
    if (aFileURL == null)
      {
      return result;
      }
    
    try
      {
      // The limit is inclusive, so a file of exactly the limit size is read. Any exception leaves
      // the result null.
      if (Finder.getFileServer().GetFileInfo(aFileURL).GetSize() <= aLimitInBytes) // typically: MAXIMUM_CSV_FILE_SIZE_FIELD_SEPARATOR_DETECTION, or   MAXIMUM_CSV_FILE_SIZE 
        {
        // supported, get the content
        result = NTF_TTextFileReader.readTextFile(Finder.getHost(), aFileURL);
        }
      else
        {
        // files over the limit are not read
        result = null;
        }
      }
    catch(Exception e)
      {
      e.printStackTrace();
      }
    
    return result;
    }

  }
