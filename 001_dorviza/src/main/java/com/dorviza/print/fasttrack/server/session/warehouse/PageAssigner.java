/*
 * Changes which page fills which page slot layers of an imposition, keeping the shared
 * PageAssignment entities consistent. The assign and unassign entry points first decide whether
 * anything would change and return early if not. Otherwise they walk the layers, turn impose
 * proofs on them into content proofs, split or reuse assignments, and collect every touched layer
 * into a set. That set goes to the plate manager's outdateAssignmentLocal and, when
 * realizePreflight is set, to the use case manager's updateDeliveredSeparationsAsyncLocal. The
 * entities are live, so a change to an assignment shared by several layers is seen by all of them
 * at once.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PageAssigner {

    /**
     * Returns true only when the job parameter Assignment.Mode exists and parses to 1. If the
     * lookup throws, the answer is false, but a value that is not a number makes Integer.parseInt
     * throw out of the method.
     */
    public static boolean autoAssignmentReplaces(FastTrackContext ctx) throws Exception {
        Object fullJT = null;
        String theMode = null;
        try {
            theMode = ctx.getJobParameterAsString("Assignment.Mode");
        } catch (Exception ex) {
            return false; //parameter does not exist
        }
        return theMode != null && (Integer.parseInt(theMode) == 1);

    }

    /**
     * Clears or blanks each given layer, working on the layer that realizes it when there is one.
     * The managers are notified only if at least one layer actually changed. Null entries are
     * skipped, and each imposition goes through assertImpositionNotLocked before its layer is
     * touched.
     */
    public static void unassignPageSlotLayers(String jid, Collection<PageSlotLayer> pslColl, boolean blank, boolean realizePreflight) throws Exception {
        Set<Page> affectedPages = new HashSet<Page>();
        Set<PageSlotLayer> affectedPsL = new HashSet<PageSlotLayer>();
        boolean isNo_op = true;

        for (PageSlotLayer psl : pslColl) {
            if (psl == null) {
                continue;
            }
            if (psl.getRealizedBy() != null) {
                psl = psl.getRealizedBy();
            }

            PagelistLib.assertImpositionNotLocked(psl.getTheImpositionLayer().getTheImposition());

            // A layer needs work if it still carries a page or its blank flag differs from the
            // requested one; e.g. a layer with no page and blank true, asked for blank true, is
            // left alone.
            if (psl.getThePageAssignment().getThePage() != null || psl.getThePageAssignment().getBlank() != blank) {
                //something to do
                isNo_op = false;
                unassign(psl, blank, affectedPages, affectedPsL);
            }
        }

        // Returning here skips the manager notifications, so an all-null or already-matching
        // collection outdates nothing.
        if (isNo_op) {
            return;
        }

        LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid, affectedPsL);
        if (realizePreflight) {
            LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, affectedPsL);
        }
    }

    /**
     * Makes page the one page of a single assignment shared by exactly the layers in pslColl. All
     * layers must lie on one imposition layer, or an exception is thrown. An empty collection
     * returns at once without any change.
     */
    public static void assignPageToPageSlotLayers(String jid, Page page, Collection<PageSlotLayer> pslColl, boolean realizePreflight) throws Exception {
        boolean isSame = true;
        String assignId = null;

        //Check if we need to do any work

        ImpositionLayer lay = null;

        for (PageSlotLayer psl : pslColl) {
            if (lay == null) {
                lay = psl.getTheImpositionLayer();
                PagelistLib.assertImpositionNotLocked(lay.getTheImposition());
            } else if (!lay.equals(psl.getTheImpositionLayer())) {
                throw new Exception("Cannot create assignment across imposition layers");
            }

            if (!isSame) {
                continue;
            }

            PageAssignment pa = psl.getThePageAssignment();
            // isSame survives only if three things hold: the first layer's assignment already
            // holds this page, that assignment covers as many layers as pslColl, and every later
            // layer carries an assignment with the same id. Example: page P is on assignment A,
            // shared by L1 and L2. Passing {L1, L2} does nothing, while passing {L1} fails the
            // size check (2 vs 1) and reassigns.
            if (assignId == null) {
                //First page in the set
                if (pa.getThePage() == null || !pa.getThePage().equals(page)) {
                    isSame = false;
                } else if (pa.getThePageSlotLayer().size() != pslColl.size()) {
                    isSame = false;
                }
                assignId = pa.getId();
            } else if (!assignId.equals(pa.getId())) {
                isSame = false;
            }
        }

        if (isSame) {
            //No work needed. Return early
            return;
        }

        Set<Page> affectedPages = new HashSet<Page>();
        affectedPages.add(page);

        Set<PageSlotLayer> affectedPSL = new HashSet<PageSlotLayer>();
        PageAssignment pa = null;
        Iterator<PageSlotLayer> iterator = pslColl.iterator();
        // Second pass: every old page and every layer tied to an old assignment is recorded, and
        // shared assignments are broken up. The unshared assignments of all but the last layer are
        // removed, so the last one can be reused.
        while (iterator.hasNext()) {
            PageSlotLayer psl = iterator.next();
            affectedPSL.add(psl);
            checkForImposeProofs(psl, affectedPSL, affectedPages);

            pa = psl.getThePageAssignment(); //Be aware: You're like caching EJB direct, therefore any change is immediatly global!
            if (pa == null) {
                continue;
            } else if (pa.getThePage() != null) {
                affectedPages.add(pa.getThePage());
            }
            // A shared assignment is not reused. Its page is cleared for all sharing layers, all
            // of them are marked affected, and this layer is detached. pa is reset, so a fresh
            // assignment is created below if this was the last layer.
            if (pa.getThePageSlotLayer().size() > 1) {
                for (PageSlotLayer inner : (Collection<PageSlotLayer>) pa.getThePageSlotLayer()) {
                    affectedPSL.add(inner);
                }
                //Break the assignment.
                pa.setThePage(null);
                psl.setThePageAssignment(null);
                pa = null;
                continue;
            }
            //keep only the assignment of the last layer, it is reused below
            if (iterator.hasNext()) {
                pa.remove();
            }

        }

        //we should have a valid pa that is not a shared pa
        //if not we create one
        if (pa != null) {
            //changing an existing assignment
            pa.setBlank(false);
        } else {
            //create a fresh assignment
            pa = PageAssignmentUtil.getLocalHome().create(jid, false);
        }
        // pa is now either the last layer's former unshared assignment, made non-blank, or a fresh
        // one. Setting the whole collection makes it shared by every given layer.
        pa.setThePage(page);
        pa.setThePageSlotLayer(pslColl);

        // The affected set also holds layers of broken shared assignments, so those are outdated
        // too, not only the ones passed in.
        LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(jid, affectedPSL);
        if (realizePreflight) {
            LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(jid, affectedPSL);
        }
    }

    /**
     * For each proof page on the layer, finds its proof set through the proof file set and calls
     * changeImposeToContentProofsLocal for the layer's job. A null layer does nothing.
     */
    static void checkForImposeProofs(PageSlotLayer psl, Set<PageSlotLayer> affectedPSL, Set<Page> affectedPages) throws Exception {
        if (psl == null) {
            return;
        }

        for (ProofPage pp : (Collection<ProofPage>) CMR.RWCopy(psl.getTheProofPage())) {
            ProofSet ps = pp.getTheProofFileSet().getTheProofSet();
            LookupMgr.getProofManagerLocal().changeImposeToContentProofsLocal(psl.getJid(), ps);
        }
    }

    /**
     * Clears the page from the layer's assignment and sets the requested blank flag, returning the
     * removed page or null. It returns null without change when the layer is null or already has
     * no page and the requested flag. For a shared assignment, the old one loses its page for
     * every sharing layer and stays non-blank, while this layer alone gets a new assignment.
     * Example: A holds P for L1, L2 and L3. unassign(L1, true) clears P from A, gives L1 a new
     * blank assignment, marks all three affected and returns P.
     */
    static Page unassign(PageSlotLayer psl, boolean blank, Set<Page> affectedPages, Set<PageSlotLayer> affectedPSL) throws Exception {
        if (psl == null) {
            return null;
        }

        if (psl.getThePageAssignment().getThePage() == null && blank == psl.getThePageAssignment().getBlank()) {
            return null;
        }

        //check the proofs of every layer sharing this assignment
        for (PageSlotLayer affected : (Collection<PageSlotLayer>) psl.getThePageAssignment().getThePageSlotLayer()) {
            checkForImposeProofs(affected, affectedPSL, affectedPages);
        }

        if (psl.getThePageAssignment().getThePage() != null) {
            Page page = psl.getThePageAssignment().getThePage();

            psl.getThePageAssignment().setThePage(null);
            if (psl.getThePageAssignment().getThePageSlotLayer().size() > 1) {
                for (PageSlotLayer inner : (Collection<PageSlotLayer>) psl.getThePageAssignment().getThePageSlotLayer()) {
                    affectedPSL.add(inner);
                }

                psl.getThePageAssignment().setBlank(false); //not blank
                psl.setThePageAssignment(PageAssignmentUtil.getLocalHome().create(psl.getJid(), blank));
            } else {
                psl.getThePageAssignment().setBlank(blank);
            }

            affectedPages.add(page);
            affectedPSL.add(psl);
            return page;
        } else {
            // Only the blank flag differs here. A shared assignment is left as is for the other
            // layers and this layer moves to a new one, so the flag change does not spread to
            // them.
            if (psl.getThePageAssignment().getThePageSlotLayer().size() > 1) {
                for (PageSlotLayer inner : (Collection<PageSlotLayer>) psl.getThePageAssignment().getThePageSlotLayer()) {
                    affectedPSL.add(inner);
                }

                psl.setThePageAssignment(PageAssignmentUtil.getLocalHome().create(psl.getJid(), blank));
            } else {
                psl.getThePageAssignment().setBlank(blank);
            }
            affectedPSL.add(psl);
            return null;
        }
    }

    /**
     * Runs only when page delivered automation is off for the job. It detaches the imposition's
     * file proxy and makes sure a dummy file exists for the imposition's Uri. Only after that does
     * it read the dummy file's URL and point the imposition at a new IMPOSITION file proxy built
     * from it.
     */
    static void unLinkImpFile(String jid, Imposition imposition) throws Exception {
        ServerContext ctx = new ServerContext(jid);
        if (!AutomatizationManager.isPageDeliveredAutomationEnabled(ctx)) {
            FileManagerService fxService = FileManagerServiceUtil.getHome().create();

            //point the imposition at a dummy file instead of the delivered file
            imposition.setTheFileProxy(null);
            Uri impUri = new Uri(jid, "Imposition", imposition.getId());
            fxService.createDummyFileIfNotExists(ctx, impUri);
            BG_TURL url = impUri.getDummyFileUrl(ctx);

            imposition.setTheFileProxy(FileProxyUtil.getLocalHome().create(jid, url.toString(), null, null, false, false, false, null, "IMPOSITION", null));
        }
    }
}
