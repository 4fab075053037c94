/*
 * Works out which of two chained batch tasks, a checker and a splitter named by the two
 * ticket-name fields, fits a selection of job elements, and then turns that choice into concrete
 * tickets. getTaskCategories inspects layer types and imposed page slots to decide which
 * categories to offer. getTask loads the chosen ticket, gathers master/variant file pairs (checker
 * data) or per-file page sets (splitter data), writes page ranges and names into the chained
 * ticket's parameters, and stores the gathered data in the task variant. createTickets later
 * compares that variant with the ticket's current inputs, page range and reference file to decide
 * how to split the work, and addTicketElements attaches the matching Page ids to each generated
 * ticket. Apart from the two name fields, the logger and the session context, no state is kept
 * between calls.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * FastVariants implementation for the task controller
 */
public class FastVariantsControllerServiceBean implements SessionBean {
  /**
   * Pairs a variant page name with a master page name; checkerData maps each FilePair to a HashSet
   * of these. Equality and hashing use both names, so the same pair added twice is stored once.
   * The constructor takes the variant name first.
   */
  private static class PagePair implements Serializable, Comparable {
    String vPageName = null;
    String mPageName = null;

    public PagePair(String vPageName,
                    String mPageName) {
      this.vPageName = vPageName;
      this.mPageName = mPageName;
    }

    public String getVariantPageName() {
      return vPageName;
    }
    public String getMasterPageName() {
      return mPageName;
    }
    /**
     * True for pairs such as ["4","4"]. createTickets puts all such pairs into one ranged ticket
     * and gives each other pair its own ticket with a reference page.
     */
    public boolean samePage() {
      return mPageName.equals(vPageName);
    }

    public boolean equals(Object obj) {
      if (obj==null || !(obj instanceof PagePair))
        return false;
      PagePair other = (PagePair)obj;
      return other.getVariantPageName().equals(getVariantPageName()) && other.getMasterPageName().equals(getMasterPageName());
    }

    public int hashCode() {
      // Hashes the string "variant:master", so two pairs that are equal by both names always get
      // the same hash.
      return (vPageName+":"+mPageName).hashCode();
    }

    public String toString() {
      return "[" + vPageName + "," + mPageName + "]";
    }

    public int compareTo(Object o) {
      PagePair oo = (PagePair)o;
      // Compares the master names first and then the variant names, as numbers rather than
      // strings, so "10" sorts after "9". Both names must parse as integers, or new Integer throws
      // NumberFormatException.
      int mcomp = (new Integer(getMasterPageName())).compareTo(new Integer(oo.getMasterPageName()));
      if (mcomp != 0)
        return mcomp;
      else
        return (new Integer(getVariantPageName())).compareTo(new Integer(oo.getVariantPageName()));
    }
  }

  /**
   * Key of checkerData, made of a variant file URL and a master file URL. getTask sorts these keys
   * so that the smallest pair decides the task's input file, page list and reference file.
   */
  private static class FilePair implements Serializable, Comparable {
    BG_TURL vFile = null;
    BG_TURL mFile = null;

    public FilePair(BG_TURL vFile,
                    BG_TURL mFile) {
      this.vFile = vFile;
      this.mFile = mFile;
    }

    public BG_TURL getVariantFile() {
      return vFile;
    }
    public BG_TURL getMasterFile() {
      return mFile;
    }

    public boolean equals(Object obj) {
      if (obj==null || !(obj instanceof FilePair))
        return false;
      FilePair other = (FilePair)obj;
      return other.getVariantFile().equals(getVariantFile()) && other.getMasterFile().equals(getMasterFile());
    }

    public int hashCode() {
      // Built from the toString of both URLs, which matches equals as long as equal BG_TURLs print
      // the same way.
      return (vFile.toString()+":"+mFile.toString()).hashCode();
    }

    public String toString() {
      return "[" + vFile + "," + mFile + "]";
    }

    public int compareTo(Object o) {
      FilePair oo = (FilePair)o;
      // Orders by the master file's FilePart() string, then by the variant's, lexicographically.
      // This makes the choice of the first pair in getTask independent of Hashtable iteration
      // order.
      int mcomp = getMasterFile().FilePart().compareTo(oo.getMasterFile().FilePart());
      if (mcomp != 0)
        return mcomp;
      else
        return getVariantFile().FilePart().compareTo(oo.getVariantFile().FilePart());
    }
  }
  
  /**
   * The logger is named after the FastVariantsControllerService class, not after this bean class.
   */
  protected Logger logger = Logger.getLogger(FastVariantsControllerService.class.getName());
  protected SessionContext iSessionContext = null;

  /**
   * Chained-ticket name that getChainedTicket uses to find the checker stage of a ticket.
   */
  private String m_sCheckerTicket = "batchbrix.fastvariantschecker";
  /**
   * Chained-ticket name that getChainedTicket uses to find the splitter stage of a ticket.
   */
  private String m_sSplitterTicket = "batchbrix.fastvariants";

  /**
   * Returns a new, empty Hashtable on every call. Every getElementsOfType call in this class
   * passes it as its conversion parameters.
   */
  public Hashtable getConversionParameters() throws Exception {
    return new Hashtable(2);
  }

  /**
   * Returns the same two names whatever the job is; jid only appears in the wrapped exception.
   */
  public Set getControlledTaskNames(String jid) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
    try {
      Set ret = new HashSet(2);
      ret.add(m_sCheckerTicket);
      ret.add(m_sSplitterTicket);
      return ret;
    } catch(java.lang.Exception e) {
      throw FastTrackException.createException(jid, "Unable to retrieve FastVariants task names", e);
    }
  }

  /**
   * Returns null when the element type is not handled, or when the prerequisites below are
   * missing. The imposition branch can return an empty vector when neither task applies.
   */
  public Collection getTaskCategories(String jid, ElementSelection selection) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
    try {
      Collection pages = null;

      // IncomingFile/Layer/Page: if there are normalized files, the checker can always be used, and if at least one layer is a vignette layer (type 0), the splitter can be used also.
      if ( "IncomingFile".equals(selection.getElementType()) || 
           "Layer".equals(selection.getElementType()) || 
           "Page".equals(selection.getElementType()) ) {
        // Without any normalized file in the selection, neither task is offered.
        pages = selection.getElementsOfType("NormalizedFile", getConversionParameters());
        if(pages == null || pages.isEmpty()) {
          return null;
        }
        // The pages variable is reused here to hold layer ids.
        pages = selection.getElementsOfType("Layer", getConversionParameters());
        boolean hasVignettes = false;
        for (Iterator it = pages.iterator(); it.hasNext(); ) {
          Layer layer = LayerUtil.getLocalHome().findByPrimaryKey((String)it.next());
          // A single layer of type LAYER_TYPE_DEFAULT is enough, so the loop stops at the first
          // one.
          if (layer.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT) 
            { hasVignettes=true; break; }
        }
        // In this branch the checker is always offered, and the splitter is offered only when a
        // default-type layer was found.
        Vector categories = new Vector(2);
        categories.add(new TaskCategory(m_sCheckerTicket, "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home"));
        if (hasVignettes) 
          categories.add(new TaskCategory(m_sSplitterTicket, "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home"));
        return categories;
      }

      // Imposed artwork: non-background vignette art allows the splitter; a slot holding art from another normalized file allows the checker.
      if ( "PageSlotLayer".equals(selection.getElementType()) || 
           "ImpositionLayer".equals(selection.getElementType()) || 
           "Book".equals(selection.getElementType()) || 
           "Imposition".equals(selection.getElementType()) ) {
        // Exactly one imposition is required; zero or several makes the method return null.
        pages = selection.getElementsOfType("Imposition", getConversionParameters());
        if(pages == null || pages.size() != 1) {
          return null;
        }
        String impositionId = (String)pages.iterator().next();
        if (!LookupMgr.getUseCaseManagerLocal().hasBackground(jid, impositionId))
          return null;
        
        boolean splitter = false;
        boolean checker = false;
        
        pages = selection.getElementsOfType("PageSlotLayer", getConversionParameters());
        for (Iterator it = pages.iterator(); it.hasNext(); ) {
          PageSlotLayer currentSlotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey((String)it.next());
          // Slot layers with no page assignment, or whose page has no normalized file or layer,
          // carry no artwork worth comparing and are skipped.
          if (currentSlotLayer.getThePageAssignment() == null)
            continue;
          Page currentPage = currentSlotLayer.getThePageAssignment().getThePage();
          if (currentPage == null || currentPage.getTheNormalizedFile() == null || currentPage.getTheLayer() == null)
            continue;
          ImpositionLayer currentImpositionLayer = currentSlotLayer.getTheImpositionLayer();
          // The classification of the current slot layer decides which side of the comparison it
          // is on and which other slot layers it is compared with.
          boolean currentIsBackground = LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(jid, currentImpositionLayer);
          if (!currentIsBackground) {
            if (currentPage.getTheLayer().getType() == FastTrackConstants.LAYER_TYPE_DEFAULT)
              splitter = true;
            // Non-background art is replaced by its master page, so the file comparison below is
            // master against background. If no master page exists, the slot layer is skipped. The
            // splitter flag has already been set by then.
            currentPage = getMasterPage(currentPage);
            if (currentPage == null)
              continue;
          }
          PageSlot currentSlot = currentSlotLayer.getThePageSlot();
          // Slot layers missing an imposition layer or a slot cannot be matched with the other
          // layers in the slot and are skipped.
          if (currentImpositionLayer == null || currentSlot == null)
            continue;
          Iterator others = currentSlot.getThePageSlotLayer().iterator();
          while (others.hasNext()) {
            PageSlotLayer otherSlotLayer = (PageSlotLayer)others.next();
            if (currentSlotLayer.equals(otherSlotLayer))
              continue; // ignore
            // non-background art is only compared against background art
            if (!currentIsBackground && !LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(jid, otherSlotLayer.getTheImpositionLayer()))
              continue;
            if (otherSlotLayer.getThePageAssignment() == null)
              continue;
            Page otherPage = otherSlotLayer.getThePageAssignment().getThePage();
            if (otherPage == null)
              continue;
            // When the current art is background, the other slot layer's page is mapped to its
            // master page instead, so both directions compare master against background.
            if (currentIsBackground)
              otherPage = getMasterPage(otherPage);
            // Two different normalized files in the same slot give the checker something to
            // compare. Equal files, or a missing file on the other side, do not count.
            if (otherPage != null && otherPage.getTheNormalizedFile() != null && !otherPage.getTheNormalizedFile().equals(currentPage.getTheNormalizedFile())) {
              checker = true;
              break; // no use continuing, checker is ready to roll.
            }
          }
          // Once both flags are set, further slot layers cannot change the result.
          if (checker && splitter)
            break; // no use continuing, checker+splitter are ready to roll.
        }
        Vector categories = new Vector(2);
        if (checker)
          categories.add(new TaskCategory(m_sCheckerTicket, "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home"));
        if (splitter)
          categories.add(new TaskCategory(m_sSplitterTicket, "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home"));
        return categories;
            
      }

      return null;
    } catch(Exception e) {
      throw FastTrackException.createException(jid, "Unable to retireve fast variants tasks for ids " + selection.getElementIds() + " of type "+selection.getElementType(), e);
    }
  }

  /**
   * Maps a page to the page at the same incoming index in the master layer of the page's incoming
   * file. For example, a default-layer page at index 3 returns the master layer's page with index
   * 3. A page already on a master layer is returned as it is. If the file has no master layer, a
   * default-layer page is returned itself and any other type gives null. A missing index, or a
   * missing layer, also gives null.
   */
  private Page getMasterPage(Page page) throws Exception {
    Layer layer = page.getTheLayer();
    if (layer == null)
      return null;
    // layer type 1 is the master layer
    if (layer.getType() == FastTrackConstants.LAYER_TYPE_MASTER)
      return page;
    // Only the first layer of type LAYER_TYPE_MASTER found in the incoming file is used.
    Collection allLayers = layer.getTheIncomingFile().getTheLayer();
    Layer masterLayer = null;
    for (Iterator it = allLayers.iterator(); it.hasNext(); ) {
      Layer currentLayer = (Layer)it.next();
      if (currentLayer.getType() == FastTrackConstants.LAYER_TYPE_MASTER) {
        masterLayer = currentLayer;
        break;
      }
    }
    if (masterLayer == null)
      if (layer.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT)
        return page;
      else
        return null;
    Collection masterPages = masterLayer.getThePage();
    for (Iterator it = masterPages.iterator(); it.hasNext(); ) {
      Page currentPage = (Page)it.next();
      if (currentPage.getIncomingPageIndex() == page.getIncomingPageIndex())
        return currentPage;
    }
    return null;
  }
  
  /**
   * True when either chained stage is found in the ticket, whichever the ticket's own task name
   * is.
   */
  public boolean canControl(String jid, AT_TTicket ticket) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
    try {
      if (FastTrackToolBox.getChainedTicket(ticket, m_sCheckerTicket) != null ||
          FastTrackToolBox.getChainedTicket(ticket, m_sSplitterTicket) != null)
        return true;
      else
        return false;
    } catch(Exception e) {
      throw FastTrackException.createException(jid, "Unable to check normalization controller", e);
    }
  }

  /**
   * Builds a Task from the selection. checkerData maps FilePair to a set of PagePair, and
   * splitterData maps a file URL to its page names. The Task's variant stores these, together with
   * InputFiles, Pages and ReferenceFile, for createTickets. Returns null when the ticket is
   * missing, has neither stage, or nothing was collected.
   */
  public Task getTask(String jid, ElementSelection selection, TaskCategory taskCategory, String taskName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
    try {
      AT_TTicket ticket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(jid, taskName);
      if(ticket == null) {
        return null;
      }
      AT_TTicket checkerTicket = FastTrackToolBox.getChainedTicket(ticket, m_sCheckerTicket);
      AT_TTicket splitterTicket = FastTrackToolBox.getChainedTicket(ticket, m_sSplitterTicket);
      if (checkerTicket==null && splitterTicket==null) {
        logger.warn("Something went wrong:"+ticket.TaskName()+" is neither checker nor splitter.");
        return null;
      }

      // The page-based branch fills splitterData values as Vectors and the imposition branch fills
      // them as HashSets. createTickets copies either kind into a Vector.
      Hashtable checkerData = new Hashtable();
      Hashtable splitterData = new Hashtable();
      // This is the job-wide variant ink; the imposition branch replaces it with the imposition's
      // own ink.
      UnifiedInk variantInk = LookupMgr.getUseCaseManagerLocal().getVariantInk(jid);
      String variantLayerName = null;
      
      // Layer selections always reach this block, but IncomingFile selections reach it only with a
      // checker stage. Pairing is done only when exactly two layers are selected.
      if((checkerTicket != null && "IncomingFile".equals(selection.getElementType())) || "Layer".equals(selection.getElementType())) {
        // select each page from each of the two layers that are acting as a master and a variant
        Collection layers = selection.getElementsOfType("Layer", getConversionParameters());
        if (layers.size() == 2) {
          Layer layer1 = null;
          Layer layer2 = null;
          Iterator layersIt = layers.iterator();
          
          layer1 = LayerUtil.getLocalHome().findByPrimaryKey((String)layersIt.next());
          layer2 = LayerUtil.getLocalHome().findByPrimaryKey((String)layersIt.next());
          // Walks the incoming page indices from 0 up to the smaller layer's page count. For
          // example, layers with 4 and 3 pages are compared at indices 0, 1 and 2, each time
          // looking up the page with that index in each layer.
          for(int n = 0 ; n < Math.min(layer1.getThePage().size(), layer2.getThePage().size()) ; n++) {
            Page p1 = null;
            for (Iterator it = layer1.getThePage().iterator(); it.hasNext(); ) {
              Page currentPage = (Page)it.next();
              if (currentPage.getIncomingPageIndex() == n) {
                p1 = currentPage;
                break;
              }
            }
            if (p1.getTheLayer() == null || p1.getTheNormalizedFile() == null || p1.getNormalizedPageName() == null)
              continue;
            NormalizedFile nf1 = p1.getTheNormalizedFile();
            if (nf1.getTheFileProxy() == null)
              continue;
            BG_TURL turl1 = new BG_TURL(nf1.getTheFileProxy().getUrl());
            String pagename1 = p1.getNormalizedPageName();
            Page p2 = null;
            for (Iterator it = layer2.getThePage().iterator(); it.hasNext(); ) {
              Page currentPage = (Page)it.next();
              if (currentPage.getIncomingPageIndex() == n) {
                p2 = currentPage;
                break;
              }
            }
            if (p2.getTheLayer() == null || p2.getTheNormalizedFile() == null || p2.getNormalizedPageName() == null)
              continue;
            NormalizedFile nf2 = p2.getTheNormalizedFile();
            if (nf2.getTheFileProxy() == null)
              continue;
            BG_TURL turl2 = new BG_TURL(nf2.getTheFileProxy().getUrl());
            String pagename2 = p2.getNormalizedPageName();
            // Pages that come from the same normalized file have nothing to compare against each
            // other.
            if (turl1.equals(turl2))
              continue;
            // The first layer's file becomes the variant and the second layer's file the master,
            // in the order the selection returns the layers.
            FilePair pair = new FilePair(turl1, turl2);
            HashSet paireddata = (HashSet)checkerData.get(pair);
            if (paireddata == null) {
              paireddata = new HashSet();
              checkerData.put(pair, paireddata);
            }
            paireddata.add(new PagePair(pagename1, pagename2));
          }
        }
      }

      // This fallback runs only when the two-layer pairing produced nothing. It collects pages per
      // normalized file for the splitter, or for a checker stage that has no pairs.
      if (checkerData.isEmpty() && ("IncomingFile".equals(selection.getElementType()) || "Layer".equals(selection.getElementType()) || "Page".equals(selection.getElementType()))) {
        // select each page that's of Vignette type
        Collection pages = selection.getElementsOfType("Page", getConversionParameters());
        if(pages != null && !pages.isEmpty()) {
          for (Iterator it = pages.iterator(); it.hasNext(); ) {
            Page p = PageUtil.getLocalHome().findByPrimaryKey((String)it.next());
            if (p.getTheLayer() == null || p.getTheNormalizedFile() == null || p.getNormalizedPageName() == null)
              continue;
            NormalizedFile nf = p.getTheNormalizedFile();
            if (nf.getTheFileProxy() == null)
              continue;
            Layer pageLayer = p.getTheLayer();
            // With a splitter stage, only pages on LAYER_TYPE_DEFAULT layers are collected. With
            // only a checker stage, every page that has a file is collected.
            if (splitterTicket != null && pageLayer.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT)
              continue;
            BG_TURL filename = new BG_TURL(nf.getTheFileProxy().getUrl());
            // Page names are grouped per file URL in selection order; a Vector keeps duplicates.
            Vector vpages = (Vector)splitterData.get(filename);
            if (vpages == null) {
              vpages = new Vector();
              splitterData.put(filename, vpages);
            }
            vpages.addElement(p.getNormalizedPageName());
            // Looks for the name of the first non-background imposition layer that holds this
            // page. It is searched for only until one is found, and later becomes the prefix of
            // the splitter's variant output name.
            if (splitterTicket != null && variantLayerName == null && !p.getThePageAssignment().isEmpty()) {
              Iterator assignmentsIt = p.getThePageAssignment().iterator();
              while (variantLayerName == null && assignmentsIt.hasNext()) {
                Iterator slotLayersIt = ((PageAssignment)assignmentsIt.next()).getThePageSlotLayer().iterator();
                while (variantLayerName == null && slotLayersIt.hasNext()) {
                  ImpositionLayer impoLayer = ((PageSlotLayer)slotLayersIt.next()).getTheImpositionLayer();
                  if (impoLayer != null && !LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(jid, impoLayer))
                    variantLayerName = impoLayer.getLayerName();
                }
              }
            }
          }
        }    
      }
      
      // These element types never overlap the page-based types above, so this branch fills the
      // maps from an empty state.
      if ( "PageSlotLayer".equals(selection.getElementType()) || 
          "ImpositionLayer".equals(selection.getElementType()) || 
          "Book".equals(selection.getElementType()) ||
          "Imposition".equals(selection.getElementType()) ) {
        Collection imposition = selection.getElementsOfType("Imposition", getConversionParameters());
        // Unlike getTaskCategories, this branch does not check hasBackground first; a missing
        // background layer returns null just below.
        if(imposition == null || imposition.size() != 1)
          return null;
        Imposition theImposition = ImpositionUtil.getLocalHome().findByPrimaryKey((String)imposition.iterator().next());
        ImpositionLayer bgLayer = LookupMgr.getUseCaseManagerLocal().getBackgroundLayerLocal(jid, theImposition);
        variantInk = LookupMgr.getUseCaseManagerLocal().getVariantInkLocal(jid, theImposition);
        if (bgLayer == null)
          return null;
        
        // retrieve all page slot layers of this selection
        Collection psls = selection.getElementsOfType("PageSlotLayer", getConversionParameters());
        if(psls == null || psls.isEmpty())
          return null;
        for (Iterator it = psls.iterator(); it.hasNext(); ) {
          PageSlotLayer currentPageSlotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey((String)it.next());
          ImpositionLayer currentImpositionLayer = currentPageSlotLayer.getTheImpositionLayer();
          PageSlot currentPageSlot = currentPageSlotLayer.getThePageSlot();
          PageAssignment currentPageAssignment = currentPageSlotLayer.getThePageAssignment();
          if (currentImpositionLayer == null || currentPageSlot == null || currentPageAssignment == null)
            continue;
          Page currentPage = currentPageAssignment.getThePage();
          if (currentPage == null || currentPage.getNormalizedPageName() == null)
            continue;
          // A slot layer counts as background only when its imposition layer equals the one
          // returned as the background layer.
          boolean isBgLayer = currentImpositionLayer.equals(bgLayer);
          // For the checker, variant art is reduced to its master page before its file is compared
          // with the background.
          if (checkerTicket != null && !isBgLayer) {
            currentPage = getMasterPage(currentPage);
            if (currentPage == null || currentPage.getNormalizedPageName() == null)
              continue;
          }
          NormalizedFile nf = currentPage.getTheNormalizedFile();
          if (nf == null)
            continue;
          FileProxy fp = nf.getTheFileProxy();
          if (fp == null)
            continue;
          
          BG_TURL turl = new BG_TURL(fp.getUrl());
          String pagename = currentPage.getNormalizedPageName();
          
          if (checkerTicket != null) {
            // Background side: each non-background slot layer in the same slot gives a pair of its
            // master page (as variant) and this background page (as master).
            if (isBgLayer) {
              BG_TURL masterFile = turl;
              String masterPageName = pagename;
              Iterator psl = currentPageSlot.getThePageSlotLayer().iterator();
              PageSlotLayer otherSlotLayer = null;
              while (psl.hasNext()) {
                otherSlotLayer = (PageSlotLayer)psl.next();
                if (bgLayer.equals(otherSlotLayer.getTheImpositionLayer()))
                  continue;
                if (otherSlotLayer.getThePageAssignment() == null || otherSlotLayer.getThePageAssignment().getThePage() == null)
                  continue;
                Page otherPage = otherSlotLayer.getThePageAssignment().getThePage();
                if (otherPage == null)
                  continue;
                Page varPage = getMasterPage(otherPage);
                if (varPage == null || varPage.getTheNormalizedFile() == null || varPage.getNormalizedPageName() == null || varPage.getTheNormalizedFile().getTheFileProxy() == null)
                  continue;
                BG_TURL varFile = new BG_TURL(varPage.getTheNormalizedFile().getTheFileProxy().getUrl());
                String varPageName = varPage.getNormalizedPageName();
                // The pairs always record the variant first and the master second, matching the
                // FilePair and PagePair constructors.
                if (varFile.equals(masterFile))
                  continue;
                FilePair pair = new FilePair(varFile, masterFile);
                HashSet paireddata = (HashSet)checkerData.get(pair);
                if (paireddata == null) {
                  paireddata = new HashSet();
                  checkerData.put(pair, paireddata);
                }
                paireddata.add(new PagePair(varPageName, masterPageName));
              }
            } else {
              // Variant side: only the first slot layer in the slot that sits on the background
              // layer is used as the master.
              BG_TURL varFile = turl;
              String varPageName = pagename;
              Iterator psl = currentPageSlot.getThePageSlotLayer().iterator();
              PageSlotLayer otherSlotLayer = null;
              while (psl.hasNext()) {
                PageSlotLayer candidateSlotLayer = (PageSlotLayer)psl.next();
                if (bgLayer.equals(candidateSlotLayer.getTheImpositionLayer())) {
                  otherSlotLayer = candidateSlotLayer;
                  break;
                }
              }
              if (otherSlotLayer == null)
                continue;
              if (otherSlotLayer.getThePageAssignment() == null)
                continue;
              Page otherPage = otherSlotLayer.getThePageAssignment().getThePage();
              if (otherPage == null)
                continue;
              if (otherPage == null || otherPage.getTheNormalizedFile() == null || otherPage.getNormalizedPageName() == null || otherPage.getTheNormalizedFile().getTheFileProxy() == null)
                continue;
              BG_TURL masterFile = new BG_TURL(otherPage.getTheNormalizedFile().getTheFileProxy().getUrl());
              String masterPageName = otherPage.getNormalizedPageName();
              if (varFile.equals(masterFile))
                continue;
              FilePair pair = new FilePair(varFile, masterFile);
              HashSet paireddata = (HashSet)checkerData.get(pair);
              if (paireddata == null) {
                paireddata = new HashSet();
                checkerData.put(pair, paireddata);
              }
              paireddata.add(new PagePair(varPageName, masterPageName));
            }
          } else {
            // Splitter: only non-background art on LAYER_TYPE_DEFAULT layers is collected.
            if (isBgLayer || currentPage.getTheLayer() == null || currentPage.getTheLayer().getType() != FastTrackConstants.LAYER_TYPE_DEFAULT)
              continue;
            // The first variant layer found names the splitter's variant output.
            if (variantLayerName == null)
              variantLayerName = currentPageSlotLayer.getTheImpositionLayer().getLayerName();
            // A HashSet is used here, so a page name that repeats within a file is kept once.
            HashSet vpages = (HashSet)splitterData.get(turl);
            if (vpages == null) {
              vpages = new HashSet();
              splitterData.put(turl, vpages);
            }
            vpages.add(pagename);
          }
        }
      }

      // Checker data takes precedence, so splitterData is used only when no master/variant pairs
      // were found.
      if (!checkerData.isEmpty()) {
        logger.trace("checker: "+FastTrackToolBox.toString(checkerData));
        Hashtable taskVariant = new Hashtable();
        taskVariant.put("CheckerData", checkerData);
      
        // Sorting makes the first pair deterministic: the smallest master FilePart, then the
        // smallest variant FilePart.
        Vector sortedPairs = new Vector(checkerData.keySet());
        Collections.sort(sortedPairs);
        FilePair firstPair = (FilePair)sortedPairs.firstElement();
        Vector pagesVector = new Vector();
        HashSet referenceData = (HashSet)checkerData.get(firstPair);
        // Only the master page names of the first pair make up the range. The other pairs stay in
        // CheckerData for createTickets.
        for (Iterator it = referenceData.iterator(); it.hasNext(); ) {
          PagePair currentPair = (PagePair)it.next();
          pagesVector.addElement(currentPair.getMasterPageName());
        }
        Vector inputFiles = new Vector(1);
        inputFiles.addElement(firstPair.getMasterFile());
        taskVariant.put("InputFiles", inputFiles);
        // Turning the page numbers into a range string and parsing it back stores Pages in the
        // same form that createTickets later gets from the ticket's inputpagesrange.
        String pageList = LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jid, pagesVector);
        taskVariant.put("Pages", LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jid, pageList));
        // When both stages are chained, the splitter parameters are written and the checker is
        // left untouched.
        if (splitterTicket != null) {
          splitterTicket.Parameters().put("mastername", "master_< file/>_pg"+pageList);
          // The variant output name starts with the lowercased variant layer name, or with
          // "variant" when no layer name was found.
          splitterTicket.Parameters().put("variantname", (variantLayerName==null?"variant":variantLayerName.toLowerCase())+"_< file/>_pg"+pageList);
          // inputpages set to Integer 1 is what addTicketElements and createTickets read as "a
          // page range is in use".
          splitterTicket.Parameters().put("inputpages", new Integer(1));
          splitterTicket.Parameters().put("inputpagesrange", pageList);
          if(variantInk != null) {
            splitterTicket.Parameters().put("inkvariant", variantInk.getName());
          }
          logger.trace("Params:"+FastTrackToolBox.toString(splitterTicket.Parameters()));
        } else {
          checkerTicket.Parameters().put("inputpages", new Integer(1));
          checkerTicket.Parameters().put("inputpagesrange", pageList);
          checkerTicket.SetOutputName("diff_< file/>_pg"+pageList);
          if(variantInk != null) {
            checkerTicket.Parameters().put("inkvariant", variantInk.getName());
          }
          // Only the checker receives the variant file of the first pair as its referencefile
          // string.
          checkerTicket.Parameters().put("referencefile", firstPair.getVariantFile().toString());
          logger.trace("Params:"+FastTrackToolBox.toString(checkerTicket.Parameters()));
        }
        // Stored as a BG_TURL so that createTickets can compare it with the referencefile
        // parameter after converting that parameter back to a URL.
        taskVariant.put("ReferenceFile", firstPair.getVariantFile());
        return new Task(inputFiles, ticket, "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home", taskVariant);
      } else if (!splitterData.isEmpty()) {
        logger.trace("splitter: "+FastTrackToolBox.toString(splitterData));
        // Every collected file becomes an input, sorted by FilePart. The page range, however,
        // comes only from the first file's pages.
        Vector inputFiles = new Vector(splitterData.keySet());
        Collections.sort(inputFiles, new BG_TURLComparator());
        BG_TURL firstPair = (BG_TURL)inputFiles.firstElement();
        Hashtable taskVariant = new Hashtable();
        taskVariant.put("SplitterData", splitterData);
        taskVariant.put("InputFiles", inputFiles);
        Vector pagesVector = new Vector((Collection)splitterData.get(firstPair));
        String pageList = LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jid, pagesVector);
        taskVariant.put("Pages", LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jid, pageList));
        if (splitterTicket != null) {
          splitterTicket.Parameters().put("mastername", "master_< file/>_pg"+pageList);
          splitterTicket.Parameters().put("variantname", (variantLayerName==null?"variant":variantLayerName.toLowerCase())+"_< file/>_pg"+pageList);
          splitterTicket.Parameters().put("inputpages", new Integer(1));
          splitterTicket.Parameters().put("inputpagesrange", pageList);
          if(variantInk != null) {
            splitterTicket.Parameters().put("inkvariant", variantInk.getName());
          }
          logger.trace("Params:"+FastTrackToolBox.toString(splitterTicket.Parameters()));
        } else {
          // A checker-only ticket that found no pairs still gets a range and a default diff output
          // name from the collected pages.
          checkerTicket.SetOutputName("diff_< file/>_pg"+pageList);
          checkerTicket.Parameters().put("inputpages", new Integer(1));
          checkerTicket.Parameters().put("inputpagesrange", pageList);
          if(variantInk != null) {
            checkerTicket.Parameters().put("inkvariant", variantInk.getName());
          }
          logger.trace("Params:"+FastTrackToolBox.toString(checkerTicket.Parameters()));
        }
        return new Task(inputFiles, ticket, "com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home", taskVariant);
      } else {
        return null;
      }
    } catch(Exception e) {
      throw FastTrackException.createException(jid, "Unable to retireve fast variants task for ticket '"+taskName+"'", e);
    }
  }

  /**
   * Adds the ids of the pages of every normalized file behind a file proxy registered for this job
   * and URL. Only the page whose normalized name equals waspage is added, or all pages when
   * waspage is null.
   */
  private void addElements(String jid, FastTrackTicket fast, BG_TURL url, String waspage) throws Exception {
    // bring up the files in this bgturl
    Collection fps = FileProxyUtil.getLocalHome().findByJidUrl(jid, url.toString());
    for (Iterator j = fps.iterator(); j.hasNext(); ) {
      FileProxy fp = (FileProxy)j.next();
      if (fp.getTheNormalizedFile() == null)
        continue;
      NormalizedFile nf = fp.getTheNormalizedFile();
      // bring up all pages being extracted from this normalizedfile
      Collection pages = nf.getThePage();
      for (Iterator l = pages.iterator(); l.hasNext(); ) {
        Page p = (Page)l.next();
        if (waspage != null && !waspage.equals(p.getNormalizedPageName()))
          continue;
        fast.addElement("Page", p.getId());
      }
    }
  }

  /**
   * Same as the single-page version, but keeps pages whose normalized name is contained in
   * pagenums. Vector.contains compares with equals, so its elements must match the names exactly;
   * null adds every page.
   */
  private void addElements(String jid, FastTrackTicket fast, BG_TURL url, Vector pagenums) throws Exception {
    // bring up the files in this bgturl
    Collection fps = FileProxyUtil.getLocalHome().findByJidUrl(jid, url.toString());
    for (Iterator j = fps.iterator(); j.hasNext(); ) {
      FileProxy fp = (FileProxy)j.next();
      if (fp.getTheNormalizedFile() == null)
        continue;
      NormalizedFile nf = fp.getTheNormalizedFile();
      // bring up all pages being extracted from this normalizedfile
      Collection pages = nf.getThePage();
      for (Iterator l = pages.iterator(); l.hasNext(); ) {
        Page p = (Page)l.next();
        if (pagenums != null && !pagenums.contains(p.getNormalizedPageName()))
          continue;
        fast.addElement("Page", p.getId());
      }
    }
  }
  
  /**
   * Reads the generated ticket's first input and the parameters of its checker stage, or of the
   * splitter when there is no checker. It then adds the matching input pages and, for the checker,
   * the reference-file pages.
   */
  private void addTicketElements(String jid, FastTrackTicket fast) throws Exception {
    // get the input and reference files, and page selection from this task
    BG_TURL url = (BG_TURL)fast.getTicket().Inputs().firstElement();
    AT_TTicket checkerTicket = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sCheckerTicket);
    AT_TTicket splitterTicket = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sSplitterTicket);
    Hashtable parameters = (checkerTicket==null?splitterTicket:checkerTicket).Parameters();
    
    // A range is used only when inputpages equals Integer 1. If the key is missing, or holds any
    // other value such as 0, all pages are used and pages stays null.
    boolean allPages = !parameters.containsKey("inputpages") || !(new Integer(1)).equals(parameters.get("inputpages"));
    Vector pages = null;
    if (!allPages) {
      String waspages = (String)parameters.get("inputpagesrange");
      // A missing range string is treated as empty before it is parsed.
      if (waspages==null) waspages = "";
      pages = LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jid, waspages);
    }
    addElements(jid, fast, url, pages);
    
    // add the elements for the reference and generated files (chooser preparation)
    if (checkerTicket != null) {
      // Only an empty output name is replaced. The "_pg" suffix is added only when a page range is
      // in use.
      if (checkerTicket.OutputName() == null || checkerTicket.OutputName().length()==0)
        checkerTicket.SetOutputName("diff_< file/>"+(pages==null?"":"_pg"+parameters.get("inputpagesrange")));
      String refname = (String)parameters.get("referencefile");
      if (refname != null) {
        BG_TURL ref = null;
        try {
          if (refname.startsWith("file://"))
            ref = new BG_TURL(refname);
          else
            ref = BGTypesNativeProxy.local2url(refname);
        } catch(Exception e) { ref = null; }
        if (ref != null) {
          // An explicit referencepage, an Integer set for mismatched page pairs, is turned into a
          // string to match one page name. Otherwise the reference pages use the same range as the
          // input.
          if (parameters.containsKey("referencepage"))
            addElements(jid, fast, ref, ((Integer)parameters.get("referencepage")).toString());
          else
            addElements(jid, fast, ref, pages);
        }
      }
    }
  }
  
  /**
   * Expands a Task built by getTask into FastTrackTickets. It checks, in order, whether the
   * inputs, the page selection and the reference file changed since getTask, and then chooses
   * between a per-input, a per-pair or a per-file split.
   */
  public Collection createTickets(String jid, Task task) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
	  try {
	  if (task == null)
		  return null;

	    // Only tasks built for this controller's home name are accepted. The exception thrown here
	    // is itself wrapped by the catch below.
	    if (!task.getController().equals("com.dorviza.print.fasttrack.server.session.task.controller/FastVariantsControllerService/Home")) {
		      throw new FastTrackException("Wrong task controller.");
		    }

	    AT_TTicket ticket = task.getTicket();
	    AT_TTicket checkerTicket = FastTrackToolBox.getChainedTicket(ticket, m_sCheckerTicket);
	    AT_TTicket splitterTicket = FastTrackToolBox.getChainedTicket(ticket, m_sSplitterTicket);
	    if (checkerTicket==null && splitterTicket==null) {
	      logger.warn("Something went wrong:"+ticket.TaskName()+" is neither checker nor splitter.");
	      return null;
	    }
	    Hashtable oldVariant = task.getVariant();
	    
	    // see what changed in the input files
	    boolean bInputChanged = false;
	    // Compares the stored InputFiles vector with the ticket's current inputs using equals.
	    if (oldVariant.containsKey("InputFiles") && !oldVariant.get("InputFiles").equals(ticket.Inputs())) {
	      logger.trace("Input files changed ("+oldVariant.get("InputFiles")+" vs. "+ticket.Inputs()+")");
	      bInputChanged = true;
	    }

	    // see what changed in the pages selection
	    boolean bPagesChanged = false;
	    Vector oldPages = null;
	    if (oldVariant.containsKey("Pages")) {
	      // If the range is no longer active (inputpages is not Integer 1), the stored page list
	      // is treated as changed.
	      if (!(new Integer(1)).equals((checkerTicket==null?splitterTicket:checkerTicket).Parameters().get("inputpages"))) {
	        logger.trace("Page selection changed (all pages selected)");
	        bPagesChanged = true;
	      } else {
	        String waspages = (String)(checkerTicket==null?splitterTicket:checkerTicket).Parameters().get("inputpagesrange");
	        if (waspages==null) waspages = "";
	        oldPages = LookupMgr.getPageManagerLocal().pagelist2pageNumbers(jid, waspages);
	        // The stored pages were parsed back from the range written into the ticket, so they
	        // compare with Vector.equals against the page numbers parsed from its range now.
	        if (!oldVariant.get("Pages").equals(oldPages)) {
	          logger.trace("Page selection changed ("+oldVariant.get("Pages")+" vs "+oldPages+")");
	          bPagesChanged = true;
	        }
	      }
	    }

	    // see what changed in the reference file
	    boolean bReferenceChanged = false;
	    BG_TURL ref = null;
	    // A missing or empty referencefile, or one that cannot be converted, counts as a change
	    // whenever a reference was stored.
	    if (oldVariant.containsKey("ReferenceFile")) {
	      String refname = (String)(checkerTicket==null?splitterTicket:checkerTicket).Parameters().get("referencefile");
	      if (refname != null && refname.length()>0) {
	        try {
	          if (refname.startsWith("file://"))
	            ref = new BG_TURL(refname);
	          else
	            ref = BGTypesNativeProxy.local2url(refname);
	        } catch(Exception e) { ref = null; }
	      }
	      if (ref==null || !ref.equals(oldVariant.get("ReferenceFile"))) {
	        logger.trace("Reference file changed ("+oldVariant.get("ReferenceFile")+" vs "+ref+")");
	        bReferenceChanged = true;
	      }
	    }

	    Vector generatedTickets = new Vector();
	    // A change of inputs overrides everything else: every current input gets its own ticket,
	    // and the stored pair or page data is ignored.
	    if (bInputChanged) {
	      // create one ticket per input file, no caring for page selection and reference file
	      for (Enumeration i = task.getTicket().Inputs().elements(); i.hasMoreElements(); ) {
	        BG_TURL inputfile = (BG_TURL)i.nextElement();
	        // Each generated ticket comes from task.createTicket, so the parameters written below
	        // apply to that copy only.
	        AT_TTicket generatedTicket = task.createTicket();
	        FastTrackTicket fast = new FastTrackTicket("Task");
	        fast.setTicket(generatedTicket);
	        Vector newInputFiles = new Vector();
	        newInputFiles.addElement(inputfile);
	        fast.getTicket().SetInputs(newInputFiles);
	        addTicketElements(jid, fast);
	        generatedTickets.addElement(fast);
	      }
	    } else if (oldVariant.containsKey("CheckerData")) {
	      // create one ticket per file, with pages list or reference file
	      for (Iterator i = ((Hashtable)oldVariant.get("CheckerData")).entrySet().iterator(); i.hasNext(); ) {
	        Map.Entry currentEntry = (Map.Entry)i.next();
	        FilePair masterToVariant = (FilePair)currentEntry.getKey();
	        HashSet paires = (HashSet)currentEntry.getValue();
	        
	        // If the page selection changed, one ticket is made per file pair with the master as
	        // input, and no range is written.
	        if (bPagesChanged) {
	          // create ticket without page selection 
	          AT_TTicket generatedTicket = task.createTicket();
	          FastTrackTicket fast = new FastTrackTicket("Task");
	          fast.setTicket(generatedTicket);
	          Vector newInputFiles = new Vector();
	          newInputFiles.addElement(masterToVariant.getMasterFile());
	          fast.getTicket().SetInputs(newInputFiles);
	          AT_TTicket checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sCheckerTicket);
	          if (checker == null)
	            checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sSplitterTicket);
	          // The stored variant file is used as reference only when the reference was not
	          // changed. Otherwise the new ticket keeps whatever referencefile createTicket gave
	          // it.
	          if (!bReferenceChanged)
	            checker.Parameters().put("referencefile", masterToVariant.getVariantFile().toString());
	          addTicketElements(jid, fast);
	          generatedTickets.addElement(fast);
	        } else {
	          // create many tickets: one for each continuous set of pages and one for each set of paires where the pages don't match
	          HashSet differingPairs = new HashSet();
	          Vector samePages = new Vector();
	          for (Iterator j = paires.iterator(); j.hasNext(); ) {
	            PagePair currentPair = (PagePair)j.next();
	            if (currentPair.samePage())
	              samePages.add(currentPair.getMasterPageName());
	            else
	              differingPairs.add(currentPair);
	          }
	          if (!samePages.isEmpty()) {
	            AT_TTicket generatedTicket = task.createTicket();
	            FastTrackTicket fast = new FastTrackTicket("Task");
	            fast.setTicket(generatedTicket);
	            Vector newInputFiles = new Vector();
	            newInputFiles.addElement(masterToVariant.getMasterFile());
	            fast.getTicket().SetInputs(newInputFiles);
	            AT_TTicket checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sCheckerTicket);
	            if (checker == null)
	              checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sSplitterTicket);
	            if (!bReferenceChanged)
	              checker.Parameters().put("referencefile", masterToVariant.getVariantFile().toString());
	            checker.Parameters().put("inputpages", new Integer(1));
	            checker.Parameters().put("inputpagesrange", LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jid, samePages));
	            addTicketElements(jid, fast);
	            generatedTickets.addElement(fast);
	          }
	          for (Iterator k = differingPairs.iterator(); k.hasNext(); ) {
	            PagePair currentPair = (PagePair)k.next();
	            AT_TTicket generatedTicket = task.createTicket();
	            FastTrackTicket fast = new FastTrackTicket("Task");
	            fast.setTicket(generatedTicket);
	            Vector newInputFiles = new Vector();
	            newInputFiles.addElement(masterToVariant.getMasterFile());
	            fast.getTicket().SetInputs(newInputFiles);
	            AT_TTicket checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sCheckerTicket);
	            if (checker == null)
	              checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sSplitterTicket);
	            if (!bReferenceChanged)
	              checker.Parameters().put("referencefile", masterToVariant.getVariantFile().toString());
	            checker.Parameters().put("inputpages", new Integer(1));
	            checker.Parameters().put("inputpagesrange", currentPair.getMasterPageName());
	            // Integer.valueOf requires a numeric variant page name. addTicketElements turns it
	            // back into a string to find the reference page.
	            checker.Parameters().put("referencepage", Integer.valueOf(currentPair.getVariantPageName()));
	            addTicketElements(jid, fast);
	            generatedTickets.addElement(fast);
	          }
	        }
	      }
	    } else if (oldVariant.containsKey("SplitterData")) {
	      // create one ticket per input file, with pages list
	      for (Iterator i = ((Hashtable)oldVariant.get("SplitterData")).entrySet().iterator(); i.hasNext(); ) {
	        Map.Entry currentEntry = (Map.Entry)i.next();
	        BG_TURL currentFile = (BG_TURL)currentEntry.getKey();
	        Vector pages = new Vector((Collection)currentEntry.getValue());
	        AT_TTicket generatedTicket = task.createTicket();
	        FastTrackTicket fast = new FastTrackTicket("Task");
	        fast.setTicket(generatedTicket);
	        Vector newInputFiles = new Vector();
	        newInputFiles.addElement(currentFile);
	        fast.getTicket().SetInputs(newInputFiles);
	        AT_TTicket checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sCheckerTicket);
	        if (checker == null)
	          checker = FastTrackToolBox.getChainedTicket(fast.getTicket(), m_sSplitterTicket);
	        if (!bPagesChanged) {
	          checker.Parameters().put("inputpages", new Integer(1));
	          checker.Parameters().put("inputpagesrange", LookupMgr.getPageManagerLocal().pageNumbers2pagelist(jid, pages));
	        }
	        addTicketElements(jid, fast);
	        generatedTickets.addElement(fast);
	      }
	    }
	    // The list of generated tickets is written to standard output as well as returned.
	    System.out.println("Tickets to launch: "+FastTrackToolBox.toString(generatedTickets));
	    return generatedTickets;
	      
	  } catch(Throwable t) {
		    // Any Throwable, including runtime errors such as a non-numeric page name, is wrapped
		    // into a FastTrackException for this job.
		    throw FastTrackException.createException(jid, "Unable to create tickets for task "+task, t);
		  }
  }

  /**
   * The EJB lifecycle callbacks do nothing; the bean keeps only the fixed names and the session
   * context.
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
   * Stores the container's context; getSessionContext returns it.
   */
  public void setSessionContext(SessionContext ctx) {
      this.iSessionContext= ctx;
  }

  protected SessionContext getSessionContext() {
      return iSessionContext;
  }

  /**
   * Orders BG_TURLs by their FilePart() strings, so getTask picks the splitter's first file and
   * page range the same way on every call.
   */
  private static class BG_TURLComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      BG_TURL url1 = (BG_TURL)o1;
      BG_TURL url2 = (BG_TURL)o2;
      return url1.FilePart().compareTo(url2.FilePart());
    }
  }
}
