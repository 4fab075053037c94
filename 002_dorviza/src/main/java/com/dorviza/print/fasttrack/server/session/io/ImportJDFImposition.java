/*
 * Imports a JDF imposition node into the job's entity model and returns the resulting Imposition.
 * importImposition finds or creates the Imposition, then builds books, reader spreads, page slots
 * and layers through an ImpositionStructure, from PageList PageData or, failing that, from the
 * RunList page count. importPageAssignments then walks the RunList leaves to assign pages. It
 * fills two Hashtables keyed by a content-object ordinal, which importSheets later reads to place
 * sheet slots, so the two must run in that order. importSheets rebuilds print groups, sheets,
 * sheet sides, sheet slots, signatures and marks from the Layout partitions, and deletes entities
 * the JDF no longer contains. Sizes read from the JDF pass through convert, which turns points
 * into millimetres.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CommentUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.PathFinder;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.lib.layout.PathParser;
import com.dorviza.print.fasttrack.server.session.warehouse.FTDPageInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.FlatInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssigner;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManager;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManager;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMapping;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManager;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.cip4.jdflib.auto.JDFAutoMedia;
import org.cip4.jdflib.auto.JDFAutoPart;
import org.cip4.jdflib.core.JDFComment;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.datatypes.JDFAttributeMap;
import org.cip4.jdflib.datatypes.JDFIntegerList;
import org.cip4.jdflib.datatypes.JDFIntegerRange;
import org.cip4.jdflib.datatypes.JDFIntegerRangeList;
import org.cip4.jdflib.datatypes.JDFMatrix;
import org.cip4.jdflib.datatypes.JDFRectangle;
import org.cip4.jdflib.datatypes.JDFXYPair;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFMarkObject;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFContentObject;
import org.cip4.jdflib.resource.process.JDFLayout;
import org.cip4.jdflib.resource.process.JDFLayoutElement;
import org.cip4.jdflib.resource.process.JDFMedia;
import org.cip4.jdflib.resource.process.JDFPageData;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.cip4.jdflib.resource.process.prepress.JDFScreeningParams;
import org.jboss.logging.Logger;

/**
 * Tool to import a JDF imposition into the fasttrack context.
 */
public class ImportJDFImposition
{
  private static Logger logger = Logger.getLogger(ImportJDFImposition.class.getName());

  /**
   * Thrown by importPageAssignments when a page on the first and last positions of a book clashes
   * with another page there on the same imposition layer.
   */
  public static final String FIRST_LAST_ERROR_MESSAGE = "[ERROR] *** Imposition cannot be imported. Please split the first and the last " + "readerspread in FastImpose and try again. ***";
  
  /**
   * Unit codes that convert passes to IOB_Size2Size as source and destination; they index its
   * factor table, which is documented there as points and millimetres.
   */
  private static int IOB_cDPT = 0;
  private static int IOB_cMM = 1;

  /**
   * FileURL2File ignores any string that does not start with this prefix, and uses it again to
   * rebuild a URL after hex-encoding the rest of the string.
   */
  private static String sFileProto = "file:";

  /**
   * Runs the whole import in a fixed order: find or create the imposition, set its file, build
   * books, flush the structure, assign pages, auto-assign books with a regular expression, then
   * import sheets and map separations unless ignoreMarks is set, and finally patch the first
   * book's trims. A null context is replaced by a ServerContext for jobId. With ignoreFidAttribute
   * the EG:FID lookup is skipped, so a new imposition is always created.
   */
  static Imposition importImposition(final String jobId, FastTrackContext context, JDFRunList runList, JDFColorantControl colorantControl,
      JDFScreeningParams screeningParams, JDFColorPool colorPool, JDFNode node, BG_TURL nodeUrl, BG_TURL jdfUrl,
      JDF2FastTrackTicketParameters ticketParams, boolean ignoreFidAttribute, boolean ignoreMarks)
      throws Exception
  {
    logger.debug("Importing imposition " + nodeUrl + " (impFile=" + jdfUrl + ", shardId=" + jobId + ") ...");
    if (context == null)
    {
      context = new ServerContext(jobId);
    }

    // Set only on the create path when the JDF carries ColorantControl. Later its presence selects
    // JDF separation mapping, and its absence makes the sheet import use one-to-one layer and
    // separation mapping.
    JDFSeparationMapper mapper = null;

    // EG:Locked is only logged and never stops the import.
    if (node.hasAttribute("EG:Locked") ? Boolean.valueOf(node.getAttribute("EG:Locked")).booleanValue() : false)
    {
      logger.debug("    -- lock attribute will be ignored during import");
    }

    // retrieve pid
    String pid = node.hasAttribute("EG:ProductID") ? node.getAttribute("EG:ProductID") : null;
    logger.trace("  -- pid:" + pid);

    // job id stored in the JDF
    String jdfJobId = node.hasAttribute("EG:BackStageJID") ? node.getAttribute("EG:BackStageJID") : null;

    // set imposition name to jdf url name
    String name = jdfUrl == null ? nodeUrl.FilePart() : jdfUrl.FilePart();

    logger.trace("  -- jid:" + jdfJobId);
    // A different job id in the JDF produces only a warning in the job log, and the data is still
    // imported into jobId.
    if ((jdfJobId != null) && (!jdfJobId.equals(jobId)))
    {
      logger.debug("    -- job id in the JDF file is different from the id of the job where the " + "JDF file should be imported");
      Logger.getLogger(JobLogEvent.getLoggerName(jobId)).warn("Job id in the JDF file is different from the id of the job where the JDF file should be imported.");
    }

    // get fid
    String fid = null;
    if (!ignoreFidAttribute && node.hasAttribute("EG:FID"))
      fid = node.getAttribute("EG:FID");
    logger.trace("  -- fid:" + fid);

    // get comment
    String comment = node.getAttribute("Comment");
    logger.trace("  -- comment:" + comment);

    // ask ftd if this imposition has a template
    BG_TURL templateLocation = LookupMgr.getFileManagerLocal().askFtdForImpTemplate(jobId, jdfUrl);

    Imposition imposition = null;
    if (fid != null)
    {
      // if fid not null, look if an imposition exists with this fid in this job
      Collection imps = ImpositionUtil.getLocalHome().findByJidImpositionId(jobId, fid);

      // Only the first imposition with this fid is considered, even if the finder returns more.
      if (!imps.isEmpty())
      {
        logger.debug("    -- imposition found");
        imposition = (Imposition) imps.iterator().next();
        // The assertion runs before the type check, so even a planning imposition that is then
        // discarded goes through it.
        PagelistLib.assertImpositionNotLocked(imposition);

        // type 1 is a planning imposition, which is not reused
        if (imposition.getType() == 1)
        {
          logger.debug("    -- but it is a planning one and will be ignored");
          imposition = null;
        }
      }
    }

    // update imposition if it was found, create it otherwise
    if (imposition != null)
    {
      logger.debug("  -- imposition will be updated");

      // A reused imposition keeps its inks and use case; only name, pid, comment and template URL
      // are refreshed.
      imposition.setImpositionName(name);
      imposition.setPid(pid);
      imposition.setComment(comment);
      imposition.setTemplateUrl(templateLocation == null ? null : templateLocation.toString());
    } else
    {
      logger.debug("  -- imposition will be created");
      // The use case comes from the job's use case manager. The literal arguments 2, 0 and false
      // are passed as they stand.
      imposition = ImpositionUtil.getLocalHome().create(jobId, pid, name, comment,
          LookupMgr.getUseCaseManagerLocal().getUseCase(context.getJobId()), 2, 0,
          templateLocation == null ? null : templateLocation.toString(), false);

      // With ColorantControl, inks are built from the JDF colorant data and the use case is set to
      // 1; without it, the job's default use case is applied to the new imposition.
      if (colorantControl != null)
      {
        logger.debug("using color mapping from the JDF file");
        mapper = new JDFSeparationMapper(jobId, colorantControl, screeningParams, colorPool);
        imposition.setJobInks(mapper.createJobInks());
        imposition.setUseCase(1);
      } else
      {
        logger.debug("using color mapping from the job");
        LookupMgr.getUseCaseManagerLocal().applyUseCaseDefaultLocal(jobId, imposition);
      }
    }

    // set imposition file
    if (jdfUrl != null)
    {
      // When both URLs have the same path, the imposition lives inside the node's own file, so a
      // dummy file URL keyed by the imposition id is used instead and created if it does not yet
      // exist.
      if (jdfUrl.GetPath().equals(nodeUrl.GetPath()))
      {
        jdfUrl = new Uri(jobId, "FTImposition", imposition.getId()).getDummyFileUrl(context);
        FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(jobId, jdfUrl);
      }
      LookupMgr.getPagelistManagerLocal().setImpositionFile(jobId, imposition.getId(), jdfUrl, true);
      // The up-to-date flag follows the ticket's import-page-assignments setting; without a
      // separate imposition file it is always false.
      LookupMgr.getPagelistManagerLocal().setImpositionUpToDateLocal(jobId, imposition, ticketParams.getImportPageAssignments());
      logger.debug("  -- imposition file " + jdfUrl + " set");
    } else
    {
      LookupMgr.getPagelistManagerLocal().setImpositionUpToDateLocal(jobId, imposition, false);
    }

    // import books
    logger.trace("  -- going to import books");
    VElement pageListElems = new VElement();
    // Any failure reading PageList resources, including a node without a resource pool, leaves the
    // vector empty, so the book loop runs zero times and the RunList fallback below can apply.
    try
    {
      pageListElems = node.getResourcePool().getPoolChildren("PageList", new JDFAttributeMap(), "");
    } catch (Exception e)
    {
      logger.info("no pagelist found in JDF file");
    }

    // Collects books, spreads, slots and layers in call order; every nextBook, createSpread and
    // adjustImpositionLayers call below feeds this one builder.
    ImpositionStructure is = new ImpositionStructure(imposition);

    // index is both the book index handed to nextBook and importBook and, after the loop, the
    // count of page lists that tells whether the RunList fallback is needed.
    int index = 0;
    for (Iterator i = pageListElems.iterator(); i.hasNext(); index++)
    {
      JDFResource pageList = ((JDFResource) i.next());
      VElement subPageLists = pageList.getElementsByTagName_KElement("PageList", "");
      // Layers are set once, from the nested PageList partitions of the first page list; each
      // partition becomes one layer, and later page lists reuse those layers.
      if (index == 0)
        adjustImpositionLayers(imposition, subPageLists, is);

      JDFResource element = null;
      // A page list without nested partitions holds its PageData itself; otherwise only the first
      // partition is read for the slot layout.
      if (subPageLists.isEmpty())
      {
        element = pageList;
      } else
      {
        element = (JDFResource) subPageLists.firstElement();
      }

      // Book trims come from EG:VTrim/EG:HTrim or EG:TrimSize on the page list, falling back to
      // the ticket defaults, which are not converted.
      is.nextBook(pageList, pageList.getDescriptiveName(), pageList.getAttribute("Comment"), getVTrim(pageList,
          ticketParams.getDefaultVTrim()), getHTrim(pageList, ticketParams.getDefaultHTrim()), index);
      importBook(element, imposition, index, node, is);
    }

    // Without page lists but with RunList leaves, a single book named "Runlist 1" with one layer
    // is built, sized by the number of pages the leaves reference.
    if (index == 0 && !runList.getLeaves(false).isEmpty())
    {
      // create a book if no pagelist found but only runList

      is.nextBook(runList, "Runlist 1", null, ticketParams.getDefaultVTrim(), ticketParams.getDefaultHTrim(), 0);

      adjustImpositionLayers(imposition, null, is);

      // determine total number of pages
      int countPages = 0;
      Collection leaves = runList.getLeaves(false);
      for (Iterator i = leaves.iterator(); i.hasNext();)
      {
        JDFRunList rl = ((JDFRunList) i.next());
        try
        {
          // Each leaf adds the number of entries in its Pages list, or 1 when that list is empty.
          JDFIntegerList pagesId = rl.getPages().getIntegerList();
          if (pagesId.size() == 0)
          {
            countPages += 1;
          } else
          {
            countPages += pagesId.size();
          }
        } catch (Exception e)
        {
          // If reading Pages fails, the count is replaced by the whole RunList's NPage rather than
          // added to, and any later leaves keep adding to that value.
          countPages = runList.getNPage();
        }
      }

      // create first odd reader spreads
      int slotIndex = 0;
      // The first spread holds only a right page, middle spreads hold two pages, and a trailing
      // left-only spread takes an odd last page. For 6 pages: slot 0, then slots 1-2 and 3-4, then
      // slot 5 alone. For 5 pages the loop ends at slotIndex 5 and no trailing spread is added.
      slotIndex = createSpread(slotIndex, 0, 1, is);
      while (slotIndex < countPages - 1)
      {
        slotIndex = createSpread(slotIndex, 1, 1, is);
      }

      if (countPages > slotIndex)
      {
        slotIndex = createSpread(slotIndex, 1, 0, is);
      }
      index++;
    }

    // flush
    is.flush();

    // page slots and imposition layers by content object ord
    final Hashtable pageSlotsByKey = new Hashtable();
    final Hashtable layersByKey = new Hashtable();

    importPageAssignments(imposition, is, node, runList, nodeUrl, pageSlotsByKey, layersByKey, ticketParams, pageListElems);

    // auto assign pages for books with a page assignment expression
    for (Iterator bookIterator = is.getBooks().iterator(); bookIterator.hasNext();)
    {
      Book book = (Book) bookIterator.next();
      // Books with a page assignment expression are auto-assigned after the explicit assignments
      // from the RunList.
      if (book.getPageAssignmentRegExp() != null)
      {
        LookupMgr.getPageAssignerLocal().autoAssignPagesForBook(book.getJid(), book.getId(), null, 0, false, true, false);
      }
    }

    // Filled by the sheet import with each sheet slot created or updated, then used by separation
    // mapping and delivered-separation updates.
    FlatInfo flatInfo = new FlatInfo(jobId, imposition);
    boolean useOneToOneMapping = (mapper == null);

    // With ignoreMarks, sheets, separation mapping, delivered separations and plate outdating are
    // all skipped, but books and page assignments remain imported.
    if (!ignoreMarks)
    {
      importSheets(jobId, context, imposition, node, nodeUrl, pageSlotsByKey, layersByKey, flatInfo, ticketParams, useOneToOneMapping);

      if (mapper != null)
      {
        // The JDF colorant mapping is used only for newly created impositions with
        // ColorantControl; otherwise page slot layers are mapped through the plate mapping.
        mapper.mapSeparations(imposition, flatInfo);
      } else
      {
        PlateMapping.mapPageSlotLayersImposition(jobId, imposition, false, flatInfo);
      }

      UseCaseManager.updateDeliveredSeparations(jobId, imposition, flatInfo, Boolean.valueOf(true));

      LookupMgr.getPlateManagerLocal().outdateImpositionLocal(jobId, imposition);
    }

    // Runs even when marks are ignored, so a book without trims still gets them from its first
    // page slot.
    patchBookTrimSizes(imposition);

    return imposition;
  }

  /**
   * Trims below 0.1 are treated as unset and copied from the first page slot of the first spread
   * of the first book. Any exception, including an imposition with no book, spread or slot, is
   * printed to standard output and ignored.
   */
  private static void patchBookTrimSizes(Imposition imposition)
  {
    // patch the book trim sizes from those on the first imported slot
    try
    {
      Book firstBook = (Book) imposition.getTheBook().iterator().next();
      if (firstBook.getHTrim() < 0.1)
      {
        logger.trace("   -- Patching trim sizes for the first book ...");
        ReaderSpread firstSpread = (ReaderSpread) firstBook.getTheReaderSpread().iterator().next();
        PageSlot pageSlot = (PageSlot) firstSpread.getThePageSlot().iterator().next();
        firstBook.setHTrim(pageSlot.getHTrim());
        firstBook.setVTrim(pageSlot.getVTrim());
      }
    } catch (Exception e)
    {
      System.out.println("error while patching trim sizes");
      e.printStackTrace();
    }
  }

  /**
   * For every page of every RunList leaf, resolves the target book and layer, maps page list
   * positions onto page slots, and records the slots and layer under a numeric key. Unless the
   * ticket disables page assignment import, it also assigns the resolved page to the slot layers,
   * or unassigns them when no file is found. First and last page clashes throw
   * FIRST_LAST_ERROR_MESSAGE.
   */
  private static void importPageAssignments(Imposition imposition, ImpositionStructure structure, JDFNode node, JDFRunList runList,
      BG_TURL jdfUrl, Hashtable pageSlotsByKey, Hashtable layersByKey, JDF2FastTrackTicketParameters ticketParams,
      VElement pageListElems) throws Exception
  {

    logger.trace("   -- importing page assignment...");

    // cache of resolved page urls
    Hashtable pageLookup = new Hashtable();

    // A problem:
    // if either first or last page is a placeholder, all placeholders
    // shall be
    // the same + all other pages shall be different!!!
    //

    final HashMap[] clashDetectionMaps = new HashMap[structure.getBooks().size()]; // only
    // contains
    // bindable
    // pages!!!
    final Vector bookStartIndexes = new Vector(structure.getBooks().size());
    for (int i = 0; i < clashDetectionMaps.length; i++)
    {
      clashDetectionMaps[i] = new HashMap();
    }
    FTDPageInfo pageInfo = new FTDPageInfo(imposition.getJid());
    // -- build book index table

    Hashtable pageListIndex = new Hashtable();
    int bookStartIndex = 0;
    for (int i = 0; i < structure.getBooks().size(); i++)
    {
      // Maps each page list ID to its book index so getAssignment can resolve a PageListRef rRef.
      pageListIndex.put(structure.getPagelist(i).getID(), new Integer(i));
      bookStartIndexes.add(i, new Integer(bookStartIndex));
      bookStartIndex += structure.getBookSize(i);
    }

    // -- build layer index table

    Hashtable impLayerIndex = new Hashtable();
    // Maps layer names to layer positions so getAssignment can resolve a PartVersion reference.
    for (int i = 0; i < structure.getImpositionLayers().size(); i++)
    {
      impLayerIndex.put(((ImpositionLayer) structure.getImpositionLayers().get(i)).getLayerName(), new Integer(i));
    }

    int nPagesInRunlist = 0;
    int runListOffset = 0;

    PathFinder outputFolder = null;
    String rootResolved = ticketParams.getPageRootResolved();
    // With a configured page root, page files are searched under it through PathFinder instead of
    // relative to the JDF file.
    if (rootResolved != null && rootResolved.length() > 0)
    {
      outputFolder = new PathFinder(rootResolved);
    }
    Collection rl2 = runList.getLeaves(false);

    int count = 1;

    for (Iterator leaves = rl2.iterator(); leaves.hasNext();)
    {

      JDFRunList currentRunList = (JDFRunList) leaves.next();
      JDFIntegerRangeList pageRange1 = null;

      // A leaf whose Pages cannot be read is treated as having none and falls back to the default
      // index range below.
      try
      {
        pageRange1 = currentRunList.getPages();
      } catch (Exception e)
      {
        logger.debug("could not get pages from runlist, probably placeholder");
      }

      JDFIntegerList pageIndexes;
      if (pageRange1 == null)
      {
        pageIndexes = new JDFIntegerList();
      } else
        pageIndexes = pageRange1.getIntegerList();

      // NPage of 0 is counted as 1, so every leaf yields at least one page and advances the
      // running offset by at least one.
      int pagesInRunlist = currentRunList.getNPage();
      if (pagesInRunlist == 0)
      {
        pagesInRunlist = 1;
      }

      // Without explicit Pages, the leaf's pages are numbered 0 up to NPage minus 1.
      if (pageIndexes.size() == 0)
      {
        pageIndexes = new JDFIntegerList();
        for (int i = 0; i < pagesInRunlist; i++)
        {
          pageIndexes.add(i);
        }
      }

      // The placement list is recomputed on each iteration, but it depends only on the leaf, not
      // on nPlaceholder.
      for (int nPlaceholder = 0; nPlaceholder < pageIndexes.size(); nPlaceholder++)
      {
        JDFIntegerList pagePlaces1;
        JDFLayoutElement layoutElement = currentRunList.getLayoutElement();

        // Placements come from the RunList's PageListIndex when there is no LayoutElement. The
        // literal "-1 ~ 0" is expanded by hand to the last and first positions. Any other
        // LayoutElement supplies its own PageListIndex.
        if (layoutElement == null)
        {
          JDFIntegerRangeList pageRange = currentRunList.getPageListIndex();
          if (pageRange == null)
          {
            pagePlaces1 = new JDFIntegerList();
          } else
            pagePlaces1 = pageRange.getIntegerList();
        } else if (layoutElement.hasAttribute("PageListIndex") && layoutElement.getAttribute("PageListIndex").equals("-1 ~ 0"))
        {
          pagePlaces1 = new JDFIntegerList();
          pagePlaces1.add(-1);
          pagePlaces1.add(0);

        } else
        {
          JDFIntegerRangeList pageRange = layoutElement.getPageListIndex();
          if (pageRange == null)
          {
            pagePlaces1 = new JDFIntegerList();
          } else
            pagePlaces1 = pageRange.getIntegerList();
        }

        // with page lists, the page list index is used; without them, the
        // position in the runlists is used
        int layoutElementIndex;

        // Without page lists the key is the running position across leaves: after a 2-page leaf, a
        // 4-page leaf uses keys 2 to 5. With page lists it is the placement at position
        // nPlaceholder, which must exist in the list.
        if (pageListElems.isEmpty())
        {
          layoutElementIndex = nPlaceholder + runListOffset;
          logger.trace(layoutElementIndex + " -- no pagelist info. Index, " + nPlaceholder + " Offset: "
              + runListOffset);
        } else
        {
          layoutElementIndex = ((Integer) pagePlaces1.elementAt(nPlaceholder)).intValue();
          logger.trace(layoutElementIndex + " ++ pagelist info. Index" + nPlaceholder);
        }

        logger.trace("       -- page slot indexes: " + pagePlaces1);
        int[] result = getAssignment(currentRunList, pageListIndex, impLayerIndex);
        // Without a PageListRef, book 0 and layer 0 are used, and the placement is reduced to the
        // runlist position alone.
        int bookIndex = result == null ? 0 : result[0];
        int layerIndex = result == null ? 0 : result[1];

        logger.trace("       -- assignment: bookIndex=" + bookIndex + ", layerIndex=" + layerIndex);
        if (result == null)
        { // no book info: only put page in the position indicated by the runlist index
          pagePlaces1 = new JDFIntegerList(String.valueOf(layoutElementIndex));
          logger.trace("       -- no assignment info, page slot indexes changed to: " + pagePlaces1);
        }

        // In each of these three cases nothing is recorded in the key tables, so the matching
        // content objects later get no sheet slot.
        if (pagePlaces1.size() == 0)
        { // no page placements
          logger.trace("       -- no page slots");
        }

        else if (structure.getImpositionLayers().size() <= layerIndex)
        { // selected imposition layer not found
          logger.trace("       -- imposition layer not found");
        } else if (structure.getBooks().size() <= bookIndex)
        {
          logger.trace("       -- book not found");
        } else
        { // has book and layer
          ImpositionLayer il = (ImpositionLayer) structure.getImpositionLayers().get(layerIndex);

          Vector slots = new Vector();
          Vector layers = new Vector();

          boolean importHint = false;
          // Placements are normalised into the book: a negative index counts from the end, so -1
          // in an 8-page book becomes 7, and an index at or beyond the size wraps, so 8 becomes 0
          // and 9 becomes 1.
          int size = structure.getBookSize(bookIndex);
          for (int i = 0; i < pagePlaces1.size(); i++)
          {

            int pageIndex = ((Integer) pagePlaces1.elementAt(i)).intValue();

            if (pageIndex < 0)
            {
              pageIndex = pageIndex + size;
            }

            // wrap indexes beyond the end of the book
            while (pageIndex >= size)
            {
              pageIndex = pageIndex - size;
            }
            slots.add(structure.getSlot(bookIndex, pageIndex));
            layers.add(structure.getLayer(bookIndex, pageIndex, layerIndex));
            // without importing page assignments, only the mapping is remembered
            if (!(ticketParams.getImportPageAssignments() || importHint))
            {
              importHint = true;
            }
          }

          logger.trace(">>Adding mapping " + layoutElementIndex);
          // Keys are made unique across layers and books: in books of 8 and 4 pages with two
          // layers, index 3 on layer 1 of book 1 becomes 3 + 1*4 = 7, then 7 + 8*2 = 23.
          if (layerIndex > 0)
          {
            layoutElementIndex = layoutElementIndex + (layerIndex) * size;
            logger.trace(">>compensated for layer " + layoutElementIndex);
          }
          if (bookIndex > 0)
          {
            layoutElementIndex = layoutElementIndex + ((Integer) bookStartIndexes.get(bookIndex)).intValue()
                * structure.getImpositionLayers().size();
            logger.trace(">>compensated for book " + layoutElementIndex);
          }

          // Remember for next
          pageSlotsByKey.put(new Integer(layoutElementIndex), slots);
          layersByKey.put(new Integer(layoutElementIndex), il);

          if (importHint)
          {
            logger.trace("       -- skipping page assignment on existing page slots");
          } else
          {
            // Without a LayoutElement the slot is treated as blank; otherwise only IsBlank "1" or
            // "true" in any case counts as blank.
            boolean blank = true;
            if (layoutElement != null)
            {
              blank = layoutElement.getAttribute("IsBlank") != null
                  && ("1".equals(layoutElement.getAttribute("IsBlank")) || "true".equalsIgnoreCase(layoutElement.getAttribute("IsBlank")));
            }
            logger.trace("       -- blank: " + blank);

            // do the page assignment

            BG_TURL nnpFile = findUrl(jdfUrl, outputFolder, layoutElement, currentRunList.getDirectory(), pageLookup);
            if (nnpFile == null && outputFolder != null && layoutElement != null && layoutElement.getFileSpec() != null)
            {
              nnpFile = outputFolder.createPlaceHolder(layoutElement.getFileSpec().getURL());
            }
            logger.trace("       -- url: " + nnpFile);

            String productID = currentRunList.getAttribute("ProductID");
            logger.trace("       -- product id:" + productID);

            // A null URL yields a null page, which leads to the unassign branch below.
            Page page = nnpFile == null ? null : getPage(imposition.getJid(), nnpFile, currentRunList, imposition.getMode(),
                pageInfo, Integer.valueOf(nPlaceholder));

            // Front means position 0 (or size, which wraps to 0); back means size minus 1 or -1. A
            // page on both, such as a "-1 ~ 0" cover, must match any earlier such page for the
            // same book and layer. A page on only one side stores null and fails if a non-null
            // page was already recorded for that layer.
            boolean existsInFront = pagePlaces1.contains(Integer.valueOf(0)) || pagePlaces1.contains(Integer.valueOf(size)) ? true
                : false;
            boolean existsInBack = pagePlaces1.contains(Integer.valueOf(size - 1)) || pagePlaces1.contains(Integer.valueOf(-1)) ? true
                : false;

            // some tests on the first and last spreads
            if (existsInFront && existsInBack)
            { // placeholder or bindable
              if (clashDetectionMaps[bookIndex].containsKey(il))
              {
                if (!FastTrackToolBox.sameObject(clashDetectionMaps[bookIndex].get(il), page))
                  throw new FastTrackException(FIRST_LAST_ERROR_MESSAGE);
              } else
              {
                clashDetectionMaps[bookIndex].put(il, page);
              }
            } else if (existsInFront || existsInBack)
            { // always bindable
              if (clashDetectionMaps[bookIndex].put(il, null) != null)// check
                // for
                // different
                // pageobjects!
                throw new FastTrackException(FIRST_LAST_ERROR_MESSAGE);

            }

            if (page != null)
            {
              logger.trace("       -- going to assign a page " + page + " to page slot layers " + layers);

              // Assigns the page to every collected slot layer. A page without a normalised file
              // is a placeholder, for which an AUTO_PAGE_DELIVERED automation is queued.
              PageAssigner.assignPageToPageSlotLayers(imposition.getJid(), page, layers, false);

              if (page.getTheNormalizedFile() == null)
              {
                // placeholder case
                UpdateInfo.addAutomation(imposition.getJid(), FastTrackConstants.AUTO_PAGE_DELIVERED, page.getId());
              }
            } else
            {
              logger.trace("       -- going to unassign page slot layers " + layers);
              // The blank flag derived from IsBlank decides how the slot layers are left once
              // unassigned.
              PageAssigner.unassignPageSlotLayers(imposition.getJid(), layers, blank, false);
            }
          }

        }
      }

      // The offset advances by the leaf's NPage (at least 1), not by the number of page indexes
      // processed for it.
      runListOffset += pagesInRunlist;
      logger.trace(">>>>>>nPagesInRunlist " + pagesInRunlist);
      logger.trace(">>>>>>runListOffset " + runListOffset);

    }

  }

  /**
   * Returns null when the URI has a query or fragment. Otherwise the authority is rebuilt into a
   * new URI because java.io.File(URI) rejects URIs that carry an authority component. Any
   * exception also yields null.
   */
  private static java.io.File URI2File(java.net.URI in)
  {
    java.io.File fileOut = null;
    java.net.URI uri2File = in;
    try
    {
      String authUri = uri2File.getAuthority();
      String queryUri = uri2File.getQuery();
      String fragmentUri = uri2File.getFragment();
      if (queryUri != null || fragmentUri != null) // cannot deal with it yet
        return null;
      if (authUri != null)
        uri2File = new java.net.URI(in.getScheme(), "//" + authUri, in.getPath(), null);
      fileOut = new java.io.File(uri2File);

    } catch (Throwable t)
    {
    }
    return fileOut;
  }

  /**
   * Returns the file only when it exists on disk, otherwise null.
   */
  private static java.io.File TestFile(java.io.File file2Test)
  {
    java.io.File fileRet = null;
    if (file2Test != null && file2Test.exists())
      fileRet = file2Test;
    return fileRet;
  }

  /**
   * Tries up to five conversions and stops at the first that gives an existing file: URI to File,
   * BG_TURL of the raw string, BG_TURL of the parsed URI's string, BG_TURL of the hex-decoded
   * string, and BG_TURL with the part after the prefix hex-encoded. Each attempt swallows its own
   * exceptions. Strings without the prefix, or with no existing file, return null.
   */
  public static java.io.File FileURL2File(String file2convert)
  {
    if (file2convert != null && file2convert.startsWith(sFileProto))
    {
      java.io.File fileRet = null;
      java.net.URI uriFromStr = null;
      try
      {
        uriFromStr = new java.net.URI(file2convert);
        java.io.File tmpFile = URI2File(uriFromStr);
        if (tmpFile != null)
          fileRet = TestFile(tmpFile);
      } catch (Throwable t)
      {
      }

      if (fileRet == null)
        try
        { // For BG_TURL to work, we must have:
          // file:///
          BG_TURL localTurl = new BG_TURL(file2convert);
          fileRet = TestFile(new java.io.File(localTurl.LocalName()));
        } catch (Throwable t)
        {
        }

      if (fileRet == null && uriFromStr != null)
        try
        { // For BG_TURL to work, we must have:
          // file:///
          BG_TURL localTurl = new BG_TURL(uriFromStr.toString());
          fileRet = TestFile(new java.io.File(localTurl.LocalName()));
        } catch (Throwable t)
        {
        }

      if (fileRet == null)
        try
        {
          // retry with the url decoded from hex
          BG_TURL localTurl = new BG_TURL(BG_TURL.FromHex(file2convert, true));
          fileRet = TestFile(new java.io.File(localTurl.LocalName()));
        } catch (Throwable t)
        {
        }

      if (fileRet == null)
        try
        {
          // retry with the part after 'file:' encoded to hex
          BG_TURL localTurl = new BG_TURL(sFileProto + BG_TURL.ToHex(file2convert.substring(sFileProto.length())));
          fileRet = TestFile(new java.io.File(localTurl.LocalName()));
        } catch (Throwable t)
        {
        }
      return fileRet;
    } else
      return null;
  }

  /**
   * Caching wrapper keyed by the FileSpec URL. A null result is not cached: Hashtable rejects null
   * values, and the exception from that put, like any other exception here (for instance a null
   * LayoutElement), is returned as null.
   */
  private static BG_TURL findUrl(BG_TURL baseUrl, PathFinder outputFolder, JDFLayoutElement lme, String dir, Hashtable pageLookup)
      throws Exception
  {
    try
    {
      String key = lme.getFileSpec().getURL();
      if (!pageLookup.containsKey(key))
      {
        logger.trace("cache miss for " + key);
        pageLookup.put(key, findUrl(baseUrl, outputFolder, lme, dir));
      } else
      {
        logger.trace("cache hit for " + key);
      }
      return (BG_TURL) pageLookup.get(key);
    } catch (Exception e)
    {
      return null;
    }
  }

  private static BG_TURL findUrl(BG_TURL baseUrl, PathFinder outputFolder, JDFLayoutElement lme, String dir) throws Exception
  {
    BG_TURL result = null;
    if (lme != null && lme.getFileSpec() != null)
    {
      String fu = lme.getFileSpec().getURL();
      if (outputFolder == null)
      {

        if (fu.startsWith("file://"))
        {
          File file = FileURL2File(fu);
          if (file != null && file.getParentFile().exists())
          {
            logger.trace("    -- Folder for file " + file + " found");
            result = new BG_TURL(fu);
          } else
          {
            // Maybe the folder is not visible from here or not
            // accessible, try again from the folder of the node file...
            logger.trace("    -- Folder for file " + file + " not found using JDF file as base");
            final String fn = fu.substring(fu.lastIndexOf('/') + 1);
            // this is always relative
            result = getURL(baseUrl.Parent(), fn);
          }
        } else if (dir != null && dir.length() > 1)
        {
          logger.trace("    -- using directory attribute as base:'" + dir + "'");
          result = getURL(new BG_TURL(dir), fu);
        } else
        { // default behavior
          logger.trace("    -- using directory of JDF file as base");
          // this is always relative
          result = getURL(baseUrl.Parent(), fu);
        }
      } else
      {
        result = outputFolder.find(fu);
      }
    }
    return result;
  } // findUrl

  /**
   * Opens a spread whose left side holds leftPages and whose right side holds rightPages, with
   * positions on the right numbered after the left ones. Each slot gets one layer entry per
   * imposition layer, so the layers must already be set. Returns the next free slot index.
   */
  private static int createSpread(int pageSlotIndex, Vector leftPages, Vector rightPages, ImpositionStructure structure)
      throws Exception
  {
    int nLeftPages = leftPages.size();
    int nRightPages = rightPages.size();
    structure.nextSpread(-nLeftPages);
    for (int i = 0; i < nLeftPages; i++)
    {
      addSlot(i, pageSlotIndex++, (JDFPageData) leftPages.get(i), structure);
      for (Iterator layers = structure.getImpositionLayers().iterator(); layers.hasNext();)
      {
        ImpositionLayer il = (ImpositionLayer) layers.next();
        structure.nextLayer(il);
      }
    }

    for (int i = 0; i < nRightPages; i++)
    {
      addSlot(i + nLeftPages, pageSlotIndex++, (JDFPageData) rightPages.get(i), structure);
      for (Iterator layers = structure.getImpositionLayers().iterator(); layers.hasNext();)
      {
        ImpositionLayer il = (ImpositionLayer) layers.next();
        structure.nextLayer(il);
      }
    }

    return pageSlotIndex;
  }

  /**
   * Same spread layout as the PageData variant but with unlabelled slots; used by the RunList
   * fallback, where only page counts are known.
   */
  private static int createSpread(int pageSlotIndex, int nLeftPages, int nRightPages, ImpositionStructure structure)
      throws Exception
  {
    structure.nextSpread(-nLeftPages);
    for (int i = 0; i < nLeftPages; i++)
    {
      structure.nextSlot(i, pageSlotIndex++);
      for (Iterator layers = structure.getImpositionLayers().iterator(); layers.hasNext();)
      {
        ImpositionLayer il = (ImpositionLayer) layers.next();
        structure.nextLayer(il);
      }
    }

    for (int i = 0; i < nRightPages; i++)
    {
      structure.nextSlot(i + nLeftPages, pageSlotIndex++);
      for (Iterator layers = structure.getImpositionLayers().iterator(); layers.hasNext();)
      {
        ImpositionLayer il = (ImpositionLayer) layers.next();
        structure.nextLayer(il);
      }
    }

    return pageSlotIndex;
  }

  /**
   * Reads one PageData and, when it declares FoldOutPages, consumes one more PageData per entry as
   * fold-out panels on the same side. An exhausted iterator returns an empty vector, and running
   * out while reading fold-outs throws NoSuchElementException.
   */
  private static Vector getPages(Iterator it) throws Exception
  {

    Vector pages = new Vector();
    if (it.hasNext())
    {
      JDFPageData page = (JDFPageData) it.next();
      pages.add(page);
      JDFIntegerList foldOutPages;
      if ((foldOutPages = page.getFoldOutPages()) != null)
      {
        for (int i = 0, size = foldOutPages.size(); i < size; i++)
        {
          page = (JDFPageData) it.next();
          pages.add(page);
        }
      }
    }
    return pages;
  }

  /**
   * The page label minus its prefix and suffix becomes the slot's label: label "A12b" with prefix
   * "A" and suffix "b" gives "12". Per-page trims default to 0 when absent.
   */
  private static void addSlot(int left, int index, JDFPageData page, ImpositionStructure structure) throws Exception
  {

    String fid = page.getPageLabel();
    String pageLabelPrefix = page.getPageLabelPrefix();
    String pageLabelSuffix = page.getPageLabelSuffix();

    // strip of any prefix and suffix
    if (pageLabelPrefix != null && fid.startsWith(pageLabelPrefix))
    {
      fid = fid.substring(pageLabelPrefix.length());
    }
    if (pageLabelSuffix != null && fid.endsWith(pageLabelSuffix))
    {
      fid = fid.substring(0, fid.length() - pageLabelSuffix.length());
    }

    structure.nextSlot(left, index, pageLabelPrefix, fid, pageLabelSuffix, page.getAttribute("Comment"), getVTrim(page,
        0), getHTrim(page, 0));
  }

  /**
   * EG:VTrim is converted from points to millimetres. Otherwise the text after the first space of
   * EG:TrimSize is used: "595.28 841.89" gives about 297.0. A TrimSize without a space is parsed
   * whole. A missing or unparsable TrimSize returns def unconverted, while an unparsable EG:VTrim
   * throws.
   */
  private static double getVTrim(JDFElement e, double def)
  {
    if (e.hasAttribute("EG:VTrim"))
    {
      return convert(Double.parseDouble(e.getAttribute("EG:VTrim")));
    }
    // check TrimSize
    try
    {
      String v = e.getAttribute("EG:TrimSize");

      return convert(Double.parseDouble(v.substring(v.indexOf(' ') + 1)));
    } catch (Exception ex)
    {
      return def;
    }
  }

  /**
   * Uses the text before the first space of EG:TrimSize: "595.28 841.89" gives about 210.0
   * millimetres. A TrimSize without a space makes substring fail, so def is returned unconverted.
   */
  private static double getHTrim(JDFElement e, double def)
  {
    if (e.hasAttribute("EG:HTrim"))
    {
      return convert(Double.parseDouble(e.getAttribute("EG:HTrim")));
    }
    // check TrimSize
    try
    {
      String v = e.getAttribute("EG:TrimSize");

      return convert(Double.parseDouble(v.substring(0, v.indexOf(' '))));
    } catch (Exception ex)
    {
      return def;
    }
  }

  /**
   * Prefers PartVersion, then DescriptiveName, then the supplied default.
   */
  private static String getLayerName(JDFElement lme, String def)
  {
    if (lme.hasAttribute("PartVersion"))
    {
      return lme.getAttribute("PartVersion");
    }
    if (lme.hasAttribute("DescriptiveName"))
    {
      return lme.getAttribute("DescriptiveName");
    }
    return def;
  }

  /**
   * Sets the layer count to the number of partitions, or 1 without them. Existing layers with an
   * index at or beyond that count are removed; the rest are renamed and stored at their index. New
   * layers are then created from the kept count upwards. With layers 0-2 and two partitions, layer
   * 2 is removed, 0 and 1 are renamed, and none are created.
   */
  private static void adjustImpositionLayers(Imposition imposition, VElement partitions, ImpositionStructure structure)
      throws Exception
  {
    int nCurrentLayers;
    if (partitions == null || partitions.isEmpty())
    {
      nCurrentLayers = 1;
    } else
      nCurrentLayers = partitions.size();
    logger.trace("    --   number of layers in imposition: " + nCurrentLayers);
    Vector impositionLayers = new Vector();
    impositionLayers.setSize(nCurrentLayers);

    int i2 = 0; // n layers kept
    ImpositionLayer il;
    for (Iterator iterator = CMR.RWCopy(imposition.getTheImpositionLayer()).iterator(); iterator.hasNext();)
    {
      il = (ImpositionLayer) iterator.next();
      int k = il.getLayerIndex();
      if (k >= nCurrentLayers)
      {
        logger.trace("removing imposition layer #" + k);
        LookupMgr.getPagelistManagerLocal().removeImpositionLayerLocal(il.getJid(), il);
      } else
      {
        if (partitions != null && k < partitions.size())
        {
          il.setLayerName(getLayerName((JDFResource) partitions.get(k), "Layer" + (k + 1)));
        } else
          il.setLayerName("Layer" + (k + 1));

        impositionLayers.set(k, il);
        i2 += 1;
      }
    }

    for (int i = i2; i < nCurrentLayers; i++)
    {
      final String layerName;

      if (partitions != null && partitions.size() > i)
      {
        layerName = getLayerName((JDFResource) partitions.get(i), "Layer" + (i + 1));
      } else
      {
        layerName = "Layer" + (i + 1);
      }
      final ImpositionLayer il2 = ImpositionLayerUtil.getLocalHome().create(imposition.getJid(), layerName, i, imposition);
      impositionLayers.set(i, il2);
    }
    structure.setImpositionLayers(impositionLayers);
  } // adjustImpositionLayers

  /**
   * Reads the book's PageData in document order. The first spread has an empty left side and takes
   * the first page group on the right; every later spread takes one group left and one right. Four
   * PageData without fold-outs give the spreads []|[0], [1]|[2] and [3]|[], because getPages
   * returns an empty vector once the iterator is exhausted.
   */
  private static void importBook(JDFResource book, Imposition imposition, int bookIndex, JDFNode node, ImpositionStructure structure)
      throws Exception
  {
    logger.trace("    -- importing book #" + bookIndex + " ...");
    logger.trace("    --   pid:" + book.getAttribute("ProductID"));

    VElement nodes = book.getElementsByTagName_KElement("PageData", ""); // get
    // all
    // page
    // data
    // of
    // this
    // book
    int slotIndex = 0;

    if (!nodes.isEmpty())
    {
      Iterator it = nodes.iterator();

      Vector first = new Vector();
      slotIndex = createSpread(slotIndex, first, getPages(it), structure);

      while (it.hasNext())
      {
        slotIndex = createSpread(slotIndex, getPages(it), getPages(it), structure);
      }
    }
  }

  /**
   * @param runList
   * @param pageListIndex
   * @param impLayerIndex
   * @return int[] {bookIndex, layerIndex (0= default)}, or null without a page list reference
   * @throws Exception
   */
  private static int[] getAssignment(JDFRunList runList, Hashtable pageListIndex, Hashtable impLayerIndex) throws Exception
  {
    JDFLayoutElement layoutElement = runList.getLayoutElement();
    KElement refs = null;

    // The reference is read from the LayoutElement when present, otherwise directly from the
    // RunList.
    refs = layoutElement == null ? runList.getElement("PageListRef", "", 0) : layoutElement.getElement(
        "PageListRef", "", 0);

    if (refs == null)
      return null;
    String ref = refs.getAttribute("rRef");

    // An unknown rRef yields an index equal to the number of books, which the caller treats as
    // "book not found" and skips.
    int bookIndex = pageListIndex.containsKey(ref) ? ((Integer) pageListIndex.get(ref)).intValue() : pageListIndex.size();
    int layerIndex = 0;

    if (refs.hasChildElement("Part", ""))
    {
      refs = refs.getElement("Part", "", 0);

      // LayerIDs takes the left bound of its range, so "1 ~ 3" selects layer 1. An unknown
      // PartVersion yields the layer count, which the caller skips as not found.
      if (refs.hasAttribute("LayerIDs"))
      {
        String spanStr = refs.getAttribute("LayerIDs");
        JDFIntegerRange span = new JDFIntegerRange(spanStr);
        layerIndex = span.getLeft();
      } else if ((refs.hasAttribute("PartVersion"))) // layer is present
      {
        String version = refs.getAttribute("PartVersion");

        layerIndex = impLayerIndex.containsKey(version) ? ((Integer) impLayerIndex.get(version)).intValue()
            : impLayerIndex.size();
      }
    }
    return new int[]
    { bookIndex, layerIndex };
  }

  /**
   * Requires a Layout input resource and throws without one. Each Layout leaf is processed in a
   * fixed order: print group, sheet, side, sheet slots, signatures, then marks, because each step
   * reads the entities that earlier steps stored in the keyed tables. A final pass deletes print
   * groups, sheets and sides that no leaf produced.
   */
  private static void importSheets(String jobId, FastTrackContext context, Imposition imposition, JDFNode node, BG_TURL nodeLocation,
      Hashtable pageSlotsByKey, Hashtable layersByKey, FlatInfo flatInfo, JDF2FastTrackTicketParameters ticketParams,
      boolean mapUsingLayersAndSeparations) throws Exception
  {
    JDFLayout layout = (JDFLayout) node.getMatchingResource("Layout", JDFNode.EnumProcessUsage.AnyInput, null, 0);
    if (layout == null)
      throw new FastTrackException("No layout information in JDF file " + nodeLocation);
    // JDFLib's toNewLayout converts the Layout to its partitioned form before the leaves are read.
    layout.toNewLayout();

    VElement partitions = layout.getLeaves(false);

    // containers for created resources
    Vector prtGroups = new Vector();
    Vector sheets = new Vector();

    Hashtable prtGroupsById = new Hashtable();
    Hashtable sheetsById = new Hashtable();
    Hashtable sheetSidesById = new Hashtable();

    Vector prtGrpToDelete = new Vector();
    Vector sheetToDelete = new Vector();
    Vector sheetSideToDelete = new Vector();

    PathFinder outputFolder = null;
    String rootResolved = ticketParams.getMarkRootResolved();
    if (rootResolved != null && rootResolved.length() > 0)
    {
      outputFolder = new PathFinder(rootResolved);
    }
    // Marks are resolved once into a vector addressed by MarkObject Ord, shared by every
    // partition.
    JDFRunList runListMarks = (JDFRunList) node.getMatchingResource("RunList", JDFNode.EnumProcessUsage.Marks, new JDFAttributeMap(), 0);
    Vector marks = new Vector();
    if (runListMarks != null)
    {
      marks = getMarks(jobId, context, runListMarks.getLeaves(false), nodeLocation, outputFolder);
    }

    for (int sheetSideIndex = 0; sheetSideIndex < partitions.size(); sheetSideIndex++)
    {
      JDFLayout currentLayout = (JDFLayout) partitions.elementAt(sheetSideIndex);
      String signatureName = currentLayout.getSignatureName();
      String sheetName = currentLayout.getSheetName();

      // prtGroups holds the signature names seen so far; its size gives the next print group
      // index. A null return keeps the group stored by the earlier partition with that signature.
      PrintGroup grp = createOrUpdatePrintGroup(jobId, imposition, layout, currentLayout, prtGroups);
      if (grp != null)
        prtGroupsById.put(signatureName, grp);

      // sheets holds "signature-sheet" keys in order; its size gives the next sheet index.
      Sheet sheet = createOrUpdateSheet(jobId, layout, currentLayout, sheets, prtGroupsById);
      if (sheet != null)
        sheetsById.put(signatureName + "-" + sheetName, sheet);

      SheetSide sheetSide = createOrUpdateSheetSide(jobId, currentLayout, sheetsById, Boolean.valueOf(mapUsingLayersAndSeparations),
          flatInfo);
      if (sheetSide != null)
      {
        sheetSidesById.put(signatureName + "-" + sheetName + "-" + currentLayout.getSide(), sheetSide);
      }
      createOrUpdateSheetSlots(jobId, currentLayout, pageSlotsByKey, layersByKey, sheetSidesById, flatInfo);
      createOrUpdateSignatures(jobId, currentLayout, prtGroupsById);
      createOrUpdateMarks(jobId, currentLayout, sheetSidesById, marks);
    }

    // look for removed print groups and sheets
    for (Iterator pgIter = imposition.getThePrintGroup().iterator(); pgIter.hasNext();)
    {
      PrintGroup pg = (PrintGroup) pgIter.next();
      if (pg.getPrintGroupIndex() >= prtGroups.size())
      {
        logger.trace("  -- print group " + pg.getName() + " not present in the JDF, will be deleted");
        prtGrpToDelete.add(pg);
      } else
      {
        for (Iterator sIter = pg.getTheSheet().iterator(); sIter.hasNext();)
        {
          Sheet sheet = (Sheet) sIter.next();
          int sheetIdx = sheet.getSheetIndex();
          if (sheetIdx == -1 || sheetIdx >= sheetsById.size())
          {
            logger.trace("  -- sheet " + pg.getName() + "." + sheet.getJdfSheetName() + " not present in the JDF, will be deleted");
            sheetToDelete.add(sheet);
          } else
          {
            for (Iterator ssIter = sheet.getTheSheetSide().iterator(); ssIter.hasNext();)
            {
              SheetSide side = (SheetSide) ssIter.next();
              if (!sheetSidesById.contains(side))
              {
                logger.trace("  -- sheetSide " + pg.getName() + "." + sheet.getJdfSheetName() + ".Side" + side.getSide()
                    + " not present in the JDF, will be deleted");
                sheetSideToDelete.add(side);
              }
            }
          }
        }
      }
    }

    // remove obsolete entities
    for (Iterator pgIter = prtGrpToDelete.iterator(); pgIter.hasNext();)
      LookupMgr.getPlateManagerLocal().removePrintGroupLocal(jobId, (PrintGroup) pgIter.next());
    for (Iterator sIter = sheetToDelete.iterator(); sIter.hasNext();)
      LookupMgr.getPlateManagerLocal().removeSheetLocal(jobId, (Sheet) sIter.next());
    for (Iterator ssIter = sheetSideToDelete.iterator(); ssIter.hasNext();)
      LookupMgr.getPlateManagerLocal().removeSheetSideLocal(jobId, (SheetSide) ssIter.next());
  }

  /**
   * Acts only on the first partition with a given signature name; later partitions with that name
   * return null. The index is the number of distinct names before this one, and existing groups
   * are matched by index, not name. Comment slots 0 to 3 are synchronised, and the group's sheets
   * are marked with index -1 for createOrUpdateSheet to reclaim. An empty signature name throws.
   */
  private static PrintGroup createOrUpdatePrintGroup(String jobId, Imposition imposition, JDFLayout docLayout, JDFLayout partition,
      Vector prtGroupNames) throws Exception
  {
    PrintGroup grp = null;
    String signatureName = partition.getSignatureName();

    int prtGrpIdx = prtGroupNames.size();

    if (signatureName != null && signatureName.length() > 0)
    {
      // check if this print group has already be found
      if (!prtGroupNames.contains(signatureName))
      {
        JDFAttributeMap signatureGroupMap = new JDFAttributeMap();
        signatureGroupMap.put("SignatureName", signatureName);
        // The signature-level partition supplies the group name, comment, comments and work style,
        // rather than the leaf being processed.
        JDFLayout layout = (JDFLayout) docLayout.getPartition(signatureGroupMap, docLayout.getPartUsage());

        prtGroupNames.add(signatureName);

        // retrieve placement name
        String name = signatureName;
        if (layout.hasAttribute("EG:PrintGroupName"))
          name = layout.getAttribute("EG:PrintGroupName");

        // retrieve comment
        String comment = layout.getAttribute("Comment");
        String[] cmts = new String[4];
        for (int i = 0; i < 4; i++)
        {
          JDFComment jdfComment = layout.getComment(i);
          cmts[i] = jdfComment == null ? null : jdfComment.getText();

        }

        String sWorkStyle = null;
        int iWorkMethod = 0;

        if (layout.hasAttribute("EG:WorkStyle"))
        {
          sWorkStyle = layout.getAttribute("EG:WorkStyle");
        }

        if (sWorkStyle == null && docLayout.hasAttribute("EG:WorkStyle"))
        {
          sWorkStyle = layout.getAttribute("EG:WorkStyle");

        }

        // translate workstyle into IOB workmethod
        if (sWorkStyle != null)
        {
          if ("WorkAndBack".equals(sWorkStyle))
            iWorkMethod = 1;
          if ("Perfecting".equals(sWorkStyle))
            iWorkMethod = 2;
          if ("WorkAndTurn".equals(sWorkStyle))
            iWorkMethod = 3;
          if ("WorkAndTumble".equals(sWorkStyle))
            iWorkMethod = 4;
          if ("Simplex".equals(sWorkStyle))
            iWorkMethod = 5;
        }

        // look for corresponding print group in the imposition
        for (Iterator prtGrpIter = imposition.getThePrintGroup().iterator(); prtGrpIter.hasNext();)
        {
          PrintGroup currentGrp = (PrintGroup) prtGrpIter.next();
          if (currentGrp.getPrintGroupIndex() == prtGrpIdx)
          {
            grp = currentGrp;
            break;
          }
        }
        // update or create if not found
        if (grp == null)
        {
          grp = PrintGroupUtil.getLocalHome().create(jobId, prtGrpIdx, name, // name
              iWorkMethod, comment, // comment
              imposition);
        } else
        {
          grp.setName(name);
          grp.setDescription(comment);
          grp.setWorkMethod(iWorkMethod);
        }

        // add or update comments
        for (int i = 0; i < 4; i++)
        {
          Comment cmt = null;
          // look for existing comment
          for (Iterator cmtIter = grp.getTheComment().iterator(); cmtIter.hasNext();)
          {
            Comment currentCmt = (Comment) cmtIter.next();
            if (currentCmt.getIdx() == i)
            {
              cmt = currentCmt;
              break;
            }
          }
          // create, update or delete
          if (cmt != null || cmts[i] != null)
          {
            if (cmt != null)
            {
              if (cmts[i] == null)
              {
                cmt.remove();
              } else
                cmt.setText(cmts[i]);
            } else
            {
              CommentUtil.getLocalHome().create(jobId, i, cmts[i], grp);
            }
          }
        }

        // Every sheet is first marked with index -1; createOrUpdateSheet reclaims them one by one,
        // and those left at -1 are deleted by importSheets.
        for (Iterator sheetIter = grp.getTheSheet().iterator(); sheetIter.hasNext();)
        {
          Sheet sheet = (Sheet) sheetIter.next();

          logger.trace("  -- sheet " + grp.getName() + "." + sheet.getJdfSheetName() + " not present in the JDF, will be marked for deletion");
          sheet.setSheetIndex(-1);
        }
      }
    } else
    {
      // need a group name
      throw new FastTrackException(jobId, "Unsupported partitioning detected in Layout " + partition);
    }
    return grp;
  }

  /**
   * Uses the layout's own SurfaceContentsBox, else that of its first leaf (recursively), else
   * null.
   */
  private static JDFRectangle getSurfaceContentsBox(JDFLayout layout)
  {
    JDFRectangle box = layout.getSurfaceContentsBox();
    if (box == null)
    {
      final VElement leaves = layout.getLayoutLeaves(false);
      if (leaves.size() > 0)
      {
        box = getSurfaceContentsBox((JDFLayout) leaves.firstElement());
      }
    }
    return box;
  }

  /**
   * Returns null when this signature and sheet pair was already handled. The index is the number
   * of pairs seen before. The first sheet of the group still at index -1 is reused; otherwise a
   * new one is created. Display name comes from EG:SheetName and web defaults to 1. Paper and
   * plate come from the partition, falling back to the root layout. A missing print group or empty
   * sheet name throws.
   */
  private static Sheet createOrUpdateSheet(String shardId, JDFLayout root, JDFLayout parent, Vector sheetKeys, Hashtable printGroups)
      throws Exception
  {
    String signatureName = parent.getSignatureName();
    String sheetName = parent.getSheetName();
    int sheetIndex = sheetKeys.size();
    Sheet sheet = null;
    if (sheetName != null && sheetName.length() > 0)
    {
      // retrieve print group for this sheet
      PrintGroup group = (PrintGroup) printGroups.get(signatureName);
      if (group == null)
      {
        throw new FastTrackException("No PrintGroup has been imported for the signature name  " + signatureName);
      }
      String jdfSheetName = sheetName;
      String displayName = parent.hasAttribute("EG:SheetName") ? parent.getAttribute("EG:SheetName") : jdfSheetName;
      if (displayName == null)
        displayName = jdfSheetName;

      int web = 1; // 1st web

      if (parent.hasAttribute("EG:Web"))
        web = Integer.parseInt(parent.getAttribute("EG:Web"));

      // The handled set is keyed by signature and sheet name; a pair already handled returns null.
      if (!sheetKeys.contains(signatureName + "-" + sheetName))
      {
        JDFAttributeMap sheetMap = new JDFAttributeMap();
        sheetMap.put("SignatureName", parent.getSignatureName());
        sheetMap.put("SheetName", sheetName);
        // remember the sheets handled so far
        sheetKeys.add(signatureName + "-" + sheetName);

        // check if sheet exists
        int sheetType = 0;
        for (Iterator sheetIterator = group.getTheSheet().iterator(); sheetIterator.hasNext();)
        {
          Sheet iterSheet = (Sheet) sheetIterator.next();
          if (iterSheet.getSheetIndex() == -1)
          {
            sheet = iterSheet;
            break;
          }
        }
        // sheet does not exist, create it
        if (sheet == null)
        {
          sheet = SheetUtil.getLocalHome().create(shardId, sheetIndex, displayName, jdfSheetName, signatureName,
              web, group, null, null);
        } else
        { // sheet exists, update it
          sheet.setWeb(web);
          sheet.setSheetName(displayName);
          sheet.setJdfSheetName(jdfSheetName);
          sheet.setJdfSignatureName(signatureName);
          sheet.setSheetIndex(sheetIndex);
        }

        // add or update paper
        JDFMedia media = parent.getMedia(JDFAutoMedia.EnumMediaType.Paper);
        if (media == null)
        {
          media = root.getMedia(JDFAutoMedia.EnumMediaType.Paper);
        }
        JDFRectangle box = getSurfaceContentsBox(parent);
        if (box == null)
        {
          box = getSurfaceContentsBox(root);
        }

        PaperDef paperDef = sheet.getThePaperDef();

        // A sheet without paper always gets one, falling back to the A4 defaults; existing paper
        // is updated only when media was found.
        if (paperDef == null)
        {
          sheet.setThePaperDef(PaperDefUtil.getLocalHome().create(shardId, mediaName(media), mediaWidth(media, box),
              mediaHeight(media, box), sheet));
        } else if (media != null)
        {
          paperDef.setWidth(mediaWidth(media, box));
          paperDef.setHeight(mediaHeight(media, box));
          paperDef.setPid(mediaName(media));
        }

        // *** plate
        KElement plate = parent.getElement("EG:Plate");
        if (plate == null)
        {
          plate = root.getElement("EG:Plate");
        }

        // Without plate data a new default PlateDef is set every time, even when the sheet already
        // has one; it takes the surface box size or the 210 by 297 fallback.
        if (plate == null)
        {
          // no plate information, use defaults
          sheet
              .setThePlateDef(PlateDefUtil.getLocalHome().create(shardId, mediaName(null), getPlateUrl(plate), mediaWidth(null, box),
                  mediaHeight(null, box),
                  sheet));
        } else
        {
          JDFMedia plMedia = (JDFMedia) plate.getElement("Media");
          // A plate element without Media returns early, leaving any existing plate definition
          // unchanged.
          if (plMedia == null)
            return sheet;
          PlateDef plateDef = sheet.getThePlateDef();
          // if there is no plate, create one
          if (plateDef == null)
          {
            sheet
                .setThePlateDef(PlateDefUtil.getLocalHome().create(shardId, mediaName(plMedia), getPlateUrl(plate),
                    mediaWidth(plMedia, box), mediaHeight(plMedia, box), sheet));
          } else
          { // if we have a plate, update it
            plateDef.setWidth(mediaWidth(plMedia, box));
            plateDef.setHeight(mediaHeight(plMedia, box));
            plateDef.setPid(mediaName(plMedia));
            plateDef.setUrl(getPlateUrl(plate));
          }
        }
      }
    } else
    {
      // need a sheet name
      throw new FastTrackException("Unsupported partitioning detected in Layout " + parent);
    }
    return sheet;
  }

  /**
   * Points to millimetres: 72 becomes 25.4 and 595.28 becomes about 210.0.
   */
  private static double convert(double units)
  {
    return IOB_Size2Size(units, IOB_cDPT, IOB_cMM);
  }

  /**
   * Uses the media Dimension height, else the surface box height, both converted from points, else
   * 297.
   */
  private static double mediaHeight(JDFMedia media, JDFRectangle box)
  {
    double result = 297;
    if (media != null && media.getDimension() != null)
    {
      result = convert(media.getDimension().getY());
    } else if (box == null)
    {
      result = 297;
    } else
    {
      result = convert(box.getHeight());
    }
    return result;
  }

  /**
   * Uses the media Dimension width, else the surface box width, both converted from points, else
   * 210.
   */
  private static double mediaWidth(JDFMedia media, JDFRectangle box)
  {
    double result = 210;
    if (media != null && media.getDimension() != null)
    {
      result = convert(media.getDimension().getX());
    } else if (box == null)
    {
      result = 210;
    } else
    {
      result = convert(box.getWidth());
    }
    return result;
  }

  /**
   * Falls back to "A4" without media or ProductID.
   */
  private static String mediaName(JDFMedia media)
  {
    return (media != null && media.getProductID() != null) ? media.getProductID() : "A4";
  }

  /**
   * Side codes are 1 for Back, 2 for Front and 0 otherwise. The sheet must have been stored under
   * "signature-sheet" by createOrUpdateSheet, or this throws. A sheet still without a plate gets
   * one sized from this side's SurfaceContentsBox. An existing side with the same code is updated,
   * otherwise one is created.
   */
  private static SheetSide createOrUpdateSheetSide(String jobId, JDFLayout parent, Hashtable sheets, Boolean prepareTransactions,
      FlatInfo flatInfo) throws Exception
  {
    String signature = parent.getSignatureName();
    String sheetName = parent.getSheetName();
    int side = 0;

    if (parent.getSide() == JDFAutoPart.EnumSide.Back)
      side = 1;
    if (parent.getSide() == JDFAutoPart.EnumSide.Front)
      side = 2;

    logger.trace("       -- side: " + parent.getSide() + " (" + side + ")");
    logger.trace("       -- content box: " + parent.getSurfaceContentsBox());

    // look for sheet
    Sheet iterSheet = (Sheet) sheets.get(signature + "-" + sheetName);

    if (iterSheet == null)
    {
      throw new FastTrackException("Sheet for signatureName " + signature + " and sheetName " + sheetName + " was not imported yet.");
    }

    if (iterSheet.getThePlateDef() == null && parent.getSurfaceContentsBox() != null)
    {
      PlateDef plateDef = PlateDefUtil.getLocalHome().create(jobId, null, null, convert(parent.getSurfaceContentsBox().getWidth()),
          convert(parent.getSurfaceContentsBox().getHeight()), iterSheet);
      iterSheet.setThePlateDef(plateDef);
    }

    // check if sheetside exists
    SheetSide sheetSide = null;

    for (Iterator sheetSideIterator = iterSheet.getTheSheetSide().iterator(); sheetSideIterator.hasNext();)
    {
      SheetSide currentSheetSide = (SheetSide) sheetSideIterator.next();
      if (currentSheetSide.getSide() == side)
      {
        sheetSide = currentSheetSide;
        break;
      }
    }
    // side does not exist, create it
    if (sheetSide == null)
    {
      sheetSide = PlateManager.createSheetSide(jobId, iterSheet, side, prepareTransactions, flatInfo);
    } else
      // side exists, update it
      PlateManager.updateSheetSide(jobId, sheetSide, flatInfo);
    return sheetSide;
  }

  private static TransformMatrix createMatrix(String jobId, JDFMatrix ctm, JDFRectangle clipper, String origclip, String clip,
      JDFMatrix trimCTM, double vTrim, double h_trim) throws CreateException, NamingException
  {

    return createMatrix(jobId, ctm, clipper, origclip, clip, trimCTM, vTrim, h_trim, null);
  }

  /**
   * Both clip paths must be non-null, as their lengths are read. A path over 255 characters is
   * split: its first 255 characters go into a chunk matrix with a default CTM, and the rest
   * recurses with that chunk as the previous link. A 600-character clip gives chunks of 255 and
   * 255, then a final matrix holding the last 90 characters and the real CTM, which is returned. A
   * short path is kept whole in the final matrix and null in the chunks.
   */
  private static TransformMatrix createMatrix(String jobId, JDFMatrix ctm, JDFRectangle clipper, String origclip, String clip,
      JDFMatrix trimCTM, double vTrim, double h_trim, TransformMatrix previousMatrix) throws CreateException, NamingException
  {
    if (origclip.length() <= 255 && clip.length() <= 255)
    {
      return createMatrixDo(jobId, ctm, origclip, clip, trimCTM, vTrim, h_trim, clipper, previousMatrix);
    }

    // clip paths longer than 255 characters are split over chained matrices
    String htrim = null;
    String ttrim = null;
    if (origclip.length() > 255)
    {
      htrim = origclip.substring(0, 255);
      origclip = origclip.substring(255);
    }
    if (clip.length() > 255)
    {
      ttrim = clip.substring(0, 255);
      clip = clip.substring(255);
    }
    return createMatrix(jobId, ctm, clipper, origclip, clip, trimCTM, vTrim, h_trim, createMatrixDo(jobId, new JDFMatrix(), htrim, ttrim, null,
        0, 0, null, previousMatrix));

  }

  /**
   * Optional trim CTM and clip box default to zeros. Translations, clip edges and trims are
   * converted to millimetres, while the a to d components are stored as read.
   */
  private static TransformMatrix createMatrixDo(String jobId, JDFMatrix ctm, String origclip, String clip, JDFMatrix trimCTM,
      double vTrim, double h_trim, JDFRectangle clipper, TransformMatrix previous) throws CreateException, NamingException
  {

    double cta = 0;
    double ctb = 0;
    double ctc = 0;
    double ctd = 0;
    double ctx = 0;
    double cty = 0;
    double cll = 0;
    double clb = 0;
    double clr = 0;
    double clt = 0;

    if (trimCTM != null)
    {
      cta = trimCTM.getA();
      ctb = trimCTM.getB();
      ctc = trimCTM.getC();
      ctd = trimCTM.getD();
      ctx = convert(trimCTM.getTx());
      cty = convert(trimCTM.getTy());
    }
    if (clipper != null)
    {
      cll = convert(clipper.getLlx());
      clb = convert(clipper.getLly());
      clr = convert(clipper.getUrx());
      clt = convert(clipper.getUry());
    }

    return TransformMatrixUtil.getLocalHome().create(jobId, ctm.getA(), ctm.getB(), ctm.getC(), ctm.getD(), convert(ctm.getTx()), // tx
        convert(ctm.getTy()),// ty
        origclip, clip, cta, ctb, ctc, ctd, ctx, cty, convert(vTrim),
        convert(h_trim),
        cll, clb, clr, clt, previous);
  }

  /**
   * Walks content objects by position until none is left. Each Ord key yields its page slots and
   * layer from importPageAssignments; the side must already be stored under
   * "signature-sheet-side". Existing slots start in deleteSlots and leave it when reused, and
   * those still there at the end are removed with their matrices.
   */
  private static void createOrUpdateSheetSlots(String shardId, JDFLayout parent, Hashtable pageSlotsByKey, Hashtable layersByKey,
      Hashtable createdSheetSides, FlatInfo flatInfo) throws Exception
  {
    JDFContentObject contentObj = null;
    JDFMatrix iobCTM = null;
    int index = 0;
    // get sheetside
    SheetSide side = (SheetSide) createdSheetSides.get(parent.getSignatureName() + "-" + parent.getSheetName() + "-" + parent.getSide());

    // will contain slots to delete
    Collection deleteSlots = new HashSet();
    // starts with all existing slots, reused ones are removed
    deleteSlots.addAll(side.getTheSheetSlot());

    // Declared outside the loop, so a content object without TrimSize reuses the previous object's
    // trims when matching and creating matrices.
    double vTrim = 0;
    double hTrim = 0;

    Vector pagePlacements = parent.getPlacedObjectVector();

    while ((contentObj = parent.getContentObject(index)) != null)
    {
      Vector pageslots = (Vector) pageSlotsByKey.get(Integer.valueOf(contentObj.getOrd()));
      if (pageslots != null && !pageslots.isEmpty())
      {
        PageSlot thePageSlot = (PageSlot) pageslots.firstElement();
        ImpositionLayer il = (ImpositionLayer) layersByKey.get(Integer.valueOf(contentObj.getOrd()));
        logger.trace(" imposition layer retrieved in create or update " + contentObj.getOrd() + "->" + il.getLayerName());
        // EG:PageListIndex picks, among the key's slots, the one with that page index; otherwise
        // the first slot is used.
        if (contentObj.hasAttribute("EG:PageListIndex"))
        {
          // select the page slot with the given page index
          int pli = Integer.parseInt(contentObj.getAttribute("EG:PageListIndex"));
          for (Enumeration relevantslots = pageslots.elements(); relevantslots.hasMoreElements();)
          {
            PageSlot ppp = (PageSlot) relevantslots.nextElement();
            if (ppp.getPageIndex() == pli)
            {
              thePageSlot = ppp;
              break;
            }
          }
        }

        JDFMatrix trimCTM = contentObj.getTrimCTM();
        // A missing TrimCTM is replaced by a default JDFMatrix so its components can be compared
        // and stored.
        if (trimCTM == null)
        {
          trimCTM = new JDFMatrix();
        }

        iobCTM = contentObj.getCTM();
        JDFXYPair trimSize = contentObj.getTrimSize();
        JDFRectangle clipper = contentObj.getClipBox();
        JDFRectangle clipper2 = contentObj.getClipBox();
        String clip = contentObj.getClipPath();
        String origclip = contentObj.getSourceClipPath();

        // Slot trims come from TrimSize, else from the clip box. Without a clip box they come from
        // the clip path's size, and the CTM is shifted back by half of it: a 200 by 100 point path
        // gives trims of about 70.56 by 35.28 and a shift of -35.28, -17.64.
        if (trimSize != null)
        {
          vTrim = trimSize.getY();
          hTrim = trimSize.getX();

          thePageSlot.setHTrim(convert(hTrim));// scale
          thePageSlot.setVTrim(convert(vTrim));// scale
        } else if (clipper == null)
        {
          String clipPath = null;

          if (clip != null)
          {
            clipPath = clip;
          } else if (origclip != null)
          {
            clipPath = origclip;
          }

          if (clipPath != null)
          {
            PathParser parser = new PathParser(clipPath);

            thePageSlot.setHTrim(convert(parser.getWidth()));
            thePageSlot.setVTrim(convert(parser.getHeight()));
            iobCTM.shift(-convert(parser.getWidth() / 2), -convert(parser.getHeight() / 2));
          }
        } else
        {
          thePageSlot.setHTrim(convert(clipper.getWidth()));
          thePageSlot.setVTrim(convert(clipper.getHeight()));
        }

        // look for existing sheetslot

        SheetSlot slot = null;

        // An existing slot matches when it holds the same page slot, has not been reused yet, and
        // either both have no CTM or every matrix field compares exactly equal.
        for (Iterator slotIterator = side.getTheSheetSlot().iterator(); slotIterator.hasNext();)
        {
          SheetSlot currentSheetSlot = (SheetSlot) slotIterator.next();
          if (thePageSlot.equals(currentSheetSlot.getThePageSlot()) && deleteSlots.contains(currentSheetSlot))
          {
            // slots with no CTM always match
            if (iobCTM == null && currentSheetSlot.getTheTransformMatrix() == null)
            {
              slot = currentSheetSlot;
              break;
            }
            // slots with ctm match if the matrix is the same
            else if (iobCTM != null && currentSheetSlot.getTheTransformMatrix() != null
                && compare(currentSheetSlot.getTheTransformMatrix(), iobCTM.getA(), iobCTM.getB(), iobCTM.getC(), iobCTM.getD(), convert(iobCTM
                    .getTx()), convert(iobCTM.getTy()), origclip, clip, trimCTM.getA(), trimCTM.getB(), trimCTM.getC(), trimCTM.getD(),
                convert(trimCTM.getTx()),
                convert(trimCTM.getTy()),
                convert(vTrim), convert(hTrim),
                clipper2 == null ? 0 : convert(clipper2.getLlx()),
                clipper2 == null ? 0 : convert(clipper2.getLly()),
                clipper2 == null ? 0 : convert(clipper2.getUrx()),
                clipper2 == null ? 0 : convert(clipper2.getUry())))
            {
              slot = currentSheetSlot;
              break;
            }
          }
        }
        // slot for this page slot does not exist, create it
        if (slot == null)
        {
          // create new matrix
          TransformMatrix ctm = null;
          if (iobCTM != null)
          {
            ctm = createMatrix(shardId, iobCTM, clipper2, origclip, clip, trimCTM, vTrim, hTrim);
          }
          // A new slot takes the content object's position as its index and gets a matrix only
          // when the object has a CTM.
          slot = SheetSlotUtil.getLocalHome().create(shardId, index,
              0.0,
              side, // sheet side
              ctm, null, null, thePageSlot);
        }

        else
        { // slot exists, set matrix
          // remove it from slots to delete
          deleteSlots.remove(slot);
          // A reused slot loses its matrix when the object has no CTM, gets one when it had none,
          // or has CTM and clip box fields rewritten.
          if (iobCTM == null)
          {
            if (slot.getTheTransformMatrix() != null)
            {
              slot.getTheTransformMatrix().remove();
            }
          } else
          {
            if (slot.getTheTransformMatrix() == null)
            {
              slot.setTheTransformMatrix(createMatrix(shardId, iobCTM, clipper2, origclip, clip, trimCTM, vTrim, hTrim));
            } else
            {
              TransformMatrix slotMatrix = slot.getTheTransformMatrix();

              slotMatrix.setA(iobCTM.getA());
              slotMatrix.setB(iobCTM.getB());
              slotMatrix.setC(iobCTM.getC());
              slotMatrix.setD(iobCTM.getD());
              slotMatrix.setTx(convert(iobCTM.getTx()));
              slotMatrix.setTy(convert(iobCTM.getTy()));
              slotMatrix.setClipl(clipper2 == null ? 0 : convert(clipper2.getLlx()));
              slotMatrix.setClipb(clipper2 == null ? 0 : convert(clipper2.getLly()));
              slotMatrix.setClipr(clipper2 == null ? 0 : convert(clipper2.getUrx()));
              slotMatrix.setClipt(clipper2 == null ? 0 : convert(clipper2.getUry()));
            }
          }
        }
        // update sheetslot with appropriate layer
        slot.setTheImpositionLayer(il);
        slot.setObjectIndex(pagePlacements.indexOf(contentObj));
        logger.debug("sheetslot " + slot.getId() + " set to layer " + il.getId() + " layername " + il.getLayerName());
        flatInfo.add(slot);
        index += 1;
      } else
      {
        // Objects whose Ord has no key, for example ones skipped during page assignment, get no
        // sheet slot.
        logger.warn("        -- unable to find a page slot with ord=" + contentObj.getOrd() + " (probably layer>0)");
        index += 1;
      }
    }
    // remove obsolete sheetslot
    if (!deleteSlots.isEmpty())
    {
      for (Iterator slotIterator = deleteSlots.iterator(); slotIterator.hasNext();)
      {
        SheetSlot obsoleteSlot = (SheetSlot) slotIterator.next();
        if (obsoleteSlot.getTheTransformMatrix() != null)
        {
          obsoleteSlot.getTheTransformMatrix().remove();
        }
        obsoleteSlot.remove();
      }
    }
  }

  /**
   * The file name is hex-decoded before resolving against the base; if decoding throws, the raw
   * name is used.
   */
  private static BG_TURL getURL(BG_TURL local, String file) throws Exception
  {
    BG_TURL dummy = new BG_TURL(local, "");
    BG_TURL result;
    try
    {
      result = new BG_TURL(local, BG_TURL.FromHex(file, false));
    } catch (Exception e)
    {
      result = new BG_TURL(local, file);
    }
    return result;
  }

  /**
   * Produces one entry per page of each mark leaf, in leaf order, so that MarkObject Ord can index
   * it. A leaf without a URL adds a single entry {null, 0}. Each warning sets the task state to 1.
   * Unresolved files still yield entries with a null proxy.
   */
  private static Vector getMarks(String jobId, FastTrackContext context, VElement marks, BG_TURL jdfUrl, PathFinder outputFolder)
      throws Exception
  {
    Vector result = new Vector();
    JDFLayoutElement lme = null;
    for (int i = 0; i < marks.size(); i++)
    {
      JDFRunList runList = (JDFRunList) marks.elementAt(i);
      lme = runList.getLayoutElement();

      logger.trace("         -- mark url: " + (lme == null || lme.getFileSpec() == null ? null : lme.getFileSpec().getURL()));
      logger.trace("         -- pages: " + runList.getPages());
      logger.trace("         -- page names: " + runList.getPageNames());
      if (lme == null || lme.getFileSpec() == null || lme.getFileSpec().getURL() == null)
      {
        logger.warn("         -- mark without url: " + runList);
        context.setTaskState(1);
        result.add(new Object[]
        { null, Integer.valueOf(0) });
        continue;
      }
      BG_TURL file = findUrl(jdfUrl, outputFolder, lme, runList.getDirectory());
      if (file == null)
      {
        if (outputFolder == null)
        {
          logger.warn(Loc.translate("TaskError.MarkNotFound", lme.getFileSpec().getURL()));
          context.setTaskState(1);
        } else
        {
          logger.warn("Looking for mark in root " + outputFolder.getRoot());
          logger.warn(Loc.translate("TaskError.MarkNotFound", lme.getFileSpec().getURL()));
          context.setTaskState(1);
        }
      }
      // A missing file only warns, and the proxy is requested when a url was found. Any failure
      // inside this block adds no entries for the leaf.
      try
      {
        if (file != null && !new File(BGTypesNativeProxy.url2local(file)).exists())
        {
          logger.warn(Loc.translate("TaskError.MarkNotFound", file.toString()));
          context.setTaskState(1);
        }
        FileProxy markFile = file == null ? null : LookupMgr.getFileManagerLocal().getFileProxyLocal(jobId, file, true);
        JDFIntegerList pages = runList.getPages().getIntegerList();
        for (int j = 0; j < pages.size(); j++)
        {
          result.add(new Object[]
          { markFile, pages.elementAt(j) });
        }
      } catch (Exception e)
      {
        logger.warn(Loc.translate("TaskError.MarkNotFound", lme.getFileSpec().getURL()));
        context.setTaskState(1);
      }
    }
    return result;
  }

  /**
   * For each mark object by position: skips marks without a CTM, converts trims and clip box to
   * millimetres with a zero box by default, and reads its file and page from the getMarks entry at
   * its Ord. An existing mark with the same mark and page index is updated; otherwise a mark and
   * matrix are created.
   */
  private static void createOrUpdateMarks(String jobId, JDFLayout parent, Hashtable createdSheetSides, Vector createdMarks)
      throws Exception
  {
    JDFMarkObject markObj = null;
    JDFMatrix iobCtm = null;
    int index = 0;
    Vector pagePlacements = parent.getPlacedObjectVector();
    while ((markObj = parent.getMarkObject(index)) != null)
    {
      int objectIndex = pagePlacements.indexOf(markObj);
      double vTrim = 0;
      double hTrim = 0;
      JDFMatrix trimCTM = markObj.getTrimCTM();
      if (trimCTM == null)
      {
        trimCTM = new JDFMatrix();
      }
      iobCtm = markObj.getCTM();
      if (iobCtm == null)
      {
        logger.warn("         -- mark without ctm: " + markObj);
        index += 1;
        continue;
      }
      JDFXYPair trimSize = markObj.getTrimSize();
      if (trimSize != null)
      {
        vTrim = convert(trimSize.getY());
        hTrim = convert(trimSize.getX());
      }
      JDFRectangle clipper = markObj.getClipBox();
      if (clipper == null)
      {
        clipper = new JDFRectangle(0, 0, 0, 0);
      }
      String origClip = markObj.getSourceClipPath();
      String clip = markObj.getClipPath();
      // add information to markMap (filled in getMarks)
      try
      {
        // An Ord beyond the getMarks entries throws here; the exception is caught below and only
        // logged, and index still advances.
        Object[] data = (Object[]) createdMarks.elementAt(markObj.getOrd());
        if (data != null)
        {
          int pageIdx = ((Integer) data[1]).intValue();
          FileProxy markFile = (FileProxy) data[0];
          SheetMark jdfMark = null;
          SheetSide side = (SheetSide) createdSheetSides.get(parent.getSignatureName() + "-" + parent.getSheetName() + "-"
              + parent.getSide());
          for (Iterator markIter = side.getTheSheetMark().iterator(); markIter.hasNext();)
          {
            SheetMark currentMark = (SheetMark) markIter.next();
            if (currentMark.getMarkIndex() == index && currentMark.getPageIndex() == pageIdx)
            {
              jdfMark = currentMark;
              break;
            }
          }
          // create transformation matrix
          TransformMatrix ctm = jdfMark != null ? null : TransformMatrixUtil.getLocalHome().create(jobId, iobCtm.getA(), iobCtm.getB(), iobCtm.getC(), iobCtm.getD(),
              convert(iobCtm.getTx()), convert(iobCtm.getTy()),// ty
              origClip, clip, trimCTM.getA(), trimCTM.getB(), trimCTM.getC(), trimCTM.getD(), convert(trimCTM.getTx()), convert(trimCTM
                  .getTy()), vTrim, hTrim, convert(clipper.getLlx()), convert(clipper.getLly()), convert(clipper.getUrx()), convert(clipper
                  .getUry()));
          if (jdfMark == null)
          {
            // The literal arguments are passed as they stand; the mark index is used twice and
            // "JDF" is given as its type.
            jdfMark = SheetMarkUtil.getLocalHome().create(jobId, index, pageIdx, index, "JDF", 0, 0.0, 0.0, 0.0,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, markFile, ctm, null, null, null);
            logger.debug("Added " + jdfMark.getId() + " with file proxy " + (markFile == null ? null : markFile.getId()));
          } else
          {
            jdfMark.setPageIndex(pageIdx);
            jdfMark.setTheFileProxy(markFile);
            if (jdfMark.getTheTransformMatrix() == null)
            {
              jdfMark.setTheTransformMatrix(TransformMatrixUtil.getLocalHome().create(jobId, iobCtm.getA(), iobCtm.getB(),
                  iobCtm.getC(), iobCtm.getD(), convert(iobCtm.getTx()), convert(iobCtm.getTy()),// ty
                  origClip, clip, trimCTM.getA(), trimCTM.getB(), trimCTM.getC(), trimCTM.getD(), convert(trimCTM.getTx()), convert(trimCTM
                      .getTy()), vTrim, hTrim, convert(clipper.getLlx()), convert(clipper.getLly()), convert(clipper.getUrx()), convert(clipper
                      .getUry())));
            } else
            {
              TransformMatrix markCTM = jdfMark.getTheTransformMatrix();
              markCTM.setA(iobCtm.getA());
              markCTM.setB(iobCtm.getB());
              markCTM.setC(iobCtm.getC());
              markCTM.setD(iobCtm.getD());
              markCTM.setTx(convert(iobCtm.getTx()));
              markCTM.setTy(convert(iobCtm.getTy()));
              markCTM.setTrima(trimCTM.getA());
              markCTM.setTrimb(trimCTM.getB());
              markCTM.setTrimc(trimCTM.getC());
              markCTM.setTrimd(trimCTM.getD());
              markCTM.setTrimtx(convert(trimCTM.getTx()));
              markCTM.setTrimty(convert(trimCTM.getTy()));
              markCTM.setVTrim(vTrim);
              markCTM.setHTrim(hTrim);
              markCTM.setClipl(convert(clipper.getLlx()));
              markCTM.setClipb(convert(clipper.getLly()));
              markCTM.setClipr(convert(clipper.getUrx()));
              markCTM.setClipt(convert(clipper.getUry()));
            }
          }
          jdfMark.setObjectIndex(objectIndex);

          // The side's mark relation is rebuilt from a copy of its current marks with this mark
          // appended.
          Vector placements = new Vector(side.getTheSheetMark());
          placements.add(jdfMark);
          side.setTheSheetMark(placements);

        } else
          logger.error("Mark " + markObj.getOrd() + " not found.");

      } catch (Exception ex)
      {
        ex.printStackTrace();
        logger.error("Mark " + markObj.getOrd() + " not found.");
      }
      index += 1;
    }
  }

  /**
   * Each content object's EG:SignatureTemplate URL is normalised and added to a growing set. The
   * group's signatures are then synchronised with the set so far: matching URLs are kept, new ones
   * created and the rest removed. The group must exist under the partition's signature name. A
   * partition without content objects leaves signatures untouched, and each partition starts with
   * an empty set.
   */
  private static void createOrUpdateSignatures(String jobId, JDFLayout parent, Hashtable createdPrintGroups) throws Exception
  {

    JDFContentObject contentObj = null;
    int index = 0;
    HashSet signatureUrls = new HashSet();

    // collect the signature urls and synchronize the print group signatures
    while ((contentObj = parent.getContentObject(index)) != null)
    {
      String signatureUrl = contentObj.getAttribute("EG:SignatureTemplate");
      if (signatureUrl != null)
      {
        signatureUrls.add(getSignatureUrl(signatureUrl));
      }

      PrintGroup grp = (PrintGroup) createdPrintGroups.get(parent.getSignatureName());

      Vector deletedSignatures = new Vector(grp.getTheSignature());
      // keep those that already exist and create new ones
      for (Iterator i = signatureUrls.iterator(); i.hasNext();)
      {
        String url = ((String) i.next());
        Signature signature = null;
        for (Enumeration e = deletedSignatures.elements(); e.hasMoreElements();)
        {
          Signature dbSignature = (Signature) e.nextElement();
          if (url.equals(dbSignature.getUrl()))
          {
            signature = dbSignature;
            break;
          }
        }
        if (signature == null)
        {
          SignatureUtil.getLocalHome().create(jobId, // jobId
              null, // pid
              url, // url
              grp); // printgroup

        } else
        {
          deletedSignatures.remove(signature);
        }
      }
      for (Enumeration e = deletedSignatures.elements(); e.hasMoreElements();)
      {
        ((Signature) e.nextElement()).remove();
      }
      index += 1;
    }

  }

  /**
   * Works like createOrUpdateSignatures but for EG:SectionNumber and EG:SectionID; a missing or
   * non-numeric number raises NumberFormatException, which skips the object. New sections take
   * their first and last page from the given FlatInfo.
   */
  private static void createOrUpdateSections(String jobId, JDFLayout parent, Hashtable createdPrintGroups, FlatInfo sheetSlotIndex)
      throws Exception
  {

    JDFContentObject contentObj = null;
    int index = 0;
    Hashtable sectionNames = new Hashtable();

    while ((contentObj = parent.getContentObject(index)) != null)
    {
      Integer sectionNumber = null;
      String sectionID = null;

      try
      {
        sectionNumber = new Integer(contentObj.getAttribute("EG:SectionNumber"));
        sectionID = contentObj.getAttribute("EG:SectionID");
      } catch (NumberFormatException ex)
      {
        logger.debug("no section information found");
      }
      if (sectionNumber != null)
      {
        sectionNames.put(sectionNumber, sectionID);
        PrintGroup grp = (PrintGroup) createdPrintGroups.get(parent.getSignatureName());

        Vector deletedSections = new Vector(grp.getTheSection());
        // keep those that already exist and create new ones
        for (Enumeration en = sectionNames.keys(); en.hasMoreElements();)
        {
          Integer number = (Integer) en.nextElement();
          Section section = null;
          for (Enumeration e = deletedSections.elements(); e.hasMoreElements();)
          {
            Section dbSection = (Section) e.nextElement();
            if (number.intValue() == dbSection.getSectionNumber())
            {
              section = dbSection;
              break;
            }
          }
          if (section == null)
          {
            SectionUtil.getLocalHome().create(jobId, // jobId
                null, // section name
                number.intValue(), // section number
                (String) sectionNames.get(number), // section id
                sheetSlotIndex.getFirstPage(), // firstpage
                sheetSlotIndex.getLastPage(), // lastpage
                grp); // printgroup

          } else
          {
            section.setSectionId((String) sectionNames.get(number));
            deletedSections.remove(section);
          }
        }
        for (Enumeration e = deletedSections.elements(); e.hasMoreElements();)
        {
          ((Section) e.nextElement()).remove();
        }
      }
      index += 1;
    }

  }

  /**
   * @param runList
   * @return an IOB page object
   */
  private static Page getPage(String jobId, BG_TURL url, JDFRunList runList, int type, FTDPageInfo pageInfo, Integer count)
      throws Exception
  {
    logger.trace("        -- get page (file=" + url + ")");
    JDFIntegerRangeList pages = runList.getPages();
    int pageIndex = -1;
    if (pages != null)
    {
      pageIndex = pages.getElementCount() > 0 ? pages.getElement(count.intValue()) : -1;
    }
    logger.trace("          -- page index " + pageIndex);

    String pageName = null;
    if (runList.hasAttribute("PageNames"))
    {
      pageName = runList.getAttribute("PageNames");
      if (pageName.indexOf(' ') >= 0)
      {
        pageName = pageName.substring(0, pageName.indexOf(' '));
      }
      if (pageName.indexOf('~') >= 0)
      {
        pageName = pageName.substring(0, pageName.indexOf('~'));
      }
    }
    logger.trace("          -- page name " + pageName);
    return PageManager.getPage(jobId, url, pageIndex, pageName, type, pageInfo);
  }

  private static String getPlateUrl(KElement plate) throws Exception
  {
    if (plate == null)
      return null;
    if (!plate.hasAttribute("PlateTemplate"))
      return null;
    String result = plate.getAttribute("PlateTemplate");
    if (result == null || result.length() == 0)
      return null;
    if (result.startsWith("file:"))
      return result;
    return "file://./" + result;
  }

  private static String getSignatureUrl(String result) throws Exception
  {
    if (result == null)
      return null;
    if (result.startsWith("file:"))
      return result;
    return "file://./" + result;
  }

  /**
   * Two nulls count as equal; one null never equals a non-null string.
   */
  private static boolean safeEquals(String a, String b)
  {
    if (a == null && b == null)
    {
      return true;
    } else if ((a == null) || (b == null))
    {
      return false;
    } else
    {
      return a.equals(b);
    }
  }

  /**
   * Compares every stored field by exact double equality, so callers must pass values converted
   * the same way createMatrixDo stores them; any difference, or a null matrix, means no match.
   */
  private static boolean compare(TransformMatrix ctm, double a, double b, double c, double d, double tx, double ty, String origclip,
      String clip, double cta, double ctb, double ctc, double ctd, double ctx, double cty, double vTrim, double hTrim, double cll,
      double clb, double clr, double clt)
  {
    if (ctm == null)
      return false;
    if (ctm.getA() != a)
      return false;
    if (ctm.getB() != b)
      return false;
    if (ctm.getC() != c)
      return false;
    if (ctm.getD() != d)
      return false;
    if (ctm.getTx() != tx)
      return false;
    if (ctm.getTy() != ty)
      return false;

    if (ctm.getClipl() != cll)
      return false;
    if (ctm.getClipb() != clb)
      return false;
    if (ctm.getClipr() != clr)
      return false;
    if (ctm.getClipt() != clt)
      return false;

    if (!safeEquals(ctm.getSourceClipPath(), origclip))
      return false;
    if (!safeEquals(ctm.getClipPath(), clip))
      return false;

    if (ctm.getTrima() != cta)
      return false;
    if (ctm.getTrimb() != ctb)
      return false;
    if (ctm.getTrimc() != ctc)
      return false;
    if (ctm.getTrimd() != ctd)
      return false;
    if (ctm.getTrimtx() != ctx)
      return false;
    if (ctm.getTrimty() != cty)
      return false;

    if (ctm.getVTrim() != vTrim)
      return false;
    if (ctm.getHTrim() != hTrim)
      return false;

    return true;
  }

  /**
   * Converts a size between units (0 = points, 1 = millimetres, 2 = inches).
   * 
   * @param fValue
   * @param Src
   * @param Dest
   * @return the converted size
   */
  private static double IOB_Size2Size(double fValue, int Src, int Dest)
  {

    // Factors per inch: 72 points, 25.4 millimetres, 1 inch. A value is scaled by destination over
    // source: 595.28 points times 25.4/72 gives about 210.0 millimetres.
    double[] ms_fSzFact =
    { 72., 25.4, 1. };

    if (Src == Dest)
      return (fValue);

    return (fValue * (ms_fSzFact[Dest] / ms_fSzFact[Src]));
  }
}
