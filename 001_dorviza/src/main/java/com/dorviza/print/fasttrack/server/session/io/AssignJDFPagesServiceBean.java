/*
 * Reads a JDF job ticket and places the pages it delivers into the page slots of the job's
 * imposition, creating reader spreads and slots where needed. The public assignPages parses the
 * file and hands the root to a private assignPages. That method picks the job's imposition (a
 * realization if there is one, otherwise a single planning), book 0 and layer 0, then walks the
 * Product nodes' ArtDeliveryIntents and the PrePressPreparation process groups. Each run-list leaf
 * is turned into a Hashtable by getRunListInfo, and assign maps its pages onto slots obtained from
 * createPageSlots. The instance fields carry the job id, JDF URL, imposition, book, layer, mode
 * and files to normalize between these helpers during one run, so they are only valid while a run
 * is in progress.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.CachedStatus;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.cip4.jdflib.auto.JDFAutoLayoutElement;
import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.datatypes.JDFAttributeMap;
import org.cip4.jdflib.datatypes.JDFIntegerRangeList;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.pool.JDFResourcePool;
import org.cip4.jdflib.resource.intent.JDFArtDelivery;
import org.cip4.jdflib.resource.intent.JDFArtDeliveryIntent;
import org.cip4.jdflib.resource.process.JDFFileSpec;
import org.cip4.jdflib.resource.process.JDFLayoutElement;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.jboss.logging.Logger;

/**
 * The private helpers do not take the imposition, book, layer or job id as parameters; they read
 * them from the fields below, which the private assignPages sets first and clears (except the job
 * id, URL and mode) at its end.
 */
public class AssignJDFPagesServiceBean implements SessionBean {
  /**
   * The logger is named after the AssignJDFPagesService class, not after this bean class.
   */
  protected Logger logger = Logger.getLogger(AssignJDFPagesService.class.getName());

  /**
   * URL of the JDF file being processed; inputJDFDir derives the fallback base directory for
   * relative file names from it.
   */
  private BG_TURL iJdfUrl = null;
  /**
   * Imposition layer with index 0; every slot-layer entity created and every page assignment made
   * during a run refers to this layer.
   */
  private ImpositionLayer iLayer = null;
  /**
   * Book with imposition index 0 of the chosen imposition; createPageSlots searches and extends
   * its reader spreads.
   */
  private Book iBook = null;
  /**
   * Imposition chosen for the current run; passed to the plate and use-case managers at the end of
   * the run.
   */
  private Imposition iImposition = null;

  /**
   * Job id used for every manager call and every entity created during the run.
   */
  private String iJobId = null;
  /**
   * Source file URLs that have at least one page without a normalized file; a set, so a file
   * referenced by many pages is normalized once. Cleared at the start of each run and after
   * normalizeFiles.
   */
  private HashSet iFilesToNormalize = new HashSet();

  /**
   * Imposition mode copied from the chosen imposition before any page lookup; retrievePages passes
   * it to getPageLocal.
   */
  private int impMode = 0;

  /**
   * Set by the container through setSessionContext.
   */
  protected SessionContext iSessionContext = null;

  // -------------------------------------------------------------------------
  private BG_TURL inputJDFDir() {
    // Takes the parent of the JDF URL and ensures a trailing slash so it works as a directory base
    // when relative names are resolved; any exception is logged and null is returned.
    try {
      String str = iJdfUrl.Parent().toString();
      if (!str.endsWith("/"))
        str += "/";
      return new BG_TURL(str);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }

    return null;
  }

  /**
   * A non-empty Directory attribute on the run list wins; otherwise the caller's base is used, and
   * only if that is null is the JDF directory computed here.
   */
  private BG_TURL getBase(JDFRunList rl, BG_TURL theCurrentBase) throws Exception {
    BG_TURL base = null;

    // first try the directory attribute of the runlist
    if (rl.getDirectory() != null && rl.getDirectory().length() != 0) {
      String dirAtt = rl.getDirectory();
      logger.debug("Using directory attribute as base:" + "'" + dirAtt + "'");
      base = new BG_TURL(dirAtt);
    } // try the directory holding the JDF file
    else {
      logger.debug("Using directory of JDF file as base");
      base = theCurrentBase;

      if (base == null) {
        base = inputJDFDir();
        logger.debug("Directory of JDF file:" + "'" + base + "'");
      }
    }

    return base;
  }

  // -------------------------------------------------------------------------

  private void assignPages(String jobid, BG_TURL jdfUrl, JDFNode jdfRoot) throws Exception {
    // Resets the per-run state first, so files queued by an earlier call on this bean instance are
    // not normalized again and no stale imposition is used.
    logger.debug("-- assigning pages from " + jdfUrl);
    iJobId = jobid;
    iJdfUrl = jdfUrl;
    iFilesToNormalize.clear();
    iImposition = null;

    String jdfDesc = jdfRoot.getDescriptiveName();

    if (jdfDesc == null || jdfDesc.length() == 0)
      jdfDesc = jdfUrl.FilePart();

    Imposition realImp = null;
    Imposition planImp = null;
    int realizationCount = 0;
    int planCount = 0;

    // as we don't know which of these 2 impositions is correct,
    // we'll pick a planning one if no realisation is available
    // IMPORTANT: only one realisation supported, or only one planning but no realization!
    Iterator impsIter = ImpositionUtil.getLocalHome().findByJid(jobid).iterator();

    // The loop stops as soon as a second realization is seen, since that is already an error;
    // plannings met after that point are not counted. Example: types planning, realization,
    // realization ends the loop after the third entry with realizationCount 2.
    while (realizationCount <= 1 && impsIter.hasNext()) {
      Imposition imp = (Imposition) impsIter.next();

      // type 2: realization, type 1: planning
      if (imp.getType() == FastTrackConstants.IMP_TYPE_REALIZATION) {
        if (++realizationCount == 1)
          realImp = imp;
      } else if (imp.getType() == FastTrackConstants.IMP_TYPE_PLANNING) {
        // A planning is kept only if it is the first one and no realization has been met yet; a
        // realization found later still wins at the selection below.
        if (++planCount == 1 && realizationCount == 0)
          planImp = imp;
      }
    }

    // Decision table: nothing found, more than one realization, or no realization with several
    // plannings all fail. One realization plus any number of plannings selects the realization; no
    // realization and one planning selects the planning.
    if (realizationCount == 0 && planCount == 0)
      throw new FastTrackException("No impositions found, cannot assign pages");

    if (realizationCount > 1)
      throw new FastTrackException("Multiple realizations found, cannot assign pages");
    else if (realizationCount == 0 && planCount > 1)
      throw new FastTrackException("Multiple plannings found, cannot assign pages");

    iImposition = (realizationCount > 0) ? realImp : planImp;

    logger.debug(" -- imposition " + iImposition.getImpositionName());
    // Copied before any run list is processed because retrievePages needs it for every page
    // lookup.
    impMode = iImposition.getMode();

    // get the first book
    iBook = null;

    // The book with imposition index 0 is taken; iteration order does not matter because the loop
    // breaks on the first such book.
    for (Iterator bookIter = iImposition.getTheBook().iterator(); bookIter.hasNext();) {
      Book book = (Book) bookIter.next();

      if (book.getImpositionIndex() == 0) {
        iBook = book;
        break;
      }
    }

    if (iBook == null)
      throw new FastTrackException("First book not found, cannot assign pages");

    logger.debug("  -- book " + iBook.getBookName());

    // get the first layer
    iLayer = null;

    // Same rule for layers: the layer with index 0 is used, otherwise the run fails before any
    // page is touched.
    for (Iterator layerIter = iImposition.getTheImpositionLayer().iterator(); layerIter.hasNext();) {
      ImpositionLayer layer = (ImpositionLayer) layerIter.next();

      if (layer.getLayerIndex() == 0) {
        iLayer = layer;
        break;
      }
    }

    if (iLayer == null)
      throw new FastTrackException("First imposition layer not found, cannot assign pages");

    logger.debug("  -- layer " + iLayer.getLayerName());

    // get the product nodes
    logger.debug("-- retrieving all product nodes");
    Vector productNodes = jdfRoot.getvJDFNode("Product", JDFNode.EnumActivation.Unknown, false);
    logger.debug("  -- job contains " + productNodes.size() + " node(s) of type Product ");

    for (Enumeration e = productNodes.elements(); e.hasMoreElements();) {
      // iterate over all product nodes, we process them all
      JDFNode node = (JDFNode) e.nextElement();
      // Product nodes are handled before the process groups, so their slots are created or found
      // first.
      processProductNode(node);
    }

    // get the processgroup nodes
    // NB: at the moment only the process groups of type "PrePressPreparation" are handled
    logger.debug("-- retrieving all process group nodes");
    Vector processGroupNodes = jdfRoot.getvJDFNode("ProcessGroup", JDFNode.EnumActivation.Unknown, false);
    logger.debug("  -- job contains " + processGroupNodes.size()
        + " node(s) of type ProcessGroup, we'll only handle the PrePressPreparation nodes!");

    for (Enumeration e = processGroupNodes.elements(); e.hasMoreElements();) {
      // iterate over all processgroup nodes
      JDFNode node = (JDFNode) e.nextElement();

      // Types is compared exactly, with "" as default, so a node without Types, or whose Types
      // lists more than this one value, is skipped.
      if (node.getAttribute("Types", "", "").equals("PrePressPreparation"))
        processProcessGroup(jdfRoot, node);
    }

    // Runs after all run lists are processed, so each collected file is sent once for the whole
    // JDF.
    normalizeFiles();

    // outdate the real flats and all impositions
    LookupMgr.getPlateManagerLocal().updateFlatsLocal(iJobId, iImposition);
    LookupMgr.getPlateManagerLocal().outdateImpositionLocal(iJobId, iImposition);
    // update visible delivered separations.
    LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsLocal(iJobId, iImposition);
    // References are dropped so the next run cannot see entities from this one.
    iImposition = null;
    iBook = null;
    iLayer = null;
  }

  // -------------------------------------------------------------------------

  private void processProductNode(JDFNode node) throws Exception {
    // Looks up the ArtDeliveryIntent resources linked from this product node, logs their count and
    // passes them with the node to processArtDeliveryIntents.
    logger.debug("  -- processing product node ...");
    // get the artDeliveryIntents

    VElement artDeliEntents = node.getResourceLinkPool().getLinkedResources("ArtDeliveryIntent", new JDFAttributeMap(),
        new JDFAttributeMap(), true);
    logger.debug("    -- there are " + artDeliEntents.size() + " art delivery intents");
    processArtDeliveryIntents(node, artDeliEntents);
  }

  // -------------------------------------------------------------------------

  private void processProcessGroup(JDFNode root, JDFNode node) throws Exception {
    // Collects the Document input links of the process group; each target is cast to JDFRunList,
    // so a link to another resource type fails the run with a ClassCastException that the public
    // assignPages wraps.
    logger.debug("  -- processing processgroup node ...");
    VElement inputLinks = node.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, true, "*",
        JDFNode.EnumProcessUsage.Document);

    if (inputLinks == null) {
      logger.debug("    -- No input links found for this process group node!");
      return;
    }

    for (Iterator i = inputLinks.iterator(); i.hasNext();) {
      // iterate over all input links of the processgroup
      // these links should all link to a run List
      JDFResourceLink inResourceLink = (JDFResourceLink) i.next();
      JDFRunList rl = (JDFRunList) inResourceLink.getTarget();
      Vector runArray = new Vector();

      // getLeaves(false) flattens a partitioned run list into its leaf run lists, each of which is
      // one source run.
      Enumeration runlists = rl.getLeaves(false).elements();

      while (runlists.hasMoreElements()) {
        JDFRunList runel = (JDFRunList) runlists.nextElement();
        runArray.add(runel);
      }

      // A null page range means getRunListInfo numbers the slots directly from the cursor
      // positions.
      processRunLists(root, runArray, null);
    }
  }

  /**
   * The cursor counts how many slots earlier run lists consumed, so each run list continues where
   * the previous one stopped. Example: two leaves with NPage 4 and no PageDataRangeList give slots
   * 0..3 and then, from cursor 4, slots 4..7. When pagedatarangelist is given, the cursor indexes
   * into that range instead.
   */
  private void processRunLists(JDFNode root, Vector runlists, JDFIntegerRangeList pagedatarangelist) throws Exception {
    Hashtable runlistinfo = null;
    logger.debug("    -- processing run lists (" + runlists.size() + ") ... ");

    // With one run list the cursor is not needed; it would start at 0 anyway.
    if (runlists.size() == 1) {
      JDFRunList rl = (JDFRunList) runlists.elementAt(0);
      runlistinfo = getRunListInfo(root, rl, pagedatarangelist, 0);
      assign(runlistinfo);
    } else {
      int cursor = 0;

      for (Enumeration rls = runlists.elements(); rls.hasMoreElements();) {
        JDFRunList rl = (JDFRunList) rls.nextElement();
        runlistinfo = getRunListInfo(root, rl, pagedatarangelist, cursor);

        // The cursor advances by the PageDataRangeList count when present, since that is how many
        // slots getRunListInfo filled; otherwise by NPage, which getRunListInfo may have reduced
        // to the number of pages actually retrieved.
        if (runlistinfo.containsKey("PageDataRangeList"))
          cursor += ((JDFIntegerRangeList) runlistinfo.get("PageDataRangeList")).getElementCount();
        else
          cursor += ((Integer) runlistinfo.get("NPage")).intValue();

        assign(runlistinfo);
      }
    }
  }

  // -------------------------------------------------------------------------

  private void processArtDeliveryIntents(JDFNode node, VElement artDeliveryIntents) throws Exception {
    // Reads the ArtDeliveryIntent children of the node's own resource pool; a missing pool or no
    // intents ends the method without error.
    logger.debug("    -- processing art delivery intents ...");
    JDFResourcePool resourcePool = node.getResourcePool();

    if (resourcePool == null)
      return;

    // Artdeliveryintent
    VElement intents = resourcePool.getPoolChildren("ArtDeliveryIntent", new JDFAttributeMap(), "");

    if (intents == null)
      return;

    for (int i = 0; i < intents.size(); i++) {
      JDFArtDeliveryIntent intent = (JDFArtDeliveryIntent) intents.elementAt(i);

      int cid = 0;

      // getArtDelivery(cid++) is called with rising indexes until it returns null; setting cid to
      // -1 then ends the loop on the next check.
      while (cid >= 0) {
        JDFArtDelivery artDelivery = intent.getArtDelivery(cid++);

        // no more art deliveries: stop
        if (artDelivery == null) {
          cid = -1;
          continue;
        }

        // check if electronic
        // both ArtDeliveryType="DigitalMedia" and ArtDeliveryType="DigitalFile" are accepted
        boolean isElectronic = "DigitalMedia".equals(artDelivery.getArtDeliveryType());

        if (!isElectronic) {
          isElectronic = "DigitalFile".equals(artDelivery.getAttribute("ArtDeliveryType", "", ""));
        }

        if (!isElectronic)
          continue;

        JDFIntegerRangeList pagelist = artDelivery.getPageList();

        // With no PageList range, one index per PageData child of the node's first PageList is
        // appended. Example: 3 PageData elements give 0,1,2, so the run lists fill slots 0,1,2. If
        // the pool has no PageList, the range stays null or empty and slots come from the cursor
        // alone.
        if (pagelist == null || pagelist.getElementCount() == 0) {
          // the ArtDelivery may contain no PageList Range, but it may contain PageData
          // which describes the complete PageList
          // if this is the case we take the whole PageList and construct a PageList Range out of it

          logger
              .debug("      -- the ArtDelivery contains no PageList range -> assume the PageData is complete and construct the PageList range from this data!");
          KElement pageListResource = node.getResourcePool().getElement("PageList", "", 0);
          if (pageListResource != null) {
            VElement pds = pageListResource.getChildElementVector("PageData", "", new JDFAttributeMap(), true, 0, false);

            if (pds != null) {
              pagelist = new JDFIntegerRangeList();
              pds = pageListResource.getChildElementVector("PageData", "", new JDFAttributeMap(), true, 0, false);
              int nrPageDataElements = pds.size();
              logger.debug("      --  there are " + nrPageDataElements + " pagedata elements in the PageList");

              for (int k = 0; k < nrPageDataElements; k++)
                pagelist.append(k);
            }
          }
        } else {
          logger.debug("      -- the ArtDelivery contains a PageList range");
        }
        // The leaves of the delivery's run list are processed together so one cursor spans them in
        // order.
        VElement inrunlists = artDelivery.getRunList().getLeaves(false);

        int j = 0;
        Vector runlists = new Vector();

        while (j < inrunlists.size())
          runlists.add((JDFRunList) inrunlists.elementAt(j++));

        // The page list reaches getRunListInfo as pageListRange, where it maps running positions
        // to slot indexes.
        processRunLists(node, runlists, pagelist);
      }
    }
  }

  private BG_TURL buildURL(String thestr, BG_TURL base, JDFRunList rl) throws Exception {
    BG_TURL url = null;
    String escapedName = thestr.replaceAll(" ", "%20");

    if (escapedName.startsWith("file://")) {
      try {
        url = new BG_TURL(escapedName);
      }
      // check whether BG_TURL can work with this "file://" prefix;
      // if it cannot, the file name is resolved relative to the base
      catch (Exception e) {
        logger.debug("  -- An exception occured in creating the BG_TURL " + escapedName + " : " + e.getMessage());
        // The base is only needed when the absolute URL cannot be built, so it is computed here
        // for the fallback below.
        if (base == null)
          base = inputJDFDir();
        base = getBase(rl, base);
      }
    } else {
      if (base == null)
        base = inputJDFDir();
      base = getBase(rl, base);

      try {
        // create the BG_TURL relative to the base
        url = new BG_TURL(base, BG_TURL.FromHex(escapedName, false));
      } catch (Exception e) {
        logger.debug("  -- An exception occured in creating the BG_TURL " + escapedName + " (with base " + base + ") : "
            + e.getMessage());
      }
    }

    if (url == null) {
      // create URL to an existing relative path
      // get the slashes from the filepath
      int start = escapedName.lastIndexOf('/');

      if (start != -1)
        escapedName = escapedName.substring(start + 1, escapedName.length());

      url = new BG_TURL(base, BG_TURL.FromHex(escapedName, false));
    }

    return url;
  }

  /**
   * Builds the Hashtable consumed by processRunLists and assign, with keys: URL (only for a layout
   * element with a file), Type ("blank" without a layout element, "empty" for a Reservation),
   * NPage, PageData (the referenced PageList), PageDataRangeList, JDFRangeList (slot indexes to
   * fill), Pages (file page indexes) and FilePages.
   */
  private Hashtable getRunListInfo(JDFNode root, JDFRunList rl, JDFIntegerRangeList pageListRange, int startIndex)
      throws Exception {
    logger.debug("      -- processing runlist " + rl + " ... ");

    BG_TURL url = null;

    // Always null here, so buildURL derives the base from the Directory attribute or the JDF
    // directory.
    BG_TURL base = null;

    String type = null;

    KElement pageList = null;

    JDFIntegerRangeList pageDataRangeList = null;

    // get the pagelistref from the runlist, if it is there

    // get indexes from the pagedata element
    if (rl.hasChildElement("PageListRef", "") && rl.getElement("PageListRef", "", 0).hasAttribute("rRef")) {
      logger.debug("  -- The runlist contains PageListRef");
      pageDataRangeList = new JDFIntegerRangeList(rl.getAttribute("PageListIndex"));

      logger.debug("  -- The runlist refers to the indexes " + pageDataRangeList + " in the PageList data");
      String resourceRef = rl.getElement("PageListRef", "", 0).getAttribute("rRef");

      for (Enumeration e = root.getResourcePool().getChildElementVector("PageList", "", new JDFAttributeMap(), true,
          0, false).elements(); e.hasMoreElements();) {
        KElement tmpPageList = (KElement) e.nextElement();

        if (tmpPageList != null && tmpPageList.hasAttribute("ID") && tmpPageList.getAttribute("ID").equals(resourceRef))
          pageList = tmpPageList;
      }
    }

    JDFLayoutElement layoutElem = rl.getLayoutElement();

    if (layoutElem == null) {
      logger.debug("  -- The layoutelement for this runlist element is null");
      type = "blank";
    } else {
      // get the pagelistref from the layout element, if it is there
      if (pageList == null && layoutElem.hasChildElement("PageListRef", "")
          && layoutElem.getElement("PageListRef", "", 0).hasAttribute("rRef")) {
        logger.debug("The layoutelement contains PageListRef");
        pageDataRangeList = new JDFIntegerRangeList(layoutElem.getAttribute("PageListIndex"));

        String resourceRef = layoutElem.getElement("PageListRef", "", 0).getAttribute("rRef");

        for (Enumeration e = root.getResourcePool().getChildElementVector("PageList", "", new JDFAttributeMap(), true,
            0, false).elements(); e.hasMoreElements();) {
          KElement tmpPageList = (KElement) e.nextElement();

          if (tmpPageList != null && tmpPageList.hasAttribute("ID")
              && tmpPageList.getAttribute("ID").equals(resourceRef))
            pageList = tmpPageList;
        }
      }

      // A Reservation element has no file, so it is typed "empty" and gets no URL; otherwise Type
      // stays unset and the URL is built from the FileSpec.
      if (layoutElem.getElementType() == JDFAutoLayoutElement.EnumElementType.Reservation) {
        logger.debug("  -- The elementtype of the layoutelement is empty!");
        type = "empty";
      } else {
        type = null;

        JDFFileSpec fileSpec = layoutElem.getFileSpec();

        logger.debug("  -- LayoutElement found in runlist: " + fileSpec.getURL());
        url = buildURL(fileSpec.getURL(), base, rl);
      }
    }

    Hashtable runListInfo = new Hashtable(2);

    if (url != null)
      runListInfo.put("URL", url);

    if (type != null)
      runListInfo.put("Type", type);

    // NPage is the run list's own page count; it may be corrected at the end to the number of
    // pages retrieved.
    int nrOfpages = rl.getNPage();

    logger.debug("NPage parameter = " + nrOfpages);

    runListInfo.put("NPage", new Integer(nrOfpages));

    if (pageList != null
        && pageList.getChildElementVector("PageData", "", new JDFAttributeMap(), true, 0, false).size() != 0) {
      logger.debug("  -- this runlist contains a PageList resource with "
          + pageList.getChildElementVector("PageData", "", new JDFAttributeMap(), true, 0, false).size()
          + " pagedata elements ");
      runListInfo.put("PageData", pageList);
    }

    int nrOfPageSlotsToFill = nrOfpages;

    // A non-empty page-data range decides how many slots are filled, overriding NPage.
    if (pageDataRangeList != null && pageDataRangeList.getElementCount() != 0) {
      runListInfo.put("PageDataRangeList", pageDataRangeList);
      nrOfPageSlotsToFill = pageDataRangeList.getElementCount();
      logger.debug("  -- this runlist contains a PageDataRangeList " + pageDataRangeList + " with "
          + nrOfPageSlotsToFill + " slots");

      // hack for taking into account a specification for a SourcePageList with page *
      // -> NPage may not contain the real amount of sources, as it depends on exactly where the "*" points to
      // so here we change the pagedatalist to account for the real amount of sources
      if (nrOfPageSlotsToFill == 2) {
        int tmp = pageDataRangeList.getElement(1);
        logger.debug("  -- check if index at 1 is -1 : " + tmp);
        if (tmp == -1) {
          if (pageList != null) {
            nrOfPageSlotsToFill = pageList.getChildElementVector("PageData", "", new JDFAttributeMap(), true, 0, false)
                .size();
          } else {
            nrOfPageSlotsToFill = rl.getNPage();
          }

          JDFIntegerRangeList newRangeList = new JDFIntegerRangeList();

          tmp = pageDataRangeList.getElement(0);

          newRangeList.append(tmp, tmp + nrOfPageSlotsToFill - 1);
          runListInfo.put("PageDataRangeList", newRangeList);

          logger.debug("  -- PageDataRangeList replaced by: " + newRangeList);
        }
      }
    }

    logger.debug("  -- this runlist should fill " + nrOfPageSlotsToFill + " slots");

    JDFIntegerRangeList pageSlotList = new JDFIntegerRangeList();

    // Position i runs from startIndex; with a non-empty pageListRange the slot is its i-th
    // element, otherwise i itself. Example: startIndex 4, 2 slots and range 10..19 give slots 14
    // and 15; without a range, 4 and 5.
    for (int i = startIndex; i < startIndex + nrOfPageSlotsToFill; i++) {
      // with this check, the case where no pagelist ref was present in the runlist and no pageslotlist was given in the artdelivery intent, is handled
      // since then the pageListRange will contain 0 elements
      if (pageListRange != null && pageListRange.getElementCount() != 0)
        pageSlotList.append(pageListRange.getElement(i));
      else
        pageSlotList.append(i);
    }

    logger.debug("  -- the JDFPageRangeList for this runlist is created: " + pageSlotList);

    runListInfo.put("JDFRangeList", pageSlotList);

    // Get any page list range from the run list.
    JDFIntegerRangeList pages = rl.getPages();

    // If the list is empty, set it to null.
    if (pages.getElementCount() == 0)
      pages = null;

    // If it has contents, add it to the result.
    if (pages != null) {
      runListInfo.put("Pages", pages);
      logger.debug("  -- the runlist contains a page range list: " + pages);
    }

    logger.debug("  -- retrieve the requested file pages from the runlist ... ");

    // For blank or empty run lists the URL is null and is still passed on to the page lookups.
    Vector filePages = retrievePages(url, nrOfpages, pages);

    // When an explicit Pages list yields a different count than NPage, NPage is replaced by that
    // count. Example: NPage 10 and Pages 0~3 give 4 pages, so NPage becomes 4.
    if (filePages.size() != nrOfpages)
      runListInfo.put("NPage", new Integer(filePages.size()));

    runListInfo.put("FilePages", filePages);
    return runListInfo;
  }

  /**
   * Looks up one page per requested index through the page manager. Null results are kept in the
   * vector so positions stay aligned with the slot list; assign skips them.
   */
  private Vector retrievePages(BG_TURL url, int nrOfPages, JDFIntegerRangeList pageRangeList) throws Exception {
    logger.debug("    -- retrieving pages for file " + url + " ...");
    Vector filePages = new Vector();

    if (pageRangeList != null && pageRangeList.getElementCount() != 0) {
      logger.debug("      -- using page range list " + pageRangeList);

      for (int i = 0; i < pageRangeList.getElementCount(); i++) {
        int pageIndex = pageRangeList.getElement(i);
        logger.debug("        -- page " + pageIndex);

        Page ret = LookupMgr.getPageManagerLocal().getPageLocal(iJobId, url, pageIndex, null, impMode);
        if (ret == null) {
          logger.debug("          -- no page");
        }
        // With an explicit page range, a file is queued for normalization only if its URL maps to
        // an existing local file; any exception from url2local counts as not existing.
        if (ret != null && ret.getTheNormalizedFile() == null) {
          logger.debug("          -- not normalized");
          boolean exists = false;
          try {
            File localFile = new File(BGTypesNativeProxy.url2local(url));
            exists = localFile.exists();
          } catch (Exception e) {
            // file cannot be accessed, leave exist to false.
          }

          // check if file exists, if so assume already in 'input
          // directory'.
          if (exists)
            iFilesToNormalize.add(url);
          else {
            logger.debug("          -- but not exists");
          }
        }
        filePages.addElement(ret);
      }
    } else {
      logger.debug("      -- no page range list");

      for (int i = 0; i < nrOfPages; i++) {
        logger.debug("        -- page " + i);

        Page ret = LookupMgr.getPageManagerLocal().getPageLocal(iJobId, url, i, null, impMode);
        if (ret == null) {
          logger.debug("          -- no page");
        }
        // Without a range, the file is queued without checking that it exists locally.
        if (ret != null && ret.getTheNormalizedFile() == null) {
          iFilesToNormalize.add(url);
          logger.debug("          -- not normalized");
        }
        filePages.addElement(ret);
      }
    }
    return filePages;
  }

  private String changeJob(String filename) {
    String newFileName = null;

    if (filename == null || filename.length() == 0)
      newFileName = null;
    else if (filename.startsWith("jft://")) {
      int endDevice = filename.indexOf('/', "jft://".length());
      newFileName = "jft://" + iJobId + "/" + filename.substring(endDevice + 1);
    } else
      newFileName = filename;

    return newFileName;
  }

  // -------------------------------------------------------------------------

  private void normalizeFiles() throws Exception {
    // Normalization runs only when the job parameter Auto.PageDelivered equals "true" ignoring
    // case; a missing parameter also returns here, leaving the set to be cleared at the next run.
    if (!"true".equalsIgnoreCase(LookupMgr.getJobParameterManagerLocal().getJobParameter(iJobId,
        "Auto.PageDelivered"))) {
      // we just have to leave if no automatic normalization set, no
      // warnings
      logger.trace("DEVX: NO automatic normalization set in JobParams.");
      return;
    }

    // The ticket may be null; it is rebased onto the current job before use.
    String ticketfile = LookupMgr.getJobParameterManagerLocal().getJobParameter(iJobId,
        "Auto.PageDeliveredTicket");

    ticketfile = changeJob(ticketfile);

    for (Iterator i = iFilesToNormalize.iterator(); i.hasNext();) {
      BG_TURL url = (BG_TURL) i.next();
      // One normalization job is started per distinct file URL collected during this run.
      LookupMgr.getNormalizeControllerLocal().executeJobDefault(iJobId, url, ticketfile);
    }

    iFilesToNormalize.clear();
  }

  /**
   * Slot indexes come from JDFRangeList when it is non-empty; otherwise the pages fill slots
   * 0..n-1 in order. Returns early when neither source gives slot indexes.
   */
  private void assign(Hashtable runlistinfo) throws Exception {
    logger.debug("-- assign ... ");

    Vector filePages = (Vector) runlistinfo.get("FilePages");

    int[] iPageSlotsToFill = null;
    JDFIntegerRangeList pageSlotsToFillRange = (JDFIntegerRangeList) runlistinfo.get("JDFRangeList");

    logger.debug("  -- retrieve the pageslots that need to be filled according to the jdf (jdfpagelistrange = "
        + pageSlotsToFillRange + ")... ");
    if (pageSlotsToFillRange != null && pageSlotsToFillRange.getElementCount() != 0) {
      iPageSlotsToFill = retrievePageSlotsFromRangeList(pageSlotsToFillRange);
    } 
    else if (filePages != null) {
      iPageSlotsToFill = new int[filePages.size()];
      logger
          .debug("  -- no pagelist range given -> fill the pagelist with the requested pages starting at pageindex 0 and length "
              + iPageSlotsToFill.length);
      for (int i = 0; i < filePages.size(); i++)
        iPageSlotsToFill[i] = i;
    }

    if (iPageSlotsToFill == null) {
      logger.debug("  -- no pageslots to fill");
      return;
    }

    logger.debug("  -- retrieve or create if necessary the requested pageslots...");
    // The returned array is parallel to iPageSlotsToFill, so position k holds the slot for the
    // k-th requested index.
    PageSlot[] pageSlots = createPageSlots(iPageSlotsToFill, pageSlotsToFillRange);

    // get readers preferred pageNumbers
    KElement pdl = (KElement) runlistinfo.get("PageData");
    JDFIntegerRangeList pageDataRangeList = (JDFIntegerRangeList) runlistinfo.get("PageDataRangeList");

    logger.debug("Fill the pageslots ...");
    logger.debug("  -- There are " + pageSlots.length + " pageslots to fill");
    logger.debug("     There are " + filePages.size() + " pages");

    // iPerPage in most cases will be 1 and contains the number of page slots for a specific page
    // If there are more page slots than pages, like in the case when there are readerspreads,
    // iPerPage is augmented to 2

    int iPerPage = 1;

    // With more slots than pages each page takes two consecutive slots, as for reader spreads.
    // Example: 4 slots and 2 pages give page 0 slots 0 and 1 and page 1 slots 2 and 3.
    if (pageSlots.length > filePages.size()) {
      logger.debug("  -- There should be readerspreads in the source file so set nrofslotsperpage to 2 ...");
      iPerPage = 2;
    }

    // iLast runs across all pages and only advances for non-null pages, so a missing page consumes
    // no slot. Example: pages A, null, B with 3 slots give A slot 0 and B slot 1; once iLast
    // reaches the end, later pages get an empty slot list.
    for (int i = 0, iLast = 0; i < filePages.size(); i++) {
      Page ret = (Page) filePages.elementAt(i);

      if (ret != null) {
        logger.debug("     Page " + Integer.toString(ret.getIncomingPageIndex())
            + " assigned to slots : (see next line)");

        Vector slotIds = new Vector(iPerPage);

        for (int j = 0; j < iPerPage && iLast < pageSlots.length; j++, iLast++) {

          PageSlot pageSlot = pageSlots[iLast];

          logger.debug("        " + (pageSlot == null ? "null" : Integer.toString(pageSlot.getPageIndex())));

          // pageNumber defaults to the slot position; with page data and a range, the range
          // element at that position selects which PageData child labels the slot.
          int pageNumber = iLast;

          if (pageDataRangeList != null && pdl != null && pageDataRangeList.getElementCount() != 0
              && iLast < pageDataRangeList.getElementCount()) {
            pageNumber = pageDataRangeList.getElement(iLast);

            KElement pd = pdl.getElement("PageData", "", pageNumber);

            if (pd != null && pd.hasAttribute("PageLabel")) {
              // a page label of " " means no page number is allowed,
              // so if the pagelabel is empty, we set it to " " so no number is given at creation time
              String attPageLabel = pd.getAttribute("PageLabel");

              if (attPageLabel.equals(""))
                attPageLabel = " ";

              // Only slots whose PageData carries a PageLabel get their folio changed here.
              pageSlot.setFolio(attPageLabel);
            }
          }

          slotIds.add(pageSlot.getId());
        }

        // All slots collected for this page are assigned in one call, on layer 0 of the
        // imposition.
        LookupMgr.getPageAssignerLocal().assignPageToPageSlots(iJobId, ret.getId(), slotIds, iLayer.getId());
      }
    }
  }

  /**
   * Expands the range list into an int array in its own order, for example 2~4 into 2,3,4; null or
   * empty input returns null.
   */
  private int[] retrievePageSlotsFromRangeList(JDFIntegerRangeList pageSlotsToFillRange) throws Exception {
    logger
        .debug("Retrieve the pageslot indexes that need to be filled (if specified: the pagelist range specified in attribute PageList in ArtDelivery)");

    int[] ret = null;

    if (pageSlotsToFillRange != null && pageSlotsToFillRange.getElementCount() != 0) {
      logger.debug("  -- " + pageSlotsToFillRange.getElementCount() + " slots need to be filled:");
      ret = new int[pageSlotsToFillRange.getElementCount()];

      for (int i = 0; i < ret.length; i++) {
        ret[i] = pageSlotsToFillRange.getElement(i);

        logger.debug("        " + ret[i]);
      }
    }
    return ret;
  }

  /**
   * First scans the book's spreads, remembering the spread with the highest number and the slot
   * with the highest page index, and places each existing slot at the position of its requested
   * index. Then it creates new slots one index after another from one past the highest index until
   * every missing requested index has been reached.
   */
  private PageSlot[] createPageSlots(int[] iPageSlotsToFill, JDFIntegerRangeList pageRange) throws Exception {
    ReaderSpread readerSpread = null;
    PageSlot pageSlot = null;
    int count = 0;

    logger.debug("Retrieve the pageslots that already exist in the imposition");

    PageSlot[] ret = new PageSlot[iPageSlotsToFill.length];

    for (Iterator rsii = iBook.getTheReaderSpread().iterator(); rsii.hasNext();) {
      ReaderSpread tempReaderSpread = (ReaderSpread) rsii.next();

      // Tracked before the range filter below, so the highest spread and slot cover the whole
      // book, not just slots in the range.
      if (readerSpread == null || readerSpread.getSpreadNumber() < tempReaderSpread.getSpreadNumber())
        readerSpread = tempReaderSpread;

      logger.debug("  -- checking spread " + tempReaderSpread.getSpreadNumber() + " ... ");

      for (Iterator ii = tempReaderSpread.getThePageSlot().iterator(); ii.hasNext();) {
        PageSlot tempPageSlot = (PageSlot) ii.next();

        if (pageSlot == null || pageSlot.getPageIndex() < tempPageSlot.getPageIndex())
          pageSlot = tempPageSlot;
        count++;

        logger.debug("  --   checking slot " + tempPageSlot.getPageIndex() + " in this spread ... ");

        // optimisation
        // only continue with this page slot if it is in the pagelistrange (if these are specified at all)
        if (pageRange != null && pageRange.getElementCount() != 0 && !pageRange.inRange(tempPageSlot.getPageIndex())) {
          // not necessary -> this slot does not need to be filled!
          logger
              .debug("  --   this slot is not in the given pagelistrange -> don't even bother checking it!");
          continue;
        }

        // Each slot fills the first position requesting its index.
        for (int i = 0; i < iPageSlotsToFill.length; i++) {
          if (iPageSlotsToFill[i] == tempPageSlot.getPageIndex()) {

            logger.debug("  -- pageslot " + iPageSlotsToFill[i] + " is one we need!");

            ret[i] = tempPageSlot;
            break;
          }
        }
      }
    }

    logger.debug("Create the pageslots that do not already exist in the imposition");

    int lastRetSlot = 0;

    // lastRetSlot becomes the first position no existing slot filled; the creation loop fills
    // positions from there onward, in order, and -1 means all were found.
    while (lastRetSlot < ret.length && ret[lastRetSlot] != null)
      lastRetSlot++;

    int nextPageToMake = lastRetSlot == ret.length ? -1 : iPageSlotsToFill[lastRetSlot];

    // create the slot we need
    count = 0;
    logger.debug("  The next pageslot we need to create is:" + nextPageToMake);

    while (nextPageToMake != -1) {

      // A new spread is created when there is none, when the current one is spread 0, or when it
      // already holds more than one slot; its number argument is the book's current spread count.
      if (readerSpread == null || readerSpread.getSpreadNumber() == 0 || readerSpread.getThePageSlot().size() > 1) {
        readerSpread = ReaderSpreadUtil.getLocalHome().create(iJobId, iBook.getTheReaderSpread().size(),
            iBook.getTheReaderSpread().isEmpty() ? 0 : -1);

        readerSpread.setTheBook(iBook);
        logger.debug("  -- new readerspread created : " + readerSpread.getSpreadNumber());
      }

      // One past the highest page index seen so far, or 0 in an empty book; pageSlot is replaced
      // below, so each pass advances by one. Example: highest 5 and missing index 7 create 6,
      // which is no match, then 7.
      int pageIndex = pageSlot == null ? 0 : pageSlot.getPageIndex() + 1;
      // create default min and max input resolutions
      pageSlot = PageSlotUtil.getLocalHome().create(iJobId, null, readerSpread.getThePageSlot().size(),
          String.valueOf(pageIndex + 1), pageIndex, iBook.getVTrim(), iBook.getHTrim(), null, null, 0.0, 0.0, 0.0, 0.0,
          0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0, readerSpread);

      // Every new slot gets a PageAssignment, two CachedStatus entities and a PageSlotLayer tying
      // them to iLayer, so pages can be assigned to it on that layer.
      PageAssignment pa = PageAssignmentUtil.getLocalHome().create(iJobId, false);

      CachedStatus ph = CachedStatusUtil.getLocalHome().create(iJobId, 0, null, null, null, false,
          null);

      CachedStatus vs = CachedStatusUtil.getLocalHome().create(iJobId, 0, null, null, null, false,
          null);

      PageSlotLayerUtil.getLocalHome().create(iJobId, null, pa, pageSlot, iLayer, ph, vs, null, null);

      logger.debug("  -- new page slot created : " + pageSlot.getPageIndex());

      // Slots created to fill gaps stay in the imposition but are not returned.
      if (pageSlot.getPageIndex() == nextPageToMake) {
        logger.debug("  -- pageslot is a match!");
        ret[lastRetSlot] = pageSlot;
        lastRetSlot++;

        if (lastRetSlot >= iPageSlotsToFill.length)
          nextPageToMake = -1;
        else {
          nextPageToMake = iPageSlotsToFill[lastRetSlot];
          logger.debug("  The next pageslot we need to create is:" + nextPageToMake);
        }
      } else {
        logger.debug("  -- pageslot is not a match");
      }
    }

    return ret;
  }

  /**
   * Parses the JDF from its local path; if the parser returns null, the thread sleeps 30 seconds
   * and tries once more, in case the file has not arrived yet. Any Throwable, including the
   * FastTrackExceptions raised here, is rethrown through FastTrackException.createException with
   * the job id.
   */
  public void assignPages(String jobid, BG_TURL jdfUrl) throws FastTrackException {
    logger.debug("AssingJDFPagesService called for jdf file " + jdfUrl);

    try {
      JDFNode root = null;
      JDFParser parser = new JDFParser();

      logger.debug("Parsing jdf file (with schema-validation if necessary)");
      // The parser needs a local file path, so the URL is converted first.
      String inputFileName = BGTypesNativeProxy.url2local(jdfUrl);
      JDFDoc doc = parser.parseFile(inputFileName);

      if (doc == null) {
        // try one more time after 30 seconds
        logger.info("File " + inputFileName + " not found yet, waiting 30 seconds.");
        Thread.sleep(30000);
        doc = parser.parseFile(inputFileName);
        if (doc == null) {
          logger.warn("Error parsing file: " + inputFileName);
          throw new FastTrackException(jobid, "Invalid JDF file '" + inputFileName + "': parser errors. ");
        }
      }
      root = doc.getJDFRoot();

      if (root == null) {
        logger.warn("No JDF root found in file: " + inputFileName);
        throw new FastTrackException(jobid, "Invalid JDF file '" + inputFileName + "': JDF root does not exist.");
      }
      assignPages(jobid, jdfUrl, root);

    } catch (Throwable e) {
      throw FastTrackException.createException(jobid, "JDF parser errors in file '" + jdfUrl + "'.", e);
    }
  }

  /**
   * The lifecycle callbacks are empty; all working state is set inside each assignPages call.
   */
  public void ejbCreate() throws CreateException {
  }

  public void ejbPostCreate() throws CreateException {
  }

  public void ejbRemove() {
  }

  public void ejbPassivate() {
  }

  public void ejbActivate() {
  }

  /**
   * The stored context is returned to subclasses by getSessionContext.
   */
  public void setSessionContext(SessionContext context) {
    iSessionContext = context;
  }

  protected SessionContext getSessionContext() {
    return iSessionContext;
  }

}
