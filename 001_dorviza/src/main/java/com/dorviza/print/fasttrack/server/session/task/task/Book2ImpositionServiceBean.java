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

public class Book2ImpositionServiceBean implements SessionBean {

    /**
     * The log category is the Book2ImpositionService name, so this bean and SheetSlotComparator
     * write under one category.
     */
    protected Logger logger = Logger.getLogger(Book2ImpositionService.class.getName());

    /**
     * Default constructor
     */
    public Book2ImpositionServiceBean() {
        super();
    }

    /**
     * Orders PageSlot objects by ascending page index; renumber relies on this order to use a list
     * position as a page index.
     */
    private static class SlotComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            PageSlot page1 = (PageSlot) o1;
            PageSlot page2 = (PageSlot) o2;

            return (page1.getPageIndex() - page2.getPageIndex());
        }

    }

    /**
     * Orders SheetSlot objects by the page index of their page slot, adjusted by fixCS only when
     * the mode is CUT_AND_STACK. Any other mode, including null, gives plain page-index order,
     * because the comparison calls equals on the constant.
     */
    private static class SheetSlotComparator implements Comparator {

        protected Logger logger = Logger.getLogger(Book2ImpositionService.class.getName());

        String mode;

        protected SheetSlotComparator(String mode) {
            this.mode = mode;
        }

        /**
         * Maps front-side indices down to even values and back-side indices up to odd values: on
         * the front 3 becomes 2, on the back 4 becomes 5, while front 2 and back 5 stay as they
         * are. Java's remainder keeps the sign, so a negative odd index counts as neither even nor
         * odd here and is never changed.
         */
        public int fixCS(int side, int index) {
            int cspInd = index;
            boolean even = index % 2 == 0;
            boolean odd = index % 2 == 1;
            if ((side == FastTrackConstants.SHEET_SIDE_FRONT) & odd) {
                cspInd = index - 1;
            }
            if ((side == FastTrackConstants.SHEET_SIDE_BACK) & even) {
                cspInd = index + 1;
            }

            // Logs at info level only when the index actually moved; unchanged indices are logged
            // at debug level.
            if (index != cspInd) {
                logger.info("Fixed for cut and stack. Side: " + side + " index " + index + ">>>" + cspInd);
            }
            else {
                logger.debug("Not Fixed for cut and stack. Side: " + side + " index " + index);
            }
            return cspInd;
        }

        /**
         * Each index is adjusted with its own slot's side before subtracting, so two front slots
         * on pages 2 and 3 compare equal (both become 2), and a back slot on page 4 sorts after
         * both as 5.
         */
        public int compare(Object si1, Object si2) {

            SheetSlot sheet1 = (SheetSlot) si1;
            SheetSlot sheet2 = (SheetSlot) si2;

            PageSlot page1 = sheet1.getThePageSlot();
            PageSlot page2 = sheet2.getThePageSlot();
            int ps1ind = page1.getPageIndex();
            int ps2ind = page2.getPageIndex();
            if ("CUT_AND_STACK".equals(mode)) {
                ps1ind = fixCS(sheet1.getTheSheetSide().getSide(), ps1ind);
                ps2ind = fixCS(sheet2.getTheSheetSide().getSide(), ps2ind);
            }

            return (ps1ind - ps2ind);
        }

    }

    /**
     * Orders page slot layers by the index of their imposition layer, so the layers of a template
     * slot and a book slot can be paired by position.
     */
    private static class PageSlotLayerComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            PageSlotLayer layer1 = (PageSlotLayer) o1;
            PageSlotLayer layer2 = (PageSlotLayer) o2;

            return (layer1.getTheImpositionLayer().getLayerIndex() - layer2.getTheImpositionLayer().getLayerIndex());
        }

    }

    /**
     * Plain page-index order for sheet slots, used when collecting each group's slots and before
     * building the page-index ranks in renumber.
     */
    private static class BasicSheetSlotComparator implements Comparator {

        public int compare(Object sheet1, Object sheet2) {

            PageSlot page1 = ((SheetSlot) sheet1).getThePageSlot();
            PageSlot page2 = ((SheetSlot) sheet2).getThePageSlot();

            return (page1.getPageIndex() - page2.getPageIndex());
        }

    }

    /**
     * Orders imposition layers by layer index; taskExecute uses it so the old imposition's
     * lowest-index layer supplies the name for the template's existing layer.
     */
    private static class LayerComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            ImpositionLayer layer1 = (ImpositionLayer) o1;
            ImpositionLayer layer2 = (ImpositionLayer) o2;

            return (layer1.getLayerIndex() - layer2.getLayerIndex());
        }

    }

    /**
     * Orders print groups by group index, the order in which expandTemplate fills its index tables
     * and renumber walks the groups.
     */
    private static class GroupIndexComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            PrintGroup grp1 = (PrintGroup) o1;
            PrintGroup grp2 = (PrintGroup) o2;

            return (grp1.getPrintGroupIndex() - grp2.getPrintGroupIndex());
        }

    }

    /**
     * Creates a print group at groupIndex in the imposition of the group printGroupId and copies
     * every sheet of that source group into it. It returns all new sheet slots in creation order.
     * The new sheet slots still point at the source's page slots and imposition layers; renumber
     * rewires the page slots afterwards. When duplex is false, only front sides are copied and
     * each sheet name gets a translated single-sided suffix.
     */
    public Vector duplicatePrintGroup(FastTrackContext ctx, String printGroupId, int groupIndex, String description,
            boolean duplex) throws Exception {
        logger.debug("Duplication printgroup:" + groupIndex);
        String jid = ctx.getJobId();
        Vector newSheetSlots = new Vector();
        PrintGroup pg1 = PrintGroupUtil.getLocalHome().findByPrimaryKey(printGroupId);
        Imposition imp = pg1.getTheImposition();
        Collection groups = imp.getThePrintGroup();
        // lastIndex is the current group count; the shift below runs only when groupIndex does not
        // exceed it, so inserting in the middle moves later groups up, while an index past the
        // count shifts nothing.
        int lastIndex = groups.size();
        logger.debug("NGROUPS TO START WITH:" + new Integer(lastIndex));
        Iterator it;

        // Makes room at groupIndex by raising every group index at or above it by one: with groups
        // 0, 1, 2 and groupIndex 1, groups 1 and 2 become 2 and 3.
        if (lastIndex >= groupIndex) {
            it = groups.iterator();
            PrintGroup pg2 = null;
            int[][] pbindices = null;
            while (it.hasNext()) {
                pg2 = (PrintGroup) it.next();
                if (pg2.getPrintGroupIndex() >= groupIndex) {
                    logger.debug("incrementing printgroup index:" + pg2.getPrintGroupIndex());
                    pg2.setPrintGroupIndex(pg2.getPrintGroupIndex() + 1);
                    logger.debug("groupIndex SET TO:" + pg2.getPrintGroupIndex() + ";GroupId:" + pg2.getId());
                }

            }
        }
        // Group names are one-based: index 4 gives the translated Group text followed by 5.
        String pgName = Loc.translate("Group") + String.valueOf(groupIndex + 1);
        int newWorkMethod = pg1.getWorkMethod();
        // Single-sided copies take WORK_METHOD_WORKTURN in place of WORK_METHOD_TURN and
        // WORK_METHOD_WORKTUMBLE in place of WORK_METHOD_TUMBLE; every other work method is kept.
        if (!duplex) {
            if (newWorkMethod == FastTrackConstants.WORK_METHOD_TURN) {
                newWorkMethod = FastTrackConstants.WORK_METHOD_WORKTURN;
            }
            if (newWorkMethod == FastTrackConstants.WORK_METHOD_TUMBLE) {
                newWorkMethod = FastTrackConstants.WORK_METHOD_WORKTUMBLE;
            }
        }
        logger.debug("creating with printgroup index:" + groupIndex);
        PrintGroup pg = PrintGroupUtil.getLocalHome().create(ctx.getJobId(), groupIndex, pgName, newWorkMethod,
                description, imp);
        // nSheets is the source group's sheet count, used as the stride that moves copied sheet
        // indices by whole groups.
        Iterator sheets = pg1.getTheSheet().iterator();
        int nSheets = pg1.getTheSheet().size();
        Collection newSheets = new Vector();
        Sheet sh1;
        Sheet sh;
        while (sheets.hasNext()) {
            sh1 = (Sheet) sheets.next();
            // Sheet indices move by whole groups: a source at group index 2 with 3 sheets, copied
            // to group index 4, turns sheet 7 into 7 + (4 - 2) * 3 = 13, named Sheet 14. The
            // source index is read after the shift loop above.
            int i = sh1.getSheetIndex() + (groupIndex - pg1.getPrintGroupIndex()) * nSheets;
            String sheetName = Loc.translate("Sheet") + String.valueOf(i + 1);
            if (!duplex) {
                sheetName = sheetName + " " + Loc.translate("Single Sided");
            }

            // The translated sheet name fills both name arguments, the new group's name is passed
            // along, and the web value is copied unchanged.
            sh = SheetUtil.getLocalHome().create(ctx.getJobId(), i, sheetName, sheetName, pgName, sh1.getWeb());
            sh.setThePrintGroup(pg);
            // Plate and paper definitions are created anew for each sheet rather than shared; the
            // paper copy keeps id, width and height, and its other three values are set to 0.0.
            PlateDef pd = sh1.getThePlateDef();
            sh.setThePlateDef(PlateDefUtil.getLocalHome().create(ctx.getJobId(), pd.getPid(), pd.getUrl(),
                    pd.getWidth(), pd.getHeight()));
            PaperDef pp = sh1.getThePaperDef();
            sh.setThePaperDef(PaperDefUtil.getLocalHome().create(ctx.getJobId(), pp.getPid(), pp.getWidth(),
                    pp.getHeight(), 0.0, 0.0, 0.0));
            Iterator sides = sh1.getTheSheetSide().iterator();
            Collection newSides = new Vector();
            while (sides.hasNext()) {
                SheetSide ss1 = (SheetSide) sides.next();
                // single sided copies keep only side 2
                if (duplex || ss1.getSide() == FastTrackConstants.SHEET_SIDE_FRONT) {
                    SheetSide ss = SheetSideUtil.getLocalHome().create(ctx.getJobId(), ss1.getSide());
                    ss.setTheSheet(sh);

                    // Marks are rebuilt field by field. The file proxy and imposition layer are
                    // shared with the source mark, while the transform matrix chain is duplicated,
                    // so each new mark gets its own matrices.
                    Iterator marks = ss1.getTheSheetMark().iterator();
                    Vector vmark = new Vector();
                    while (marks.hasNext()) {
                        SheetMark sm1 = (SheetMark) marks.next();

                        SheetMark sm = SheetMarkUtil.getLocalHome().create(ctx.getJobId(), sm1.getMarkIndex(),
                                sm1.getPageIndex(), sm1.getObjectIndex(), sm1.getType(), sm1.getBitField(),
                                sm1.getOffset(), sm1.getWeight(), sm1.getLength(), sm1.getForeGroundColor(),
                                sm1.getBackGroundColor(), sm1.getContent(), sm1.getOffsetV(), sm1.getOffsetH(),
                                sm1.getAnchor(), sm1.getOrientation(), sm1.getReferenceRectangle(), sm1.getFontSize(),
                                sm1.getInsetLeft(), sm1.getInsetBottom(), sm1.getInsetRight(), sm1.getInsetTop(),
                                sm1.getVSize(), sm1.getHSize(), sm1.getVSizeMode(), sm1.getHSizeMode(),
                                sm1.getHorizontalAlignment(), sm1.getClipOn(), sm1.getPart(),
                                sm1.getForeGroundIntensity(), sm1.getBackGroundIntensity(), sm1.getTextOrientation());
                        TransformMatrix tm1 = sm1.getTheTransformMatrix();
                        sm.setTheFileProxy(sm1.getTheFileProxy());
                        sm.setTheTransformMatrix(duplicateMatrix(ctx.getJobId(), tm1));
                        sm.setTheImpositionLayer(sm1.getTheImpositionLayer());
                        vmark.add(sm);
                    }
                    ss.setTheSheetMark(vmark);
                    Iterator slots = ss1.getTheSheetSlot().iterator();
                    Vector v = new Vector();
                    while (slots.hasNext()) {
                        SheetSlot sl1 = (SheetSlot) slots.next();
                        // New sheet slots keep the object index, share the imposition layer and
                        // page slot of the source slot, and get their own copy of its matrix
                        // chain.
                        SheetSlot sl = SheetSlotUtil.getLocalHome().create(ctx.getJobId(), sl1.getObjectIndex(), 0.0);
                        sl.setTheSheetSide(ss);
                        sl.setTheImpositionLayer(sl1.getTheImpositionLayer());
                        sl.setTheTransformMatrix(duplicateMatrix(jid, sl1.getTheTransformMatrix()));
                        sl.setThePageSlot(sl1.getThePageSlot());
                        v.add(sl);
                    }
                    // Slots from every copied side of every sheet are gathered into one vector;
                    // the caller stores it per group for renumber.
                    newSheetSlots.addAll(v);
                    ss.setTheSheetSlot(v);
                    newSides.add(ss);
                }
            }

            sh.setTheSheetSide(newSides);
            newSheets.add(sh);

        }
        pg.setTheSheet(newSheets);

        return newSheetSlots;
    }

    /**
     * Copies a transform matrix and, recursively, every matrix linked through getNext, so the
     * copy's chain has the same length as the source's. tm1 must not be null, because its getters
     * are called unconditionally.
     */
    private TransformMatrix duplicateMatrix(String jid, TransformMatrix tm1) throws CreateException, NamingException {
        TransformMatrix dupl = TransformMatrixUtil.getLocalHome().create(jid, tm1.getA(), tm1.getB(), tm1.getC(),
                tm1.getD(), tm1.getTx(), tm1.getTy(), tm1.getSourceClipPath(), tm1.getClipPath(), tm1.getTrima(),
                tm1.getTrimb(), tm1.getTrimc(), tm1.getTrimd(), tm1.getTrimtx(), tm1.getTrimty(), tm1.getVTrim(),
                tm1.getHTrim(), tm1.getClipl(), tm1.getClipb(), tm1.getClipr(), tm1.getClipt());
        if (tm1.getNext() != null) {
            dupl.setNext(duplicateMatrix(jid, tm1.getNext()));
        }
        return dupl;
    }

    /**
     * Processes one ticket. It takes the first input book, or the first book converted from the
     * imposition inputs, builds a new imposition from the template JDF, fills it with the book's
     * pages, and puts the new imposition's URL in the outputs. The execution status is 1 when the
     * template yields more than one imposition, of which only the first is used. Otherwise it is
     * 0, including when the import yields none and the outputs stay empty.
     */
    public AT_TTicket taskExecute(String jid, FastTrackContext ctx, AT_TTicket tt, TM_TProxy tmProxy) throws Exception {
        ElementSelection selection = Uri.ConvertURLs2Selection(ctx, tt.Inputs());
        // Book inputs take precedence; imposition inputs are converted to books only when no book
        // is selected, and input with neither fails the task.
        Collection books = selection.getElementsOfType("Book");
        if (books.size() == 0) {
            Collection imps = selection.getElementsOfType("Imposition");
            if (imps.size() == 0) {
                throw new FastTrackException("No runlist found");
            }
            books = EntityConvertorLib.convert(ctx, imps, "Imposition", "Book", new Hashtable());
        }
        Book2ImpositionTicketParameters parms = new Book2ImpositionTicketParameters(tt.Parameters(), ctx);
        parms.checkOptions();

        //// EJBs for Book2Imposition
        String bookId = (String) books.iterator().next();
        Book book = BookUtil.getLocalHome().findByPrimaryKey(bookId);
        ctx.addSmartName("tname_page_bookname", book.getBookName());
        // Trim sizes are truncated to whole numbers for the smart names, so 209.9 becomes 209.
        ctx.addSmartName("tname_page_pagewidth", Integer.toString((int) book.getHTrim()));
        ctx.addSmartName("tname_page_pageheight", Integer.toString((int) book.getVTrim()));

        // The page count is derived from reader spreads: 9 spreads give (9 - 1) * 2 = 16 pages.
        ctx.addSmartName("tname_page_npages", Integer.toString((book.getTheReaderSpread().size() - 1) * 2));

        //// Read JDF file
        String inputTemplate = parms.getTemplate();
        // The template path is escaped before it is resolved to a JDF file; a null result means
        // the template was not found and stops the task with a TaskError.
        inputTemplate = PathFinder.escape(inputTemplate);
        BG_TURL jdfTurl = PathFinder.JDFFileSpecURL2File(inputTemplate);

        if (jdfTurl == null) {
            throw new TaskError(Loc.translate("TaskError.CouldNotFindTemplate", inputTemplate));
        }

        ///// EJB lookups

        ImportJDFImpositionServiceLocal jdfimportLocal = LookupMgr.getImportJDFImpositionLocal();
        PageAssignerServiceLocal pageAssignerLocal = LookupMgr.getPageAssignerLocal();

        // Import parameters start from an empty table, with page assignments from the JDF switched
        // off since pages are assigned from the book further down, and with the mark root taken
        // from this task's parameters.
        final JDF2FastTrackTicketParameters jdfParms = new JDF2FastTrackTicketParameters(new Hashtable(), ctx);
        jdfParms.setImportPageAssignments(false);
        jdfParms.setMarkRoot(parms.getMarkRoot());

        // The same template URL is given for both URL arguments; each returned id names one
        // imported imposition.
        Iterator impIds = jdfimportLocal.importImposition(jid, ctx, jdfTurl, jdfTurl, jdfParms).iterator();

        Vector v = new Vector();
        if (impIds.hasNext()) {
            //// Find Imposition Slots
            String impId = (String) impIds.next();
            Imposition imp = ImpositionUtil.getLocalHome().findByPrimaryKey(impId);
            ctx.addSmartName("impositionname", imp.getImpositionName());

            ///// rename temp imposition to book name
            Book tempBook = (Book) imp.getTheBook().iterator().next();
            // The imported imposition comes with its own book, which is given the input book's
            // name.
            tempBook.setBookName(book.getBookName());

            // Both slot collections come from finder queries by job and book id; the pairing below
            // is positional, in the order these finders return.
            Collection templateSlots = PageSlotUtil.getLocalHome().findAllByJidBookId(jid, tempBook.getId());
            Collection inputSlots = PageSlotUtil.getLocalHome().findAllByJidBookId(jid, bookId);

            boolean force = true;
            Imposition oldImp = book.getTheImposition();

            final String oldImpId = oldImp.getId();

            //// copy the layers of the old imposition to the template imposition

            int layerIndex = 0;
            // The old imposition's layers are recreated in layer-index order. The first renames
            // the first layer that the template's collection returns, and each later one becomes a
            // new layer with index 1, 2 and so on. With old layers Text, Images and Varnish, the
            // template keeps its existing layer as Text and gains Images at 1 and Varnish at 2. A
            // null result from createImpositionLayer leaves that index unset.
            Vector tempLayers = new Vector(oldImp.getTheImpositionLayer());
            Collections.sort(tempLayers, new LayerComparator());
            for (Iterator l = tempLayers.iterator(); l.hasNext();) {
                ImpositionLayer lay = (ImpositionLayer) l.next();
                if (layerIndex == 0) {
                    ImpositionLayer oldDefLayer = (ImpositionLayer) imp.getTheImpositionLayer().iterator().next();
                    oldDefLayer.setLayerName(lay.getLayerName());
                } else {
                    ImpositionLayer newLayer = PagelistManager.createImpositionLayer(jid, imp, lay.getLayerName());
                    if (newLayer != null) {
                        newLayer.setLayerIndex(layerIndex);
                    }
                }
                layerIndex++;

            }

            logger.debug("dynamic=" + parms.isDynamic() + ";template size=" + templateSlots.size() + ";book size="
                    + inputSlots.size());
            // Expansion runs only for dynamic tickets whose template has fewer page slots than the
            // book, for example 16 template slots against 24 book slots; the template slots are
            // then queried again, so the pairing below sees the expanded template.
            if (parms.isDynamic() && templateSlots.size() < inputSlots.size()) {
                Object assembly = parms.getAssembly();
                // A plate set is built from the template only when the assembly parameter is a
                // string that mentions plate or page smart names.
                if (assembly instanceof String) {
                    String _assembly = (String) assembly;
                    if (_assembly.contains("tname_plate_") || _assembly.contains("tname_page")) {
                        ctx.setPlateSet(new PlateSet(imp));
                    }
                }

                logger.debug("expanding Template");
                expandTemplate(ctx, imp, inputSlots.size(), parms);
                templateSlots = PageSlotUtil.getLocalHome().findAllByJidBookId(jid, tempBook.getId());
            }
            // The old imposition's use case and variant ink are applied to the new imposition
            // before any page is assigned.
            UseCaseManager.applyUseCase(jid, imp, oldImp.getUseCase(), new UnifiedInk(oldImp.getVariantInk()));

            Iterator inputSlotI = inputSlots.iterator();
            Iterator tempSlotsI = templateSlots.iterator();

            // Slots are paired by position, and the walk stops at the shorter collection: surplus
            // book slots are not placed, and surplus template slots are dealt with after the loop.
            while (tempSlotsI.hasNext() && inputSlotI.hasNext()) {
                PageSlot tempSlot = (PageSlot) tempSlotsI.next();
                PageSlot inputSlot = (PageSlot) inputSlotI.next();
                // copy folio numbering
                tempSlot.setFolio(inputSlot.getFolio());
                tempSlot.setFolioPrefix(inputSlot.getFolioPrefix());
                tempSlot.setFolioSufix(inputSlot.getFolioSufix());

                //// Ask for the layers and order them
                Collection tempSlotLayers = tempSlot.getThePageSlotLayer();
                Collection inputSlotLayers = inputSlot.getThePageSlotLayer();

                Vector inputSlotLayers2 = new Vector(inputSlotLayers);
                Vector tempSlotLayers2 = new Vector(tempSlotLayers);

                // Both slots' layers are sorted by imposition layer index and paired by position,
                // so layer 0 of the book slot fills layer 0 of the template slot.
                Collections.sort(inputSlotLayers2, new PageSlotLayerComparator());
                Collections.sort(tempSlotLayers2, new PageSlotLayerComparator());
                final Iterator tempLIt = tempSlotLayers2.iterator();
                final Iterator inputLIt = inputSlotLayers2.iterator();
                while (tempLIt.hasNext() && inputLIt.hasNext()) {
                    PageSlotLayer tl = (PageSlotLayer) tempLIt.next();
                    PageSlotLayer il = (PageSlotLayer) inputLIt.next();
                    // There are three outcomes for each layer pair: a blank book page clears the
                    // template layer with true, an assigned book page is assigned to the template
                    // layer with force, and a layer with no assignment or no page clears the
                    // template layer with false.
                    if (il != null && il.getThePageAssignment() != null
                            && (il.getThePageAssignment().getBlank() || il.getThePageAssignment().getThePage() != null)) {
                        if (il.getThePageAssignment().getBlank()) {
                            pageAssignerLocal.unassignPageSlot(jid, tl.getId(), true);
                            logger.info("blank page found in book");
                        } else {
                            pageAssignerLocal.assignPage(jid, il.getThePageAssignment().getThePage().getId(), tl.getId(),
                                    force);
                        }
                    } else {
                        pageAssignerLocal.unassignPageSlot(jid, tl.getId(), false); // remove pageassignments from
                                                                                    // template
                        logger.info("empty page found in book");

                    }

                }
                // clean up
                while (tempLIt.hasNext()) {
                    PageSlotLayer tl = (PageSlotLayer) tempLIt.next();
                    pageAssignerLocal.unassignPageSlot(jid, tl.getId(), false); // remove pageassignments from template

                }

            }
            // clean up
            if (parms.isAddBlanks()) {
                while (tempSlotsI.hasNext()) {
                    PageSlot tempSlot = (PageSlot) tempSlotsI.next();
                    for (Iterator tlI = tempSlot.getThePageSlotLayer().iterator(); tlI.hasNext();) {
                        PageSlotLayer tl = (PageSlotLayer) tlI.next();
                        pageAssignerLocal.unassignPageSlot(jid, tl.getId(), true);

                    }
                }
            }

            // An output name that still contains unresolved smart names gets a plate set from the
            // new imposition before the resolved name is read.
            String outputName = parms.getOutputNameUnResolved();
            if (outputName != null) {
                if (!T_TName.IsFullyResolved(outputName)) {
                    ctx.setPlateSet(new PlateSet(imp));
                }
            }

            outputName = parms.getOutputNameResolved();

            // An empty resolved name falls back to the book's name.
            if (outputName.length() == 0) {
                outputName = book.getBookName();
            }

            // Any other imposition of the job with the output name is removed, except the new one
            // and the old one. A failed removal is logged and the loop goes on.
            Collection impositions = ImpositionUtil.getLocalHome().findByJid(jid);
            for (Iterator ii = impositions.iterator(); ii.hasNext();) {
                Imposition impIt = (Imposition) ii.next();
                try {
                    String impItName = impIt.getImpositionName();
                    String impItId = impIt.getId();
                    if (impItName.equals(outputName) && !impId.equals(impItId) && !oldImpId.equals(impItId)) {
                        LookupMgr.getPagelistManagerLocal().removeImposition(ctx.getShardId(), impItId);
                    }
                } catch (Exception e) {
                    logger.error("failed to remove old imposition " + outputName);
                }
            }

            //// cleanup
            if (parms.isRemoveBook() && FastTrackContext.isJob(jid)) {
                try {
                    LookupMgr.getPagelistManagerLocal().removeImposition(jid, oldImpId);
                } catch (Exception e) {
                    logger.error("failed to remove runList " + oldImpId);
                }

            }

            int s = 0;
            imp.setImpositionName(outputName);
            // The only output is the URL of the imposition's dummy file, made by createUrl.
            v.add(createUrl(ctx, imp.getId()));
        }

        if (impIds.hasNext()) {
            logger.warn("Extra impositions in JDF layout file " + parms.getTemplate() + " ignored");
            tt.SetExecutionStatus(1);
        } else {
            tt.SetExecutionStatus(0);
        }
        tt.SetOutputs(v);
        return tt;
    }

    /**
     * Grows the template imposition so it can hold nslots pages. It captures each group's page and
     * section layout, lets Assembly extend it, adds copies of the highest-index group until the
     * group count matches the extended layout, updates the book's page count, and renumbers the
     * sheet slots. spV holds one page-index-sorted vector of sheet slots per group, in group-index
     * order. It is kept in step with the added groups so renumber can look it up by group index.
     */
    private void expandTemplate(FastTrackContext ctx, Imposition imp, int nslots, Book2ImpositionTicketParameters parms)
            throws Exception {

        logger.warn("expanding template");
        //// Read printgroups related to input jdf

        Vector groupIds = new Vector(EntityConvertorLib.convert(ctx, imp.getId(), "Imposition", "PrintGroup",
                new Hashtable()));

        // Groups are sorted by index, so the last one seen is also the highest; it becomes the
        // source for every copy.
        Vector pgsv = new Vector(EntityConvertorLib.loadEntitiesLocal(ctx, "PrintGroup", groupIds));
        Collections.sort(pgsv, new GroupIndexComparator());

        int[][] pbindices = null;
        int[][] secIndices = null;
        Vector spV = new Vector();
        int nGroups = pgsv.size();

        Iterator groups = pgsv.iterator();
        PrintGroup pg = null;

        int nSheets = 0;
        PrintGroup lastGroup = null;
        while (groups.hasNext()) {
            pg = (PrintGroup) groups.next();
            int gindex = pg.getPrintGroupIndex();
            if (lastGroup == null) {
                lastGroup = pg;
            } else {
                if (gindex > lastGroup.getPrintGroupIndex()) {
                    lastGroup = pg;
                }
            }
            EntityConvertorLib.convert(ctx, pg.getId(), "PrintGroup", "PageSlot", new Hashtable());
            Collection sheetSlots = EntityConvertorLib.convert(ctx, pg.getId(), "PrintGroup", "SheetSlot",
                    new Hashtable());

            // The tables are sized on the first group, with one row per group and one column per
            // sheet slot of that group; any group with a different slot count stops the expansion.
            // Group indices are used directly as row numbers, so they must run from 0 to nGroups -
            // 1.
            if (pbindices == null) {
                pbindices = new int[nGroups][sheetSlots.size()];
            }
            if (secIndices == null) {
                secIndices = new int[nGroups][sheetSlots.size()];
            }

            if (sheetSlots.size() != pbindices[gindex].length) {
                throw new FastTrackException("Number of pages per sheet should be constant to expand imposition.");
            }

            int seq = 0;
            ////// Sort sheetSlots according to page index.
            Vector sheetSlots2 = new Vector(EntityConvertorLib.loadEntitiesLocal(ctx, "SheetSlot", sheetSlots));
            Collections.sort(sheetSlots2, new BasicSheetSlotComparator());

            // Row gindex records the page index and section number of each slot, in page-index
            // order; slots on pages 4, 1 and 7 give the page row 1, 4, 7.
            for (int i = 0; i < sheetSlots2.size(); i++) {
                SheetSlot sl = (SheetSlot) sheetSlots2.get(i);
                PageSlot ps = sl.getThePageSlot();
                pbindices[gindex][seq] = ps.getPageIndex();
                secIndices[gindex][seq] = sl.getTheSection().getSectionNumber();
                seq++;
            }

            spV.add(sheetSlots2);
        }

        Assembly assembly = new Assembly(pbindices, secIndices);
        // doubleSided becomes true when a sheet of the last group has exactly one side. It stays
        // false if that lookup fails, for example when there is no group or no sheet, since the
        // exception is caught. It is passed to Assembly.extend and, when true, makes renumber use
        // the assembly name SingleSided.
        Boolean doubleSided = false;
        // assemble based on parameters
        try {
            // pg is the last group from the loop above, and only its first sheet is inspected.
            Collection sheets = EntityConvertorLib.convert(ctx, pg.getId(), "PrintGroup", "Sheet",
                    new Hashtable());
            String oneSheet = (String) sheets.iterator().next();
            Collection sheetSides = EntityConvertorLib.convert(ctx, oneSheet, "Sheet", "SheetSide", new Hashtable());
            if (sheetSides.size() == 1) {
                doubleSided = true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            logger.warn("Could not determine number of sides in template.");
        }

        assembly.extend(nslots, parms, doubleSided);

        //// ADD SHEETS TO TEMPLATE

        int finalSize = assembly.getFinalSize();
        int nSheetsToAdd = assembly.getNumbers().length - nGroups;

        ////// DUPLICATE printgroup and sheets
        // optionally a single sided group is inserted
        if (assembly.getInsertAt() > 0 && assembly.getInsertAt() <= nGroups) {
            logger.warn("INSERTAT" + assembly.getInsertAt());
            Vector sheetSlotsV = duplicatePrintGroup(ctx, lastGroup.getId(), assembly.getInsertAt() - 1,
                    lastGroup.getDescription(), false);
            spV.insertElementAt(sheetSlotsV, assembly.getInsertAt() - 1);
            nGroups++;
            nSheetsToAdd--;
        }

        // The remaining copies are appended at indices nGroups, nGroups + 1 and so on, and a copy
        // is single-sided when its index equals insertAt - 1. With 2 groups, 2 to add and insertAt
        // 4, index 2 is duplex and index 3 is single-sided.
        for (int i = 0; i < nSheetsToAdd; i++) {
            logger.warn("SHEETS2ADD" + nSheetsToAdd);

            Vector sheetSlotsV;
            boolean duplex = (nGroups + i) != (assembly.getInsertAt() - 1);
            sheetSlotsV = duplicatePrintGroup(ctx, lastGroup.getId(), nGroups + i, lastGroup.getDescription(), duplex);
            spV.add(sheetSlotsV);
        }

        //// update the page count of the book

        Book book = (Book) imp.getTheBook().iterator().next();
        LookupMgr.getPagelistManagerLocal().updateBook(ctx.getShardId(), book.getId(), finalSize, book.getBookName(),
                book.getVTrim(), book.getHTrim());

        String assembly2 = parms.getAssembly();
        if (doubleSided) {
            assembly2 = "SingleSided";
        }

        renumber(ctx, imp, assembly, assembly2, spV);
    }

    /**
     * Returns the sheet slots whose imposition layer has index i, in the input's order.
     */
    private Vector filterSheetSlots(Collection sheetSlots, int i) {
        Vector v = new Vector();
        Iterator iter = sheetSlots.iterator();
        SheetSlot ss;
        ImpositionLayer curLayer;
        while (iter.hasNext()) {
            ss = (SheetSlot) iter.next();
            curLayer = ss.getTheImpositionLayer();
            if (curLayer.getLayerIndex() == i) {
                v.add(ss);
            }
        }
        return v;

    }

    /**
     * Rewires each sheet slot to the page slot the assembly assigns it and binds it to the
     * matching section. For each group in index order, taking its slots from spV, a slot's page
     * index is turned into its rank among the group's page indices. That rank in row
     * printGroupIndex of the numbers table gives the new page index, and the same cell of the
     * section table gives the section. The group count must equal the table's row count. Page
     * slots are looked up by position, so their page indices must run from 0 without gaps.
     */
    private void renumber(FastTrackContext ctx, Imposition imp, Assembly assembly, String assemblyString, Vector spV) throws Exception {

        int[][] pbindices = assembly.getNumbers();

        int[][] sections = assembly.getSectionNumbers();

        // Sections are indexed by section number, hence one entry more than the number of
        // sections. Existing sections are registered the first time they are met, and missing ones
        // are created on demand and reused by later slots with the same number.
        Section[] mappings = new Section[assembly.getNumberOfSections() + 1];

        Vector pageSlotIds = EntityConvertorLib.convert(ctx, imp.getId(), "Imposition", "PageSlot", new Hashtable());
        Vector pageSlots = new Vector(EntityConvertorLib.loadEntitiesLocal(ctx, "PageSlot", pageSlotIds));
        Collections.sort(pageSlots, new SlotComparator());
        Vector groupIds = new Vector(EntityConvertorLib.convert(ctx, imp.getId(), "Imposition", "PrintGroup",
                new Hashtable()));
        final Vector printGroups = new Vector(EntityConvertorLib.loadEntitiesLocal(ctx, "PrintGroup", groupIds));
        Collections.sort(printGroups, new GroupIndexComparator());

        Iterator groups = printGroups.iterator();
        PrintGroup pg = null;
        int j = 0;
        int nGroups = printGroups.size();
        if (nGroups != pbindices.length) {
            throw new FastTrackException("Internal error in renumbering " + nGroups + "!=" + pbindices.length);
        }

        SheetSlot ss = null;
        PageSlot ps = null;
        while (groups.hasNext()) {

            pg = (PrintGroup) groups.next();
            int printGroupIndex = pg.getPrintGroupIndex();
            logger.debug("renumbering groupIndex:" + printGroupIndex + ";GroupId:" + pg.getId());

            // pgSections is a writable copy of the group's sections that collects the sections
            // registered or created for this group; it is written back once all layers are done.
            Collection pgSections = CMR.RWCopy(pg.getTheSection());
            Vector sheetSlots = (Vector) spV.get(printGroupIndex);
            Collections.sort(sheetSlots, new BasicSheetSlotComparator());

            // A section already in the template claims its number in mappings the first time any
            // group is seen with it.
            Iterator sectionIt = pg.getTheSection().iterator();
            while (sectionIt.hasNext()) {
                Section section = (Section) sectionIt.next();
                if (mappings[section.getSectionNumber()] == null) {
                    mappings[section.getSectionNumber()] = section;
                    pgSections.add(section);
                }
            }

            // Maps each page index of the group to its rank: slots on pages 12, 8 and 10 give 8 to
            // 0, 10 to 1 and 12 to 2. The ranks are taken before any slot is rewired, so rewiring
            // does not change later lookups.
            Vector psbindices = new Vector(sheetSlots.size());
            for (int x = 0; x < sheetSlots.size(); x++) {
                ss = (SheetSlot) sheetSlots.get(x);
                ps = ss.getThePageSlot();
                psbindices.add(x, ps.getPageIndex());
            }
            Collections.sort(psbindices);
            Hashtable sortedIndices = new Hashtable();
            for (int x = 0; x < psbindices.size(); x++) {
                sortedIndices.put(psbindices.get(x), x);
            }

            Vector allSheetSlots = sheetSlots;
            // With one layer, all of the group's slots are handled together; with several, each
            // pass handles the slots of one layer index. Slots are visited in SheetSlotComparator
            // order for the assembly name, but each slot's target comes from its page-index rank,
            // not from its position in that order.
            for (int layerIndex = 0; layerIndex < imp.getTheImpositionLayer().size(); layerIndex++) {
                if (imp.getTheImpositionLayer().size() > 1) {
                    sheetSlots = filterSheetSlots(allSheetSlots, layerIndex);
                }
                Collections.sort(sheetSlots, new SheetSlotComparator(assemblyString));

                logger.debug("Renumbering group:" + printGroupIndex);
                // so we have them sorted indexed by page index
                int sheetSlotIndex = 0;
                while (sheetSlotIndex < sheetSlots.size()) {
                    ss = (SheetSlot) sheetSlots.get(sheetSlotIndex);
                    ps = ss.getThePageSlot();
                    // the position of the page index within the sorted page indices of this group
                    Integer psbindex = (Integer) sortedIndices.get(ps.getPageIndex());
                    // A missing rank or a rank outside the row throws here; the error is logged
                    // with the group and rethrown.
                    Integer pindex = null;
                    try {
                        pindex = pbindices[printGroupIndex][psbindex];
                    } catch (Exception e) {
                        logger.error("Error finding page for index group: " + printGroupIndex + " pbindex: " + psbindex);
                        throw e;
                    }
                    logger.debug("groupIndex: " + printGroupIndex + " pbindex: " + psbindex + " ----> pageIndex:"
                            + pindex);
                    try {

                        int newPageIndex = pindex.intValue();

                        // pageSlots is sorted by page index, so position newPageIndex is taken as
                        // the page slot with that index.
                        PageSlot pageSlot = (PageSlot) pageSlots.get(newPageIndex);
                        // pageSlot is the slot that has to be rewired

                        // take over the trim size of the template slot
                        pageSlot.setHTrim(ps.getHTrim());
                        pageSlot.setVTrim(ps.getVTrim());

                        // The section number comes from the same table cell as the new page index.
                        int secIndex = sections[printGroupIndex][psbindex];
                        logger.info("Setting sheet slot " + printGroupIndex + "," + sheetSlotIndex + " >>>>> "
                                + pageSlot.getPageIndex() + "," + secIndex);
                        ss.setThePageSlot(pageSlot);

                        Section section = mappings[secIndex];
                        // A section number not seen yet gets a new section, created for this group
                        // and recorded in mappings so later slots with that number reuse it.
                        if (section == null) {
                            section = SectionUtil.getLocalHome().create(ctx.getJobId(), null, secIndex, null, 0, 0);
                            section.setThePrintGroup(pg);
                            pgSections.add(section);
                            mappings[secIndex] = section;
                        }
                        // bind the sheet slot to its section
                        ss.setTheSection(section);
                        sheetSlotIndex++;
                    } catch (Exception e) {
                        logger.error("Error binding page with index " + String.valueOf(pindex));
                        throw e;
                    }

                }
            }
            // The group's section list is replaced by the collected copy.
            pg.setTheSection(pgSections);
        }

    }

    /**
     * Builds the imposition's Uri of type FTImposition for the job, has the file manager bean
     * create its dummy file if it does not exist yet, and returns that file's URL.
     */
    private BG_TURL createUrl(FastTrackContext ctx, String impId) throws FinderException, NamingException,
            UnsupportedEncodingException, RemoteException, Exception, FastTrackException, CreateException {
        String jid = ctx.getJobId();
        Uri url = new Uri(jid, "FTImposition", impId);
        FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(ctx, url);
        return url.getDummyFileUrl(ctx);
    }

    /**
     * The lifecycle callbacks do no work; the bean's only fields are its logger and the session
     * context.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext aSessionContext) {
        // Set by the container; getSessionContext returns the stored value.
        iSessionContext = aSessionContext;
    }

    protected SessionContext iSessionContext = null;

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

    public void taskStarted(String jid, AT_TTicket tt) throws FastTrackException {
        logger.info("task started in Book2Imposition");
    }

    /**
     * Only logs whether the chain finished, and returns chainFinished unchanged.
     */
    public boolean taskFinished(String jid, AT_TTicket tt, boolean chainFinished) throws FastTrackException {
        logger.info("task finished in Book2Imposition");
        if (chainFinished) {
            logger.info("chain finished");
        } else {
            logger.info("chain not finished");
        }

        return chainFinished;
    }

    /**
     * No set-up is done before taskExecute.
     */
    public void taskInit(String jobId, AT_TTicket topt, TM_TProxy tmProxy) throws FastTrackException {
    }

}
