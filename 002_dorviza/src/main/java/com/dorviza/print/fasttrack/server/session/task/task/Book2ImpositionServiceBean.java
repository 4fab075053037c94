/*
 * Turns a paginated book into an imposition built from a layout template. taskExecute picks the
 * first input book, converting runlists to books when none are given, and imports the template
 * imposition. It then copies layer names, folios and page assignments slot by slot from the book
 * onto the template's page slots, and publishes the result under a de-duplicated output name as a
 * dummy-file URL. When dynamic expansion is requested and the book has more page slots than the
 * template, expandTemplate records the template's per-group page and section numbering in an
 * Assembly and lets it extend the layout. It then clones the highest-indexed print group through
 * duplicatePrintGroup, and renumber rebinds the sheet slots to their new page slots and sections.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.Book2ImpositionTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Assembly;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PathFinder;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.io.ImportJDFImpositionServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManager;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManager;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * The only fields are the logger and the session context, so every method works through its
 * arguments, the FastTrackContext and the entity homes rather than through state kept between
 * calls.
 */
public class Book2ImpositionServiceBean implements SessionBean {

    /***
     * Create a deep copy of given PrintGroup object. You can provide the index
     * at which this group will be placed.
     * 
     * @param ec
     * @param fromGroupID
     * @param index
     * @param description
     * @param includeBack
     * @return Vector of <code>SheetSlot</code>
     * @throws Exception
     */
    public Vector duplicatePrintGroup(FastTrackContext ec, String fromGroupID, int index, String description,
            boolean includeBack) throws Exception {
        // Every entity created here is tagged with the context's job id. The returned vector
        // gathers the new sheet slots of every copied side, so a caller can later rebind them to
        // other page slots.
        String JID = ec.getJobId();
        Vector allsheetslots = new Vector();
        PrintGroup p = PrintGroupUtil.getLocalHome().findByPrimaryKey(fromGroupID);
        Imposition theImposition = p.getTheImposition();

        // Shift all PrintGroups at index and above down with one step
        Collection col = theImposition.getThePrintGroup();
        // Makes room for the copy: each group at or above the target index moves up by one, so the
        // new group can take that index without a collision. When the target index is beyond the
        // group count, nothing shifts.
        if (col.size() >= index) {
            int[][] newNums = null;
            Iterator it = col.iterator();
            int max = -1;
            while (it.hasNext()) {
                PrintGroup pg = (PrintGroup) it.next();
                if (pg.getPrintGroupIndex() >= index) {
                    pg.setPrintGroupIndex(pg.getPrintGroupIndex() + 1);
                }
            }
        }

        // Group names are one-based: index 2 gives the translated word for group followed by 3.
        String name = Loc.translate("Group") + String.valueOf(index + 1);
        int workmethod = p.getWorkMethod();
        // For a copy without back sides, turn is mapped to work-and-turn and tumble to
        // work-and-tumble; any other work method is kept as it is.
        if (includeBack == false) {
            if (workmethod == FastTrackConstants.WORK_METHOD_TURN) {
                workmethod = FastTrackConstants.WORK_METHOD_WORKTURN;
            }
            if (workmethod == FastTrackConstants.WORK_METHOD_TUMBLE) {
                workmethod = FastTrackConstants.WORK_METHOD_WORKTUMBLE;
            }
        }

        PrintGroup p2 = PrintGroupUtil.getLocalHome().create(JID, index, name, workmethod, description, theImposition);
        // Create copies of the Sheets
        Iterator it = p.getTheSheet().iterator();
        Collection sheets = new Vector();
        // The number of sheets we expect to find in this PG

        int expectedSize = p.getTheSheet().size();
        while (it.hasNext()) {
            Sheet sheet = (Sheet) it.next();
            // Change the index of the sheet, based on its index and the order
            // of the PG
            int sheetindex = sheet.getSheetIndex() + (index - p.getPrintGroupIndex()) * expectedSize;
            String sheetname = Loc.translate("Sheet") + String.valueOf(sheetindex + 1);
            if (includeBack == false) {
                sheetname = sheetname + " " + Loc.translate("Single Sided");
            }
            Sheet newsheet = SheetUtil.getLocalHome().create(JID, sheetindex, sheetname, sheetname, name,
                    sheet.getWeb());
            newsheet.setThePrintGroup(p2);
            // Duplicate PlateDef
            PlateDef tpd = sheet.getThePlateDef();
            // Plate and paper definitions are recreated for each sheet rather than shared with the
            // source sheet. The paper copy keeps only id, width and height, with its last three
            // values set to zero.
            newsheet.setThePlateDef(PlateDefUtil.getLocalHome().create(JID, tpd.getPid(), tpd.getUrl(), tpd.getWidth(),
                    tpd.getHeight()));
            // Duplicate PaperDef
            PaperDef pd = sheet.getThePaperDef();
            newsheet.setThePaperDef(PaperDefUtil.getLocalHome().create(JID, pd.getPid(), pd.getWidth(), pd.getHeight(),
                    0, 0, 0));
            // Duplicate the SheetSides
            Iterator sides = sheet.getTheSheetSide().iterator();
            Collection newsides = new Vector();
            while (sides.hasNext()) {
                SheetSide ss = (SheetSide) sides.next();
                // Back sides are copied only when includeBack is set; otherwise only the front
                // side survives, giving a single-sided copy.
                if (includeBack || ss.getSide() == FastTrackConstants.SHEET_SIDE_FRONT) {
                    SheetSide newss = SheetSideUtil.getLocalHome().create(JID, ss.getSide());
                    newss.setTheSheet(newsheet);
                    // Duplicate the SheetMarks
                    Iterator it4 = ss.getTheSheetMark().iterator();
                    Vector newsmarks = new Vector();
                    while (it4.hasNext()) {
                        SheetMark sm = (SheetMark) it4.next();
                        SheetMark newsm = SheetMarkUtil.getLocalHome().create(JID, sm.getMarkIndex(), sm.getPageIndex(),
                                sm.getObjectIndex(), sm.getType(), sm.getBitField(), sm.getOffset(), sm.getWeight(),
                                sm.getLength(), sm.getForeGroundColor(), sm.getBackGroundColor(), sm.getContent(),
                                sm.getOffsetV(), sm.getOffsetH(), sm.getAnchor(), sm.getOrientation(),
                                sm.getReferenceRectangle(), sm.getFontSize(), sm.getInsetLeft(), sm.getInsetBottom(),
                                sm.getInsetRight(), sm.getInsetTop(), sm.getVSize(), sm.getHSize(), sm.getVSizeMode(),
                                sm.getHSizeMode(), sm.getHorizontalAlignment(), sm.getClipOn(), sm.getPart(),
                                sm.getForeGroundIntensity(), sm.getBackGroundIntensity(), sm.getTextOrientation());

                        // The file proxy and imposition layer stay shared with the source mark,
                        // while the transform chain is copied so the new mark owns its own
                        // matrices.
                        newsm.setTheFileProxy(sm.getTheFileProxy());
                        // First create all transformation matrices for this
                        // sheetmark using the current job id
                        newsm.setTheTransformMatrix(duplicateMatrix(JID, sm.getTheTransformMatrix()));
                        newsm.setTheImpositionLayer(sm.getTheImpositionLayer());
                        newsmarks.add(newsm);
                    }
                    newss.setTheSheetMark(newsmarks);
                    // Duplicate the SheetSlots
                    Iterator it5 = ss.getTheSheetSlot().iterator();
                    Vector newslots = new Vector();
                    while (it5.hasNext()) {
                        SheetSlot slot = (SheetSlot) it5.next();

                        // The new slot starts out pointing at the same page slot as the source
                        // slot; expandTemplate relies on renumber to rebind it to the page slot
                        // chosen by the assembly.
                        SheetSlot newslot = SheetSlotUtil.getLocalHome().create(JID, slot.getObjectIndex(), 0);
                        newslot.setTheSheetSide(newss);
                        newslot.setTheImpositionLayer(slot.getTheImpositionLayer());
                        // First create all transformation matrices for this
                        // sheetslot using the current job id
                        newslot.setTheTransformMatrix(duplicateMatrix(JID, slot.getTheTransformMatrix()));
                        newslot.setThePageSlot(slot.getThePageSlot());
                        newslots.add(newslot);
                    }
                    // Collected across all sheets and sides, so the caller receives every new slot
                    // of the group in one vector.
                    allsheetslots.addAll(newslots);
                    newss.setTheSheetSlot(newslots);
                    newsides.add(newss);
                }
            }
            newsheet.setTheSheetSide(newsides);
            sheets.add(newsheet);
        }
        p2.setTheSheet(sheets);

        return allsheetslots;
    }

    /**
     * Copies the matrix and, recursively, every matrix linked through getNext, so a chain of n
     * matrices yields n new entities under the given job id. A null tm fails on the first getter.
     */
    private TransformMatrix duplicateMatrix(String JID, TransformMatrix tm) throws CreateException, NamingException {
        TransformMatrix newtm = TransformMatrixUtil.getLocalHome().create(JID, tm.getA(), tm.getB(), tm.getC(),
                tm.getD(), tm.getTx(), tm.getTy(), tm.getSourceClipPath(), tm.getClipPath(), tm.getTrima(),
                tm.getTrimb(), tm.getTrimc(), tm.getTrimd(), tm.getTrimtx(), tm.getTrimty(), tm.getVTrim(),
                tm.getHTrim(), tm.getClipl(), tm.getClipb(), tm.getClipr(), tm.getClipt());
        if (tm.getNext() != null) {
            newtm.setNext(duplicateMatrix(JID, tm.getNext()));
        }
        return newtm;
    }

    /**
     * Logs under the service interface's name rather than this bean class, so output from this
     * bean and its comparators shares one category.
     */
    protected Logger logger = Logger.getLogger(Book2ImpositionService.class.getName());

    /**
     * Returns the ticket with its outputs set: one dummy-file URL for the processed imposition, or
     * none if the template yields no imposition. Execution status 1 flags that the template held
     * further impositions that were ignored, and 0 means it did not.
     */
    public AT_TTicket taskExecute(String jobId, FastTrackContext ec, AT_TTicket tic, TM_TProxy taskproxy)
            throws Exception {

        Collection books = null;
        // Book elements are taken directly. When none are selected, Imposition elements are
        // converted to their books, and a selection with neither aborts the task.
        ElementSelection selection = Uri.ConvertURLs2Selection(ec, tic.Inputs());
        books = selection.getElementsOfType("Book");
        if (books.size() == 0) {
            // convert the runlists to books.
            Collection runlists = selection.getElementsOfType("Imposition");
            if (runlists.size() == 0) {
                throw new FastTrackException("No runlist found");
            }
            Hashtable map = new Hashtable();
            books = EntityConvertorLib.convert(ec, runlists, "Imposition", "Book", map);
        }
        Book2ImpositionTicketParameters params2 = new Book2ImpositionTicketParameters(tic.Parameters(), ec);

        params2.checkOptions();

        // Only the first book is used; any further input books are ignored.
        String book_id = (String) books.iterator().next();

        Book b = BookUtil.getLocalHome().findByPrimaryKey(book_id);

        // set page smartnames;

        ec.addSmartName("tname_page_bookname", b.getBookName());
        ec.addSmartName("tname_page_pagewidth", Integer.toString((int) b.getHTrim()));
        ec.addSmartName("tname_page_pageheight", Integer.toString((int) b.getVTrim()));
        // The page count is derived as two pages for every reader spread but one: 9 spreads give
        // (9 - 1) * 2 = 16.
        ec.addSmartName("tname_page_npages", Integer.toString((b.getTheReaderSpread().size() - 1) * 2));

        // The template path is escaped before it is mapped to a file URL; an unresolvable template
        // stops the task with a localized error.
        String template = PathFinder.escape(params2.getTemplate());
        BG_TURL template_url = PathFinder.JDFFileSpecURL2File(template);
        if (template_url == null) {
            throw new TaskError(Loc.translate("TaskError.CouldNotFindTemplate", template));
        }
        ImportJDFImpositionServiceLocal ijdfl = LookupMgr.getImportJDFImpositionLocal();
        PageAssignerServiceLocal pal = LookupMgr.getPageAssignerLocal();
        // The template is imported without its own page assignments, since those are filled from
        // the book below, and with the mark root taken from the task parameters.
        JDF2FastTrackTicketParameters ttp = new JDF2FastTrackTicketParameters(new Hashtable(), ec);
        ttp.setImportPageAssignments(false);
        ttp.setMarkRoot(params2.getMarkRoot());
        Iterator impositions = ijdfl.importImposition(jobId, ec, template_url, template_url, ttp).iterator();
        Vector outputs = new Vector();
        Collection slotsBook = null;
        // Only the first imported imposition is processed here; any others are detected after this
        // block.
        if (impositions.hasNext()) {
            String imposition_id = (String) impositions.next();

            Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(imposition_id);
            ec.addSmartName("impositionname", imposition.getImpositionName());

            // The template's own book takes the source book's name, so the result carries that
            // name until an output name is applied.
            Book b0 = (Book) imposition.getTheBook().iterator().next();
            b0.setBookName(b.getBookName());

            // Both slot lists come from the same finder and are paired below position by position,
            // in the order it returns them.
            slotsBook = PageSlotUtil.getLocalHome().findAllByJidBookId(jobId, b0.getId());
            Collection slotsPaginatedFile = PageSlotUtil.getLocalHome().findAllByJidBookId(jobId, book_id);
            boolean isExactMatch = true;
            // adding layers
            // check zero index
            Imposition oldImposition = b.getTheImposition();
            String oldId = oldImposition.getId();
            int nLayers = 0;
            // Old layers are visited in layer-index order. The first renames the template's
            // existing layer, and each later one adds a layer with the next index, so layers 0, 1
            // and 2 yield one renamed template layer plus new layers at indices 1 and 2.
            Vector veclayers = new Vector(oldImposition.getTheImpositionLayer());
            Collections.sort(veclayers, new LayerComparator());
            Iterator itL = veclayers.iterator();

            while (itL.hasNext()) {
                ImpositionLayer ilold = (ImpositionLayer) itL.next();
                if (nLayers == 0) {
                    // set layer name
                    ImpositionLayer ilnew = (ImpositionLayer) imposition.getTheImpositionLayer().iterator().next();
                    ilnew.setLayerName(ilold.getLayerName());
                } else {
                    // A null result from layer creation is tolerated; the index is then simply not
                    // set.
                    ImpositionLayer l2 = PagelistManager.createImpositionLayer(jobId, imposition, ilold.getLayerName());
                    if (l2 != null) {
                        l2.setLayerIndex(nLayers);
                    }
                }
                nLayers++;
            }
            // Expansion happens only in dynamic mode and only when the book has more page slots
            // than the template. Otherwise, surplus book pages find no slot in the pairing loop
            // and are dropped.
            if (params2.isDynamic() && slotsBook.size() < slotsPaginatedFile.size()) {
                // some info needed on the plates
                Object o = params2.getAssembly();
                if (o instanceof String) {
                    String assembly = (String) o;
                    // When the assembly string uses plate or page smart names, a plate set for the
                    // imposition is registered on the context before expansion.
                    if (assembly.contains("tname_plate_") || assembly.contains("tname_page")) {
                        ec.setPlateSet(new PlateSet(imposition));
                    }
                }
                // File has more pages than the book, so we need to expand the
                // template
                expandTemplate(ec, imposition, slotsPaginatedFile.size(), params2);
                // update book page mappings
                slotsBook = PageSlotUtil.getLocalHome().findAllByJidBookId(jobId, b0.getId());
            }
            // now fill the pages
            UseCaseManager.applyUseCase(jobId, imposition, oldImposition.getUseCase(),
                    new UnifiedInk(oldImposition.getVariantInk()));
            // Slots are paired until either list runs out. Extra book slots are dropped, and extra
            // template slots are left to the add-blanks step.
            Iterator it = slotsPaginatedFile.iterator();

            Iterator it3 = slotsBook.iterator();
            while (it3.hasNext() && it.hasNext()) {
                PageSlot target = (PageSlot) it3.next();
                PageSlot source = (PageSlot) it.next();
                // copy the folio settings to the imposition slot
                target.setFolio(source.getFolio());
                target.setFolioPrefix(source.getFolioPrefix());
                target.setFolioSufix(source.getFolioSufix());
                Collection colPageSlotLayers = target.getThePageSlotLayer();
                Collection colPageSlotLayersOld = source.getThePageSlotLayer();
                Vector vecPageSlotLayers = new Vector(colPageSlotLayersOld);
                Vector vecPageSlotLayersNew = new Vector(colPageSlotLayers);
                // Both layer lists are sorted by imposition layer index, so the n-th layer of the
                // book slot feeds the n-th layer of the template slot.
                Collections.sort(vecPageSlotLayers, new PageSlotLayerComparator());
                Collections.sort(vecPageSlotLayersNew, new PageSlotLayerComparator());
                Iterator itp = vecPageSlotLayersNew.iterator();
                Iterator itp2 = vecPageSlotLayers.iterator();

                while (itp.hasNext() && itp2.hasNext()) {
                    PageSlotLayer newpsl = (PageSlotLayer) itp.next();
                    PageSlotLayer oldpsl = (PageSlotLayer) itp2.next();

                    // A source layer counts as filled when its assignment is blank or has a page.
                    // Blank ones leave the target unassigned but flagged blank, and those with a
                    // page are assigned to the paired template layer. A missing assignment leaves
                    // the target unassigned and not blank.
                    if (oldpsl != null && oldpsl.getThePageAssignment() != null
                            && (oldpsl.getThePageAssignment().getBlank() || oldpsl.getThePageAssignment().getThePage() != null)) {
                        // we also need to check for a blank page

                        if (oldpsl.getThePageAssignment().getBlank()) {
                            pal.unassignPageSlot(jobId, newpsl.getId(), true);
                            logger.info("blank page found in book");
                        } else {
                            pal.assignPage(jobId, oldpsl.getThePageAssignment().getThePage().getId(), newpsl.getId(),
                                    isExactMatch);
                        }
                    } else {
                        pal.unassignPageSlot(jobId, newpsl.getId(), false);
                        logger.info("empty page found in book");
                    }
                }
                // unassign any extra pageslotlayers
                while (itp.hasNext()) {
                    PageSlotLayer newpsl = (PageSlotLayer) itp.next();
                    pal.unassignPageSlot(jobId, newpsl.getId(), false);
                }
            }

            // Without this option, template slots beyond the book's pages are left as they are.
            if (params2.isAddBlanks()) {
                // mark the remaining slots of the imposition as blank
                while (it3.hasNext()) {
                    PageSlot target = (PageSlot) it3.next();
                    Collection colPageSlotLayers = target.getThePageSlotLayer();
                    Iterator itp = colPageSlotLayers.iterator();
                    while (itp.hasNext()) {
                        PageSlotLayer newpsl = (PageSlotLayer) itp.next();
                        pal.unassignPageSlot(jobId, newpsl.getId(), true);
                    }
                }
            }
            // set name to that specified in the parameters
            String nameUnresolved = params2.getOutputNameUnResolved();

            // An output name that still holds unresolved smart names gets a plate set on the
            // context before the resolved name is read below.
            if (nameUnresolved != null && !T_TName.IsFullyResolved(nameUnresolved)) {
                // support smartnames in output name

                ec.setPlateSet(new PlateSet(imposition));

            }

            String outputName = params2.getOutputNameResolved();
            // An empty resolved name falls back to the source book's name.
            if (outputName.length() == 0) {
                outputName = b.getBookName();
            }
            // always prevent duplicates
            Iterator itimp = ImpositionUtil.getLocalHome().findByJid(jobId).iterator();
            while (itimp.hasNext()) {
                try {
                    Imposition im = (Imposition) itimp.next();
                    String imp_name = im.getImpositionName();
                    String id = im.getId();

                    if (imp_name.equals(outputName) && !imposition_id.equals(id) && !oldId.equals(id)) {
                        LookupMgr.getPagelistManagerLocal().removeImposition(ec.getShardId(), id);
                    }
                } catch (Exception e) {
                    logger.error("failed to remove old imposition " + outputName);
                }
            }
            boolean b_removeBook = params2.isRemoveBook();

            // The source runlist is removed only when requested and only inside a job. A failure
            // is logged and the task still completes.
            if (b_removeBook && FastTrackContext.isJob(jobId)) {
                // Only remove book in case this task belongs to a JOB
                // We never want to remove master copy of a book
                try {
                    LookupMgr.getPagelistManagerLocal().removeImposition(jobId, oldId);
                } catch (Exception e) {
                    logger.error("failed to remove runList " + oldId);
                }
            }
            int i = 0;
            imposition.setImpositionName(outputName);
            // The output is the dummy-file URL of the new imposition.
            outputs.add(createUrl(ec, imposition.getId()));
        }
        // This is the same iterator as above, so it reports whether the template produced more
        // than one imposition; those extra impositions are not processed.
        if (impositions.hasNext()) {
            logger.warn("Extra impositions in JDF layout file " + params2.getTemplate() + " ignored");
            tic.SetExecutionStatus(1);
        } else {
            tic.SetExecutionStatus(0);
        }
        tic.SetOutputs(outputs);
        return tic;
    }

    private static class LayerComparator implements Comparator {

        /**
         * Ascending layer index by subtraction, used to visit the source runlist's layers in
         * order.
         */
        public int compare(Object a, Object b) {
            ImpositionLayer first = (ImpositionLayer) a;
            ImpositionLayer second = (ImpositionLayer) b;
            return first.getLayerIndex() - second.getLayerIndex();
        }

    }

    /**
     * Expands the imposition so that it holds the given number of page slots.
     *
     * @param ec
     * @param imposition
     * @param nnewSlots
     * @param params2
     * @throws Exception
     */
    private void expandTemplate(FastTrackContext ec, Imposition imposition, int nnewSlots,
            Book2ImpositionTicketParameters params2) throws Exception {
        // The first pass records, for each print group, the page index and section number of its
        // sheet slots in page-index order, keyed by the group's print group index. numbers[i][j]
        // is thus the j-th lowest page index on group i.
        Collection groups = imposition.getThePrintGroup();
        Vector allsheetslots = new Vector();
        int nGroups = groups.size();
        Iterator it = groups.iterator();
        PrintGroup pg = null;
        int sheetsperGroup = 0;
        int[][] numbers = null;
        int[][] sectionnumbers = null;
        PrintGroup refGroup = null;

        while (it.hasNext()) {
            pg = (PrintGroup) it.next();
            int i = pg.getPrintGroupIndex();
            // The group with the highest print group index becomes the model for every cloned
            // group.
            if (refGroup == null || i > refGroup.getPrintGroupIndex()) {
                refGroup = pg;
            }
            Hashtable map = new Hashtable();
            Collection psi = EntityConvertorLib.convert(ec, pg.getId(), "PrintGroup", "PageSlot", map);
            map = new Hashtable();
            psi = EntityConvertorLib.convert(ec, pg.getId(), "PrintGroup", "SheetSlot", map);
            // Both tables are sized from the first group visited, so every group must hold the
            // same number of sheet slots; a different count aborts expansion.
            if (numbers == null) {
                numbers = new int[nGroups][psi.size()];
            }
            if (sectionnumbers == null) {
                sectionnumbers = new int[nGroups][psi.size()];
            }
            if (psi.size() != numbers[i].length) {
                throw new FastTrackException("Number of pages per sheet should be constant to expand imposition.");
            }
            Vector vec = new Vector();
            vec.addAll(EntityConvertorLib.loadEntitiesLocal(ec, "SheetSlot", psi));

            Collections.sort(vec, new BasicSheetSlotComparator());
            for (int j = 0; j < vec.size(); j++) {
                SheetSlot sheetslot = (SheetSlot) vec.get(j);
                PageSlot pageslot = (PageSlot) sheetslot.getThePageSlot();
                // Example: a group whose slots carry pages 4, 5, 10 and 11 stores those values in
                // that order in its row.
                numbers[i][j] = pageslot.getPageIndex();
                sectionnumbers[i][j] = sheetslot.getTheSection().getSectionNumber();
            }
            // One sorted vector per group is appended in iteration order, and renumber later reads
            // these vectors by print group index.
            allsheetslots.add(vec);
        }

        Assembly assembly = new Assembly(numbers, sectionnumbers);

        // Single-sidedness is read from the first sheet of the last group visited. If that lookup
        // fails, the template is treated as double-sided and expansion carries on.
        Boolean single = false;
        try {
            // the template is single sided if its first sheet has only one side
            Hashtable map = new Hashtable();
            Iterator iter = EntityConvertorLib.convert(ec, pg.getId(), "PrintGroup", "Sheet", map).iterator();
            String sheetId = (String) iter.next();
            map = new Hashtable();
            Collection sides = EntityConvertorLib.convert(ec, sheetId, "Sheet", "SheetSide", map);
            if (sides.size() == 1) {
                single = true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            logger.warn("Could not determine number of sides in template.");
        }
        // The assembly extends the numbering to cover nnewSlots pages. The group rows it holds
        // beyond nGroups are the groups to clone.
        assembly.extend(nnewSlots, params2, single);
        int nFinalSlots = assembly.getFinalSize();
        int ngroupsnew = assembly.getNumbers().length - nGroups;
        // An insert position from 1 to nGroups places one single-sided clone at insertAt - 1 among
        // the existing groups, and that clone counts as one of the new groups. With 2 groups, 4
        // rows and insertAt 1, a clone goes to index 0, leaving one more to append at index 3.
        if (assembly.getInsertAt() > 0 && assembly.getInsertAt() <= nGroups) {
            allsheetslots.add(duplicatePrintGroup(ec, refGroup.getId(), assembly.getInsertAt() - 1,
                    refGroup.getDescription(), false));
            nGroups++;
            ngroupsnew--;
        }
        // The remaining clones are appended after the last group and are double-sided, except the
        // one whose index equals insertAt - 1. With 2 groups, 4 rows and insertAt 4, indices 2 and
        // 3 are added and only index 3 is single-sided.
        for (int i = 0; i < ngroupsnew; i++) {
            boolean doSingleSided = (nGroups + i == assembly.getInsertAt() - 1);
            allsheetslots.add(duplicatePrintGroup(ec, refGroup.getId(), nGroups + i, refGroup.getDescription(),
                    !doSingleSided));
        }
        // update book

        Book book = (Book) imposition.getTheBook().iterator().next();
        LookupMgr.getPagelistManagerLocal().updateBook(ec.getShardId(), book.getId(), nFinalSlots, book.getBookName(),
                book.getVTrim(), book.getHTrim());

        String assembly2 = params2.getAssembly();
        // A single-sided template replaces the requested assembly mode used to sort slots during
        // renumbering.
        if (single) {
            assembly2 = "SingleSided";
        }
        renumber(ec, imposition, assembly, assembly2, allsheetslots);

    }

    /**
     * Keeps the sheet slots whose imposition layer has index i, in their original order.
     */
    private Vector filterSheetSlots(Collection sheetslots, int i) {
        Vector result = new Vector();
        Iterator it = sheetslots.iterator();
        while (it.hasNext()) {
            SheetSlot sheetslot = (SheetSlot) it.next();
            if (sheetslot.getTheImpositionLayer().getLayerIndex() == i) {
                result.add(sheetslot);
            }
        }
        return result;
    }

    /**
     * Orders sheet slots by the page index of their page slot. In CUT_AND_STACK mode, indices are
     * first adjusted per side so that the front and back of a leaf compare as a pair.
     */
    private static class SheetSlotComparator implements Comparator {
        protected Logger logger = Logger.getLogger(Book2ImpositionService.class.getName());

        String mode;

        protected SheetSlotComparator(String mode) {
            this.mode = mode;
        }

        /**
         * Front slots on odd indices move down by one, and back slots on even indices move up by
         * one: front page 3 compares as 2 and back page 4 as 5, while front 2 and back 3 are
         * unchanged. Any other side value is left as it is.
         */
        public int fixCS(int side, int index) {
            int idx = index;
            if (side == FastTrackConstants.SHEET_SIDE_FRONT && index % 2 == 1) {
                idx = index - 1;
            }
            if (side == FastTrackConstants.SHEET_SIDE_BACK && index % 2 == 0) {
                idx = index + 1;
            }
            if (idx != index) {
                logger.info("Fixed for cut and stack. Side: " + side + " index " + index + ">>>" + idx);
            } else {
                logger.debug("Not Fixed for cut and stack. Side: " + side + " index " + index);
            }
            return idx;
        }

        public int compare(Object a, Object b) {
            SheetSlot first = (SheetSlot) a;
            SheetSlot second = (SheetSlot) b;
            // compare on page
            PageSlot ps1 = (PageSlot) first.getThePageSlot();
            PageSlot ps2 = (PageSlot) second.getThePageSlot();
            int i1 = ps1.getPageIndex();
            int i2 = ps2.getPageIndex();
            if ("CUT_AND_STACK".equals(mode)) {
                i1 = fixCS(first.getTheSheetSide().getSide(), i1);
                i2 = fixCS(second.getTheSheetSide().getSide(), i2);

            }
            // Slots with equal adjusted indices compare as equal, so Collections.sort, being
            // stable, keeps their existing relative order.
            return i1 - i2;
        }

    }

    /**
     * Plain page-index order with no side adjustment, used when recording the template's
     * numbering.
     */
    private static class BasicSheetSlotComparator implements Comparator {
        public int compare(Object a, Object b) {
            SheetSlot first = (SheetSlot) a;
            SheetSlot second = (SheetSlot) b;
            // compare on page
            PageSlot ps1 = (PageSlot) first.getThePageSlot();
            PageSlot ps2 = (PageSlot) second.getThePageSlot();
            int i1 = ps1.getPageIndex();
            int i2 = ps2.getPageIndex();
            return i1 - i2;
        }

    }

    /**
     * Orders page slots by page index, so a slot's position in the sorted list matches the target
     * positions held in the assembly's numbers.
     */
    private static class SlotComparator implements Comparator {

        public int compare(Object a, Object b) {
            PageSlot o1 = (PageSlot) a;
            PageSlot o2 = (PageSlot) b;
            return o1.getPageIndex() - o2.getPageIndex();
        }

    }

    /**
     * Orders page slot layers by the index of their imposition layer, which pairs source and
     * template layers in taskExecute.
     */
    private static class PageSlotLayerComparator implements Comparator {

        public int compare(Object a, Object b) {
            PageSlotLayer first = (PageSlotLayer) a;
            PageSlotLayer second = (PageSlotLayer) b;
            return first.getTheImpositionLayer().getLayerIndex() - second.getTheImpositionLayer().getLayerIndex();
        }

    }

    /**
     * @param ec
     * @param imposition
     * @param assembly
     * @param assembly_mode
     * @param vec
     * @throws Exception
     */
    private void renumber(FastTrackContext ec, Imposition imposition, Assembly assembly, String assembly_mode, Vector vec)
            throws Exception {
        // Each sheet slot's current page index is turned into its rank within its group. That rank
        // picks the target page position and the section number from the group's row in the
        // assembly.
        int[][] numbers = assembly.getNumbers();
        int[][] sectionnumbers = assembly.getSectionNumbers();
        // Indexed directly by section number, so the extra cell lets numbers 0 through
        // getNumberOfSections all fit.
        Section sections[] = new Section[assembly.getNumberOfSections() + 1];

        Hashtable map = new Hashtable();
        Vector slots = EntityConvertorLib.convert(ec, imposition.getId(), "Imposition", "PageSlot", map);
        Vector pageslots = new Vector();
        pageslots.addAll(EntityConvertorLib.loadEntitiesLocal(ec, "PageSlot", slots));
        // Sorted by page index, so list position pagepos is the page slot the assembly refers to.
        Collections.sort(pageslots, new SlotComparator());

        Collection printgroups = imposition.getThePrintGroup();
        int ngroups = printgroups.size();
        // The assembly must hold exactly one row per print group after cloning; any other count
        // stops renumbering.
        if (ngroups != numbers.length) {
            throw new FastTrackException("Internal error in renumbering " + ngroups + "!=" + numbers.length);
        }
        PrintGroup pg0 = null;
        int nsheetslots = 0;
        Iterator it = printgroups.iterator();
        
        pg0 = (PrintGroup) it.next();

        Iterator pgIter = printgroups.iterator();
        while (pgIter.hasNext()) {
            // Get the collection of slots of the PG aligned with the pageslots
            PrintGroup pg = (PrintGroup) pgIter.next();
            int index = pg.getPrintGroupIndex();
            // Sections are gathered in a writable copy and written back to the group once all its
            // slots are rebound.
            Collection newsections = CMR.RWCopy(pg.getTheSection());
            // The group's sheet slots are looked up by print group index in the vector built by
            // expandTemplate.
            Vector sheetslots = (Vector) vec.get(index);
            // add existing sections
            Iterator it5 = pg.getTheSection().iterator();
            // The first group found holding a given section number registers it, so later slots
            // with that number reuse it instead of creating a new section.
            while (it5.hasNext()) {
                Section section = (Section) it5.next();
                if (sections[section.getSectionNumber()] == null) {
                    sections[section.getSectionNumber()] = section;
                    newsections.add(section);
                }
            }
            // Ranks the group's current page indices: pages 8, 9, 14 and 15 map to ranks 0, 1, 2
            // and 3, which index the group's row in numbers and sectionnumbers.
            Vector pageindices = new Vector(sheetslots.size());
            for (int i = 0; i < sheetslots.size(); i++) {
                SheetSlot sheetslot = (SheetSlot) sheetslots.get(i);
                PageSlot pageslot = sheetslot.getThePageSlot();
                pageindices.add(i, Integer.valueOf(pageslot.getPageIndex()));

            }
            Collections.sort(pageindices);
            Hashtable numbermap = new Hashtable();
            for (int i = 0; i < pageindices.size(); i++) {
                numbermap.put(pageindices.get(i), i);
            }
            int nlayers = imposition.getTheImpositionLayer().size();
            for (int k = 0; k < nlayers; k++) {
                // With several layers, the slots are filtered per layer from the unfiltered group
                // vector, so each layer is renumbered on its own; with one layer, all slots are
                // used.
                if (imposition.getTheImpositionLayer().size() > 1) {
                    // vector with 1/x of # sheetslots
                    sheetslots = filterSheetSlots((Vector) vec.get(index), k);
                }
                Collections.sort(sheetslots, new SheetSlotComparator(assembly_mode));
                logger.debug("renumbering group:" + index);
                int idx = 0;
                nsheetslots = sheetslots.size();
                while (idx < nsheetslots) {

                    SheetSlot sheetslot = (SheetSlot) sheetslots.get(idx);
                    PageSlot pageslot = (PageSlot) sheetslot.getThePageSlot();
                    // A page index absent from the map yields a null rank, which fails on
                    // unboxing; the error is logged and rethrown.
                    Integer pbindex = (Integer) numbermap.get(pageslot.getPageIndex());
                    int pagepos = 0;
                    try {
                        pagepos = numbers[index][pbindex];
                    } catch (Exception e) {
                        logger.error(
                                "Error finding page for index " + "group: " + index + " pbindex: " + pbindex);
                        throw e;
                    }
                    logger.trace("groupIndex: " + index + " pbindex: " + pbindex + " ----> pageIndex:" + pagepos);
                    try {
                        // Example: with the row {16, 17, 30, 31}, the slot now on page 14 (rank 2)
                        // is rebound to the page slot at position 30, which also takes the old
                        // page slot's trim sizes.
                        PageSlot pg2 = (PageSlot) pageslots.get(pagepos);
                        pg2.setHTrim(pageslot.getHTrim());
                        pg2.setVTrim(pageslot.getVTrim());
                        int sectionnumber = sectionnumbers[index][pbindex];
                        logger.info("Setting sheet slot " + index + "," + idx + " >>>>> " + pg2.getPageIndex() + ","
                                + sectionnumber);
                        sheetslot.setThePageSlot(pg2);
                        // add to section
                        Section section = sections[sectionnumber];
                        // A section number seen for the first time gets a new section owned by the
                        // current group and registered for reuse.
                        if (section == null) {
                            section = SectionUtil.getLocalHome().create(ec.getJobId(), null, sectionnumber, null, 0, 0);
                            section.setThePrintGroup(pg);
                            newsections.add(section);
                            sections[sectionnumber] = section;
                        }
                        sheetslot.setTheSection(section);
                        idx++;
                    } catch (Exception e) {
                        logger.error("Error binding page with index " + String.valueOf(pagepos));
                        // and rethrow exception
                        throw e;
                    }
                }
            }
            // Writes back the accumulated sections, including any created for this group.
            pg.setTheSection(newsections);
        }

    }

    /**
     * Creates the dummy file URL for the given imposition.
     *
     * @param ec
     * @param oldID
     * @return the URL of the dummy file
     * @throws FinderException
     * @throws NamingException
     * @throws UnsupportedEncodingException
     * @throws RemoteException
     * @throws Exception
     * @throws FastTrackException
     * @throws CreateException
     */
    private BG_TURL createUrl(FastTrackContext ec, String oldID)
            throws FinderException, NamingException, UnsupportedEncodingException, RemoteException, Exception,
            FastTrackException, CreateException {
        // The address combines the job id, the FTImposition type tag and the given imposition id.
        Uri uri = new Uri(ec.getJobId(), "FTImposition", oldID);
        // Make sure a dummy file exists for the imposition
        FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(ec, uri);
        // Return the URL of the dummy file
        return uri.getDummyFileUrl(ec);
    }

    /**
     * Only logs; nothing needs preparing before execution.
     */
    public void taskStarted(String jobId, AT_TTicket tic) throws FastTrackException {

        logger.info("task started in Book2Imposition");

    }

    /**
     * Logs the outcome and returns taskSucceeded unchanged.
     */
    public boolean taskFinished(String jobId, AT_TTicket tic, boolean taskSucceeded) throws FastTrackException {
        logger.info("task finished in Book2Imposition");
        if (taskSucceeded)
            logger.info("chain finished");
        else
            logger.info("chain not finished");

        return taskSucceeded;
    }

    public void taskInit(String jobId, AT_TTicket tic, TM_TProxy taskproxy) throws FastTrackException {
    }

    /**
     * The lifecycle callbacks below do no work, since the bean holds nothing besides its logger
     * and session context.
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
     * The bean's session context
     */
    protected SessionContext iSessionContext = null;

    /**
     * Sets the session context
     */
    public void setSessionContext(SessionContext iSessionContext) {
        // Kept so code in this class or a subclass can reach the container context through
        // getSessionContext.
        this.iSessionContext = iSessionContext;
    }

    /**
     * Returns the session's context
     */
    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
