/*
 * Places the pages of incoming files into the slot layers of a book's imposition layer, moves and
 * clears those placements, and matches file names against an auto-assignment expression to place
 * pages automatically. Manual placement runs through prepareAssignPagesLocal, which queues the
 * pages with the number of slots each spans, and then assignLocal, which places one page and
 * pushes any page it displaces onto the same queue. autoAssign plays the same role for the
 * recursive matcher, and it can also run as a simulation that only records where pages would go. A
 * page spanning several slots gets one PageAssignment shared by all of its slot layers, and a
 * two-slot page may wrap from the last slot to the first through assignLastFirst. Most paths that
 * change slot layers end by notifying the plate manager and the use case manager and by
 * recomputing sheet slot matrices in updateCTM.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ReassignException;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Session bean whose only instance state is the logger and the session context; everything else is
 * passed in or looked up on each call.
 */
public class PageAssignerServiceBean implements SessionBean {

    /**
     * The logger is named after the PageAssignerService class rather than this bean, so log
     * settings for that name govern this bean's output.
     */
    protected Logger logger      = Logger.getLogger(PageAssignerService.class.getName());

    /**
     * These are tokens that moveAssignments puts in its list of source slots in place of a page
     * id. blank stands for a slot flagged blank, and empty for a slot with neither a page nor the
     * blank flag. skip makes the placing loop step over a target slot without touching it.
     */
    private static final String PAGE_ID_BLANK = "blank";
    private static final String PAGE_ID_EMPTY = "empty";
    private static final String PAGE_ID_SKIP = "skip";
    /**
     * Set by the container through setSessionContext and passed to every
     * rollbackAndCreateException call in this class.
     */
    protected SessionContext iSessionContext       = null;

    /**
     * Counts how many slots of width trim the page's horizontal size spans, taking off one trim
     * width at a time while more than one and a half trims remain. Example with trim 210: width
     * 420 passes 420 > 315, leaves 210 and gives 2; width 630 gives 3; width 300 gives 1. A null
     * page, a zero width or a zero trim gives 1, so any result is at least 1.
     */
    private int getNrOfPages(Page page, double trim) throws Exception {
        double pageSize = page == null ? 0 : page.getHSize();

        if (pageSize != 0 && trim != 0) {
            int nrOfPages = 1;
            while (pageSize > trim * 1.5) {
                pageSize -= trim;
                nrOfPages++;
            }
            return nrOfPages;
        } else
            return 1;
    }

    /**
     * Loads the slot layers of one book in one imposition layer. Callers index this vector by a
     * slot's page index (assignPagesLocal uses pageSlot.getPageIndex() directly), so they rely on
     * the finder returning one entry per page index, in page index order.
     */
    private Vector getPageSlotLayers(String jid, String bookId, String impositionLayerId) throws Exception {
        return new Vector(PageSlotLayerUtil.getLocalHome().findByJidBookIdImpositionLayerId(jid, bookId, impositionLayerId));
    }

    /**
     * Returns the book's page slots in the finder's order. The <folio/> and <pagename/> branches
     * of match build the list of allowed names in this order, and getPageNames expands ranges by
     * position in that list.
     */
    private Collection getSortedPageSlots(String jid, String bookId) throws Exception {
        return PageSlotUtil.getLocalHome().findAllByJidBookId(jid, bookId);
    }

    /**
     * Returns the page index of the first slot whose full folio (prefix, folio and suffix, with a
     * null prefix or suffix left out) or bare folio equals folioName, ignoring case. The result is
     * the slot's page index, not its position in the vector, and -1 when nothing matches. Example:
     * a slot with prefix "A" and folio "3" matches both "a3" and "3".
     */
    private int getPageSlotLayerIdx(Vector pageSlotLayers, String folioName) throws Exception {
        for (Enumeration en = pageSlotLayers.elements(); en.hasMoreElements();) {
            PageSlot ps = ((PageSlotLayer) en.nextElement()).getThePageSlot();

            if (folioName.equalsIgnoreCase((ps.getFolioPrefix() == null ? "" : ps.getFolioPrefix()) + ps.getFolio() + (ps.getFolioSufix() == null ? "" : ps.getFolioSufix())))
                return ps.getPageIndex();
            if (folioName.equalsIgnoreCase(ps.getFolio()))
                return ps.getPageIndex();
        }

        return -1;
    }

    /**
     * Counts without approval limits: no allowed-state array is passed, so no slot is cut off for
     * its approval status.
     */
    private int countSlots(Vector pageSlotLayers, int pageSlotLayerIdx, boolean stopAtAssigned, boolean replace) throws Exception {
        return countSlots(pageSlotLayers, pageSlotLayerIdx, stopAtAssigned, replace, null);
    }

    /**
     * Counts an unbroken run of slot layers that can take a page, starting at pageSlotLayerIdx and
     * staying inside the reader spread of the starting slot. The run ends at the first layer with
     * no PageAssignment, in another spread, holding a page while stopAtAssigned is set, flagged
     * blank while replace is false, or holding a page whose status is not allowed. Example: spread
     * slots 4, 5 and 6 are free and slot 7 belongs to the next spread, so a start at 4 gives 3. An
     * index outside the vector gives 0.
     */
    private int countSlots(Vector pageSlotLayers, int pageSlotLayerIdx, boolean stopAtAssigned, boolean replace, boolean[] allowedApprovalStates) throws Exception {
        if (pageSlotLayerIdx < 0 || pageSlotLayerIdx >= pageSlotLayers.size())
            return 0;

        int count = 0;

        ReaderSpread spread = ((PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx)).getThePageSlot().getTheReaderSpread();

        for (int i = pageSlotLayerIdx; i < pageSlotLayers.size(); i++) {
            PageSlotLayer psl = (PageSlotLayer) pageSlotLayers.elementAt(i);

            if (psl.getThePageAssignment() == null)
                return count;

            if (!psl.getThePageSlot().getTheReaderSpread().equals(spread))
                return count;

            if ((stopAtAssigned && psl.getThePageAssignment().getThePage() != null) || (!replace && psl.getThePageAssignment().getBlank()))
                return count;

            // Status -1 means the layer has no approval status. Any other status is used as an
            // index into the array from getAllowedStates, so it must lie within that array's 52
            // entries.
            if (allowedApprovalStates != null && psl.getThePageAssignment().getThePage() != null && psl.getApprovalStatus().getStatus() >= 0 && !allowedApprovalStates[psl.getApprovalStatus().getStatus()])
                return count;

            count++;
        }

        return count;
    }

    /**
     * Queues a page on displacedPages and records, under the page's id in pageIdNrOfPagesMap, how
     * many slots it spans; assignLocal reads that count back. A negative nrOfSlots means the count
     * is not known yet. It is then taken from the page's normalized file, or else from its layer's
     * incoming file, and cached per URL, so later pages of that file reuse the first page's count.
     * A page with zero slots is not queued.
     */
    private void addPage(Page page, int nrOfSlots, double trim, Vector displacedPages, Hashtable urlNrOfPagesMap, Hashtable pageIdNrOfPagesMap) throws Exception {
        if (page == null)
            return;
        if (nrOfSlots < 0) {
            FileProxy   fileProxy = null;
            if (page.getTheNormalizedFile() != null)
                fileProxy = page.getTheNormalizedFile().getTheFileProxy();
            else
                fileProxy = page.getTheLayer().getTheIncomingFile().getTheFileProxy();
            // Without a URL there is nothing to cache the count against, so the page counts as one
            // slot.
            if (fileProxy != null && fileProxy.getUrl() != null) {
                if (urlNrOfPagesMap.containsKey(fileProxy.getUrl()))
                    nrOfSlots = ((Integer) urlNrOfPagesMap.get(fileProxy.getUrl())).intValue();
                else {
                    nrOfSlots = getNrOfPages(page, trim);
                    urlNrOfPagesMap.put(fileProxy.getUrl(), new Integer(nrOfSlots));
                }
            } else
                nrOfSlots = 1;
        }

        // Callers that pass the layer count of an old assignment can pass zero here, and such a
        // page is dropped instead of being queued.
        if (nrOfSlots == 0)
            return;
        displacedPages.addElement(page);
        pageIdNrOfPagesMap.put(page.getId(), new Integer(nrOfSlots));
    }

    /**
     * Throws a ReassignException, logged at debug level, when the slot layer has an approval
     * status (anything but -1) and either that status is not allowed or replace is false. Layers
     * without a status always pass. The exception carries the layer id, its folio, the status, the
     * blank flag and the replace flag.
     */
    private void checkApprovalStatus(String jid, PageSlotLayer psl, boolean replace, boolean[] allowedApprovalStates)
    throws ReassignException
    {
        int approvalStatus = psl.getApprovalStatus().getStatus();
        if (approvalStatus != -1) {
            if (!allowedApprovalStates[approvalStatus] || !replace) {
                PageSlot pageSlot = psl.getThePageSlot();
                ReassignException e = new ReassignException(jid, psl.getId(), getFolio(pageSlot), approvalStatus, psl.getThePageAssignment().getBlank(), replace);

                logger.debug("Page assignment infringement detected ", e);
                throw e;
            }
        }
    }

    /**
     * Handles a page two slots wide that wraps from the last slot layer of the list to the first,
     * and returns true when that pair was taken or already held the page. The pair is only tried
     * when the page cannot simply start at the index: either the index is not 0, or fewer than two
     * slots are free from 0. Here replace decides whether anything is written; with false the
     * method only checks and reports. allowBlank permits overwriting blank slots and is also
     * passed as replace to the approval check. allowExisting permits overwriting occupied slots.
     */
    private boolean assignLastFirst(boolean replace, Page page, int pageSlotLayerIdx, Vector pageSlotLayers,
                                    double trim, boolean allowBlank, boolean allowExisting, int nrOfSlots,
                                    Vector displacedPages, Hashtable urlNrOfPagesMap, Hashtable pageIdNrOfPagesMap,
                                    Set pages, Set changedPageSlotLayers, boolean[] allowedApprovalStates, boolean noCheck)
    throws Exception {
        // A page of any other width is left to normal placement.
        if (nrOfSlots != 2)
            return false;

        if (pageSlotLayerIdx != 0 || countSlots(pageSlotLayers, pageSlotLayerIdx, false, allowBlank, allowedApprovalStates) < 2) {
            PageSlotLayer firstPsl = (PageSlotLayer) pageSlotLayers.firstElement();
            PageSlotLayer lastPsl = (PageSlotLayer) pageSlotLayers.lastElement();
            PageSlot firstPs = firstPsl.getThePageSlot();
            PageSlot lastPs = lastPsl.getThePageSlot();

            // The pair qualifies only when the first slot sits at spread position 0 (begin index
            // plus spread index) and the last slot at position -1.
            if (firstPs.getTheReaderSpread().getBeginIndex() + firstPs.getSpreadIndex() != 0)
                return false;
            if (lastPs.getTheReaderSpread().getBeginIndex() + lastPs.getSpreadIndex() != -1)
                return false;

            // When writing, a pair that already matches needs nothing more: the page is on both
            // slots through one assignment that covers exactly these two layers.
            if (replace) {
                if (page.equals(firstPsl.getThePageAssignment().getThePage()) && page.equals(lastPsl.getThePageAssignment().getThePage()) && firstPsl.getThePageAssignment().getThePageSlotLayer().size() == 2 && firstPsl.getThePageAssignment().equals(lastPsl.getThePageAssignment()))
                    return true;

                // Both slots, with the change sets, go through PageAssigner.checkForImposeProofs
                // before anything on them is altered.
                PageAssigner.checkForImposeProofs(firstPsl, changedPageSlotLayers, pages);
                PageAssigner.checkForImposeProofs(lastPsl, changedPageSlotLayers, pages);
            }

            if (!noCheck) {
                checkApprovalStatus(firstPsl.getJid(),  firstPsl, allowBlank, allowedApprovalStates);
                checkApprovalStatus(lastPsl.getJid(),  lastPsl, allowBlank, allowedApprovalStates);
            }

            // Without allowExisting, only slots with neither a page nor the blank flag are
            // accepted. With allowExisting, blank slots need allowBlank. Pages already on the
            // slots are queued as displaced only when allowBlank is false and a queue was given,
            // and they are unassigned only when writing.
            if (!allowExisting) {
                if (firstPsl.getThePageAssignment().getThePage() != null || firstPsl.getThePageAssignment().getBlank())
                    return false;

                if (lastPsl.getThePageAssignment().getThePage() != null || lastPsl.getThePageAssignment().getBlank())
                    return false;
            } else {
                if (!allowBlank && firstPsl.getThePageAssignment().getBlank())
                    return false;

                if (!allowBlank && lastPsl.getThePageAssignment().getBlank())
                    return false;

                if (!allowBlank && displacedPages != null && firstPsl.getThePageAssignment().getThePage() != null)
                    addPage(firstPsl.getThePageAssignment().getThePage(), firstPsl.getThePageAssignment().getThePageSlotLayer().size(),
                            trim, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap);

                if (replace)
                    PageAssigner.unassign(firstPsl, false, pages, changedPageSlotLayers);

                if (!allowBlank && displacedPages != null && lastPsl.getThePageAssignment().getThePage() != null)
                    addPage(lastPsl.getThePageAssignment().getThePage(), lastPsl.getThePageAssignment().getThePageSlotLayer().size(),
                            trim, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap);

                if (replace)
                    PageAssigner.unassign(lastPsl, false, pages, changedPageSlotLayers);
            }

            // The first slot keeps its own assignment when no other layer uses it; if it is
            // shared, a new assignment is created and the old one is left to its other layers. The
            // last slot's assignment is deleted only when it is used by that slot alone. Both
            // slots then point at the single assignment, so one PageAssignment spans the first and
            // the last slot.
            if (replace) {
                PageAssignment pa = firstPsl.getThePageAssignment();

                if (pa.getThePageSlotLayer().size() != 1) {
                    pa = PageAssignmentUtil.getLocalHome().create(firstPsl.getJid(), false);
                    firstPsl.setThePageAssignment(pa);
                }
                pa.setThePage(page);

                if (lastPsl.getThePageAssignment().getThePageSlotLayer().size() == 1)
                    lastPsl.getThePageAssignment().remove();
                lastPsl.setThePageAssignment(pa);

                changedPageSlotLayers.add(firstPsl);
                changedPageSlotLayers.add(lastPsl);
                pages.add(page);
            }

            return true;
        }
        return false;
    }

    /**
     * Builds a 52-entry lookup of the approval statuses that may be overwritten, driven by the job
     * parameter Replacement.Mode, which defaults to 3. Mode 3 or above allows 34 and 50; mode 2
     * adds 25; mode 1 adds 0, 44 and 45; mode 0 or below adds 21, 22 and 51. Example: mode 1 gives
     * {0, 25, 34, 44, 45, 50}. A value that is not an integer makes new Integer throw.
     */
    private boolean[] getAllowedStates(String jid) throws Exception {
        String modeValue = LookupMgr.getJobParameterManagerLocal().getJobParameter(jid, "Replacement.Mode", Integer.toString(3));
        Integer modeInteger = new Integer(modeValue);
        boolean[] allowedStates = new boolean[51 + 1];

        // approval states that may be replaced; a lower replacement mode allows more states
        allowedStates[34] = true;
        allowedStates[50] = true;

        if (modeInteger.intValue() <=2)
            allowedStates[25] = true;

        if (modeInteger.intValue() <=1) {
            allowedStates[45] = true;
            allowedStates[44] = true;
            allowedStates[0] = true;
        }

        if (modeInteger.intValue() <=0) {
            allowedStates[21] = true;
            allowedStates[22] = true;
            allowedStates[51] = true;
        }

        return allowedStates;
    }

    /**
     * Joins prefix, folio and suffix, leaving out a null prefix or suffix: prefix "A" and folio
     * "12" give "A12". Within this class it only supplies the folio reported by ReassignException.
     */
    private String getFolio(PageSlot pageSlot) {
        String name = ""; 

        if (pageSlot.getFolioPrefix() != null)
            name += pageSlot.getFolioPrefix();

        name +=  pageSlot.getFolio();

        if (pageSlot.getFolioSufix() != null)
            name += pageSlot.getFolioSufix();

        return name;
    }

    /**
     * Places one page with the approval check switched on.
     */
    public int assignLocal(String jid, Page page, double trim, int pageSlotLayerIdx, Vector pageSlotLayers, boolean replace,
            Vector displacedPages, Hashtable urlNrOfPagesMap, Hashtable pageIdNrOfPagesMap,
            Set pages, Set changedPageSlotLayers)
    throws FastTrackException
    {
        return assignLocal(jid, page, trim, pageSlotLayerIdx, pageSlotLayers, replace, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap,
                pages, changedPageSlotLayers, false);
    }

    /**
     * Places one page starting at pageSlotLayerIdx and returns the index just after the slots it
     * took, or the vector size when it ran off the end. replace lets blank slots be overwritten.
     * When replace is false, every page pushed out is queued on displacedPages through addPage so
     * that the caller can place it next; when it is true, pushed-out pages are not queued. pages
     * and changedPageSlotLayers collect what was touched, for the caller's notifications.
     */
    public int assignLocal(String jid, Page page, double trim, int pageSlotLayerIdx, Vector pageSlotLayers, boolean replace,
                           Vector displacedPages, Hashtable urlNrOfPagesMap, Hashtable pageIdNrOfPagesMap,
                           Set pages, Set changedPageSlotLayers, boolean noCheck)
    throws FastTrackException
    {
        try
        {
            // Unboxing throws when the page was never given a count, so the map must be filled
            // first, through addPage or as moveAssignments does.
            int nrOfPages = (Integer) pageIdNrOfPagesMap.get(page.getId());
            // Read fresh from the job parameters on each call.
            boolean[] allowedApprovalStates = getAllowedStates(jid);

            // At either end of the list, a two-slot page may take the first and the last slot
            // together. assignLastFirst is told to write, to allow existing pages, and gets
            // replace as allowBlank. On success the result is the index plus one, because only one
            // slot of the pair lies at this position.
            if (pageSlotLayerIdx == 0 || pageSlotLayerIdx + 1 == pageSlotLayers.size()) {
                if (assignLastFirst(true, page, pageSlotLayerIdx, pageSlotLayers, trim, replace, true, nrOfPages,
                        displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap, pages, changedPageSlotLayers, allowedApprovalStates, noCheck))
                    return pageSlotLayerIdx + 1;
            }

            // Moves forward until the run from the index is long enough for the page, or the slot
            // holds a page that may be pushed out (any page when replace is set, otherwise a page
            // on a non-blank slot). Running past the end places nothing and returns the size.
            int nrSlots = countSlots(pageSlotLayers, pageSlotLayerIdx, false, replace);
            PageSlotLayer psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);


            while (true) {
                if (nrSlots >= nrOfPages || (psl.getThePageAssignment().getThePage() != null &&
                        (replace || !psl.getThePageAssignment().getBlank())))
                    break;
                pageSlotLayerIdx++;
                if (pageSlotLayerIdx >= pageSlotLayers.size())
                    return pageSlotLayers.size();
                psl = ((PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx));
                nrSlots = countSlots(pageSlotLayers, pageSlotLayerIdx, false, replace);
            }

            // If this exact page already fills exactly these nrOfPages slots through one shared
            // assignment, nothing changes and the index after them is returned.
            if (page.equals(psl.getThePageAssignment().getThePage()) &&
                    psl.getThePageAssignment().getThePageSlotLayer().size() == nrOfPages) {
                boolean equal = true;
                PageAssignment pa = psl.getThePageAssignment();

                for (int i = 1; i < nrOfPages; i++) {
                    PageSlotLayer psl2 = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx + i);
                    if (!pa.equals(psl2.getThePageAssignment())) {
                        equal = false;
                        break;
                    }
                }
                if (equal)
                    return pageSlotLayerIdx + nrOfPages;
            }

            // While the run is still too short, any page on the current slot is unassigned (and
            // queued with its old slot count when replace is false), and the index moves on by one
            // and is recounted there.
            while (nrSlots < nrOfPages) {
                psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
                if (psl.getThePageAssignment().getThePage() != null && (replace || !psl.getThePageAssignment().getBlank())) {
                    int nrOfSlots = psl.getThePageAssignment().getThePageSlotLayer().size();
                    Page pageToBeReassigned = PageAssigner.unassign(psl, false, pages, changedPageSlotLayers);

                    if (!replace && pageToBeReassigned != null)
                        addPage(pageToBeReassigned, nrOfSlots, trim, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap);
                }

                pageSlotLayerIdx++;
                if (pageSlotLayerIdx >= pageSlotLayers.size())
                    return pageSlotLayers.size();
                psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
                nrSlots = countSlots(pageSlotLayers, pageSlotLayerIdx, false, replace);
            }

            PageAssignment pa = null;

            // Fills nrOfPages slots from the index so that all of them share one PageAssignment,
            // pa. The first slot keeps its own assignment when no other layer uses it, with the
            // page set and the blank flag cleared. A shared assignment is left to its other
            // layers, which are all marked changed, and the slot moves to a newly created one.
            // Later single-owner slots have their assignment removed and point at pa. Example,
            // two-slot page at 4: slot 4's assignment becomes pa, and slot 5's is deleted and
            // replaced by pa.
            for (int i = 0; i < nrOfPages; i++) {
                psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
                // Every layer that shares this slot's current assignment goes through
                // checkForImposeProofs before the slot changes.
                for (Iterator pslIt = psl.getThePageAssignment().getThePageSlotLayer().iterator(); pslIt.hasNext(); )
                    PageAssigner.checkForImposeProofs((PageSlotLayer) pslIt.next(), changedPageSlotLayers, pages);

                if (!noCheck)
                    checkApprovalStatus(jid, psl, replace, allowedApprovalStates);

                // unassign first
                if (psl.getThePageAssignment().getThePage() != null) {
                    // The old page stays in pages for the notifications. When replace is false it
                    // is queued with the number of slot layers its assignment covered.
                    Page pageToBeReassigned = psl.getThePageAssignment().getThePage();
                    int nrOfSlots = psl.getThePageAssignment().getThePageSlotLayer().size();

                    pages.add(pageToBeReassigned);
                    psl.getThePageAssignment().setThePage(null);
                    if (!replace && pageToBeReassigned != null)
                        addPage(pageToBeReassigned, nrOfSlots, trim, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap);

                    pages.add(pageToBeReassigned);
                }

                if (psl.getThePageAssignment().getThePageSlotLayer().size() > 1) {
                    for (Iterator pslIt = psl.getThePageAssignment().getThePageSlotLayer().iterator(); pslIt.hasNext(); )
                        changedPageSlotLayers.add(pslIt.next());

                    if (pa == null) {
                        pa = PageAssignmentUtil.getLocalHome().create(psl.getJid(), false);
                        pa.setThePage(page);
                    }
                    psl.setThePageAssignment(pa);
                } else {
                    if (pa == null) {
                        pa = psl.getThePageAssignment();
                        pa.setThePage(page);
                        pa.setBlank(false);
                    }
                    else {
                        psl.getThePageAssignment().remove();
                        psl.setThePageAssignment(pa);
                    }
                }
                changedPageSlotLayers.add(psl);
                pageSlotLayerIdx++;
            }
            // The placed page is recorded as well, so the IMP check below sees it together with
            // the displaced pages.
            pages.add(page);
            
            // psl is now the last slot filled. If its imposition's file type is IMP and any page
            // in the touched set has a normalized PDF file, the IMP file is unlinked through
            // PageAssigner.unLinkImpFile.
            Imposition theImposition = psl.getThePageSlot().getTheReaderSpread().getTheBook().getTheImposition();
            if (theImposition.getTheFileProxy() != null && theImposition.getTheFileProxy().getFileType().equals("IMP")) {
                if (containsNative(jid, pages)) {
                	PageAssigner.unLinkImpFile(jid, theImposition);
                	logger.info("Non normalized page found, changed IMP " + theImposition.getImpositionName() + " into a JDF imposition.");
                }
            }
            
            return pageSlotLayerIdx;
        }
        catch (Exception e)
        {
            // Any failure, including a ReassignException from the approval check, is passed with
            // the session context to rollbackAndCreateException, and the result is thrown.
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign a page.", e, getSessionContext() );
        }
    }

    /**
     * Returns true when any page in the set has a normalized file whose file proxy reports the
     * type exactly "PDF" (compared case-sensitively). A page whose lookup throws is passed over
     * instead of failing the placement.
     */
    private boolean containsNative(String jid, Set assignedPages) {
    	for (Iterator it = assignedPages.iterator(); it.hasNext(); ) {
			Page page = (Page) it.next();
    		try {
			if (page.getTheNormalizedFile() != null && page.getTheNormalizedFile().getTheFileProxy().getFileType().equals("PDF"))
				return true;
    		} catch(Exception e) {  }
		}
    	
    	return false;
    }

    /**
     * Matches the auto-assignment regular expression against a file name and assigns
     * the pages when the match succeeds.<br>
     * The regular expression passes information from higher levels (imposition, book)
     * to the lower levels (layer, page slot). If a match is found this function will
     * recurse having consumed characters of both the regular expression and the fileName
     * to the point that they match.<br>
     * In a pattern, any character except '*', '?' and '<' match a character
     * in the fileName string and are thus removed in both strings at similar positions.
     * Leaving the pattern '*', '?' and '<' characters confronted with the rest
     * of fileName creates alternative branches for the recursive function.
     * The tag '<<' is translated to '<' and can be used if the regular expression is
     * supposed to contain a '<' as its first character.<br>
     * At the innermost level, the level where both the expression and the file name are
     * reduced to the empty string, the pages are assigned to the PageSlotLayers selected
     * by the matched tags. &lt;job/&gt; matches the name of the job. <br>
     * Possible regular expression are:
     * <menu>
     * 		<li>&lt;job/&gt;</li>
     * 		<li>&lt;impositionname/&gt;</li>
     * 		<li>&lt;bookname/&gt;</li>
     * 		<li>&lt;bookindex/&gt;</li>
     * 		<li>&lt;layername/&gt;</li>
     * 		<li>&lt;layerindex/&gt;</li>
     * 		<li>&lt;pageslotid/&gt;</li>
     * 		<li>&lt;folio/&gt;, &lt;pagename/&gt;</li>
     * 		<li>&lt;pagenumber/&gt;</li>
     * 		<li>&lt;correction/&gt;</li>
     * 		<li>&lt;repeat/&gt;</li>
     * 		<li>&lt;version/&gt;</li>
     * </menu>
     * page names and number can be separated by a range symbol ('-') in which case
     * a range of pages will be assigned. The file name part of the regular expression
     * (any charater except '*', '?', '&lt;') is matched in a case insensitive matter
     * with the characters of the 'fileName' string.
     * @param params : parameters used for recursion and communication with higher levels
     * @param fileName : rest of the file name still to be matched
     * @param pattern : regular expression
     * @see Book
     */
    private boolean match(String pattern, String fileName, Hashtable params) throws Exception {
        // Applied on every recursive call to whatever is left of the pattern, including text that
        // tags have substituted in.
        String regExp = pattern.replaceAll("<<", "<").replaceAll("/>>", "/>");

        logger.trace("    -- match '" + regExp + "' with '" + fileName +
                "' (params=" + params + ")");

        // Both strings used up means a full match. The placement happens here, inside the
        // recursion, so the first alternative that reaches this point is the one that assigns, and
        // returning true ends every enclosing alternative.
        if (regExp.length() == 0) {
            if (fileName.length() == 0) {	// this is the match
                Set pages = new HashSet();
                Set changedPageSlotLayers = new HashSet();
                // The terminal case reads everything from params: the pages, the job, the chosen
                // book, layer and slot, the flags, the allowed states and the info vector.
                Vector assignPages = (Vector) params.get("Pages");
                String jid = (String) params.get("JobId");
                Boolean assignSpreads = (Boolean) params.get("AssignSpreads");

                // A missing AssignSpreads counts as false, so each page takes one slot.
                if (assignSpreads == null)
                    assignSpreads = false;
                PageSlotLayer psl = (PageSlotLayer) params.get("PageSlotLayer");
                PageSlot ps = (PageSlot) params.get("PageSlot");
                Book book = (Book) params.get("Book");
                boolean allowReplace = Boolean.TRUE.equals(params.get("AllowReplace"));
                boolean[] allowedApprovalStates = (boolean[]) params.get("AllowedStates");
                boolean doAssignment = Boolean.TRUE.equals(params.get("DoAssignment"));
                Vector displacedPages = (Vector) params.get("AssignmentInfo");
                ImpositionLayer il = (ImpositionLayer) params.get("ImpositionLayer");
                // PageOffset must be present here; autoAssignPagesLocal always puts it before
                // matching.
                int autoOffset = ((Integer) params.get("PageOffset")).intValue();

                // A slot layer chosen by <pageslotid/> fixes the start: placement begins at its
                // page index plus the offset, in that layer's own imposition layer.
                if (psl != null) {
                    int pageIdx = psl.getThePageSlot().getPageIndex();

                    countPages(pages, changedPageSlotLayers, params, pageIdx + autoOffset,
                            getPageSlotLayers(jid, book.getId(), psl.getTheImpositionLayer().getId()));
                } else if (ps != null) {
                    int pageIdx = ps.getPageIndex();

                    // The loop picks the layer with index 0. If no layer has that index, il is
                    // left at the last layer iterated; it stays null only when the imposition has
                    // no layers, and then nothing matches.
                    if (il == null) {
                        Imposition imposition = (Imposition) params.get("Imposition");

                        for (Iterator it = imposition.getTheImpositionLayer().iterator(); it.hasNext(); ) {
                            il = (ImpositionLayer) it.next();
                            if (il.getLayerIndex() == 0)
                                break;
                        }
                    }

                    if (il == null)
                        return false;
                    countPages(pages, changedPageSlotLayers, params, pageIdx + autoOffset,
                            getPageSlotLayers(jid, book.getId(), il.getId()));
                } else {
                    // Trim stays 0 unless AssignSpreads is set, and with trim 0 getNrOfPages
                    // counts every page as one slot.
                    double trim = 0;
                    if (assignSpreads)
                        trim = book.getHTrim();

                    if (il == null) {
                        Imposition imposition = (Imposition) params.get("Imposition");

                        for (Iterator it = imposition.getTheImpositionLayer().iterator(); it.hasNext(); ) {
                            il = (ImpositionLayer) it.next();
                            if (il.getLayerIndex() == 0)
                                break;
                        }
                    }

                    if (il == null)
                        return false;
                    Vector pageSlotLayers = getPageSlotLayers(jid, book.getId(), il.getId());
                    Vector pageNumbers = (Vector) params.get("PageNumbers");
                    Vector pageNames = (Vector) params.get("PageNames");
                    int pageIdx;

                    // Numbers from <pagenumber/> are 1-based slot positions. With one number, or
                    // one number per slot the pages need, placement starts at that number minus
                    // one plus the offset and may run to the end. Two numbers with more than two
                    // pages bound a range, and any other count is logged and treated as a match
                    // with nothing placed and no notifications. Example: "5-8" expands to 5, 6, 7
                    // and 8, so four one-slot pages give diff 4 = 4 × 1 and placement starts at
                    // index 4.
                    if (pageNumbers != null) {
                        // The first page's slot count stands for all pages when the numbers are
                        // counted.
                        Page firstPage = assignPages == null || assignPages.isEmpty() ? null : (Page) assignPages.firstElement();
                        int diff = pageNumbers.size();
                        int endIdx;
                        int posIdx;

                        if (diff == 1 || diff == assignPages.size() * getNrOfPages(firstPage, trim)) {
                            pageIdx = ((Integer) pageNumbers.elementAt(0)).intValue() - 1 + autoOffset;
                            endIdx = pageSlotLayers.size();
                        } else if (diff == 2 && assignPages.size() > 2) {
                            int idx1 = ((Integer) pageNumbers.elementAt(0)).intValue() - 1 + autoOffset;
                            int idx2 = ((Integer) pageNumbers.elementAt(1)).intValue() - 1 + autoOffset;

                            pageIdx = Math.min(idx1, idx2);
                            endIdx = Math.min(Math.max(idx1, idx2), pageSlotLayers.size());
                        } else {
                            logger.debug("incompatible page count, pages=" + assignPages.size() + " pageNumbers=" + diff);
                            return true;
                        }
                        posIdx = 0;
                        // Walks slot indexes and pages together. A slot whose 1-based number is
                        // listed gets the current page, and the index jumps to what autoAssign
                        // returns. For an unlisted slot, posIdx-- cancels the posIdx++ below, so
                        // the same page waits for the next slot. A negative index, caused by a
                        // negative offset, consumes a page without placing it and moves on by its
                        // slot count. autoAssign returning -1 ends the walk.
                        while (pageIdx < endIdx && posIdx < assignPages.size()) {
                            Page pageToBeCancelled = (Page) assignPages.elementAt(posIdx);

                            if (pageIdx < 0) {
                                pageIdx += getNrOfPages(pageToBeCancelled, trim);
                            } else if (pageNumbers.contains(pageIdx + 1)) {	// pageNumbers 1-based
                                pageIdx = autoAssign(pageToBeCancelled, book, pageIdx, pageSlotLayers, pages, changedPageSlotLayers,
                                        allowReplace, doAssignment, displacedPages, assignSpreads, allowedApprovalStates);	// count pages as returned from this
                                if (pageIdx < 0)	{
                                    break;
                                }
                            }	else {	// slot not listed, keep the page for the next slot
                                pageIdx++;
                                posIdx--;
                            }
                            posIdx++;
                        }
                    } else if (pageNames != null) {
                        Page firstPage = assignPages == null || assignPages.isEmpty() ? null : (Page) assignPages.firstElement();
                        int diff = pageNames.size();

                        // There is one name per slot needed: page idx takes the name at position
                        // idx times its own slot count, so two-slot pages use the names at 0, 2
                        // and 4. autoAssign's result is ignored here, so a page that does not fit
                        // does not stop the later ones.
                        if (diff == assignPages.size() * getNrOfPages(firstPage, trim)) {
                            for (int idx = 0; idx < assignPages.size(); idx++) {
                                Page page = (Page) assignPages.elementAt(idx);
                                PageSlot ps2 = null;

                                pageIdx = getPageSlotLayerIdx(pageSlotLayers, (String) pageNames.elementAt(getNrOfPages(page, trim) * idx)) + autoOffset;
                                if (pageIdx >= 0 && pageIdx < pageSlotLayers.size()) {
                                    ps2 = ((PageSlotLayer) pageSlotLayers.elementAt(pageIdx)).getThePageSlot();
                                    autoAssign(page, book, pageIdx, pageSlotLayers, pages, changedPageSlotLayers, allowReplace, doAssignment, displacedPages, assignSpreads, allowedApprovalStates);
                                }
                            }
                        } else if (diff == 1) { // trivial case
                            // A single name gives the start slot, and the pages follow one after
                            // another, as in countPages; a negative start consumes pages without
                            // placing them.
                            pageIdx = getPageSlotLayerIdx(pageSlotLayers, (String) pageNames.firstElement()) + autoOffset;
                            for (int idx = 0; pageIdx < pageSlotLayers.size() && idx < assignPages.size(); idx++) {
                                Page page = (Page) assignPages.elementAt(idx);
                                PageSlot ps2 = pageIdx < 0 ? null : ((PageSlotLayer) pageSlotLayers.elementAt(pageIdx)).getThePageSlot();

                                if (pageIdx < 0) {
                                    pageIdx += getNrOfPages(page, trim);
                                } else {
                                    pageIdx = autoAssign(page, book, pageIdx, pageSlotLayers, pages, changedPageSlotLayers, allowReplace, doAssignment, displacedPages, assignSpreads, allowedApprovalStates);	// count pages as returned from this
                                    if (pageIdx < 0)
                                        break;
                                }
                            }
                        } else if (diff == 2 && assignPages.size() > 2) { // try ranges
                            // With two names and more than two pages, placement starts at the slot
                            // named by begin and continues page by page. It stops after the page
                            // that lands on the slot whose full or bare folio equals end, compared
                            // case-sensitively here. Reaching that slot, or an autoAssign failure,
                            // sends the notifications and returns at once.
                            String begin =  (String) pageNames.elementAt(0);
                            String end =  (String) pageNames.elementAt(1);
                            int idx1 = getPageSlotLayerIdx(pageSlotLayers, begin) + autoOffset;

                            for (int idx2 = 0; idx1 < pageSlotLayers.size() && idx2 < assignPages.size(); idx2++) {
                                Page page = (Page) assignPages.elementAt(idx2);
                                boolean breakAfterAssign = false;

                                if (idx1 < 0) {
                                    idx1 += getNrOfPages(page, trim);
                                } else {
                                    PageSlot ps2 = ((PageSlotLayer) pageSlotLayers.elementAt(idx1)).getThePageSlot();

                                    if (end.equals((ps2.getFolioPrefix() == null ? "" : ps2.getFolioPrefix()) + ps2.getFolio() + (ps2.getFolioSufix() == null ? "" : ps2.getFolioSufix())))
                                        breakAfterAssign = true;

                                    if (end.equals(ps2.getFolio()))
                                        breakAfterAssign = true;

                                    idx1 = autoAssign(page, book, idx1, pageSlotLayers, pages, changedPageSlotLayers, allowReplace, doAssignment, displacedPages, assignSpreads, allowedApprovalStates);	// count pages as returned from this
                                    if (idx1 < 0) {
                                        LookupMgr.getPlateManagerLocal().outdateAssignmentLocal( jid, changedPageSlotLayers );
                                        LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, changedPageSlotLayers);
                                        updateCTM( jid, changedPageSlotLayers);
                                        return true;
                                    }
                                }

                                if (breakAfterAssign) {
                                    LookupMgr.getPlateManagerLocal().outdateAssignmentLocal( jid, changedPageSlotLayers );
                                    LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, changedPageSlotLayers);
                                    updateCTM( jid, changedPageSlotLayers);
                                    return true;
                                }
                            }
                        } else {
                            // Any other count pairs pages with names position by position, up to
                            // the shorter list, and places each one on its own.
                            for (int idx = 0; idx < Math.min(assignPages.size(), pageNames.size()); idx++) {
                                Page page = (Page) assignPages.elementAt(idx);
                                pageIdx = getPageSlotLayerIdx(pageSlotLayers, (String) pageNames.elementAt(idx)) + autoOffset;
                                if (pageIdx >= 0 && pageIdx < pageSlotLayers.size()) {
                                    PageSlot ps2 = ((PageSlotLayer) pageSlotLayers.elementAt(pageIdx)).getThePageSlot();
                                    autoAssign(page, book, pageIdx, pageSlotLayers, pages, changedPageSlotLayers, allowReplace, doAssignment, displacedPages, assignSpreads, allowedApprovalStates);
                                }
                            }
                        }
                    } else {
                        // When no numbers or names were captured, pages are placed starting from
                        // the slot index equal to the offset.
                        countPages(pages, changedPageSlotLayers, params, autoOffset, pageSlotLayers);
                    }
                }
                // Notifications run even when DoAssignment is false. In that case the changed set
                // is empty, because autoAssign and assignLastFirst record changes only when
                // writing.
                LookupMgr.getPlateManagerLocal().outdateAssignmentLocal( jid, changedPageSlotLayers );
                LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, changedPageSlotLayers);
                updateCTM( jid, changedPageSlotLayers);
                return true;
            } else {
                // fileName has not yet been matched to the end
                return false;
            }
        }

        // Literal characters are consumed in one step, ignoring case, for as long as both strings
        // agree. This runs before the tag checks, so a pattern character such as '*' or '<' is
        // taken literally when the file name has the same character at that place.
        int nrOfMatchingChars = samePrefix(regExp, fileName);

        if (nrOfMatchingChars > 0) {
            return match(regExp.substring(nrOfMatchingChars), fileName.substring(nrOfMatchingChars), params);
        } else if (regExp.startsWith("*")) {
            // '*' tries every split, shortest first, including taking the whole rest of the name.
            // The first split whose remainder fully matches wins, and its placement has already
            // happened by the time true comes back.
            for (int idx = 0; idx <= fileName.length(); idx++) {
                if (match(regExp.substring(1), fileName.substring(idx), params)) {
                    return true;
                }
            }
            return false;
        } else if (regExp.startsWith("?")) {
            // '?' needs at least one character and consumes exactly one.
            return fileName.length() > 0 && match(regExp.substring(1), fileName.substring(1), params);
        } else if (regExp.startsWith("<job/>") && params.containsKey("Job")) {
            return match((String) params.get("Job") + regExp.substring("<job/>".length()), fileName, params);
        } else if (regExp.startsWith("<impositionname/>")) {
            Imposition imposition = (Imposition) params.get("Imposition");

            return match(imposition.getImpositionName() + regExp.substring("<impositionname/>".length()), fileName, params);
        } else if (regExp.startsWith("<bookname/>")) {
            Imposition imposition = (Imposition) params.get("Imposition");
            Book book = (Book) params.get("Book");

            // With no book chosen yet, each book whose name begins the file name (ignoring case)
            // is tried in turn and stored as Book for the deeper levels. The entry is removed when
            // no book leads to a full match. autoAssignPagesLocal always supplies Book, so on that
            // path the tag is simply substituted.
            if (book == null) {
                for (Iterator it = imposition.getTheBook().iterator(); it.hasNext(); ) {
                    book = (Book) it.next();
                    if (book.getBookName() != null && fileName.toLowerCase().startsWith(book.getBookName().toLowerCase())) {
                        params.put("Book", book);
                        if (match(regExp.substring("<bookname/>".length()), fileName.substring(book.getBookName().length()), params))
                            return true;
                    }
                }
                params.remove("Book");
                return false;
            } else
                return match(book.getBookName() + regExp.substring("<bookname/>".length()), fileName, params);
        } else if (regExp.startsWith("<bookindex/>")) {
            // The leading digits are read as a 1-based book index: "02x" gives 2, which matches
            // the book with imposition index 1, and leaves "x" to match. A name that does not
            // start with a digit does not match.
            int[] number = getNumber(fileName);

            if (number == null)
                return false;

            {
                Imposition imposition = (Imposition) params.get("Imposition");
                Book book = (Book) params.get("Book");

                if (book == null) {
                    for (Iterator it = imposition.getTheBook().iterator(); it.hasNext(); ) {
                        book = (Book) it.next();
                        if (book.getImpositionIndex() + 1 == number[0]) {
                            params.put("Book", book);
                            if (match(regExp.substring("<bookindex/>".length()), fileName.substring(number[1]), params))
                                return true;
                        }
                    }
                    params.remove("Book");
                    return false;
                } else if (book.getImpositionIndex() + 1 == number[0])
                    return match(regExp.substring("<bookindex/>".length()), fileName.substring(number[1]), params);
            }
            return false;
        } else if (regExp.startsWith("<layername/>")) {
            Imposition imposition = (Imposition) params.get("Imposition");
            ImpositionLayer layer = (ImpositionLayer) params.get("ImpositionLayer");

            // Works like <bookname/>, except that a failed layer is removed from the params right
            // after its own attempt, before the next layer is tried.
            if (layer == null) {
                for (Iterator it = imposition.getTheImpositionLayer().iterator(); it.hasNext(); ) {
                    layer = (ImpositionLayer) it.next();
                    if (layer.getLayerName() != null && fileName.toLowerCase().startsWith(layer.getLayerName().toLowerCase())) {
                        params.put("ImpositionLayer", layer);
                        if (match(regExp.substring("<layername/>".length()), fileName.substring(layer.getLayerName().length()), params))
                            return true;
                        params.remove("ImpositionLayer");
                    }
                }
                return false;
            } else
                return match(layer.getLayerName() + regExp.substring("<layername/>".length()), fileName, params);
        } else if (regExp.startsWith("<layerindex/>")) {
            // The leading digits are a 1-based layer index compared with the layer's index plus
            // one, so "1" selects layer index 0.
            int[] number = getNumber(fileName);

            if (number == null)
                return false;

            {
                Imposition imposition = (Imposition) params.get("Imposition");
                ImpositionLayer layer = (ImpositionLayer) params.get("ImpositionLayer");

                if (layer == null) {
                    for (Iterator it = imposition.getTheImpositionLayer().iterator(); it.hasNext(); ) {
                        layer = (ImpositionLayer) it.next();
                        if (layer.getLayerIndex() + 1 == number[0]) {
                            params.put("ImpositionLayer", layer);
                            if (match(regExp.substring("<layerindex/>".length()), fileName.substring(number[1]), params))
                                return true;
                        }
                    }
                    params.remove("ImpositionLayer");
                    return false;
                } else if (layer.getLayerIndex() + 1 == number[0]) {
                    if (match(regExp.substring("<layerindex/>".length()), fileName.substring(number[1]), params))
                        return true;
                }
            }
            return false;
        } else if (regExp.startsWith("<pageslotid/>")) {
            Book book = (Book) params.get("Book");
            PageSlotLayer psl = (PageSlotLayer) params.get("PageSlotLayer");
            ImpositionLayer layer = (ImpositionLayer) params.get("ImpositionLayer");

            // A chosen slot layer's pid is substituted and then matched as literal text.
            if (psl != null)
                return match(psl.getPid() + regExp.substring("<pageslotid/>".length()), fileName, params);
            else if (layer != null) {
                Vector pageSlotLayers = (Vector) params.get("PageSlotLayers");

                if (pageSlotLayers == null) {
                    pageSlotLayers = getPageSlotLayers(book.getJid(), book.getId(), layer.getId());
                    params.put("PageSlotLayers", pageSlotLayers);
                }

                for (Enumeration en = pageSlotLayers.elements(); en.hasMoreElements(); ) {
                    psl = (PageSlotLayer) en.nextElement();
                    if (psl.getPid() != null && fileName.toLowerCase().startsWith(psl.getPid().toLowerCase())) {
                        params.put("PageSlotLayer", psl);
                        if (match(regExp.substring("<pageslotid/>".length()), fileName.substring(psl.getPid().length()), params))
                            return true;
                    }
                }
                params.remove("PageSlotLayer");
                return false;
            }

            // With no layer chosen, every slot layer of every page slot in every reader spread of
            // the book is tried, whatever layer it belongs to.
            for (Iterator rsList = book.getTheReaderSpread().iterator(); rsList.hasNext(); ) {
                ReaderSpread rs = (ReaderSpread) rsList.next();

                for (Iterator psList = rs.getThePageSlot().iterator(); psList.hasNext(); ) {
                    PageSlot ps = (PageSlot) psList.next();

                    for (Iterator pslIt = ps.getThePageSlotLayer().iterator(); pslIt.hasNext(); ) {
                        psl = (PageSlotLayer) pslIt.next();
                        if (psl.getPid() != null && fileName.toLowerCase().startsWith(psl.getPid().toLowerCase())) {
                            params.put("PageSlotLayer", psl);
                            if (match(regExp.substring("<pageslotid/>".length()), fileName.substring(psl.getPid().length()), params))
                                return true;
                        }
                    }
                }
            }
            params.remove("PageSlotLayer");
            return false;
        } else if (regExp.startsWith("<folio/>") || regExp.startsWith("<pagename/>")) {
            // <folio/> stands for prefix, folio and suffix together; <pagename/> stands for the
            // bare folio.
            boolean withFolioPrefix = regExp.startsWith("<folio/>");
            if (fileName.indexOf("045") >= 0) {
                   logger.debug(fileName + " Reached 2!");
            }
            // A PageNames list captured by an earlier tag is extended in place rather than
            // replaced.
            Vector preParsedPageNames = (Vector) params.get("PageNames");
            Vector pageNames = preParsedPageNames == null ? new Vector () : preParsedPageNames;

            Vector allNames = new Vector();

            Book book = (Book) params.get("Book");
            PageSlotLayer psl = (PageSlotLayer) params.get("PageSlotLayer");

            // With a slot layer already chosen, its own name is substituted, and a slot without a
            // folio fails the match.
            if (psl != null) {
                PageSlot pageSlot = psl.getThePageSlot();
                if (withFolioPrefix) {
                    return pageSlot.getFolio() != null && match((pageSlot.getFolioPrefix() == null ? "" : pageSlot.getFolioPrefix()) + pageSlot.getFolio() + (pageSlot.getFolioSufix() == null ? "" : pageSlot.getFolioSufix()) + regExp.substring("<folio/>".length()), fileName, params);
                } else {
                    return pageSlot.getFolio() != null && match(pageSlot.getFolio() + regExp.substring("<pagename/>".length()), fileName, params);
                }
            }

            // Otherwise the candidate names are those of all the book's slots that have a folio,
            // in the order getSortedPageSlots returns. getPageNames then reads one or more of
            // these names, with ranges expanded, from the start of the file name.
            for (Iterator ii = getSortedPageSlots(book.getJid(), book.getId()).iterator(); ii.hasNext(); ) {
                PageSlot ps = (PageSlot) ii.next();

                if (withFolioPrefix) {
                    if (ps.getFolio() != null)
                        allNames.add((ps.getFolioPrefix() == null ? "" : ps.getFolioPrefix()) + ps.getFolio() + (ps.getFolioSufix() == null ? "" : ps.getFolioSufix()));
                } else {
                    if (ps.getFolio() != null)
                        allNames.add(ps.getFolio());
                }
            }
            int nrOfChars = getPageNames(fileName, pageNames, allNames);

            // The names read and the full list are stored for the terminal case. On failure, the
            // previous PageNames entry is restored or removed and _AllNames is removed before the
            // next alternative is tried.
            if (nrOfChars > 0) {
                params.put("_AllNames", allNames);
                if (preParsedPageNames == null)
                    params.put("PageNames", pageNames);
                if (match(regExp.substring((withFolioPrefix ? "<folio/>" : "<pagename/>").length()), fileName.substring(nrOfChars), params))
                    return true;
                if (preParsedPageNames == null)
                    params.remove("PageNames");
                else
                    params.put("PageNames", preParsedPageNames);
                params.remove("_AllNames");
            }
        } else if (regExp.startsWith("<pagenumber/>")) {
            Vector preParsedPageNumbers = (Vector) params.get("PageNumbers");
            Vector pageNumbers = preParsedPageNumbers == null ? new Vector () : preParsedPageNumbers;
            PageSlotLayer psl = (PageSlotLayer) params.get("PageSlotLayer");

            // With a slot layer chosen, its 1-based page number is substituted, so page index 6
            // becomes "7".
            if (psl != null) {
                PageSlot pageSlot = psl.getThePageSlot();

                return pageSlot.getFolio() != null && match((pageSlot.getPageIndex() + 1) + regExp.substring("<pagenumber/>".length()), fileName, params);
            }

            // Otherwise numbers are read from the file name, capped by getMaxPageNumbers, and
            // stored as PageNumbers for the terminal case, with the same restore on failure as for
            // names.
            int nrOfChars = getPageNumbers(fileName, pageNumbers, getMaxPageNumbers(params));

            if (nrOfChars > 0) {
                if (preParsedPageNumbers == null)
                    params.put("PageNumbers", pageNumbers);
                if (match(regExp.substring("<pagenumber/>".length()), fileName.substring(nrOfChars), params))
                    return true;
                if (preParsedPageNumbers == null)
                    params.remove("PageNumbers");
                else
                    params.put("PageNumbers", preParsedPageNumbers);
            }
        } else if (regExp.startsWith("<correction/>")) {
            // <correction/> first matches nothing at all. Only if that fails is each correction
            // mask appended to the end of the remaining pattern and tried. Example: with the mask
            // "_v<version/>" and the remaining pattern ".pdf", the pattern tried is
            // ".pdf_v<version/>".
            if (match(regExp.substring("<correction/>".length()), fileName, params))
                return true;

            // The masks come from basicParams. Without them only the empty alternative is tried,
            // and a warning is logged.
            Vector correctionMask = (Vector)params.get("Correction");
            if (correctionMask != null) {
                for (int i=0; i<correctionMask.size(); i++) {
                    String preMask = (String)correctionMask.get(i);
                    if (match(regExp.substring("<correction/>".length()) + preMask, fileName, params))
                        return true;
                }
            } else
                logger.warn("correction tag used in autoassignment expression, but no correction mask defined");
        } else if (regExp.startsWith("<repeat/>")) {
            // <repeat/> must be followed by one character, which is consumed from the file name
            // one or more times: "<repeat/>c" against "ccc_x" consumes "ccc" and continues with
            // "_x".
            char repeatChar = regExp.charAt("<repeat/>".length());
            int nrOfChars;

            for (nrOfChars = 0; nrOfChars < fileName.length() && fileName.charAt(nrOfChars) == repeatChar; nrOfChars++)
                ;

            if (nrOfChars > 0)
                return match(regExp.substring("<repeat/>".length()+1), fileName.substring(nrOfChars), params);
        } else if (regExp.startsWith("<version/>")) {
        	// <version/> consumes one or more ASCII digits, such as "12" from "12.pdf".
        	int nrOfChars;

        	for (nrOfChars = 0; nrOfChars < fileName.length() && fileName.charAt(nrOfChars) >= '0' && fileName.charAt(nrOfChars) <= '9'; nrOfChars++)
        		;
        	if (nrOfChars > 0)
        		return match(regExp.substring("<version/>".length()), fileName.substring(nrOfChars), params);
        }
        // Reached when a tag could not consume anything, or when no alternative below it led to a
        // full match.
        return false;
    }

    /**
     * For each changed slot layer, recomputes the transform matrix of each sheet slot from its
     * trim matrix, so that the assigned page sits inside the trim box. A sheet slot tied to an
     * imposition layer is handled only when that layer's index equals the slot layer's; a sheet
     * slot with no layer is handled for every slot layer. Every slot layer passed in must have a
     * PageAssignment, since it is read directly.
     */
    public void updateCTM(String jid, Set modifiedPageSlotLayers) {
        // Update the TransformationMatrix of the SheetSlots of the PageSlot
        for (Iterator layerIt = modifiedPageSlotLayers.iterator(); layerIt.hasNext(); ) {
            PageSlotLayer psl = (PageSlotLayer)layerIt.next();
            Page page = psl.getThePageAssignment().getThePage();
            PageSlot theSlot = psl.getThePageSlot();
            for (Iterator itSheet = theSlot.getTheSheetSlot().iterator(); itSheet.hasNext(); ) {
                SheetSlot thisSlot = (SheetSlot)itSheet.next();

                if (thisSlot.getTheImpositionLayer() != null) {
                    if (psl.getTheImpositionLayer().getLayerIndex() != thisSlot.getTheImpositionLayer().getLayerIndex())
                       continue;
                }

                TransformMatrix ctm = thisSlot.getTheTransformMatrix();
                if (ctm != null) {
                    // Only trim boxes wider and taller than 0.1 are handled; for smaller ones the
                    // matrix is left as it is.
                    if (ctm.getHTrim() > 0.1 && ctm.getVTrim() > 0.1) {
                        AffineTransform proof = new AffineTransform(ctm.getTrima(), ctm.getTrimb(), ctm.getTrimc(), ctm.getTrimd(), ctm.getTrimtx(), ctm.getTrimty());
                        AffineTransform orig = new AffineTransform();
                        double dx, dy;
                        // dx and dy centre the page in the trim box, less its left and bottom
                        // margins. Example: trim 210 × 297, page 216 × 303 and margins 3 and 3
                        // give dx = (210 − 216)/2 − 3 = −6 and dy = (297 − 303)/2 − 3 = −6.
                        if (page != null) {
                           double trimWidth = ctm.getHTrim();
                           double trimHeight = ctm.getVTrim();

                           // A page between 1.5 and 2.5 trims wide is treated as a two-page
                           // spread. On an odd page index its left half is shown (trim 210, page
                           // 420: dx = 210 − 210 − left = −left); on an even index, its right half
                           // (dx = −210 − left).
                           if ((page.getHSize() > trimWidth * 1.5) && ((page.getHSize() < trimWidth * 2.5))) {
                               if (theSlot.getPageIndex() % 2 != 0) {
                                   logger.debug("left handed spread page");
                                   dx = trimWidth - page.getHSize()/2 - page.getLeftMargin();
                               } else {
                                   logger.debug("right handed spread page");
                                   dx = -page.getHSize()/2 - page.getLeftMargin();
                               }
                           } else {
                              logger.debug("no spread detect");
                              dx = (trimWidth - page.getHSize())/2 - page.getLeftMargin();
                           }
                           dy = (trimHeight - page.getVSize())/2 - page.getBottomMargin();
                        } else {
                           // With no page the shift is zero, so the result equals the trim matrix.
                           dx = 0;
                           dy = 0;
                        }

                        logger.debug(" dh " + dx + " dv " + dy);

                        // The shift is applied first and the trim matrix after it, because
                        // preConcatenate makes the result proof × translate.
                        orig.translate( dx, dy);
                        orig.preConcatenate(proof);

                        // getMatrix fills m00, m10, m01, m11, m02 and m12 in that order, and they
                        // are stored as A, B, C, D, Tx and Ty.
                        double[] m = new double[6];
                        orig.getMatrix(m);
                        ctm.setA(m[0]);
                        ctm.setB(m[1]);
                        ctm.setC(m[2]);
                        ctm.setD(m[3]);
                        ctm.setTx(m[4]);
                        ctm.setTy(m[5]);
                        logger.debug("tx" + ctm.getTx() + "ty" + ctm.getTy());
                    }
                }
            }
        }
    }

    /**
     * Assigns with allowBlank false.
     */
    public String assignPages(String jid, Collection pageIds, String pageSlotLayerId, boolean replace)
    throws FastTrackException
    {
        return assignPages(jid, pageIds, pageSlotLayerId, replace, false);
    }

    /**
     * Forwards to the six-argument form with allowBlank false.
     */
    public String assignPages(String jid, Collection pageIds, String pageSlotLayerId, Vector displacedPages, boolean replace)
    throws FastTrackException
    {
        return assignPages(jid, pageIds, pageSlotLayerId, replace, displacedPages, false);
    }

    /**
     * The caller's replace reaches assignPagesLocal as pageReflow, with sorting by incoming index
     * switched on, and allowBlank there turns off the approval check. Returns the id of the slot
     * layer after the placed pages, or null when none remains.
     */
    public String assignPages(String jid, Collection pageIds, String pageSlotLayerId, boolean replace, boolean allowBlank)
    throws FastTrackException
    {
        try
        {
            PageSlotLayer psl = assignPagesLocal(jid, pageIds, true, PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId), replace, null, allowBlank);

            // null means the placement reached the end of the list.
            return psl == null ? null : psl.getId();
        } catch(Exception e) {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign pages", e, getSessionContext() );
        }
    }

    public String assignPages(String jid, Collection pageIds, String pageSlotLayerId, boolean replace, Vector displacedPages, boolean allowBlank)
    throws FastTrackException
    {
        try
        {
            // Looks up the slot layer, places the pages starting there, and wraps any failure.
            PageSlotLayer psl = assignPagesLocal(jid, pageIds, true, PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId), replace, null, allowBlank);

            return psl == null ? null : psl.getId();
        } catch(Exception e) {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign pages", e, getSessionContext() );
        }
    }

    public String assignPages(String jid, Collection pageIds, boolean replace, String pageSlotLayerId, boolean sort, boolean allowBlank)
    throws FastTrackException
    {
        try
        {
            // Here the caller's replace chooses whether to sort, and sort becomes pageReflow.
            PageSlotLayer psl = assignPagesLocal(jid, pageIds, replace, PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayerId), sort, null, allowBlank);

            return psl == null ? null : psl.getId();
        }
        catch(Exception e)
        {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign pages", e, getSessionContext() );
        }
    }

    /**
     * Forwards to the seven-argument form with allowBlank false.
     */
    public String assignPages(String jid, String location, Collection colIds, boolean replace, int mode, String pageSlotLayer)
    throws FastTrackException
    {
        return assignPages(jid, location, colIds, replace, mode, pageSlotLayer, false);
    }

    /**
     * Assigns by the kind of source named in location. Page or PageSlotLayer ids form one group,
     * while each IncomingFile or Layer id is turned by the entity convertor into its own group of
     * pages. Groups are placed one after another, each starting where the previous one ended. mode
     * 2 turns on reflow (or increment, when moving slot layers), and replace false turns on
     * sorting. Returns the id of the slot layer after the last placement, or null.
     */
    public String assignPages(String jid, String location, Collection colIds, boolean replace, int mode, String pageSlotLayer, boolean allowBlank)
    throws FastTrackException
    {
        boolean changingVersion =  false;

        try
        {
            // The job is unblocked in finally only when block returned true here.
            changingVersion = LookupMgr.getSerializationToolBoxLocal().block(jid);
            PageSlotLayer psl = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayer);
            Collection[] colAssign = null;

            if ("Page".equals(location) || "PageSlotLayer".equals(location))
                colAssign = new Collection[] {colIds};
            else if ("IncomingFile".equals(location) || "Layer".equals(location))
            {
                colAssign = new Collection[colIds.size()];
                int posIdx = 0;

                for (Iterator it = colIds.iterator(); it.hasNext();)
                    colAssign[posIdx++] = LookupMgr.getEntityConvertorLocal().convert(jid, FastTrackToolBox.createVector((String) it.next()), location, "Page", new Hashtable());
            } else
                throw new Exception("Unsupported type "+location);

            // setMaxMessageDelay is set to 1000 while the groups are placed and back to 0 once
            // they are done.
            UpdateInfo.setMaxMessageDelay(1000);

            Vector psls = null;
            for (int idx = 0; idx < colAssign.length; idx++)
            {
                // A null slot layer means an earlier group reached the end, so the remaining
                // groups are skipped; empty groups are skipped as well.
                if (psl == null || colAssign[idx] == null || colAssign[idx].isEmpty())
                    continue;

                if ("Page".equals(location) || "Layer".equals(location) || "IncomingFile".equals(location))
                {
                    // The target list is loaded once, from the first target's book and layer, and
                    // reused for later groups.
                    if (psls == null)
                        psls = getPageSlotLayers(jid, psl.getThePageSlot().getTheReaderSpread().getTheBook().getId(), psl.getTheImpositionLayer().getId());
                    psl = LookupMgr.getPageAssignerLocal().assignPagesLocal(jid, colAssign[idx], !replace, psl, mode == 2, psls, allowBlank );
                } else if ("PageSlotLayer".equals(location))
                {
                    // For slot layer ids the assignments are moved instead, and the returned id is
                    // looked up again so the next group continues from there.
                    String plid = LookupMgr.getPageAssignerLocal().moveAssignments(jid, colAssign[idx], psl.getId(), mode == 2, allowBlank);

                    psl = plid == null ? null : PageSlotLayerUtil.getLocalHome().findByPrimaryKey(plid);
                }
            }

            UpdateInfo.setMaxMessageDelay(0);
            return psl == null ? null : psl.getId();
        }
        catch(Exception e)
        {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign pages.", e, getSessionContext() );
        }
        finally
        {
            if (changingVersion)
                SerializationToolBoxServiceBean.unblockEx(jid);
        }
    }
    
    /**
     * Clears and fills the caller's containers. pages gets the Page entities in pageIds order, or
     * in incoming page index order when sort is true. displacedPages gets the same pages as the
     * queue to place, and the two maps get each file's and each page's slot count. Since
     * getNrOfPages returns at least 1, every page found is queued.
     */
    public void prepareAssignPagesLocal(String jid, int assignMode, Collection pageIds, boolean sort, double trim, Vector pages, Vector displacedPages, Hashtable urlNrOfPagesMap, Hashtable pageIdNrOfPagesMap) throws FastTrackException {
        try
        {
            pages.clear();
            displacedPages.clear();
            urlNrOfPagesMap.clear();
            pageIdNrOfPagesMap.clear();

            for (Iterator it = pageIds.iterator(); it.hasNext();)
                pages.addElement( PageUtil.getLocalHome().findByPrimaryKey((String) it.next()));
            if (sort)
                Collections.sort(pages, new PageComparator());

            for (Enumeration en = pages.elements(); en.hasMoreElements(); )
                addPage((Page) en.nextElement(),-1, trim, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap);

        }
        catch(Exception e)
        {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to prepare for page assignment.", e, getSessionContext() );
        }
    }

    /**
     * Forwards with allowBlank false.
     */
    public PageSlotLayer assignPagesLocal(String jid, Collection pageIds, boolean replace, PageSlotLayer pageSlotLayer, boolean pageReflow, Vector psls)
    throws FastTrackException
    {
    	return assignPagesLocal(jid, pageIds, replace, pageSlotLayer, pageReflow, psls, false);
    }
    
    /**
     * Places the pages one after the other from pageSlotLayer and returns the slot layer after the
     * last of them placed, or null once the end of the list is reached. Without pageReflow the
     * pages pushed out of occupied slots are placed after them. The replace argument only
     * decides whether the pages are sorted by incoming index. pageReflow reaches assignLocal as
     * its replace, and allowBlank reaches it as noCheck, so allowBlank switches off the approval
     * check. psls may be passed in to reuse a list that is already loaded.
     */
    public PageSlotLayer assignPagesLocal(String jid, Collection pageIds, boolean replace, PageSlotLayer pageSlotLayer, boolean pageReflow, Vector psls, boolean allowBlank)
    throws FastTrackException
    {
        boolean changingVersion =  false;

        try
        {
            // The job is unblocked in finally only when this call's block returned true.
            changingVersion = LookupMgr.getSerializationToolBoxLocal().block(jid);
            Imposition imposition = pageSlotLayer.getTheImpositionLayer().getTheImposition();
            // The imposition lock is asserted before anything is prepared or changed.
            PagelistLib.assertImpositionNotLocked(imposition);

            PageSlot pageSlot = pageSlotLayer.getThePageSlot();
            // The slot's own trim wins when positive, else the book's horizontal trim is used;
            // this width decides how many slots each page spans.
            double trim = pageSlot.getHTrim() > 0 ? pageSlot.getHTrim() : pageSlot.getTheReaderSpread().getTheBook().getHTrim();
            Vector pages = new Vector();
            Vector displacedPages = new Vector();
            Hashtable urlNrOfPagesMap = new Hashtable();
            Hashtable pageIdNrOfPagesMap = new Hashtable();

            // Called through the bean's local interface; it fills pages, the queue displacedPages
            // and the two slot-count maps.
            LookupMgr.getPageAssignerLocal().prepareAssignPagesLocal(jid, imposition.getMode(), pageIds, replace, trim, pages, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap);

            if (psls == null)
                psls = getPageSlotLayers(jid, pageSlotLayer.getThePageSlot().getTheReaderSpread().getTheBook().getId(), pageSlotLayer.getTheImpositionLayer().getId());
            // The target's page index is used as its position in psls.
            int pageSlotLayerIdx = pageSlot.getPageIndex();

            // When the target holds a page or is not blank and the first page spans several slots,
            // the start may move back inside the target's spread. It moves over slots that are
            // empty and not blank, or that hold the same page as the target, until the run is long
            // enough. Example: a two-slot page dropped on slot 5 of spread 4–5, with slot 4 empty,
            // has a run of 1 from 5; slot 4 qualifies, so placement starts at 4. If even the
            // widened run is too short, the original start is kept.
            if (pageSlotLayer != null && !pages.isEmpty() &&
                    (pageSlotLayer.getThePageAssignment().getThePage() != null || !pageSlotLayer.getThePageAssignment().getBlank())) {
                String firstPageId = ((Page) pages.firstElement()).getId();
                String psId = pageSlotLayer.getThePageAssignment().getThePage() == null ? null : pageSlotLayer.getThePageAssignment().getThePage().getId();
                Integer nrOfPagesInFile = (Integer) pageIdNrOfPagesMap.get(firstPageId);

                if (nrOfPagesInFile != null && nrOfPagesInFile.intValue() > 1) {
                    int nrSlots = countSlots(psls, pageSlotLayerIdx, false, pageReflow);
                    int startIndex = pageSlotLayerIdx;

                    while (nrSlots < nrOfPagesInFile.intValue() && pageSlotLayerIdx - 1 >= 0) {
                        PageSlotLayer psl = (PageSlotLayer) psls.elementAt(pageSlotLayerIdx - 1);

                        if (psl.getThePageSlot().getTheReaderSpread().equals(pageSlot.getTheReaderSpread()) &&
                                (psl.getThePageAssignment().getThePage() == null ||
                                (psId != null && psId.equals(psl.getThePageAssignment().getThePage().getId()))) &&
                                (psl.getThePageAssignment().getThePage() != null || !psl.getThePageAssignment().getBlank())) {
                            pageSlotLayerIdx--;
                            nrSlots++;
                        } else
                            break;
                    }

                    if (pageSlotLayerIdx < startIndex && nrSlots < nrOfPagesInFile.intValue())
                        pageSlotLayerIdx = startIndex;
                }
            }

            Set pages2 = new HashSet();
            Set changedPageSlotLayers = new HashSet();
            // Becomes true once a placement ends at index 1 with the first and last slot layers
            // sharing one assignment, meaning a wrap-around pair now holds the last slot.
            boolean previousSpreadAssignment = false;

            // displacedPages holds the given pages first and then, without pageReflow, the pages
            // they push out, which are placed after them. Stops when these run out, when a
            // placement reaches the end of the list (index equal to size), or when the index
            // becomes negative.
            int givenLeft = displacedPages.size(), nextIdx = -1;
            while (!displacedPages.isEmpty() && pageSlotLayerIdx >= 0 && pageSlotLayerIdx != psls.size()) {
                // The last slot is already taken by that pair, so the walk steps past the end and
                // stops.
                if (pageSlotLayerIdx == psls.size() - 1 && previousSpreadAssignment) {
                    pageSlotLayerIdx++;
                    break;
                }
                Page page = (Page) displacedPages.remove(0);

                // Each call may append displaced pages to displacedPages, so the loop keeps going
                // until those are placed too.
                pageSlotLayerIdx = LookupMgr.getPageAssignerLocal().assignLocal(jid, page, trim, pageSlotLayerIdx, psls, pageReflow, displacedPages, urlNrOfPagesMap, pageIdNrOfPagesMap, pages2, changedPageSlotLayers, allowBlank);
                if (--givenLeft == 0)
                    nextIdx = pageSlotLayerIdx;	// the slot after the given pages
                if (pageSlotLayerIdx == 1) {	// check spread assignment
                    PageSlotLayer firstPsl = (PageSlotLayer) psls.firstElement();
                    PageSlotLayer lastPsl = (PageSlotLayer) psls.lastElement();

                    // Comparing the two assignments shows whether assignLastFirst has just written
                    // a pair.
                    previousSpreadAssignment = firstPsl.getThePageAssignment().equals(lastPsl.getThePageAssignment());

                }
            }

            // When all given pages were placed, the returned slot is the one after them, not the
            // one after the displaced pages placed later.
            if (nextIdx >= 0)
                pageSlotLayerIdx = nextIdx;
            // null when the final index lies outside the list.
            PageSlotLayer pslAssign = pageSlotLayerIdx >= 0 && pageSlotLayerIdx < psls.size() ? (PageSlotLayer) psls.elementAt(pageSlotLayerIdx) : null;

            // Plate outdating, the delivered separation update and the matrix recompute all see
            // the changed slot layers from every placement in this call.
            LookupMgr.getPlateManagerLocal().outdateAssignmentLocal( jid, changedPageSlotLayers );
            LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, changedPageSlotLayers);
            updateCTM( jid, changedPageSlotLayers );
            
            return pslAssign;

        }
        catch(Exception e)
        {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign a page to a page slot.", e, getSessionContext() );
        }
        finally
        {
            if (changingVersion)
                SerializationToolBoxServiceBean.unblockEx(jid);
        }
    }

    /**
     * Clears one page slot, resolved together with impositionId into its slot layer. replace is
     * handed on to PageAssigner.unassign in the position where moveAssignments passes its
     * blank-token flag.
     */
    public void unassignPageSlot(String jid, String pageSlotId, String impositionId, boolean replace) throws FastTrackException {
        try {
            Vector pageSlotIds = new Vector();
            pageSlotIds.addElement(pageSlotId);

            unassignPageSlots(jid, pageSlotIds, impositionId, replace);
        }
        catch (Exception e)
        {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to unassign a page slot.", e, getSessionContext());
        }
    }

    /**
     * Same, but the id is taken as a slot layer primary key.
     */
    public void unassignPageSlot(String jid, String pageSlotId, boolean replace) throws FastTrackException {
        try {
            Vector pageSlotIds = new Vector();
            pageSlotIds.addElement(pageSlotId);
            unassignPageSlots(jid, pageSlotIds, replace);
        }
        catch (Exception e)
        {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to unassign a page slot.", e, getSessionContext());
        }
    }

    /**
     * Resolves each page slot id together with impositionId through the status retriever, then
     * clears them together.
     */
    public void unassignPageSlots(String jid, Collection colPageSlots, String impositionId, boolean replace) throws FastTrackException {
        try {
            Collection psls = new LinkedList();
            for (Iterator it = colPageSlots.iterator(); it.hasNext();) {
                String psId = (String) it.next();
                psls.add(LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerLocal(jid, psId, impositionId));
            }
            unassignPageSlotsLocal(jid, psls, replace);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to unassign page slot(s).", e, getSessionContext());
        }
    }

    public void unassignPageSlots(String jid, Collection colPageSlots, boolean replace) throws FastTrackException {
        try {
            Collection psls = new LinkedList();
            for (Iterator it = colPageSlots.iterator(); it.hasNext();) {
                String psId = (String) it.next();
                psls.add(PageSlotLayerUtil.getLocalHome().findByPrimaryKey(psId));
            }
            unassignPageSlotsLocal(jid, psls, replace);
        }
        catch (Exception e)
        {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to unassign page slot(s).", e, getSessionContext());
        }
    }

    /**
     * Clears the given slot layers, switching each to the layer returned by getRealizedBy when
     * there is one and asserting that its imposition is not locked. A layer already in the
     * requested state (no page, and a blank flag equal to replace) is skipped. If every layer is
     * skipped or null, no notifications are sent. updateCTM is not called on this path.
     */
    public void unassignPageSlotsLocal(String jid, Collection psls, boolean replace) throws FastTrackException {
        try {
            Set pages = new HashSet();
            Set changedPageSlotLayers = new HashSet();
            boolean allBlanks = true;

            for (Iterator it = psls.iterator(); it.hasNext();) {
                PageSlotLayer psl = (PageSlotLayer) it.next();
                if (psl == null)
                    continue;
                if (psl.getRealizedBy() != null)
                    psl = psl.getRealizedBy();
                PagelistLib.assertImpositionNotLocked(psl.getTheImpositionLayer().getTheImposition());
                if (psl.getThePageAssignment().getThePage() == null && psl.getThePageAssignment().getBlank() == replace)
                    continue;
                allBlanks = false;
                PageAssigner.unassign(psl, replace, pages, changedPageSlotLayers);
            }

            if (allBlanks)
                return;

            LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid, changedPageSlotLayers);
            LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, changedPageSlotLayers);
        }
        catch (Exception e)
        {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to unassign a page slot.", e, getSessionContext());
        }
    }

    /**
     * Single-page form: wraps the id in a vector and assigns with allowBlank false.
     */
    public String assignPage(String jid, String pageId, String pageSlotLayerId, boolean replace) throws FastTrackException {
        try {
            return assignPages(jid, FastTrackToolBox.createVector(pageId), pageSlotLayerId, replace);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to assign a page", e, getSessionContext());
        }
    }

    /**
     * Single-page form that forwards the displaced vector to the matching assignPages overload.
     */
    public String assignPage(String jid, String pageId, String pageSlotLayerId, Vector displacedPages, boolean replace) throws FastTrackException {
        try {
            return assignPages(jid, FastTrackToolBox.createVector(pageId), pageSlotLayerId, displacedPages, replace);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to assign a page", e, getSessionContext());
        }
    }

    /**
     * Delegates to PageAssigner.assignPageToPageSlotLayers with true and wraps any failure.
     */
    public void assignPageToPageSlotLayersLocal(String jid, Page page, Collection psls) throws FastTrackException {
        try {
            PageAssigner.assignPageToPageSlotLayers(jid, page, psls, true);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to assign page to pageslotlayers", e, getSessionContext());
        }

    }
    
    /**
     * Asserts that the given layer's imposition is not locked, resolves each page slot id with the
     * imposition layer id into its slot layer, then assigns the page to all of them at once.
     */
    public void assignPageToPageSlots(String jid, String pageId, Collection pageSlotLayerIds, String impositionLayerId) throws FastTrackException {
        try
        {
            ImpositionLayer il = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(impositionLayerId);
            PagelistLib.assertImpositionNotLocked(il.getTheImposition());

            Page page = PageUtil.getLocalHome().findByPrimaryKey(pageId);
            Collection psls = new LinkedList();
            for (Iterator it = pageSlotLayerIds.iterator(); it.hasNext();) {
                String psId = (String) it.next();
                psls.add(LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerLocal(jid, psId, impositionLayerId));
            }
            PageAssigner.assignPageToPageSlotLayers(jid, page, psls, true);
        }
        catch(Exception e)
        {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to assign a page to a page slot.", e, getSessionContext() );
        }
    }

    // move assignents from one 'pageSlotLayer" to another 'pageSlotLayer' within the same layer
    public String moveAssignments(String jid, Collection fromIds, String toId, boolean increment, boolean overwrite) throws FastTrackException {
        try {
            if (fromIds == null)
                return null;

            PageSlotLayer toPageSlotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(toId);
            if (toPageSlotLayer != null && toPageSlotLayer.getRealizedBy() != null)
                toPageSlotLayer = toPageSlotLayer.getRealizedBy();

            Vector pageSlotIds = new Vector(fromIds.size());
            for (Iterator it = fromIds.iterator(); it.hasNext();) {
                PageSlotLayer psl = PageSlotLayerUtil.getLocalHome().findByPrimaryKey((String)it.next());
                if (psl != null && psl.getRealizedBy() != null)
                    psl = psl.getRealizedBy();

                if (!(psl.getTheImpositionLayer().getId().equals(toPageSlotLayer.getTheImpositionLayer().getId())))
                    throw new FastTrackException(jid, "Unable to move assignments between different layers.");

                pageSlotIds.addElement(psl.getThePageSlot().getId());
            }

            return moveAssignments(jid, pageSlotIds, toPageSlotLayer.getThePageSlot().getId(), toPageSlotLayer.getTheImpositionLayer().getId(), increment, overwrite);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to move page assignments", e, getSessionContext());
        }
    }

    /**
     * Moves the assignments of the source slots, in page index order, onto consecutive slots from
     * the target. Each source is turned into a token (a page id, blank or empty) and unassigned,
     * then the tokens are played onto the targets through assignLocal, and pages pushed out are
     * collected and placed after the moved ones. increment acts as replace in assignLocal and
     * countSlots, and overwrite acts as noCheck. Returns the id of the slot layer right after the
     * moved set, or null at the end of the list.
     */
    public String moveAssignments(String jid, Collection fromPageSlotIds, String toPageSlotId, String impositionLayerId, boolean increment, boolean overwrite)
    throws FastTrackException
    {
        try
        {
            PageSlotLayer toPageSlotLayer = LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerLocal(jid, toPageSlotId, impositionLayerId);
            // A target that cannot be resolved makes the method return the given page slot id
            // unchanged.
            if (toPageSlotLayer == null)
                return toPageSlotId;

            PageSlot toPageSlot = toPageSlotLayer.getThePageSlot();
            double trim = toPageSlot.getHTrim() > 0 ? toPageSlot.getHTrim() : toPageSlot.getTheReaderSpread().getTheBook().getHTrim();

            Set pages = new HashSet();
            Set changedPageSlotLayers = new HashSet();
            Vector fromPageSlotLayers = new Vector();

            for (Iterator it = fromPageSlotIds.iterator(); it.hasNext(); ) {
                String pageSlotId = (String) it.next();
                PageSlotLayer psl = LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerLocal(jid, pageSlotId, impositionLayerId);

                if (psl != null)
                    fromPageSlotLayers.add(psl);
            }

            // Sorting by page index makes the sequence check and the token order follow the book's
            // page order.
            Collections.sort(fromPageSlotLayers, new PageSlotLayerComparator());
            // Moving a consecutive run onto its own first slot changes nothing. The method then
            // returns the id of the page slot after the run, found by page index in the book, or
            // null when there is none.
            if (fromPageSlotLayers.indexOf(toPageSlotLayer) == 0) {
                boolean allConsecutive = true;
                PageSlot previous = null;

                for (Enumeration en = fromPageSlotLayers.elements(); en.hasMoreElements(); ) {
                    PageSlot fromSlot = ((PageSlotLayer) en.nextElement()).getThePageSlot();

                    // Consecutive means each page index is exactly one more than the one before.
                    if (previous != null && previous.getPageIndex() + 1 != fromSlot.getPageIndex()) {
                        allConsecutive = false;
                        break;
                    }
                    previous = fromSlot;
                }

                if (allConsecutive) {
                    PageSlot fromSlot = ((PageSlotLayer) fromPageSlotLayers.lastElement()).getThePageSlot();

                    Collection nexts = PageSlotUtil.getLocalHome().findByJidBookIdPageIndex(jid, fromSlot.getTheReaderSpread().getTheBook().getId(), fromSlot.getPageIndex() + 1);

                    if (!nexts.isEmpty())
                        return ((PageSlot) nexts.iterator().next()).getId();
                    else
                        return null;
                }
            }

            Vector sourcePages = new Vector();
            Hashtable urlNrOfSlotsMap = new Hashtable();
            Hashtable pageIdNrOfSlotsMap = new Hashtable();
            Vector fromPageSlotIterator = new Vector();

            // A page spanning several sources becomes a single token, its other source layers are
            // dropped from the list, and its slot count is recorded for assignLocal. Example:
            // sources 2 and 3 share page P and source 4 is empty, so the tokens are P and empty,
            // with P counted as 2 slots.
            while (!fromPageSlotLayers.isEmpty()) {
                PageSlotLayer psl = (PageSlotLayer) fromPageSlotLayers.firstElement();

                fromPageSlotLayers.removeElementAt(0);

                PageAssignment pa = psl.getThePageAssignment();

                if (pa.getThePage() == null) {
                    if (pa.getBlank())
                        fromPageSlotIterator.addElement(PAGE_ID_BLANK);
                    else
                        fromPageSlotIterator.addElement(PAGE_ID_EMPTY);
                } else {
                    fromPageSlotIterator.addElement(pa.getThePage().getId());

                    for (Iterator it2 = pa.getThePageSlotLayer().iterator(); it2.hasNext();) {
                        PageSlotLayer assignedPsl = (PageSlotLayer) it2.next();
                        if (fromPageSlotLayers.contains(assignedPsl))
                            fromPageSlotLayers.remove(assignedPsl);
                    }
                    pageIdNrOfSlotsMap.put(pa.getThePage().getId(), new Integer(pa.getThePageSlotLayer().size()));
                }
                // Sources are unassigned without the blank flag, so a target range that overlaps
                // them sees them as free.
                PageAssigner.unassign(psl, false, pages, changedPageSlotLayers);
            }

            Vector pageSlotLayers = getPageSlotLayers(jid, toPageSlot.getTheReaderSpread().getTheBook().getId(), impositionLayerId);
            // The target's page index is its position in the list.
            int pageSlotLayerIdx = toPageSlot.getPageIndex();

            // The start is widened backwards as in assignPagesLocal, here for a first token that
            // spans several slots; blank and empty tokens have no count and skip this.
            if (!fromPageSlotIterator.isEmpty() && (toPageSlotLayer.getThePageAssignment().getThePage() != null ||
                    !toPageSlotLayer.getThePageAssignment().getBlank())) {
                String firstPageId = (String) fromPageSlotIterator.firstElement();
                String psId = toPageSlotLayer.getThePageAssignment().getThePage() == null ? null : toPageSlotLayer.getThePageAssignment().getThePage().getId();
                Integer nrOfSlots = (Integer) pageIdNrOfSlotsMap.get(firstPageId);

                if (nrOfSlots != null && nrOfSlots.intValue() > 1) {
                    int nrSlots = countSlots(pageSlotLayers, pageSlotLayerIdx, false, increment);
                    int startIndex = pageSlotLayerIdx;

                    while (nrSlots < nrOfSlots.intValue() && pageSlotLayerIdx - 1 >= 0) {
                        PageSlotLayer psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx - 1);

                        if (psl.getThePageSlot().getTheReaderSpread().equals(toPageSlot.getTheReaderSpread()) &&
                                (psl.getThePageAssignment().getThePage() == null ||
                                (psId != null && psId.equals(psl.getThePageAssignment().getThePage().getId()))) &&
                                (psl.getThePageAssignment().getThePage() != null || !psl.getThePageAssignment().getBlank())) {
                            pageSlotLayerIdx--;
                            nrSlots++;
                        } else
                            break;
                    }
                    if (pageSlotLayerIdx < startIndex && nrSlots < nrOfSlots.intValue())
                        pageSlotLayerIdx = startIndex;
                }
            }
            for (Enumeration en = fromPageSlotIterator.elements(); en.hasMoreElements() && pageSlotLayerIdx >= 0 && pageSlotLayerIdx != pageSlotLayers.size();) {
                PageSlotLayer psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
                // Without increment, blank targets are stepped over, and reaching the end stops
                // the loop before a token is consumed.
                if (!increment) {
                    while (psl.getThePageAssignment().getBlank()) {
                        pageSlotLayerIdx++;
                        if (pageSlotLayerIdx == pageSlotLayers.size())
                            break;
                        psl = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
                    }
                    if (pageSlotLayerIdx == pageSlotLayers.size())
                        break;
                }

                String pageId = (String) en.nextElement();

                // A skip token leaves the target untouched and only moves on.
                if (PAGE_ID_SKIP.equals(pageId)) {
                    pageSlotLayerIdx++;
                    continue;
                } else if (!PAGE_ID_EMPTY.equals(pageId) && !PAGE_ID_BLANK.equals(pageId)) {
                    Page page = PageUtil.getLocalHome().findByPrimaryKey(pageId);

                    // pageIdNrOfSlotsMap already holds this page's count from the source scan;
                    // pages it displaces go to sourcePages.
                    pageSlotLayerIdx = assignLocal(jid, page, trim, pageSlotLayerIdx, pageSlotLayers, increment, sourcePages, urlNrOfSlotsMap, pageIdNrOfSlotsMap, pages, changedPageSlotLayers, overwrite);
                } else {
                    // An empty or blank token clears the target, queueing any page there for later
                    // placement when increment is false. A blank token leaves the target flagged
                    // blank.
                    if (!increment && psl.getThePageAssignment().getThePage() != null) {
                        Page page = psl.getThePageAssignment().getThePage();
                        int nrOfSlots = psl.getThePageAssignment().getThePageSlotLayer().size();

                        addPage(page, nrOfSlots, trim, sourcePages, urlNrOfSlotsMap, pageIdNrOfSlotsMap);
                    }
                    PageAssigner.unassign(psl, PAGE_ID_BLANK.equals(pageId), pages, changedPageSlotLayers);
                    pageSlotLayerIdx++;
                }
            }

            // The slot after the moved set is remembered before displaced pages are placed, and it
            // is what gets returned, however far those pages go.
            if (pageSlotLayerIdx >= 0 && pageSlotLayerIdx != pageSlotLayers.size() )
                toPageSlotLayer = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
            else
                toPageSlotLayer = null;

            PageSlotLayer endLayer = toPageSlotLayer;
            // Displaced pages are placed one after another, and each may queue more, until the
            // queue empties or the list ends.
            while (!sourcePages.isEmpty() && pageSlotLayerIdx >= 0 && pageSlotLayerIdx != pageSlotLayers.size()) {
                Page page = (Page) sourcePages.elementAt(0);
                sourcePages.remove(0);
                pageSlotLayerIdx = assignLocal(jid, page, trim, pageSlotLayerIdx, pageSlotLayers, increment, sourcePages, urlNrOfSlotsMap, pageIdNrOfSlotsMap, pages, changedPageSlotLayers, overwrite);
            }
            toPageSlotLayer = endLayer;

            LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid, changedPageSlotLayers);
            LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, changedPageSlotLayers);
            updateCTM( jid, changedPageSlotLayers);

            return toPageSlotLayer == null ? null : toPageSlotLayer.getId();
        }
        catch (Exception e)
        {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to move assignments.", e, getSessionContext());
        }
    }

    /**
     * Auto assign pages of an incoming file to a book
     *
     * @param jid : id of the effected job
     * @param pages : the pages candidates for assignment
     * @param incomingFile : the file owning the pages which are candidates for assignment
     * @param book : the book for which the auto-assignment shall be performed
     * @param params : parameters, copied before use
     *	<menu>
     *		<li>PageOffset : the auto-assignment offset added to the page slot index (OPTIONAL)</li>
     *		<li>PageRegExp : the auto-assignment regular expression (OPTIONAL)</li>
     *		<li>AllowReplace : possibility of replacement of assigned pages (DEFAULT=false)</li>
     *		<li>DoAssignment : should assignments be performed or only simulated (DEFAULT=false)</li>
     *		<li>Correction : the correction mask (OPTIONAL)</li>
     *		<li>AssignmentInfo : A Vector to receive the assigment information (OPTIONAL)</li>
     *	</menu>
     * @param fileName : the file name matched against the regular expression
     */

    public Vector autoAssignPagesLocal(String jid, Vector pages, IncomingFile incomingFile, Book book, Hashtable params, String fileName) throws FastTrackException {
        try
        {
            // A shallow clone: match adds and removes keys such as Book, PageNames and PageNumbers
            // without touching the caller's table, while shared values such as the AssignmentInfo
            // vector still collect results for the caller.
            params = (Hashtable) params.clone();

            params.put("Pages", pages);
            params.put("IncomingFile", incomingFile);
            // Imposition and Book are set from the book for the tag branches of match.
            params.put("Imposition", book.getTheImposition());
            params.put("Book", book);
            params.put("AllowedStates", getAllowedStates(jid));
            // The expression and offset come from params when given, else from the book, and the
            // offset falls back to 0. With no expression nothing is matched, and the info vector,
            // possibly null, is returned unchanged.
            String expr = (String) params.get("PageRegExp");
            if (expr == null)
            	expr = book.getPageAssignmentRegExp();

            Integer offset = (Integer) params.get("PageOffset");
            if (offset == null)
            	offset = book.getPageAssignmentOffset();

            if (offset == null)
                offset = new Integer(0);

            if (expr == null || expr.length() == 0) {
            	return (Vector) params.get("AssignmentInfo");
            }

            params.put("PageOffset", offset);

            logger.trace("  -- trying regular expression '" + expr + "' ...");
            logger.trace("  -- fileName=" + fileName);
            // The boolean is ignored: a successful match has already placed the pages inside
            // match.
            if (match(expr, fileName, params))
            	;

            logger.trace("  -- MATCH: " + params);
            return (Vector) params.get("AssignmentInfo");

        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException( jid, "Unable to automatic assign pages.", e, getSessionContext() );
        }
    }

    /**
     * Runs auto-assignment of one book against every incoming file of the job, using the given
     * expression and offset for all of them instead of the book's own. The imposition mode selects
     * a list from getPagesForAutoAssignment's result: 0 for all pages, 1 for GRS-compatible pages,
     * 2 for PDF-compatible ones. With withInfo, a vector collects autoAssign's records and is
     * returned; otherwise the result is null. A locked imposition returns at once.
     */
    public Vector autoAssignPagesForBook(String jid, String bookId, String regExp, int fileMatchOffset, boolean allowReplace, boolean doAssignment, boolean withInfo) throws FastTrackException {
        boolean changingVersion =  false;

        try
        {
            changingVersion = LookupMgr.getSerializationToolBoxLocal().block(jid);

            Book book = BookUtil.getLocalHome().findByPrimaryKey(bookId);
            Vector info = withInfo ? new Vector() : null;

            if (book.getTheImposition().getLocked()) {
                return info;
            }
            UpdateInfo.setMaxMessageDelay(1000);

            Hashtable params = basicParams(jid, allowReplace, doAssignment, regExp, fileMatchOffset, info);

            // Files whose name cannot be read, or that have no pages for the imposition mode, are
            // skipped.
            for (Iterator fit = IncomingFileUtil.getLocalHome().findByJid(jid).iterator(); fit.hasNext();) {
                IncomingFile incomingFile = (IncomingFile) fit.next();
                String fileName = getFileNameForAssignment(incomingFile);

                if (fileName == null)
                    continue;
                Vector[] allPages = LookupMgr.getPageAssignerLocal().getPagesForAutoAssignment(jid, incomingFile);
                Vector pages = allPages[book.getTheImposition().getMode()];

                if (pages.isEmpty())
                    continue;

                LookupMgr.getPageAssignerLocal().autoAssignPagesLocal(jid, pages, incomingFile, book, params, fileName);
            }
            UpdateInfo.setMaxMessageDelay(0);
            return info;

        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to automatic assign pages.", e, getSessionContext() );
        } finally {
            if (changingVersion)
                SerializationToolBoxServiceBean.unblockEx(jid);
        }
    }

    /**
     * Runs auto-assignment of one incoming file against each unlocked book of the job. No
     * expression is passed to basicParams, so each book uses its own expression and offset. A file
     * without a usable name returns at once.
     */
    public Vector autoAssignPagesForFileLocal(String jid, IncomingFile incomingFile, boolean allowReplace, boolean doAssignment, boolean withInfo) throws FastTrackException {
        boolean changingVersion =  false;

        try
        {
            changingVersion = LookupMgr.getSerializationToolBoxLocal().block(jid);
            Vector info = withInfo ? new Vector() : null;
            String fileName = getFileNameForAssignment(incomingFile);
            
            if (fileName == null)
                return info;

            Vector[] allPages = LookupMgr.getPageAssignerLocal().getPagesForAutoAssignment(jid, incomingFile);

            UpdateInfo.setMaxMessageDelay(1000);
            Hashtable params = basicParams(jid, allowReplace, doAssignment, null, 0, info);
            
            for (Iterator it = BookUtil.getLocalHome().findByJid(jid).iterator(); it.hasNext();) {
                Book book = (Book) it.next();

                // A locked imposition is skipped rather than failing the whole file.
                if (book.getTheImposition().getLocked())
                    continue;

                Vector pages = allPages[book.getTheImposition().getMode()];

                if (pages.isEmpty())
                    continue;

                LookupMgr.getPageAssignerLocal().autoAssignPagesLocal(jid, pages, incomingFile, book, params, fileName);
            }
            UpdateInfo.setMaxMessageDelay(0);

            return info;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to automatic assign pages.", e, getSessionContext() );
        }
        finally {
            if (changingVersion)
                SerializationToolBoxServiceBean.unblockEx(jid);
        }
    }
    
    /**
     * Builds the shared params: the Correction masks (from configuration, or three defaults), the
     * job name as Job, AssignSpreads from configuration, then JobId, AssignmentInfo when given,
     * AllowReplace and DoAssignment. A failure reading the configuration or the job is only
     * logged, so the entries set after the try block are still present. PageRegExp and PageOffset
     * are set only for an explicit expression, which then overrides each book's own.
     */
    private Hashtable basicParams(String jid, boolean allowReplace, boolean doAssignment,
            String regExp, int fileMatchOffset, Vector info) {
    	Hashtable params = new Hashtable();
    	ConfigurationServiceMBean configService;
		try {
			configService = ConfigurationService.getService();
		
			// init correction parameter
			Vector correction = (Vector) configService.getProperty( "Correction");
			if (correction == null) {
				correction = new Vector();
				// The default masks are an underscore followed by one or more 'c', or "_v" or
				// "_ver" followed by digits, so names ending in "_cc" or "_v3" still match.
				correction.addElement("_<repeat/>c");
				correction.addElement("_v<version/>");
				correction.addElement("_ver<version/>");
				
			}
			if (correction != null)
				params.put("Correction", correction);
			
			
			// The job name, read through the configuration service's job server, supplies <job/>.
			String jobName = configService.getJobServer().GetJob(jid).getName();
			
	        if (jobName != null)
	        	params.put("Job", jobName);
	        
	        // AssignSpreads defaults to false, which makes every page count as one slot.
	        params.put("AssignSpreads", configService.getPropertyBoolean("AssignSpreads", false));
	    } catch (Exception e) {
	    	logger.warn(e.getMessage());
	    }

        params.put("JobId", jid);
        if (info != null)
            params.put("AssignmentInfo", info);
        params.put("AllowReplace", new Boolean(allowReplace));
        params.put("DoAssignment", new Boolean(doAssignment));
        if (regExp != null) {
            params.put("PageRegExp", regExp);
            params.put("PageOffset", new Integer(fileMatchOffset));
        }
        
        return params;
    }
    
    /**
     * The name matched is what BG_TURL.FilePart returns for the file's URL. It is null when there
     * is no proxy, no URL or an empty result, and callers then skip the file.
     */
    private String getFileNameForAssignment(IncomingFile incomingFile) throws Exception {
    	if (incomingFile.getTheFileProxy() == null || incomingFile.getTheFileProxy().getUrl() == null) {
            return null;
        }
    	String shortFileName = new BG_TURL(incomingFile.getTheFileProxy().getUrl()).FilePart();
        if ("".equals(shortFileName))
            return null;
        
        return shortFileName;
    }

    /**
     * Collects the pages of the file's default-type layers into three lists sorted by incoming
     * page index: all pages, pages compatible with mode 1 (GRS), and pages compatible with mode 2
     * (PDF). A page without a normalized file appears in all three lists.
     */
    public Vector[] getPagesForAutoAssignment(String jid, IncomingFile incomingFile) {
    	Vector pages = new Vector();
        Vector grsPages = new Vector();
        Vector pdfPages = new Vector();

        for (Iterator it2 = incomingFile.getTheLayer().iterator(); it2.hasNext();) {
            Layer f = (Layer)it2.next();

            if (f.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT)
                continue;
            for (Iterator it3 = f.getThePage().iterator(); it3.hasNext();) {
                Page page = (Page)it3.next();

                pages.add(page);
                if (pageCompatible(page, 2))
                    pdfPages.add(page);
                if (pageCompatible(page, 1))
                    grsPages.add(page);
            }
        }

        Collections.sort(pages, new PageComparator());
        Collections.sort(grsPages, new PageComparator());
        Collections.sort(pdfPages, new PageComparator());

        return new Vector[] {pages, grsPages, pdfPages};
    }

    /**
     * Mode 0, a page with no normalized file, a null file type or any exception all count as
     * compatible. Otherwise mode 2 needs a type that starts with "PDF" and mode 1 a type equal to
     * "GRS", both ignoring case.
     */
    private boolean pageCompatible(Page page, int pdfMode)
    {
        try
        {
            if (pdfMode == 0 || page.getTheNormalizedFile() == null)
                return true;

            String filetype = page.getTheNormalizedFile().getTheFileProxy().getFileType();

            if (filetype == null)
                return true;
            
            return filetype.toUpperCase().startsWith("PDF") && pdfMode == 2  || 
                    filetype.toUpperCase().equals("GRS") && pdfMode == 1;
        }
        catch (Exception exc)
        {
            return true;
        }
    }

    /**
     * Returns the length of the common prefix, ignoring case: "Abc*" and "abX" give 2. The result
     * is 0 when either string is empty.
     */
    private int samePrefix(String s1, String s2) {
        int idx = 0;
        String s1l = s1.toLowerCase();
        String s2l = s2.toLowerCase();

        while (s1l.length() > idx && s2l.length() > idx) {
            if (s1l.charAt(idx) != s2l.charAt(idx))
                break;
            idx++;
        }
        return idx;
    }

    /**
     * Reads the digits at the very start of str into {value, digit count}, so "12_a" gives {12,
     * 2}. Returns null when str does not start with a digit; a run too long for an int makes
     * parseInt throw.
     */
    private int[] getNumber(String str) {
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(str);

        if (m.lookingAt()) {
            int[] number = new int[2];
            String group = m.group();

            number[0] = Integer.parseInt(group);
            number[1] = group.length();
            return number;
        }
        return null;
    }

    /**
     * Recognized number patterns are: [0-9]+([ ,.;\-][0-9]+|-[0-9]+)*<br>
     * Ranges are expanded as a sequence of numbers in order.
     * @param fileName : the characters to be analyzed for page number strokes
     * @param pageNumbers : a list to be filled with the page numbers being extracted from
     *	characters in filename
     * @return int : the number of characters that have been consumed from the file name string
     */
    private int getPageNumbers(String fileName, Vector pageNumbers) {
        // Calls the limited form with no practical cap.
        return getPageNumbers(fileName, pageNumbers, Integer.MAX_VALUE - 1);
    }

    /**
     * Number of page numbers that can still lead to an assignment of the pages in the params;
     * a longer list is rejected as an incompatible page count.
     */
    private int getMaxPageNumbers(Hashtable params) throws Exception {
        Vector assignPages = (Vector) params.get("Pages");
        Book book = (Book) params.get("Book");
        double trim = Boolean.TRUE.equals(params.get("AssignSpreads")) && book != null ? book.getHTrim() : 0;
        Page firstPage = assignPages == null || assignPages.isEmpty() ? null : (Page) assignPages.firstElement();
        // Example: three pages 420 wide at trim 210 give 3 × 2 = 6. With no pages, the floor of 2
        // still admits a two-number range. The first page's slot count stands for all pages, as in
        // match's count checks.
        long max = (long) (assignPages == null ? 0 : assignPages.size()) * getNrOfPages(firstPage, trim);

        return (int) Math.min(Integer.MAX_VALUE - 1, Math.max(2, max));
    }

    /**
     * Reads a run of numbers from the start of fileName, separated by space, comma, dot, semicolon
     * or hyphen, and returns the run's length. Each number is added as it is, except that a number
     * followed by '-' and another number adds the whole inclusive range in ascending order. A
     * range pairs only two numbers, so "3-5-7" gives 3, 4, 5, 7 and "10-8" gives 8, 9, 10. A
     * trailing separator is not consumed: "12.pdf" gives 12 and a length of 2.
     */
    private int getPageNumbers(String fileName, Vector pageNumbers, int maxCount) {
        logger.trace("    -- getPageNumbers('" + fileName + "')");

        Pattern p = Pattern.compile("([0-9]+( |,|\\.|;|\\-))*[0-9]+");
        Matcher m = p.matcher(fileName);
        int posOffset = 0;

        if (m.lookingAt()) {

            logger.trace("      -- group:" + m.group() + " (start=" + m.start() + ", end=" + m.end() + ")");
            Matcher m2 = Pattern.compile("[0-9]+").matcher(m.group());
            boolean found = m2.find();
            while (found) {
                String group = m2.group();
                int endPos = m2.end();

                found = m2.find();
                // The character right after a number inside the matched run tells whether that
                // number starts a range.
                if (found && m.group().charAt(endPos) == '-') {
                    int number1 = Integer.parseInt(group);
                    int number2 = Integer.parseInt(m2.group());

                    found = m2.find();
                    // A range stops adding once the list holds more than maxCount entries. The
                    // long counter cannot overflow, even when a range ends at Integer.MAX_VALUE.
                    for (long idx = Math.min(number1, number2); idx <= Math.max(number1, number2) && pageNumbers.size() <= maxCount; idx++)
                        pageNumbers.addElement(new Integer((int) idx));
                } else {
                    int number = Integer.parseInt(group);
                    pageNumbers.addElement(new Integer(number));
                }
            }
            // Returns the end of the match, or 0 when no digit starts the name, which the caller
            // treats as no match.
            posOffset = m.end();
        }
        logger.trace("    -- numbers = " + pageNumbers);
        logger.trace("    -- rest = '" + fileName.substring(posOffset) + "'");
        return posOffset;
    }

    /**
     * Checks beginning of string 'fileName' for all allowed names (e.g. "i", "ix" and "ii" in order of relevance)
     * @param fileName : the characters to be analyzed for page names strokes
     * @param pageNames : a list to be filled with the page names being extracted from
     *	characters in filename
     * @param allPageNames : the allowed page names
     * @return int : the number of characters that have been consumed from the file name string
     */
    private int getPageNames(String fileName, Vector pageNames, Vector allPageNames) {
        logger.trace("    -- getPageNames('" + fileName + "'," + allPageNames + ")");

        String lcFileName = fileName.toLowerCase();
        int posOffset = 0;
        char separator = ',';
        boolean separatorFound = false;

        while (true) {
            String match = null;

            // At each position, the longest allowed name that the rest begins with (ignoring case)
            // is taken, so with the names "1" and "12" the text "12" reads as 12.
            for (Enumeration names = allPageNames.elements(); names.hasMoreElements();) {
                String lcPageName = ((String) names.nextElement());

                if (lcPageName.length() > 0 && lcFileName.startsWith(lcPageName.toLowerCase()))
                    if (match == null || lcPageName.length() > match.length())
                        match = lcPageName;
            }
            if (match == null)
                break;

            {
                // After a '-' separator, the previous name is replaced by every allowed name
                // between its position and this one's in allPageNames, inclusive and in list
                // order. Example with the names i, ii, iii, iv: "ii-iv" gives ii, iii, iv.
                if (!separatorFound || separator != '-' || pageNames.isEmpty()) {
                    pageNames.addElement(match);
                } else {
                    // indexOf finds the first occurrence, so a name listed twice expands from its
                    // first position.
                    int lastPos = allPageNames.indexOf(pageNames.lastElement());
                    int thisPos = allPageNames.indexOf(match);

                    pageNames.removeElementAt(pageNames.size() - 1);
                    for (int idx = Math.max(0, Math.min(lastPos, thisPos)); idx <= Math.min(allPageNames.size()-1, Math.max(lastPos, thisPos)); idx++)
                        pageNames.addElement(allPageNames.elementAt(idx));
                }
            }

            // The consumed length counts characters of the lower-cased copy, so the caller can cut
            // the same number of characters from its mixed-case fileName.
            lcFileName = lcFileName.substring(match.length());
            posOffset += match.length();
            // The separators are '-', space, comma, dot, semicolon and underscore. One is consumed
            // on trial, and if no name follows it, the loop ends with that separator counted.
            if (lcFileName.startsWith("-") || lcFileName.startsWith(" ") || lcFileName.startsWith(",") || lcFileName.startsWith(".") || lcFileName.startsWith(";") || lcFileName.startsWith("_")) {
                separator = lcFileName.charAt(0);
                separatorFound = true;
                lcFileName = lcFileName.substring(1);
                posOffset++;
            } else {
                separatorFound = false;
                break;
            }
        }
        logger.trace("    -- names = " + pageNames);
        logger.trace("    -- rest = '" + (separatorFound ? (separator + lcFileName) : lcFileName) + "'");

        // A separator not followed by a name is given back, so "ii-iv_x" consumes 5 characters and
        // leaves "_x".
        return separatorFound ? posOffset-1 : posOffset;
    }

    /**
     * Assigns the pages from the params one after the other, starting at the given page slot layer.
     * @param assignedPages : A set of the assigned pages for post processing and status display
     * @param changedPageSlotLayers : A set of the PageSlotLayers which have an effect
     * @param params : parameters contaning the list of pages to be placed in the position selected
     * @param pageSlotLayerIdx : The currently analyzed pageslot
     * @param pageSlotLayers : The target pageslotlayers available for assignments
     * @return int : index of the next pageSlotLayer in the pageSlotLayers vector to be available for assignments
     */
    private int countPages(Set assignedPages, Set changedPageSlotLayers, Hashtable params, int pageSlotLayerIdx, Vector pageSlotLayers) throws Exception {
        int idx = pageSlotLayerIdx;
        Vector pages = (Vector) params.get("Pages");
        Boolean assignSpreads = (Boolean) params.get("AssignSpreads");

        if (assignSpreads == null)
            assignSpreads = false;

        Book book = (Book) params.get("Book");
        boolean allowReplace = Boolean.TRUE.equals(params.get("AllowReplace"));
        boolean doAssignment = Boolean.TRUE.equals(params.get("DoAssignment"));
        boolean[] allowedApprovalStates = (boolean[]) params.get("AllowedStates");
        // The AssignmentInfo vector receives the records that autoAssign builds.
        Vector displacedPages = (Vector) params.get("AssignmentInfo");

        for (Enumeration partialAssignments = pages.elements(); idx < pageSlotLayers.size() && partialAssignments.hasMoreElements();) {
            Page pageToBeAssigned = (Page) partialAssignments.nextElement();

            // A negative index, caused by a negative offset, consumes the page unplaced and moves
            // on by its slot count at the book's trim.
            if (idx < 0) {
                idx += getNrOfPages(pageToBeAssigned, book.getHTrim());
                continue;
            }

            idx = autoAssign(pageToBeAssigned, book, idx, pageSlotLayers, assignedPages, changedPageSlotLayers, allowReplace, doAssignment, displacedPages, assignSpreads, allowedApprovalStates);	// count pages as returned from this

            // autoAssign returns -1 when too few slots are free; this ends placement, and the -1
            // is returned to the caller.
            if (idx < 0)
                break;
        }
        return idx;
    }

    /**
     * Places one page for auto-assignment at pageSlotLayerIdx, or, with doAssignment false, only
     * works out where it would go. Returns the index after its slots, or -1 when the run from the
     * index is too short. The page spans one slot unless assignSpreads is set, and then as many as
     * its width covers at the slot's or the book's trim. When an info vector is given and
     * placement is possible, it gets a record of the page, its file and layer, the target slot
     * layer ids and folios, and Ord, the first slot's page index.
     */
    private int autoAssign(Page pageToBeAssigned, Book book, int pageSlotLayerIdx,
            Vector pageSlotLayers, Set assignedPages, Set changedPageSlotLayers, boolean allowReplace, boolean doAssignment,
            Vector displacedPages, Boolean assignSpreads, boolean[] allowedApprovalStates) throws Exception {
        int nrOfPages = 1;
        boolean allowBlank = true;
        // The index must be within the list; the callers in this class check negative and
        // too-large indexes before calling.
        PageSlotLayer targetPageSlotLayer = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);
        PageSlot targetPageSlot = targetPageSlotLayer.getThePageSlot();

        if (assignSpreads)
            nrOfPages = getNrOfPages(pageToBeAssigned,
                    targetPageSlot != null && targetPageSlot.getHTrim() > 0 ? targetPageSlot.getHTrim() : book.getHTrim());

        Hashtable displaced = null;
        Vector displacedFolios = null;
        Vector displacedPageSlotLayers = null;

        if (displacedPages != null) {
            displaced = new Hashtable();
            displaced.put("PageId", pageToBeAssigned.getId());
            displaced.put("PageName", pageToBeAssigned.getIncomingPageName());
            // FileName comes from the URL of the page's incoming file, through BG_TURL.FileName.
            displaced.put("FileName", new BG_TURL(pageToBeAssigned.getTheLayer().getTheIncomingFile().getTheFileProxy().getUrl()).FileName());
            displaced.put("LayerName", targetPageSlotLayer.getTheImpositionLayer().getLayerName());
            logger.debug("LayerName=" + targetPageSlotLayer.getTheImpositionLayer().getLayerName());
            displaced.put("LayerIndex", new Integer(targetPageSlotLayer.getTheImpositionLayer().getLayerIndex()));
            displacedFolios = new Vector();
            displacedPageSlotLayers = new Vector();
            displaced.put("PageSlotLayerIds", displacedPageSlotLayers);
            displaced.put("Folios", displacedFolios);
        }

        // At either end of the list, a two-slot page may take the first and the last slot as a
        // pair. doAssignment decides whether assignLastFirst writes, allowReplace allows occupied
        // slots, blanks are always allowed, and no displaced pages are queued. The record then
        // lists the first and last slots.
        if ((pageSlotLayerIdx == 0 || pageSlotLayerIdx + 1 == pageSlotLayers.size()) &&
                assignLastFirst(doAssignment, pageToBeAssigned, pageSlotLayerIdx, pageSlotLayers, 0, allowBlank, allowReplace,
                        nrOfPages, null, null, null, assignedPages, changedPageSlotLayers, allowedApprovalStates, false)) {
            if (displacedPages != null) {
                PageSlotLayer firstPsl = (PageSlotLayer) pageSlotLayers.firstElement();
                PageSlot firstPs = firstPsl.getThePageSlot();
                displacedPageSlotLayers.add(firstPsl.getId());
                displacedFolios.add((firstPs.getFolioPrefix() == null ? "" : firstPs.getFolioPrefix()) + firstPs.getFolio() + (firstPs.getFolioSufix() == null ? "" : firstPs.getFolioSufix()));
                displaced.put("Ord", new Integer(firstPs.getPageIndex()));

                PageSlotLayer lastPsl = (PageSlotLayer) pageSlotLayers.lastElement();
                PageSlot lastPs = lastPsl.getThePageSlot();
                displacedPageSlotLayers.add(lastPsl.getId());
                displacedFolios.add((lastPs.getFolioPrefix() == null ? "" : lastPs.getFolioPrefix()) + lastPs.getFolio() + (lastPs.getFolioSufix() == null ? "" : lastPs.getFolioSufix()));
                displacedPages.add(displaced);
            }
            return pageSlotLayerIdx + 1;
        }

        // check if there is enough slots
        if (countSlots(pageSlotLayers, pageSlotLayerIdx, !allowReplace, false, allowedApprovalStates) < nrOfPages)
            return -1;

        // The record is added before its slots are known, and its lists are filled in below.
        if (displacedPages != null)
            displacedPages.add(displaced);

        // check whether the page is already assigned to these slots
        if (pageToBeAssigned.equals(targetPageSlotLayer.getThePageAssignment().getThePage()) &&
                targetPageSlotLayer.getThePageAssignment().getThePageSlotLayer().size() == nrOfPages) {
            boolean equal = true;

            if (displacedPages != null) {
                targetPageSlot = targetPageSlotLayer.getThePageSlot();
                displaced.put("Ord", new Integer(targetPageSlot.getPageIndex()));
                displacedFolios.add((targetPageSlot.getFolioPrefix() == null ? "" : targetPageSlot.getFolioPrefix()) + targetPageSlot.getFolio() + (targetPageSlot.getFolioSufix() == null ? "" : targetPageSlot.getFolioSufix()));
                displacedPageSlotLayers.add(targetPageSlotLayer.getId());
            }

            // If every slot matches, the record lists the slots and the index after them is
            // returned; otherwise the lists are cleared and the page is placed again from scratch.
            PageAssignment pa = targetPageSlotLayer.getThePageAssignment();

            for (int i = 1; i < nrOfPages; i++) {
                PageSlotLayer psl2 = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx + i);
                if (!pa.equals(psl2.getThePageAssignment())) {
                    equal = false;
                    break;
                }

                if (displacedPages != null) {
                    PageSlot ps2 = psl2.getThePageSlot();
                    displacedFolios.add((ps2.getFolioPrefix() == null ? "" : ps2.getFolioPrefix()) + ps2.getFolio() + (ps2.getFolioSufix() == null ? "" : ps2.getFolioSufix()));
                    displacedPageSlotLayers.add(psl2.getId());
                }
            }

            if (equal)
                return pageSlotLayerIdx + nrOfPages;

            if (displacedPages != null) {
                displacedFolios.clear();
                displacedPageSlotLayers.clear();
            }
        }

        PageAssignment pa = null;

        // Uses the same sharing scheme as assignLocal: one PageAssignment for all of the page's
        // slots, with the first slot's own assignment reused when it is not shared. A page cleared
        // from a shared assignment is only added to assignedPages and is not queued for placement,
        // and in a slot's own assignment the old page is simply replaced. No approval check runs
        // here beyond the one in countSlots.
        for (int i = 0; i < nrOfPages; i++) {
            targetPageSlotLayer = (PageSlotLayer) pageSlotLayers.elementAt(pageSlotLayerIdx);

            if (displacedPages != null) {
                targetPageSlot = targetPageSlotLayer.getThePageSlot();
                if (i == 0)
                    displaced.put("Ord", new Integer(targetPageSlot.getPageIndex()));
                displacedFolios.add((targetPageSlot.getFolioPrefix() == null ? "" : targetPageSlot.getFolioPrefix()) + targetPageSlot.getFolio() + (targetPageSlot.getFolioSufix() == null ? "" : targetPageSlot.getFolioSufix()));
                displacedPageSlotLayers.add(targetPageSlotLayer.getId());
            }

            if (doAssignment) {
                for (Iterator pslIt = targetPageSlotLayer.getThePageAssignment().getThePageSlotLayer().iterator(); pslIt.hasNext(); )
                    PageAssigner.checkForImposeProofs((PageSlotLayer) pslIt.next(), changedPageSlotLayers, assignedPages);

                if (targetPageSlotLayer.getThePageAssignment().getThePageSlotLayer().size() > 1) {
                    for (Iterator pslIt = targetPageSlotLayer.getThePageAssignment().getThePageSlotLayer().iterator(); pslIt.hasNext(); )
                        changedPageSlotLayers.add(pslIt.next());

                    // The page taken out of a shared assignment is recorded, and the shared
                    // assignment loses its page and blank flag for all of its other layers.
                    if (targetPageSlotLayer.getThePageAssignment().getThePage() != null) {
                        assignedPages.add(targetPageSlotLayer.getThePageAssignment().getThePage());
                        targetPageSlotLayer.getThePageAssignment().setThePage(null);
                        targetPageSlotLayer.getThePageAssignment().setBlank(false);
                    }
                    if (pa == null) {
                        pa = PageAssignmentUtil.getLocalHome().create(targetPageSlotLayer.getJid(), false);
                        pa.setThePage(pageToBeAssigned);
                    }
                    targetPageSlotLayer.setThePageAssignment(pa);
                } else {
                    if (pa == null) {
                        pa = targetPageSlotLayer.getThePageAssignment();
                        pa.setThePage(pageToBeAssigned);
                        pa.setBlank(false);
                    } else {
                        targetPageSlotLayer.getThePageAssignment().remove();
                        targetPageSlotLayer.setThePageAssignment(pa);
                    }
                }
                changedPageSlotLayers.add(targetPageSlotLayer);
            }
            pageSlotLayerIdx++;
        }
        // Only a real assignment records the page in assignedPages.
        if (doAssignment)
            assignedPages.add(pageToBeAssigned);
        return pageSlotLayerIdx;
    }

    /**
     * The container lifecycle callbacks have nothing to do, because the bean keeps no state beyond
     * the logger and the session context.
     */
    public void ejbCreate()
    {
    }

    public void ejbPostCreate()
    {
    }

    public void ejbRemove()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbActivate()
    {
    }

    /**
     * Stores the container's context for the rollbackAndCreateException calls.
     */
    public void                 setSessionContext ( SessionContext context )
    {
        iSessionContext = context;
    }
    protected SessionContext    getSessionContext ()
    {
        return iSessionContext;
    }

    /**
     * Orders slot layers by their slot's page index, the order moveAssignments needs for its
     * sequence check and token order.
     */
    private static class PageSlotLayerComparator implements Comparator
    {
        public int compare( Object object0, Object object1)
        {
            PageSlotLayer psl0 = (PageSlotLayer) object0;
            PageSlotLayer psl1 = (PageSlotLayer) object1;

            return ( psl0.getThePageSlot().getPageIndex() - psl1.getThePageSlot().getPageIndex());
        }
    }

    /**
     * Orders pages by incoming page index; prepareAssignPagesLocal and getPagesForAutoAssignment
     * sort with it.
     */
    private static class PageComparator implements Comparator
    {
        public int compare ( Object object0, Object object1)
        {
            Page p0 = (Page) object0;
            Page p1 = (Page) object1;

            return p0.getIncomingPageIndex() - p1.getIncomingPageIndex();
        }
    }
}
