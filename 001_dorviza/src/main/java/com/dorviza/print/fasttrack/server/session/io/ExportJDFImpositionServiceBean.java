/*
 * Builds a JDF job file from an imposition stored in the job database and writes it to a URL. The
 * public exportJDF overloads load the imposition and an optional proof set, create the JDF root,
 * hand it to exportImposition, write the file and broadcast a file event. With layer generation
 * on, exportRunlist (through exportPagelist and exportLayer) builds the Document RunList and one
 * PageList per book, and exportMarkRunlist builds the Marks RunList. exportLayout then places
 * content and mark objects whose Ord values come from the tables those two return, and colorant
 * control and an output RunList are added. Without layer generation only the runlist and page
 * lists are written. The layernames and booknames fields collect names during an export, are reset
 * in exportRunlist and are handed to the context as smart names at the end.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.FastTrack2JDFTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.FastTrack2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PlateSetSet;
import com.dorviza.print.fasttrack.server.lib.layout.LFlatSet;
import com.dorviza.print.fasttrack.server.services.EventPollerService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.apache.commons.lang.enums.ValuedEnum;
import org.cip4.jdflib.auto.JDFAutoLayoutElement;
import org.cip4.jdflib.auto.JDFAutoMedia;
import org.cip4.jdflib.auto.JDFAutoPart;
import org.cip4.jdflib.core.JDFAudit;
import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFException;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.JDFSeparationList;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.datatypes.JDFIntegerRangeList;
import org.cip4.jdflib.datatypes.JDFMatrix;
import org.cip4.jdflib.datatypes.JDFRectangle;
import org.cip4.jdflib.datatypes.JDFXYPair;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFMarkObject;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.JDFSignature;
import org.cip4.jdflib.resource.process.JDFColor;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantAlias;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFContentObject;
import org.cip4.jdflib.resource.process.JDFLayout;
import org.cip4.jdflib.resource.process.JDFLayoutElement;
import org.cip4.jdflib.resource.process.JDFMedia;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.cip4.jdflib.resource.process.JDFSeparationSpec;
import org.cip4.jdflib.resource.process.JDFSurface;
import org.cip4.jdflib.resource.process.postpress.JDFSheet;
import org.jboss.logging.Logger;

/**
 * This is the bean class for the ExportJDFImpositionServiceBean enterprise bean.
 *
 * Mapping between impositions and JDF elements:
 *
 * per book
 * PageList  -- PageList (per layer) -- PageData (per page slot)
 *
 *          Layout [Signature] --  Sheet  --  Surface -- ContentObject (Page)
 *                                  |                  -- MarkObject (Mark)
 *                                  -- Media
 */
public class ExportJDFImpositionServiceBean implements SessionBean {
    /**
     * Logs under the name of the ExportJDFImpositionService class rather than this bean class, so
     * log configuration for that name also covers this bean.
     */
    protected Logger logger = Logger.getLogger( ExportJDFImpositionService.class.getName());

    /**
     * Index into the unit table of IOB_Size2Size whose entry is 72 units per inch; convert() uses
     * it as the target unit.
     */
    private static int IOB_cDPT = 0;
    /**
     * Index into the unit table of IOB_Size2Size whose entry is 25.4 units per inch, so values
     * stored in the entities are read as millimetres.
     */
    private static int IOB_cMM = 1;

    /**
     * Underscore-joined names of every layer exported, in export order; a layer exported for
     * several books is added once per book.
     */
    private String layernames = "";
    /**
     * Underscore-joined names of the books exported; both name fields live on the bean instance
     * and keep their text until exportRunlist clears them.
     */
    private String booknames = "";
    /**
     * Appends with a "_" separator only when text is already present, so adding "A" and then "B"
     * gives "A_B".
     */
    private void addlayername(String layername) {
        if ( layernames.length() > 0) layernames += "_" ;
        layernames += layername;
    }

    /**
     * Called once per book from exportPagelist; joins names the same way, for example "Cover" then
     * "Body" gives "Cover_Body".
     */
    private void addbookname(String bookname) {
        if ( booknames.length() > 0) booknames += "_" ;
        booknames += bookname;
    }

    /**
     * The table holds units per inch for each index, so the result is v scaled by to-units over
     * from-units. From millimetres to index 0: 210 * (72 / 25.4) is about 595.28. Equal indexes
     * return v unchanged, and no constant here names index 2, whose entry is 1.
     */
    private static double IOB_Size2Size(double v, int from, int to ) {
        double[] cSize2Dpt = new double[]{72, 25.4, 1};
        if ( from == to ) return v;
        return v * ( cSize2Dpt[to] / cSize2Dpt[from]);
    }

    /**
     * Returns true when this pageassign is the first or last page in the book
     */
    private boolean isFirstLast(PageAssignment pageAssign) throws Exception {
        // check if first
        if (pageAssign == null || pageAssign.getThePage() == null) return false;
        // Only a page assigned to exactly two slot layers can qualify; any other count returns
        // false at once.
        if (pageAssign.getThePageSlotLayer().size() != 2) return false;
        Iterator iter = pageAssign.getThePageSlotLayer().iterator();
        PageSlotLayer b1 = (PageSlotLayer) iter.next();
        PageSlot b1s = b1.getThePageSlot();
        PageSlotLayer b2 = (PageSlotLayer) iter.next();
        PageSlot b2s = b2.getThePageSlot();
        // Normalises the pair so b1s is the slot at page index 0; the empty branch means b1s
        // already is, and when neither slot has page index 0 the page cannot qualify.
        if (b1s.getPageIndex() == 0) {
        } else {
            // The second slot holds page index 0, so the two are swapped to keep the check below
            // the same for both orders.
            if (b2s.getPageIndex() == 0) {
                PageSlot p = b1s;
                b1s = b2s;
                b2s = p;
            } else {
                return false;
            }
        }

        ReaderSpread spr1 = b1s.getTheReaderSpread();
        // The reader position is the spread's begin index plus the slot's spread index; the result
        // is true only when the index-0 slot sits at position 0 and the other at position -1. For
        // example begin 0 and index 0 gives 0, begin -2 and index 1 gives -1.
        if (spr1.getBeginIndex() + b1s.getSpreadIndex() == 0) {
            ReaderSpread spr2 = b2s.getTheReaderSpread();
            if (spr2.getBeginIndex() + b2s.getSpreadIndex() == -1) {
                return true;
            }
        }
        return false;
    }
    /**
     * Appends a PageListRef whose rRef points at the book PageList. When a per-layer PageList
     * carrying LayerIDs is passed, a Part child copies those LayerIDs so the reference selects
     * that layer's part; with null only the plain reference is written.
     */
    private void addReference(KElement parent, JDFResource newRes, KElement pageList) {
        KElement addPlaceHolder = parent.appendElement("PageListRef", "");
        addPlaceHolder.setAttribute("rRef", newRes.getID());
        // Single-layer and proof paths pass null here, so their references carry no Part.
        if (pageList != null && pageList.hasAttribute("LayerIDs")) {
            KElement mapref = addPlaceHolder.appendElement("Part", "");
            mapref.setAttribute("LayerIDs", pageList.getAttribute("LayerIDs"));
        }
    }
    /**
     * Placeholder sheet attributes written on a proofed PageData whose slot cannot be traced to a
     * sheet: web 1, sheet index 1, side 0 and the name "NoImposition".
     */
    private void setDummySheetAttributes(KElement _run) {
        _run.setAttribute("EG:Web", "1");
        _run.setAttribute("EG:SheetIndex", "1");
        _run.setAttribute("EG:SheetSide", "0");
        _run.setAttribute("EG:SheetName", "NoImposition");
    }

    /**
     * Appends one PageData per page slot of the book for one layer, to the book PageList or, when
     * mergeRes is given, to that per-layer PageList, and adds the matching runs to runList.
     * Returns a Vector indexed by page-list position whose entries are the run count NPages
     * reached for that page; exportLayout uses these as content Ord values. NPages starts at
     * nrpages minus one and each run increments it before it is recorded, so the first recorded
     * value equals nrpages.
     */
    private Vector exportLayer(RunListIdentification identification, JDFRunList runList, JDFResource roomformation, KElement mergeRes, Book book, ImpositionLayer layer, ProofSet set, boolean emptyPages, int nrpages) throws Exception {
        addlayername(layer.getLayerName());

        // Copied into a Vector so that sorting by spread number does not reorder the entity's own
        // collection.
        Vector allSpreads = new Vector(book.getTheReaderSpread());
        Vector returnVector = new Vector();

        // Spreads are taken in ascending spread number, which fixes the order of PageData entries
        // and runs.
        Collections.sort(allSpreads, new SpreadComparator());
        // take spreads
        int roomformationCntr = 0;
        // Number of imposition layers, read lazily the first time a blank proofed page needs the
        // base layer; zero means not read yet.
        int layerCntr = 0;
        // Example: with nrpages 16, NPages starts at 15 and the first run makes it 16, which is
        // recorded for the first page.
        int NPages = nrpages - 1;

        // Each spread is handled on its own; PageData pairing for fold-outs never crosses a spread
        // boundary.
        for (Enumeration spreads = allSpreads.elements(); spreads.hasMoreElements();) {
            ReaderSpread spread = (ReaderSpread) spreads.nextElement();
            // Reset per spread, so the first slot of each spread sees no previous PageData.
            KElement pagedata = null;
            // Slots of the spread in ascending spread index, the order in which they are placed in
            // the page list.
            Vector v = new Vector(spread.getThePageSlot());
            Collections.sort(v, new PageSlotComparator());
                Enumeration e = v.elements();
                PageSlot nextslot = null;
                // The step takes nextslot when the placement code below has already read one slot
                // ahead and not consumed it; otherwise it reads the next slot from the
                // enumeration. This way a page covering several consecutive slots consumes them,
                // and the first slot past that span is still processed instead of being lost.
                for ( PageSlot slot = e.hasMoreElements() ? (PageSlot) e.nextElement() : null; slot != null; slot = ( nextslot == null) ?( e.hasMoreElements() ? (PageSlot) e.nextElement() : null) : nextslot) {

                // Status of this slot on this layer; its page assignment is read at once, while
                // the page itself is null for empty or blank slots.
                PageSlotLayer status = LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerLocal(book.getJid(), slot.getId(),  layer.getId());
                Page page = status.getThePageAssignment().getThePage();

                // whenever pages are imposed in reverse ( head on head) create the first page as a separate spread
                nextslot = null;
                // Reader position of the slot: spread begin index plus the slot's index in the
                // spread, for example begin 4 and index 1 gives 5.
                int readerSpread = slot.getTheReaderSpread().getBeginIndex() + slot.getSpreadIndex();
                boolean flipped=false ;
                // Any slot before position -1 counts as flipped.
                if ( readerSpread < -1) flipped=true ;

                // From position 0 upward a slot is flipped when some other slot of the same spread
                // has a larger spread index, that is when it is not the last slot of its spread.
                // In a spread with slot indexes 0 and 1, slot 0 is flipped and slot 1 is not;
                // position -1 itself is never flipped here.
                if ( readerSpread > -1) {
                    for ( Enumeration esl = v.elements(); esl.hasMoreElements(); ) {
                        PageSlot s = ( esl.hasMoreElements() ? (PageSlot)esl.nextElement() : null) ;
                        if ( s.getSpreadIndex() > slot.getSpreadIndex()) flipped=true ;
                    }
                }

                // Kept so the fold-out attributes of this slot and the previous one can be paired
                // below.
                KElement prevpagedata = pagedata ;

                // With a proof set, flipped slots are skipped altogether: no PageData, no run and
                // no position is recorded for them. Without a proof set every slot is exported and
                // flipped only affects fold-out pairing.
                if ( !flipped || set == null) {
                    // Without a per-layer PageList the PageData goes straight into the book
                    // PageList; otherwise into that layer's child PageList.
                    if ( mergeRes == null ) {
                        pagedata = roomformation.appendElement("PageData", "");
                    } else {
                        // merge
                        pagedata = mergeRes.appendElement("PageData", "");
                    }

                    // Counts the PageData entries added in this call; entry n has page-list index
                    // n minus one, which is the value written as PageListIndex.
                    roomformationCntr++ ;
                    pagedata.setAttribute("EG:FID", slot.getId());
                    // ProductID comes from the slot layer here, while runs for placed pages take
                    // it from the page.
                    if ( status.getPid() != null) {
                        pagedata.setAttribute("ProductID", status.getPid());
                    }
                    JDFRunList run ;

                    // Page index of the slot; exportFolio uses order + 1 as the folio when the
                    // slot has none.
                    int order = slot.getPageIndex();
                    // Proof path: every run refers to a proof file instead of the page's own file.
                    if(set != null) {
                        // get image based upon proofing setup
                        if ( page != null) {
                            // The incoming page name and file URL are written only when a page is
                            // assigned, and the URL only when its layer and incoming file exist.
                            pagedata.setAttribute( "EG:InComingPageName", page.getIncomingPageName()) ;
                            Layer ll = page.getTheLayer() ;

                            if ( ll != null ) {
                                IncomingFile incomingfile = ll.getTheIncomingFile();
                                if ( incomingfile != null)
                                    pagedata.setAttribute( "EG:InComingFileUrl", incomingfile.getTheFileProxy().getUrl()) ;
                            }
                        }
                        // Both attributes start as the running counter; exportFolio, called in
                        // each proof run path below, replaces PageLabel with the folio text.
                        pagedata.setAttribute("PageLabel", Integer.toString( roomformationCntr));
                        pagedata.setAttribute("FoldoutPages", Integer.toString( roomformationCntr));

                        // find the sheet in which this pagepart will end up
                        Collection sheetslots = slot.getTheSheetSlot() ;
                        // Only the first sheet slot returned for the page slot is used to find the
                        // sheet.
                        if ( sheetslots != null && !sheetslots.isEmpty()   ) {
                            logger.debug( "sheetslot found") ;
                            // When the first sheet slot is null no sheet attributes are written at
                            // all; each missing link further down falls back to the dummy
                            // attributes.
                            SheetSlot sslot = (SheetSlot) sheetslots.iterator().next() ;
                            if ( sslot != null ) {
                                SheetSide sside = sslot.getTheSheetSide() ;
                                if ( sside != null) {
                                    // Side, web, sheet index and sheet name are copied as decimal
                                    // strings from the sheet side and its sheet.
                                    pagedata.setAttribute("EG:SheetSide", new Integer(sside.getSide()).toString()) ;
                                    Sheet sheet = sside.getTheSheet() ;
                                    if ( sheet != null) {
                                        pagedata.setAttribute("EG:Web", new Integer(sheet.getWeb()).toString()) ;
                                        pagedata.setAttribute("EG:SheetIndex", new Integer(sheet.getSheetIndex()).toString()) ;
                                        pagedata.setAttribute("EG:SheetName", sheet.getSheetName()) ;
                                    } else {
                                        logger.debug( "no sheet found") ;
                                        setDummySheetAttributes( pagedata);
                                    }
                                } else {
                                    logger.debug( "no sheetside found") ;
                                    setDummySheetAttributes( pagedata);
                                }
                            }
                        } else {
                            logger.debug( "no sheetslot found") ;
                            setDummySheetAttributes( pagedata);
                        }
                        // The proof file set of this proof set that holds the page of this slot
                        // layer, or null when none was made.
                        ProofFileSet pfs = getProofFileSet(set, status);
                        if (pfs == null) {
                            // no proof exists, insert a not proofed placeholder
                            run = exportDummyRun(mergeRes, status, roomformationCntr, runList, pagedata, roomformation, order, slot, identification, null, true);
                            NPages++;
                        } else {
                            // determine background
                            if ( status.getThePageAssignment().getThePage() == null) {
                                try{
                                    // Use case 1 never searches for a background layer.
                                    if ( book.getTheImposition().getUseCase() != 1) {
                                        if ( status.getThePageAssignment().getBlank() ) {
                                            // this is a blank placeholder page. try to find the base layer
                                            if ( layerCntr == 0) {
                                                Imposition _i = book.getTheImposition();
                                                layerCntr = _i.getTheImpositionLayer().size();
                                            }
                                            // The layer is not the last one when its index plus
                                            // one is below the layer count; with 3 layers, layer 0
                                            // gives 1 < 3 and the search looks for the slot layer
                                            // whose layer index is 2.
                                            if ( ( layer.getLayerIndex() +1) < layerCntr ) {
                                                // find page slot layer
                                                for (PageSlotLayer who : (Collection<PageSlotLayer>) slot.getThePageSlotLayer()) {
                                                    // The slot layer on the last layer replaces status,
                                                    // so the page and EG:FID below come from that layer.
                                                    if  ( ( who.getTheImpositionLayer().getLayerIndex() +1) == layerCntr) {
                                                        status = who ;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                } catch( Exception ex) {
                                    logger.error( "Error while searching for background layer of empty or blank page.") ;
                                    logger.error( ex.getMessage(), ex );
                                }
                            }

                            // Still no page after the background search, so a blank or empty
                            // reservation is written that carries the proof file set id as EG:FID.
                            if ( status.getThePageAssignment().getThePage() == null) {
                                // insert blank page reference
                                run = exportDummyRun(mergeRes, status, roomformationCntr, runList, pagedata, roomformation, order, slot, identification, pfs.getId(), false);
                                NPages++;
                            } else {
                                // Every occurrence of ".PDF" and ".pdf" is removed from the proof
                                // file URL before it is wrapped as a BG_TURL and added as a run.
                                String ff = pfs.getTheFileProxy().getUrl();
                                ff = ff.replace(".PDF", "") ;
                                ff = ff.replace(".pdf", "") ;

                                BG_TURL fileName = new BG_TURL(ff);

                                // The run covers exactly one page of the proof file, the one at
                                // this index.
                                int proofpageIndex = pfs.getPageIndexInProofFile();

                                // Added with the same page index as its first and last page, so
                                // NPages grows by one for it.
                                run = runList.addRun(fileName.toString(), proofpageIndex, proofpageIndex);
                                NPages++;
                                // The run name draws a fresh number from the shared identification
                                // counter, so every call gives a distinct "Run_<n>".
                                run.setRun("Run_" + identification.getId());
                                exportFolio( slot, order, pagedata);
                                // Overwrites the slot id written earlier with the id of the slot
                                // layer actually used, which may be the background layer's.
                                pagedata.setAttribute("EG:FID", status.getId());
                                run.setAttribute("EG:FID", pfs.getId());
                                run.setAttribute("PageListIndex", String.valueOf(roomformationCntr - 1));
                                JDFLayoutElement layoutelement = run.getLayoutElement();
                                roomformation.setAttribute( "EG:Variant", "test") ;
                                addReference(layoutelement, roomformation, mergeRes);
                            }
                        }
                        // record the run index of this page
                        if( returnVector.size()  < roomformationCntr)
                            returnVector.setSize( roomformationCntr);
                        // setSize pads with nulls, so after three pages the vector has size 3 and
                        // position 2 holds the run count reached for the third page.
                        returnVector.set( roomformationCntr-1, NPages);
                    } else {
                        // Non-proof path. When emptyPages is false every slot first gets an extra
                        // "RunEmpty_<n>" partition that counts as a run and refers to the page
                        // list; the run added further down then overwrites the position recorded
                        // for the slot.
                        if ( !emptyPages) {
                            // For this partition PageListIndex and the PageListRef are set on the
                            // partition itself, not on a layout element.
                            JDFRunList emptyRun = (JDFRunList) runList.addPartition( JDFResource.EnumPartIDKey.Run, "RunEmpty_"+identification.getId()) ;
                            NPages++;
                            exportFolio( slot, order, pagedata);
                            pagedata.setAttribute("EG:FID", status.getId());
                            emptyRun.setAttribute("PageListIndex", String.valueOf(roomformationCntr - 1));
                            addReference(emptyRun, roomformation, mergeRes);
                            // record the run index of this page
                            if(returnVector.size() < roomformationCntr)
                                returnVector.setSize(roomformationCntr);
                            returnVector.set(roomformationCntr - 1, NPages);
                        }
                        // export this dummy page
                        if ( status.getThePageAssignment().getThePage() == null) {
                            // Slot without a page: one partition named "RunBlank_<n>" when the
                            // assignment is blank, otherwise "RunEmpty_<n>".
                            run = exportDummyRun(mergeRes, status, roomformationCntr, runList, pagedata, roomformation, order, slot, identification);
                            NPages++;
                            // record the run index of this page
                            if(returnVector.size() < roomformationCntr)
                                returnVector.setSize(roomformationCntr);
                            returnVector.set(roomformationCntr - 1, NPages);
                        } else {
                            // A placed page takes the normalized file when one exists, otherwise
                            // the incoming file.
                            Page exportpage = status.getThePageAssignment().getThePage();
                            boolean original = false;
                            JDFIntegerRangeList v1;

                            // Normalized output is used only when the normalized file, its file
                            // proxy and the normalized page name are all present.
                            if (exportpage.getTheNormalizedFile() != null && exportpage.getTheNormalizedFile().getTheFileProxy() != null && exportpage.getNormalizedPageName() != null) {
                                original = true;
                            }

                            FileProxy fp = null;
                            String pagename = "";
                            if (original) {
                                fp = exportpage.getTheNormalizedFile().getTheFileProxy();
                                pagename = exportpage.getNormalizedPageName();
                            } else {
                                // The incoming file is reached through the page's layer, that
                                // layer's incoming file and its file proxy.
                                fp = exportpage.getTheLayer().getTheIncomingFile().getTheFileProxy();
                                pagename = exportpage.getIncomingPageName();
                            }

                            BG_TURL url = new BG_TURL(fp.getUrl());
                            if (!original) {
                                // For incoming files the run points to a folder named "Scope"
                                // beside the incoming file, using the same file part with ".grs"
                                // added when the imposition mode is 1 and ".pdf" otherwise.
                                url = new BG_TURL(new BG_TURL(url.Parent(), "Scope"), url.FilePart() + (( book.getTheImposition().getMode() ==1) ? ".grs" : ".pdf"));
                            }
                            // The page index must match the file chosen above, normalized or
                            // incoming.
                            int pageIndex = original ? exportpage.getNormalizedPageIndex() : exportpage.getIncomingPageIndex();

                            // One run per placed page, covering a single page; following slots
                            // with the same page reuse this run.
                            run = runList.addRun(url.toString(), pageIndex, pageIndex);
                            NPages++;

                            // EG:FID and ProductID of the run identify the page, while the
                            // PageData keeps the slot layer's id.
                            run.setAttribute("EG:FID", status.getThePageAssignment().getThePage().getId());
                            if (status.getThePageAssignment().getThePage().getPid() != null) {
                                run.setAttribute("ProductID", status.getThePageAssignment().getThePage().getPid());
                            }

                            // Names the run partition with a fresh counter value, for example
                            // "Run_5".
                            run.setRun("Run_" + identification.getId());

                            JDFLayoutElement layoutelement = run.getLayoutElement();

                            // Reads one slot ahead. If the same page is placed there the loop
                            // below consumes it; if not, it stays in nextslot and the loop header
                            // above processes it next.
                            nextslot = (  e.hasMoreElements() ) ?  (PageSlot) e.nextElement() : null;

                            v1 = new JDFIntegerRangeList();

                            if (original) {
                                v1.append(status.getThePageAssignment().getThePage().getNormalizedPageIndex());
                            } else {
                                v1.append(status.getThePageAssignment().getThePage().getIncomingPageIndex());
                            }

                            exportFolio( slot, order, pagedata);
                            // record the run index of this page
                            if( returnVector.size()  < roomformationCntr)
                                returnVector.setSize( roomformationCntr);
                            returnVector.set( roomformationCntr-1, NPages);

                            pagedata.setAttribute("EG:FID", status.getId());
                            // handle multiple placed parts
                            int start = roomformationCntr - 1;
                            // Start and end bound the page-list indexes this single run covers. A
                            // page placed on slots at indexes 4 and 5 ends as "4 ~ 5", a page on
                            // one slot as just "4".
                            int end = roomformationCntr - 1;

                            // Every page slot this page assignment is placed on, used to tell
                            // whether the slot read ahead shows the same page.
                            Collection spreadslots = status.getThePageAssignment().getThePageSlotLayer();
                            Vector spv = new Vector();
                            for (PageSlotLayer who : (Collection<PageSlotLayer>) spreadslots) {
                                spv.addElement(who.getThePageSlot());
                            }
                            // For a page placed both at reader position 0 and at -1 the range is
                            // widened by one entry on one side.
                            if ( isFirstLast( status.getThePageAssignment()) ) {
                                // the page is placed both as first and as last page
                                if ( slot.getPageIndex() == 0) {
                                    // On the page-index-0 slot start becomes -1: with counter 1
                                    // the range is "-1 ~ 0"; on the other slot end becomes the
                                    // counter, for example 15 and 16 give "15 ~ 16".
                                    start = -1 ;
                                } else {
                                    end = roomformationCntr  ;
                                }
                            }
                            // Consumes consecutive read-ahead slots while they hold the same page;
                            // each gets its own PageData but no run of its own.
                            for (; nextslot != null && spv.contains(nextslot) ; ) {
                                // Pairs the fold-out attributes of the previous and the current
                                // PageData, each naming the other's PageLabel, using flipped from
                                // the previous slot.
                                if ( flipped && prevpagedata != null && pagedata != null) {
                                    pagedata.setAttribute( "FoldOutPages", prevpagedata.getAttribute( "PageLabel")) ;
                                    prevpagedata.setAttribute( "FoldOutPages", pagedata.getAttribute( "PageLabel")) ;
                                }
                                PageSlot previousslot = slot ;
                                slot = nextslot;
                                // The status now belongs to the consumed slot so its id and
                                // product id are written on its PageData.
                                status = LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerLocal(book.getJid(), slot.getId(), layer.getId());

                                // keep record of reader spread
                                int oldsprd = readerSpread;
                                readerSpread = slot.getTheReaderSpread().getBeginIndex() + slot.getSpreadIndex();
                                order = slot.getPageIndex();
                                // A consumed slot is flipped only when its reader position
                                // directly follows the previous one and lands on -1 or 1; 0 then 1
                                // is flipped, 3 then 4 is not.
                                flipped = ( previousslot != null && ( oldsprd + 1 == readerSpread ) && ( ( readerSpread == -1 ) || (readerSpread == 1)));

                                prevpagedata = pagedata ;

                                // Each consumed slot adds PageData to the same parent the first
                                // slot used.
                                if (mergeRes == null ) {
                                    pagedata = roomformation.appendElement("PageData", "");
                                 } else {
                                    pagedata = mergeRes.appendElement("PageData", "");
                                }
                                // End moves to each consumed slot, so the range covers every slot
                                // of the page.
                                roomformationCntr++ ;
                                end = roomformationCntr - 1 ;
                                exportFolio( slot, order, pagedata);
                                pagedata.setAttribute("EG:FID", status.getId());
                                if (status.getPid() != null) {
                                    pagedata.setAttribute("ProductID", status.getPid());
                                }

                                nextslot = (  e.hasMoreElements() ) ?  (PageSlot) e.nextElement() : null;

                                // record the run index of this page
                                if( returnVector.size()  < roomformationCntr)
                                    returnVector.setSize( roomformationCntr);
                                // Every consumed slot records the same NPages, so all of them
                                // share the Ord of the single run.
                                returnVector.set( roomformationCntr-1, NPages);
                            }
                            // PageNames holds the page name from the file the run points to,
                            // normalized or incoming.
                            run.setAttribute("PageNames", pagename);
                            // A range is written only when the run covers more than one page-list
                            // entry.
                            if (start < end) {
                                layoutelement.setAttribute("PageListIndex", start + " ~ " + end);
                            } else {
                                layoutelement.setAttribute("PageListIndex", start + "");
                            }
                            // The reference is added once for the whole range.
                            addReference(layoutelement, roomformation, mergeRes);
                        }
                    }

                    // Uses the comment of the slot current at this point, which after a multi-slot
                    // page is the last slot consumed.
                    if (slot.getComment() != null) {
                        run.setAttribute("EG:Comment", slot.getComment());
                    }
                    // set foldoutpages ;
                    if ( flipped && pagedata !=null && prevpagedata != null) {
                        // Final fold-out pairing for the last slot handled, so a flipped slot and
                        // the one before it name each other's label.
                        pagedata.setAttribute( "FoldOutPages", prevpagedata.getAttribute( "PageLabel")) ;
                        prevpagedata.setAttribute( "FoldOutPages", pagedata.getAttribute( "PageLabel")) ;
                    }
                }
            }
        }
        // The proof-set caller ignores this vector; the other callers store it per layer.
        return returnVector;
    }

    /**
     * Plain empty or blank placeholder: no EG:FID on the run and not marked as not proofed.
     */
    private JDFRunList exportDummyRun(KElement mergeRes, PageSlotLayer status, int roomformationnumber, JDFRunList runList, KElement pagedata, JDFResource roomformation, int order, PageSlot slot, RunListIdentification identification) throws JDFException {
        return exportDummyRun(mergeRes, status, roomformationnumber, runList, pagedata, roomformation, order, slot, identification, null, false);
    }
    /**
     * The label picks Not_Proofed over Blank over Empty, and the partition is named "Run" + label
     * + "_" + next counter value, for example "RunBlank_7". The run always holds one page, so each
     * call accounts for one run position.
     */
    private JDFRunList exportDummyRun(KElement mergeRes, PageSlotLayer status, int roomformationnumber, JDFRunList runList, KElement pagedata, JDFResource roomformation, int order, PageSlot slot, RunListIdentification identification, String fid, Boolean notproofed) throws JDFException {
        String dummyString = "Empty";
        if (status.getThePageAssignment().getBlank()) {
            dummyString = "Blank";
        }
        // Not proofed wins even when the assignment is blank, which also selects a reservation
        // element below.
        if(notproofed){
            dummyString = "Not_Proofed";
        }
        // A partition of the document runlist keyed on Run, so each placeholder is a separate run.
        JDFRunList run = (JDFRunList) runList.addPartition(JDFResource.EnumPartIDKey.Run,  "Run" + dummyString + "_" + identification.getId());

        if(fid != null)
            run.setAttribute("EG:FID", fid);

        exportFolio( slot, order, pagedata);
        pagedata.setAttribute("EG:FID", status.getId());
        // The layout element carries the page-list index and the reference, like the element of a
        // normal run.
        JDFLayoutElement layoutelement = run.appendLayoutElement();
        layoutelement.setAttribute("PageListIndex", String.valueOf(roomformationnumber - 1));

        // Blank assignments are marked IsBlank; empty slots and not-proofed pages become
        // reservations.
        if (status.getThePageAssignment().getBlank() && !notproofed) {
            layoutelement.setIsBlank(true);
        } else {
            layoutelement.setElementType(JDFAutoLayoutElement.EnumElementType.Reservation);
        }
        addReference(layoutelement, roomformation, mergeRes);
        // NPage 1 keeps the placeholder at exactly one page, matching the single NPages increment
        // its callers make.
        run.setNPage(1);
        return run;
    }

    /**
     * Writes PageLabel as prefix + folio + suffix, using order + 1 when the slot has no folio.
     * Leading zeros of the folio are also appended to the prefix written as EG:PageLabelPrefix.
     * Prefix "A", folio "007" and no suffix give PageLabel "A007" and EG:PageLabelPrefix "A00".
     */
    private void exportFolio( PageSlot pageslot, int order, KElement roomformation_data) {
        String prefix = pageslot.getFolioPrefix() ;
        String suffix = pageslot.getFolioSufix() ;
        String folio = pageslot.getFolio() ;

        if ( prefix == null ) prefix = "" ;
        if ( suffix == null ) suffix = "" ;
        // Example: order 4 with no folio gives folio "5".
        if ( folio == null ) folio = Integer.toString( order + 1) ;

        // Nulls were replaced above, so a slot with only a folio gives a label equal to the folio.
        roomformation_data.setAttribute( "PageLabel", prefix + folio + suffix)  ;

        // leading zeros of the folio become part of the prefix
        int anchor = 0;
        // Stops at the first non-zero character; a folio of "0" alone moves its single zero into
        // the prefix too.
        for ( ; anchor < folio.length() && folio.substring(anchor, anchor+1).equals( "0"); ++anchor) {
            prefix += "0" ;
        }

        // Prefix and suffix attributes are written only when not empty, so an unprefixed folio
        // without leading zeros gets neither.
        if ( !prefix.isEmpty()) roomformation_data.setAttribute( "EG:PageLabelPrefix", prefix);
        if ( !suffix.isEmpty()) roomformation_data.setAttribute( "EG:PageLabelSufix", suffix);
    }

    /**
     * Scans the proof pages of the slot layer in iteration order and returns the file set of the
     * first one whose proof set id equals the given one; returns null when there are no proof
     * pages or none match.
     */
    private ProofFileSet getProofFileSet(ProofSet proofSet, PageSlotLayer page) {
        Vector vector = new Vector(page.getTheProofPage());
        Enumeration enumeration = vector.elements();
        ProofPage proof = enumeration.hasMoreElements() ? (ProofPage) enumeration.nextElement() : null;
        ProofFileSet fileSet = null;
        // Stops at the first match, so a second matching proof page is never seen.
        while (proof != null  && fileSet == null) {
            if (proof.getTheProofFileSet().getTheProofSet().getId().equals(proofSet.getId()))
                fileSet = proof.getTheProofFileSet();
            proof = enumeration.hasMoreElements() ? (ProofPage) enumeration.nextElement() : null;
        }
        return fileSet;
    }

    /**
     * Reads the layer index from the first proof page of the first proof file set;
     * Vector.firstElement throws NoSuchElementException when either collection is empty.
     */
    private int getImpositionLayerIndex(ProofSet proofSet) {
        int orderNumber = 0;
        Vector proofFileSets = new Vector(proofSet.getTheProofFileSet());
        // Which element is first depends on the iteration order of the entity collections.
        ProofFileSet proofFileSet = (ProofFileSet) proofFileSets.firstElement();
        Vector proofPages = new Vector(proofFileSet.getTheProofPage());
        ProofPage proofPage = (ProofPage) proofPages.firstElement();
        PageSlotLayer pageSlotLayer = proofPage.getThePageSlotLayer();
        ImpositionLayer impositionLayer = pageSlotLayer.getTheImpositionLayer();
        return impositionLayer.getLayerIndex();
    }

    /**
     * Same path as above, continuing from the slot to its spread and book and returning the book's
     * imposition index.
     */
    private int getImpositionIndex(ProofSet proofSet) {
        Vector proofFileSets = new Vector(proofSet.getTheProofFileSet());
        ProofFileSet proofFileSet = (ProofFileSet) proofFileSets.firstElement();
        Vector proofPages = new Vector(proofFileSet.getTheProofPage());
        ProofPage proofPage = (ProofPage) proofPages.firstElement();
        PageSlotLayer pageSlotLayer = proofPage.getThePageSlotLayer();
        PageSlot pageSlot = pageSlotLayer.getThePageSlot();
        ReaderSpread readerSpread = pageSlot.getTheReaderSpread();
        Book book = readerSpread.getTheBook();
        return book.getImpositionIndex();
    }

    /**
     * Exports one book. With a proof set only the proof set's layer is exported; with a single
     * layer named "untitled" its page data go straight into the book PageList; otherwise each
     * layer gets a child PageList. Returns a Vector indexed by layer index that holds each layer's
     * exportLayer result.
     */
    private Vector exportPagelist(RunListIdentification identification, JDFRunList runList, JDFResource roomformation, Book book, ProofSet set, boolean emptypages, Collection imposrestriction, int nrpages) throws Exception {
        roomformation.setAttribute("EG:FID", book.getId());
        Vector returnvector = new Vector();
        Vector imposrestrictionv ;

        addbookname( book.getBookName()) ;

        // A sorted copy, so the caller's collection keeps its order.
        imposrestrictionv = new Vector( imposrestriction) ;

        // Ascending layer index, so layer 0, when present, is exported first.
        Collections.sort( imposrestrictionv, new ImpositionLayerComparator()) ;

        if(set != null) {
            ImpositionLayer layer;
            // The proof set's layer index is used as a position in the sorted restriction list, so
            // the list must hold every layer from index 0 upward. In this branch the returned
            // vector stays empty.
            layer = (ImpositionLayer) imposrestrictionv.get(getImpositionLayerIndex(set));
            // No per-layer PageList and a start of 0, so NPages starts at -1 for the proof export.
            exportLayer( identification, runList, roomformation, null, book, layer, set, emptypages, 0);
        } else if ( imposrestrictionv.size()  == 1 && (( ImpositionLayer) imposrestrictionv.iterator().next()).getLayerName().equalsIgnoreCase( "untitled")) {
            // Matching ignores case, so "Untitled" also takes this branch.
            ImpositionLayer single = ( ImpositionLayer) imposrestrictionv.iterator().next();
            returnvector.setSize( single.getLayerIndex() + 1);
            returnvector.set( single.getLayerIndex(), exportLayer( identification, runList, roomformation, null, book, single, set, emptypages, nrpages));

        } else {
            // The book's run offset as passed by exportRunlist, kept so each layer's offset is
            // computed from it.
            int layerbase = nrpages ;
            // export every layer
            for ( ImpositionLayer layer : (Vector<ImpositionLayer>) imposrestrictionv ) {
                // Each layer gets its own PageList child of the book PageList, carrying the layer
                // id, name and LayerIDs.
                KElement mergeRes = roomformation.appendElement("PageList", "");
                mergeRes.setAttribute( "EG:FID", layer.getId());
                // LayerIDs names a one-layer range, for example "2 ~ 2" for layer index 2.
                mergeRes.setAttribute( "LayerIDs", String.valueOf( layer.getLayerIndex()) + " ~ " + String.valueOf( layer.getLayerIndex()));
                mergeRes.setAttribute( "DescriptiveName", layer.getLayerName());
                // Grows the vector so the layer's index can be set; positions of layers not
                // exported stay null.
                if ( returnvector.size() < layer.getLayerIndex() + 1) returnvector.setSize( layer.getLayerIndex() + 1);

                // calculate nr of pages before requesting new roomformation info
                if ( layer.getLayerIndex() > 0 && returnvector.firstElement() != null) {
                    // The run offset for a layer is layer index times the number of page
                    // entries layer 0 produced. Layers are sorted ascending, so layer 0, when
                    // exported, comes first, because firstElement() is read here; otherwise the
                    // starting value is kept. The offset is not cumulative: with 8 entries for
                    // layer 0, layer 1 starts 8 and layer 2 starts 16 over the starting value.
                    nrpages = layerbase + (  layer.getLayerIndex() * (( Vector)returnvector.firstElement()).size());
                }
                // For layer 0 nrpages is still the starting value, so its runs start at the book
                // offset.
                returnvector.set( layer.getLayerIndex(), exportLayer( identification, runList, roomformation, mergeRes, book,  layer, set, emptypages, nrpages));
            }
        }

        // Empty in the proof-set branch; otherwise sized to the highest exported layer index plus
        // one.
        return returnvector;
    }




    /**
     * Resets the name fields, creates the Document RunList and adds one PageList resource per book
     * in imposition-index order. With a proof set only the book whose imposition index matches the
     * proof set is exported. Returns one exportPagelist result per exported book, in that order,
     * which exportLayout reads by book imposition index.
     */
    private Vector exportRunlist(FastTrackContext context, RunListIdentification identification, JDFNode root, Imposition imposition, ProofSet proofSet, boolean emptypages, JDFResourceLink.EnumUsage usage, Collection imposrestriction) throws Exception {
        // create the document runlist and one PageList per book
        booknames = "" ;
        layernames = "" ;

        Vector allpagelist = new Vector();
        // A single document runlist shared by all books and layers, so run positions continue
        // across them.
        JDFRunList runList = (JDFRunList) root.appendMatchingResource("RunList", JDFNode.EnumProcessUsage.Document, root);
        runList.setResStatus(JDFResource.EnumResStatus.Available, true) ;
        JDFResource roomformation;

        Vector allbooks=null;

        // Copied before sorting so the entity collection keeps its order.
        allbooks = new Vector(imposition.getTheBook());
        // Books sorted by imposition index, so the run offsets below build up in that order.
        Collections.sort( allbooks, new BookComparator()) ;

        // when exporting a single proofset we still must check the sequence index (when there are many )
        int nrpages = 0 ;

        for ( Iterator iter = allbooks.iterator(); iter.hasNext(); ) {
            Book book = (Book) iter.next();
            // The proof set's book is looked up again for each book; every other book is skipped
            // and adds nothing to the result.
            if ( proofSet != null && book.getImpositionIndex() != getImpositionIndex(proofSet)) continue ;

            // The link usage is null when layers are generated and Input for a plain export.
            roomformation = root.addResource("PageList", JDFResource.EnumResourceClass.Parameter, usage,
                    null, root, null, null);
            roomformation.setResStatus(JDFResource.EnumResStatus.Available, true) ;

            if ( book.getComment() != null) roomformation.setAttribute( "EG:Comment", book.getComment()) ;
            if ( book.getBookName() != null) {
                roomformation.setAttribute("DescriptiveName", book.getBookName());
            }
            // Trim size in the unit of IOB_Size2Size index 0, written as "width height"; a 210 by
            // 297 mm trim gives about 595.28 and 841.89.
            roomformation.setAttribute("EG:TrimSize", convert(book.getHTrim()) +" "+ convert(book.getVTrim()));
            Vector vc = exportPagelist( identification, runList, roomformation, book, proofSet, emptypages, imposrestriction, nrpages*imposition.getTheImpositionLayer().size()) ;
            allpagelist.add( vc );
            // Adds the number of PageSlot entities EntityConvertorLib.convert returns for the
            // book, only when another book follows. The next book's offset is that sum times the
            // layer count: 8 slots and 2 layers make book 1 start at 16.
            if ( iter.hasNext() ) {
                nrpages += EntityConvertorLib.convert( context, book.getId(), "Book", "PageSlot", new Hashtable()).size() ;
            }
        }
        return allpagelist ;
    }

    /**
     * Millimetres to the index-0 unit; 10 mm gives about 28.35.
     */
    private double convert( double v) {
        return IOB_Size2Size( v, IOB_cMM, IOB_cDPT) ;
    }

    /**
     * Builds the Marks RunList. For every sheet side, in group, sheet and side order, it adds the
     * bottom marks PDF, then the side's JDF marks in mark-index order, then the top marks PDF. The
     * returned table maps a mark id to its run position. Bottom and top marks are keyed per side,
     * as "BM:" or "TM:" followed by the side id.
     */
    private Hashtable exportMarkRunlist(ServerContext context, RunListIdentification identification, JDFNode root, Imposition imposition) throws Exception {
        // Maps a mark id, or a "BM:"/"TM:" side key, to a zero-based run position; exportLayout
        // reads these as mark Ord values.
        Hashtable orderTable = new Hashtable();
        // A separate runlist with Marks usage, so its positions start again at zero.
        JDFRunList runlist = (JDFRunList) root.appendMatchingResource("RunList", JDFNode.EnumProcessUsage.Marks, root);
        runlist.setResStatus(JDFResource.EnumResStatus.Available, true);
        List printGroups = new ArrayList(imposition.getThePrintGroup());

        Collections.sort(printGroups, new GroupComparator());
        // Incremented only when a run is added, so it always equals the next free run position.
        int ordercounter = 0;
        // Counts every side visited, including sides that get no runs, so mark file names such as
        // BM3.pdf follow visit order across all groups and sheets.
        int sidecounter = 0 ;
        for (Iterator groups = printGroups.iterator(); groups.hasNext(); ) {
            PrintGroup group = (PrintGroup) groups.next();

            List sheets = new ArrayList(group.getTheSheet());
            Collections.sort(sheets, new SheetComparator());

            for (Iterator sheetsIt = sheets.iterator(); sheetsIt.hasNext(); ) {
                Sheet sheet = (Sheet) sheetsIt.next();
                List sides = new ArrayList(sheet.getTheSheetSide());
                Collections.sort(sides, new SheetSideComparator());
                for (Iterator sidesIt = sides.iterator(); sidesIt.hasNext(); ) {
                    SheetSide side = (SheetSide) sidesIt.next();
                    sidecounter++ ;
                    // create bottom and top marks
                    PDFOut pdfOut = new PDFOut();
                    // The side's plates are collected into a PlateSetSet, which is the input for
                    // building flat sets.
                    Collection plates = side.getThePlate();
                    PlateSetSet plateSetSet = new PlateSetSet();
                    plateSetSet.addPlates(plates);
                    FastTrack2PDFTicketParameters params = new FastTrack2PDFTicketParameters(new Hashtable(), context);
                    logger.debug( "ceating flatset for plateset " + plateSetSet.toString());
                    // Mark PDFs are named relative to the folder of the root's URL, which
                    // exportJDF sets to the target path before the export.
                    BG_TURL jobbase=BGTypesNativeProxy.local2url(root.getURL()).Parent();

                    // Only the first flat set is used; a side with no flat set gets no bottom
                    // marks, JDF marks or top marks.
                    Vector flatSets = LFlatSet.createFlatSets(context, plateSetSet, params);
                    // Nothing in this block runs when the flat set list is empty.
                    if(!flatSets.isEmpty()){
                        // The same flat set object is renamed for the bottom and then the top
                        // marks file.
                        LFlatSet flatSet = (LFlatSet)flatSets.firstElement();
                        String localfn="BM" + sidecounter + ".pdf" ;
                        String fb=new BG_TURL(jobbase, localfn).toString() ;
                        // the marks file gets a local name next to the job file
                        flatSet.setName( localfn);
                        flatSet.setResolvedName( localfn);
                        flatSet.setUri( fb);
                        // A null file means no bottom marks, so neither a run nor a "BM:" entry is
                        // added for the side.
                        File pdfFile = pdfOut.exportBottomMarks(context, flatSet);
                        if(pdfFile != null){
                            // The run URL is built from the job folder and the returned file's
                            // name, covering page 0 only.
                            runlist.addPDF(new BG_TURL( jobbase, pdfFile.getName()).toString(), 0, 0);
                            orderTable.put("BM:" + side.getId(), new Integer(ordercounter++));
                        }

                        Collection mrks = side.getTheSheetMark();
                        if(mrks.isEmpty()) {
                          mrks =  side.getTheSheetMark();
                        }
                        List marks = new ArrayList(mrks);

                        Collections.sort(marks, new MarkComparator());
                        for (Iterator markIt = marks.iterator(); markIt.hasNext();) {
                            SheetMark mark = (SheetMark) markIt.next();
                            // Only marks of type "JDF" get runs; others appear neither here nor in
                            // exportLayout.
                            if (mark.getType().equals("JDF")) {
                                FileProxy fileProxy = mark.getTheFileProxy();
                                // Each JDF mark adds one run from its file proxy URL, limited to
                                // its own page index.
                                runlist.addPDF(fileProxy.getUrl(), mark.getPageIndex(), mark.getPageIndex());
                                orderTable.put(mark.getId(), new Integer(ordercounter++));
                            }
                        }
                        // Top marks reuse the flat set with a "TM" file name and are added after
                        // the side's JDF marks, so they get the higher positions.
                        localfn="TM" + sidecounter + ".pdf" ;
                        fb=new BG_TURL(jobbase, localfn).toString() ;
                        flatSet.setName( localfn);
                        flatSet.setResolvedName( localfn);
                        flatSet.setUri( fb);

                        // As for bottom marks, a null file adds no run and no "TM:" entry.
                        pdfFile = pdfOut.exportTopMarks(context, flatSet);
                        if(pdfFile != null){
                            runlist.addPDF(new BG_TURL( jobbase, pdfFile.getName()).toString(), 0, 0);
                            orderTable.put("TM:" + side.getId(), new Integer(ordercounter++));
                        }
                    }
                }
            }
        }
        // Sides without a flat set have no keys in the table.
        return orderTable;
    }
    /**
     * Adds an unavailable output RunList with one PartVersion partition per exported layer, named
     * after the layer.
     */
    private void addOutRunList(JDFNode root, Imposition imposition, Collection imposrestriction) {
        // Unavailable status marks the runlist as something the process has yet to produce.
        JDFRunList runList = (JDFRunList) root.appendMatchingResource("RunList", JDFNode.ProcessUsage_AnyOutput, root);
        runList.setResStatus(JDFResource.EnumResStatus.Unavailable, true);
        // iterate layers
        int usecase = imposition.getUseCase() ;
        // Iterates layers in the order of the restriction collection.
        for ( ImpositionLayer layer : (Collection<ImpositionLayer>) imposrestriction) {
            // In use case 3 layer index 0 gets no output part, whatever the number of layers.
            if ( usecase == 3 && layer.getLayerIndex() == 0) continue ;
            JDFRunList insidepart = (JDFRunList) runList.addPartition(JDFResource.EnumPartIDKey.PartVersion, layer.getLayerName());
        }
    }

    /**
     * Writes the root attributes, picks the layers to export, then either builds the full layout
     * job or only the runlist and page lists. In the layout path the runlist and marks runlist
     * must be built first, since exportLayout takes their position tables.
     */
    private void exportImposition(FastTrackContext context, RunListIdentification ndx, JDFNode root,
                                  Imposition imposition, ProofSet proofSet, boolean emptyPages, boolean generateLayors,
                                  ElementSelection sel, ExportTicketParameters params) throws Exception {
        // Product id is written only when set, the job id always, and the lock flag only when the
        // imposition is locked.
        if (imposition.getPid() != null) {
            root.setAttribute("EG:ProductID", imposition.getPid());
        }
        root.setAttribute("EG:JID", imposition.getJid());
        if (imposition.getLocked()) {
            root.setAttribute("EG:Locked", String.valueOf(imposition.getLocked()));
        }

        // Selection filter passed to both element queries below; it asks for elements in
        // realization plate mode.
        Hashtable szElms = new Hashtable() ;
        szElms.put( "PlateMode", "realization");

        Collection imposrestriction;
        // Loads the layer entities of the selection; the other layer queries work on this
        // collection.
        Collection layers = EntityConvertorLib.loadEntitiesLocal(context, "ImpositionLayer", sel.getElementsOfType(context, "ImpositionLayer", szElms));
        imposrestriction = new Vector() ;
        // With a layer parameter only layers of that index are kept, which can leave the
        // restriction empty; without it every selected layer is exported.
        if(params.getLayer()!=null) {

            Iterator itr=layers.iterator() ;
            while(itr.hasNext()){
                ImpositionLayer imposlayer=(ImpositionLayer)itr.next();
                if(imposlayer.getLayerIndex() == params.getLayer().intValue())
                    imposrestriction.add(imposlayer) ;
            }
        } else {
            // Without a layer parameter the loaded collection itself is used as the restriction.
            imposrestriction = layers;
        }

        // Layout path: runlist, marks, layout, optional colorant control and output runlist.
        if (generateLayors) {
            // Declares the ICS versions that this layout output follows.
            root.setICSVersions(new VString("Base_L0-1.0 LayCrImp_L1-1.0"));
            // One entry per exported book, each a vector per layer of run positions per page-list
            // index.
            Vector fids = exportRunlist(context, ndx, root, imposition, proofSet, emptyPages, null, imposrestriction);
            // The marks runlist gets its own identification counter.
            Hashtable markIds = exportMarkRunlist((ServerContext) context, new RunListIdentification(), root, imposition);
            // Plate ids of the selection, reduced below to the ids of the plates that realize
            // them.
            Collection plates = sel.getElementsOfType("Plate");
            // The resulting id collection is consumed by exportColorantControl, which removes each
            // id once it is used.
            Collection realizedPlateIds = realizedPlates(context, plates);
            // Ids of the selected sheet sides; only these get surfaces and colorant partitions.
            Collection smss=sel.getElementsOfType( context, "SheetSide",szElms ) ;
            // Must follow exportRunlist and exportMarkRunlist, whose results supply the content
            // and mark Ord values.
            exportLayout(ndx, root, imposition,smss, imposrestriction, fids, markIds, params);

            // Colorant control is written only when the ticket parameters ask for colour mappings.
            if (params.getApplyColorMappings()) {
                exportColorantControl( ndx, root, imposition, imposrestriction, smss, realizedPlateIds) ;
            }

            // Added last, after the input resources.
            addOutRunList(root, imposition, imposrestriction );
        } else {
            // Without layout generation the root's EG:FID identifies the imposition, or the proof
            // set when one is exported.
            if ( proofSet == null ) root.setAttribute("EG:FID", imposition.getId());
            else root.setAttribute("EG:FID", proofSet.getId());
            // Page lists are linked as Input here, and the returned positions are not needed.
            exportRunlist(context, ndx, root, imposition, proofSet, emptyPages, JDFResourceLink.EnumUsage.Input, imposrestriction);
        }
    }

    /**
     * Returns one id per plate in iteration order: the realizing plate's id when the plate has
     * planned copies and a realizing plate, otherwise its own id. Two plates realized by the same
     * plate give that id twice.
     */
    private Collection realizedPlates(FastTrackContext context, Collection origPlates) {
        Collection realizedPlates = new Vector();
        Collection plates = EntityConvertorLib.loadEntitiesLocal(context, "Plate", origPlates);
        for(Iterator iter = plates.iterator(); iter.hasNext();){
            Plate p = (Plate)iter.next();
            // A plate with planned copies but no realizing plate keeps its own id.
            if(p.getNrPlannedCopies() > 0 && p.getRealizedBy() != null){
                realizedPlates.add(p.getRealizedBy().getId());
            }else{
                realizedPlates.add(p.getId());
            }
        }
        return realizedPlates;
    }

    /**
     * Builds a ColorantControl resource and a ColorSpaceConversionParams resource. Partitions go
     * by layer variant, print group, sheet, side and then layer id; each side lists the plates
     * used on that variant and aliases for each separation that maps a job ink to a plate ink.
     */
    private void exportColorantControl(RunListIdentification ndx, JDFNode root,
                                       Imposition imposition, Collection imposrestrictionl, Collection smss, Collection realizedPlateIds) throws Exception, IllegalArgumentException, FastTrackException, NoSuchFieldException, CreateException, NamingException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Every job ink becomes a colour in the pool, named by the ink, with the ink type as
        // colour book.
        Collection jobinks = imposition.getJobInks();
        JDFColorantControl ctrlres =
                (JDFColorantControl) root.appendMatchingResource("ColorantControl",
                        JDFNode.EnumProcessUsage.AnyInput, root);
        // The conversion parameters only state that ICC profiles in the page description are to be
        // used.
        JDFResource rcscs = root.appendMatchingResource("ColorSpaceConversionParams",
                JDFNode.EnumProcessUsage.AnyInput, root);
        rcscs.setAttribute("ICCProfileUsage", "UsePDL");
        // Implicit part usage lets consumers use parent values for parts that are not partitioned
        // out.
        ctrlres.setPartUsage(JDFResource.EnumPartUsage.Implicit);
        JDFColorPool colpool = ctrlres.appendColorPool();
        ctrlres.setResStatus(JDFResource.EnumResStatus.Available, true) ;
        // The colour pool is filled once and is not partitioned.
        for (Iterator iter = jobinks.iterator(); iter.hasNext(); ) {
            Ink jobink = (Ink) iter.next();

            JDFColor col = colpool.appendColor();
            col.setName(jobink.getName());
            col.setColorBookEntry(jobink.getName());
            col.setColorBook(jobink.getType());
        }
        JDFColorantControl curctrlres = null;
        Collection allgroups = imposition.getThePrintGroup();
        int usecase = imposition.getUseCase() ;
        // One PartVersion partition per exported layer, named after the layer.
        for ( ImpositionLayer layer : (Collection<ImpositionLayer>) imposrestrictionl) {
            // In use case 3 layer 0 is skipped only when the imposition has more than one layer.
            if ( usecase == 3 && layer.getLayerIndex() == 0 && imposition.getTheImpositionLayer().size() > 1 ) continue ;
            // Every partition below belongs to this layer variant.
            curctrlres = (JDFColorantControl) ctrlres.addPartition(JDFResource.EnumPartIDKey.PartVersion, layer.getLayerName());
            for (Iterator groups = allgroups.iterator(); groups.hasNext(); ) {
                PrintGroup group = (PrintGroup) groups.next();

                // Groups and sheets are taken in collection order here, unsorted.
                JDFColorantControl signatureCtrlres = (JDFColorantControl) curctrlres.addPartition(JDFResource.EnumPartIDKey.SignatureName, group.getName());
                for (Iterator sheets = group.getTheSheet().iterator(); sheets.hasNext(); ) {
                    Sheet sheet = (Sheet) sheets.next();
                    // Sheet partitions use the JDF sheet name, which is also set as an attribute.
                    JDFColorantControl sideCtrlres = (JDFColorantControl) signatureCtrlres.addPartition(JDFResource.EnumPartIDKey.SheetName, sheet.getJdfSheetName());
                    sideCtrlres.setSheetName(sheet.getJdfSheetName());
                    for (Iterator sides = sheet.getTheSheetSide().iterator(); sides.hasNext(); ) {
                        SheetSide side = (SheetSide) sides.next();
                        // Sides not in the selection get no partition.
                        if(!smss.contains(side.getId())) continue ;

                        // The side value is compared with the front and back constants to choose
                        // the Side key.
                        int jdfSide = Integer.valueOf(side.getSide());
                        JDFAutoPart.EnumSide segs = null;
                        if (jdfSide == FastTrackConstants.SHEET_SIDE_FRONT) {
                            segs = JDFAutoPart.EnumSide.Front;
                        } else if (jdfSide == FastTrackConstants.SHEET_SIDE_BACK) {
                            segs = JDFAutoPart.EnumSide.Back;
                        }

                        // Per-side partition under the sheet partition.
                        JDFColorantControl sideSideCtrlres = (JDFColorantControl) sideCtrlres.addPartition(JDFResource.EnumPartIDKey.Side, segs);
                        Collection plts = new Vector() ;
                        Hashtable repl = new Hashtable() ;
                        Collection seps = side.getThePlate() ;
                        Collection tmpseps = new Vector() ;
                        // For each plate on the side still listed in realizedPlateIds, every
                        // separation on the current layer that is not replaced maps its ink name
                        // to the plate's ink name. A plate with at least one match contributes all
                        // its separations, is listed on the side and has its id removed, so it
                        // cannot match again on a later side or layer.
                        for ( Plate plt: (Collection<Plate>) seps ) {

                            // Set when at least one separation of the plate belongs to the current
                            // layer.
                            boolean done=false;
                            // Plates whose id is no longer listed, or never was, are ignored on
                            // this side.
                            if( realizedPlateIds.contains(plt.getId())){

                                Collection sepsins =  plt.getTheSeparation() ;
                                if ( sepsins.size() > 1) {
                                    logger.debug( "multiple separations found for a single plate") ;
                                    for( Separation s : (Collection<Separation>) sepsins) logger.debug( "SEP=" + s.getTheInk().getName());
                                }

                                // With several separations on one plate, each matching one adds
                                // its own ink to the same plate ink.
                                for ( Separation sep : (Collection<Separation>) sepsins) {
                                    // skip separations that have been replaced
                                    if ( sep.getReplacedBy() != null) continue ;
                                    // Only separations on the variant layer being written create
                                    // mappings.
                                    if ( sep.getTheImpositionLayer().getLayerIndex() == layer.getLayerIndex() ){
                                        repl.put( sep.getTheInk().getName(), plt.getTheInk().getName()) ;
                                        done=true;
                                    }
                                }
                                // All separations of the plate are kept, including replaced ones
                                // and those on other layers; the alias loop filters them again.
                                if ( done ) {
                                    tmpseps.addAll( plt.getTheSeparation()) ;
                                    plts.add(plt);
                                    realizedPlateIds.remove(plt.getId());
                                }
                            }
                        }
                        // Lists one separation spec per plate used on this side and variant.
                        JDFSeparationList jdb = sideSideCtrlres.appendColorantParams() ;
                        for ( Plate plt : (Collection<Plate>) plts ) {
                            // Each spec names the plate ink and carries the plate's product id and
                            // entity id.
                            JDFSeparationSpec spec = jdb.appendSeparationSpec() ;
                            spec.setName( plt.getTheInk().getName()) ;
                            spec.setAttribute( "EG:PlateID", plt.getPid()) ;
                            spec.setAttribute( "EG:FID", plt.getId()) ;
                        }
                        // Per side, not per colour layer: a change on any colour layer keeps the
                        // partitions checked after it.
                        boolean hadchanges = false ;
                        // all alias entries belonging to this plate
                        for ( Iterator itl = imposition.getTheImpositionLayer().iterator(); itl.hasNext() ;) {
                            ImpositionLayer colorlayer = (ImpositionLayer) itl.next() ;
                            // One LayerIDs partition per imposition layer, keyed by a cached
                            // LayerEnum for its index.
                            JDFColorantControl colorCtrlres = (JDFColorantControl) sideSideCtrlres.addPartition(JDFResource.EnumPartIDKey.LayerIDs, getLayerEnum(colorlayer.getLayerIndex()));

                            // Separations are matched against the colour layer by layer index;
                            // replaced ones are skipped again.
                            for ( Separation sep : (Collection<Separation>) tmpseps ) {
                                if (sep.getReplacedBy()!= null) continue ;
                                String dx = "variant=" + layer.getLayerIndex() ;
                                dx += " layer=" + colorlayer.getLayerIndex() ;
                                dx += " sep=" + sep.getTheImpositionLayer().getLayerIndex() ;
                                logger.debug( dx);
                                // Example: a separation with ink "Red" on a plate with ink "Black"
                                // gives an alias from "Red" to "Black" and sets hadchanges.
                                if ( sep.getTheImpositionLayer().getLayerIndex() == colorlayer.getLayerIndex() ) {
                                    logger.debug( "MATCH FOUND") ;
                                    String jobinkname = sep.getTheInk().getName() ;
                                    JDFColorantAlias alias = colorCtrlres.appendColorantAlias();
                                    JDFSeparationSpec tspc =  alias.appendSeparationSpec() ;
                                    tspc.setName(jobinkname);
                                    alias.setReplacementColorantName((String)repl.get( jobinkname)) ;
                                    if ( !jobinkname.equals( (String)repl.get( jobinkname))) hadchanges=true ;
                               }
                            }

                            // With a single layer and only identity mappings so far, the
                            // colour-layer partition is removed again.
                            if ( imposition.getTheImpositionLayer().size() == 1) {
                                if ( !hadchanges ) {
                                    // if a single layer and no actual changes occured remove the merge resource
                                    sideSideCtrlres.removeChild( colorCtrlres) ;
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the Layout: one signature per print group, one JDF sheet per sheet and one surface
     * per selected side. Each surface gets a content object per sheet slot, a mark object per JDF
     * mark and full-surface top and bottom marks. Ord values come from fids for content and from
     * markPositions for marks; sheets and signatures that end up without surfaces are removed.
     */
    private void exportLayout(RunListIdentification ndx, JDFNode root, Imposition imposition, Collection slots, Collection imposrestriction, Vector fids, Hashtable markPositions, ExportTicketParameters params) throws Exception {
        JDFLayout layout =
                (JDFLayout) root.appendMatchingResource("Layout",
                        JDFNode.EnumProcessUsage.AnyInput, root);
        layout.setResStatus(JDFResource.EnumResStatus.Available, true);
        Collection allgroups = imposition.getThePrintGroup();
        List groups = new ArrayList(allgroups);
        // Groups in ascending print group index, the same order the marks runlist uses.
        Collections.sort(groups, new Comparator() {
            public int compare(Object group1, Object group2) {
                return ((PrintGroup) group1).getPrintGroupIndex() - ((PrintGroup) group2).getPrintGroupIndex();
            }
        });


        // True only when plates are being created and the plate manager reports the all-approved
        // ready mode; it is passed on to the page approval check.
        boolean atPM=false;
        if(params.getCreatePlates()){
            atPM = (LookupMgr.getPlateManagerLocal().getPlateReadyMode(imposition.getJid()) == FastTrackConstants.PLATE_READY_ALL_APPROVED);
        }

        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
            boolean haspages = false;  // avoid creating empty signatures
            PrintGroup group = (PrintGroup) iterator.next();
            // Gets the signature with the group's name or creates it, so groups with the same name
            // share one signature.
            JDFSignature signature = layout.getCreateSignature(group.getName());
            Collection sheets = group.getTheSheet();
            List sheetlist = new ArrayList(sheets);
            // Sheets in ascending sheet index; the sides below are taken unsorted.
            Collections.sort(sheetlist, new Comparator() {
                public int compare(Object sheet1, Object sheet2) {
                    return ((Sheet) sheet1).getSheetIndex() - ((Sheet) sheet2).getSheetIndex();
                }
            });

            for (Iterator iterator2 = sheetlist.iterator(); iterator2.hasNext();) {
                boolean hassurface = false;
                // The sheet is appended before any side is checked and is removed below when no
                // side of it was selected.
                JDFSheet jdfSheet = signature.appendSheet();
                Sheet sheet = (Sheet) iterator2.next();
                jdfSheet.setAttribute("EG:Web", String.valueOf(sheet.getWeb()));
                jdfSheet.setAttribute("EG:SheetName", sheet.getSheetName());
                jdfSheet.setName(sheet.getJdfSheetName());
                Collection sheetsides = sheet.getTheSheetSide();
                PaperDef paperdef = sheet.getThePaperDef();
                // Media is added only when the sheet has a paper definition; its size is converted
                // from millimetres.
                if (paperdef != null) {
                    JDFMedia media = jdfSheet.appendMedia();
                    media.setMediaType(JDFAutoMedia.EnumMediaType.Paper);
                    media.setDimension(new JDFXYPair(convert(paperdef.getWidth()), convert(paperdef.getHeight())));
                }
                PlateDef platedef = sheet.getThePlateDef();
                for (Iterator iterator3 = sheetsides.iterator(); iterator3.hasNext();) {
                    SheetSide sheetside = (SheetSide) iterator3.next();
                    // Only sides in the selection get a surface; the others are skipped.
                    if(!slots.contains( sheetside.getId())) continue ;
                    hassurface = true ;
                    haspages = true ;
                    JDFSurface surface = jdfSheet.appendSurface();
                    // Side values other than the front and back constants leave Side unset.
                    if (sheetside.getSide() == FastTrackConstants.SHEET_SIDE_FRONT) {
                        surface.setSide(JDFAutoPart.EnumSide.Front);
                    } else if (sheetside.getSide() == FastTrackConstants.SHEET_SIDE_BACK) {
                        surface.setSide(JDFAutoPart.EnumSide.Back);
                    }
                    // The contents box runs from the origin to the converted plate size.
                    if (platedef != null) {
                        surface.setSurfaceContentsBox(new JDFRectangle(0, 0,
                                convert(platedef.getWidth()), convert(platedef.getHeight())));
                    }

                    // Slots are placed in collection order; their Ord values come from fids, not
                    // from this order.
                    Collection slotl = sheetside.getTheSheetSlot();
                    for (Iterator slots2 = slotl.iterator(); slots2.hasNext();) {
                        SheetSlot sheetslot = (SheetSlot) slots2.next();

                        // recheck allowed status
                        if(params.getCreatePlates()){
                            // Run only when creating plates; an exception from the check ends the
                            // export through the handler in exportJDF.
                            LFlatSet.checkPageApproval(sheetslot.getJid(), sheetslot, atPM);
                        }

                        // only filter on explicit layer assignments
                        if ( sheetslot.getTheImpositionLayer() != null && ! imposrestriction.isEmpty() ) {
                            // Slots assigned to a layer outside the restriction are skipped; an
                            // empty restriction or a slot without a layer lets the slot through.
                            if ( !imposrestriction.contains( sheetslot.getTheImpositionLayer())) continue ;
                        }

                        // The page slot links the sheet slot to its book and page index, which
                        // choose the Ord below.
                        PageSlot pageslot = sheetslot.getThePageSlot();
                        // One content object per sheet slot that passes the filters.
                        JDFContentObject content = surface.appendContentObject();
                        TransformMatrix matrix = sheetslot.getTheTransformMatrix();
                        // A trim CTM is written only when both trim sizes are positive; scale and
                        // rotation terms are copied as they are, and only the translation is
                        // converted.
                        if ( matrix.getVTrim() > 0 && matrix.getHTrim() > 0 ) {
                            JDFMatrix trimctm = new JDFMatrix(matrix.getTrima(),
                                    matrix.getTrimb(),
                                    matrix.getTrimc(), matrix.getTrimd(),
                                    convert(matrix.getTrimtx()), convert(matrix.getTrimty()));
                            content.setTrimSize(convert(matrix.getHTrim()), convert(matrix.getVTrim()));
                            content.setTrimCTM(trimctm);
                        }

                        // Translation is converted from millimetres; the other four matrix terms
                        // are copied unchanged.
                        JDFMatrix ctm = new JDFMatrix(matrix.getA(),
                                matrix.getB(),
                                matrix.getC(), matrix.getD(),
                                convert(matrix.getTx()), convert(matrix.getTy()));

                        // A non-zero creep becomes a horizontal shift folded into the CTM; 1 mm of
                        // creep gives a shift of about 2.83.
                        if(sheetslot.getCreep() != 0.0){
                            JDFMatrix creep = new JDFMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
                            creep.setTx(convert(sheetslot.getCreep()));
                            ctm.concat(creep);
                            logger.debug("Creep:"+sheetslot.getCreep()+ " Converted:"+convert(sheetslot.getCreep()));
                        }
                        // Set after the creep was folded in.
                        content.setCTM(ctm);
                        // Imposition index of the book of the page slot, used as the first index
                        // into fids.
                        int key = pageslot.getTheReaderSpread().getTheBook().getImpositionIndex();
                        // A slot without an explicit layer is on every layer: it takes the Ord of
                        // the lowest exported layer.
                        int layerindex = sheetslot.getTheImpositionLayer() != null ? sheetslot.getTheImpositionLayer().getLayerIndex()
                                : ((ImpositionLayer) Collections.min(imposrestriction, new ImpositionLayerComparator())).getLayerIndex();
                        // The Ord of a placed page is looked up as fids[book imposition
                        // index][layer index][page index]. This only works when books' imposition
                        // indexes and layer indexes are zero-based positions in the vectors
                        // exportRunlist and exportPagelist return. It also needs the per-layer or
                        // single "untitled" branch of exportPagelist, since the proof-set branch
                        // leaves the book's vector empty.
                        int gg = ( Integer) (( Vector) ( ( Vector) fids.get( key)).get(layerindex)).get( pageslot.getPageIndex()) ;
                        // In JDF, Ord indexes the pages of the Document RunList, so this ties the
                        // content to its run.
                        content.setOrd(gg);
                        // The trim size comes from the page slot, in converted units.
                        content.setTrimSize(convert(pageslot.getHTrim()), convert(pageslot.getVTrim()));
                        // A LayerID is written only for slots assigned to a layer.
                        if ( sheetslot.getTheImpositionLayer() != null ) {
                            content.setLayerID( sheetslot.getTheImpositionLayer().getLayerIndex());
                        }

                        // A clip box is written when any of its four edges is non-zero, each edge
                        // converted.
                        if(matrix.getClipl()!=0.0 || matrix.getClipb()!=0 || matrix.getClipr()!=0.0 || matrix.getClipt()!=0.0){
                            content.setClipBox(new JDFRectangle(convert(matrix.getClipl()),convert(matrix.getClipb()),convert(matrix.getClipr()),convert(matrix.getClipt())));
                        }

                        // Clip paths of the chained matrices are joined, each later one placed in
                        // front: a chain with "a" then "b" gives "ba".
                        String paperClipPath = "";
                        String sourceClipPath = "";
                        TransformMatrix matrixToTraverse = matrix;
                        // Follows getNext until null, gathering both the paper and the source clip
                        // path.
                        while(matrixToTraverse != null){
                            if(matrixToTraverse.getClipPath() != null){
                                paperClipPath = matrixToTraverse.getClipPath() + paperClipPath;
                            }
                            if(matrixToTraverse.getSourceClipPath() != null){
                                sourceClipPath = matrixToTraverse.getSourceClipPath() + sourceClipPath;
                            }
                            matrixToTraverse = matrixToTraverse.getNext();
                        }
                        if(paperClipPath != null && paperClipPath.length() > 0)
                            content.setClipPath(paperClipPath);
                        if(sourceClipPath != null && sourceClipPath.length() > 0)
                            content.setSourceClipPath(sourceClipPath);

                    }

                    // Only marks of type "JDF" get mark objects, the same filter the marks runlist
                    // uses, so their ids have run positions.
                    Collection markel = sheetside.getTheSheetMark();
                    for (Iterator markIt = markel.iterator(); markIt.hasNext();) {
                        SheetMark mark = (SheetMark) markIt.next();
                        // Mark CTMs follow the same rule as content: only the translation is
                        // converted.
                        if(mark.getType().equals("JDF")){
                            JDFMarkObject markObject = surface.appendMarkObject();
                            TransformMatrix matrix = mark.getTheTransformMatrix();
                            JDFMatrix ctm = new JDFMatrix(matrix.getA(),
                                    matrix.getB(),
                                    matrix.getC(), matrix.getD(),
                                    convert(matrix.getTx()), convert(matrix.getTy()));
                            markObject.setCTM(ctm);

                            // The Ord is the mark's position in the Marks RunList built by
                            // exportMarkRunlist.
                            markObject.setOrd((Integer) markPositions.get(mark.getId()));
                            if(matrix.getClipl()!=0.0 || matrix.getClipb()!=0 || matrix.getClipr()!=0.0 || matrix.getClipt()!=0.0){
                                markObject.setClipBox(new JDFRectangle(convert(matrix.getClipl()),convert(matrix.getClipb()),convert(matrix.getClipr()),convert(matrix.getClipt())));
                            }

                            // Clip paths are joined the same way as for content objects.
                            String paperClipPath = "";
                            String sourceClipPath = "";
                            TransformMatrix matrixToTraverse = matrix;
                            while(matrixToTraverse != null){
                                if(matrixToTraverse.getClipPath() != null){
                                    paperClipPath = matrixToTraverse.getClipPath() + paperClipPath;
                                }
                                if(matrixToTraverse.getSourceClipPath() != null){
                                    sourceClipPath = matrixToTraverse.getSourceClipPath() + sourceClipPath;
                                }
                                matrixToTraverse = matrixToTraverse.getNext();
                            }
                            if(paperClipPath != null && paperClipPath.length() > 0)
                                markObject.setClipPath(paperClipPath);
                            if(sourceClipPath != null && sourceClipPath.length() > 0)
                                markObject.setSourceClipPath(sourceClipPath);
                        }
                    }
                    // Top and bottom marks cover the whole surface with a unit matrix. They are
                    // added to every surface whose side has such runs.
                    if (markPositions.containsKey("TM:" + sheetside.getId())) {
                        //topmarks
                        JDFMarkObject topMark = surface.appendMarkObject();
                        // The top mark object is appended before the bottom mark object on the
                        // surface.
                        topMark.setCTM(JDFMatrix.unitMatrix);
                        topMark.setOrd((Integer) markPositions.get("TM:" + sheetside.getId()));
                    }
                    if (markPositions.containsKey("BM:" + sheetside.getId())) {
                        //bottommarks
                        JDFMarkObject bottomMark = surface.appendMarkObject();
                        bottomMark.setCTM(JDFMatrix.unitMatrix);
                        bottomMark.setOrd((Integer) markPositions.get("BM:" + sheetside.getId()));
                    }
                }
                // delete unused surface
                if ( !hassurface ) {
                    // A sheet without any selected side is removed from the signature.
                    signature.removeChild( jdfSheet);
                }
            }
            // delete void nodes
            if ( !haspages ) {
                // A signature whose sheets had no selected side is removed from the layout.
                layout.removeChild(signature);
            }

        }
    }


    /**
     * Takes the specified imposition and exports it to an url.
     */
    public void exportImpositionTransaction(String jid, BG_TURL u, String impoId, boolean addEmptySheets) throws FastTrackException {
        // Exports without a proof set, without layer generation and with default ticket
        // parameters.
        exportJDF(jid, u, impoId, null, addEmptySheets);
    }


    /**
     * Same call as exportImpositionTransaction.
     */
    public void exportImposition(String jid, BG_TURL u, String impoId, boolean addEmptySheets) throws FastTrackException {
        exportJDF(jid, u, impoId, null, addEmptySheets);
    }

    /**
     * Builds a selection holding only the given imposition id and a new server context for the
     * job.
     */
    public void exportJDF(String jid, BG_TURL u,
                          String impoId, String proofSetId, boolean addEmptySheets) throws FastTrackException {
        Vector impo = new Vector();
        impo.add(impoId);
        ElementSelection sel = new ElementSelection(jid, impo, "Imposition");
        FastTrackContext ctx = new ServerContext(jid);
        exportJDF(jid, ctx, u, impoId, sel, proofSetId, addEmptySheets, false);
    }

    /**
     * Like the overload above, but uses the context the caller passes in.
     */
    public void exportJDF(String jid, FastTrackContext ctx, BG_TURL u,
                          String impoId, String proofSetId, boolean addEmptySheets) throws FastTrackException {
        Vector impo = new Vector();
        impo.add(impoId);
        ElementSelection sel = new ElementSelection(jid, impo, "Imposition");

        exportJDF(jid, ctx, u, impoId, sel, proofSetId, addEmptySheets, false);
    }

    /**
     * Fills in default JDF ticket parameters built from an empty table and the context.
     */
    public void exportJDF(String jid, FastTrackContext ctx, BG_TURL u,
                          String impoId, ElementSelection sel, String proofSetId,
                          boolean addEmptySheets, boolean generateLayers) throws FastTrackException {
        ExportTicketParameters newparams = new FastTrack2JDFTicketParameters(new Hashtable(), ctx);
        exportJDF(jid, ctx, u, impoId, sel, proofSetId, addEmptySheets, generateLayers, newparams);
    }

    /**
     * Loads the entities, builds and writes the JDF document, adds smart names to the context and
     * broadcasts a file event. ThreadDeath is rethrown; any other exception marks the transaction
     * for rollback and is wrapped in a FastTrackException.
     */
    public void exportJDF(String jid, FastTrackContext ctx, BG_TURL u,
                          String impoId, ElementSelection sel, String proofSetId,
                          boolean addEmptySheets, boolean generateLayers,
                          ExportTicketParameters params) throws FastTrackException {

        // Entity lookups, the export and the write all run inside this handler.
        try {
            ProofSet proofSet = null;
            if (proofSetId != null) {
                // A missing proof set or imposition makes findByPrimaryKey throw, which ends in
                // the rollback below.
                proofSet = ProofSetUtil.getLocalHome().findByPrimaryKey(proofSetId);
            }
            Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impoId);
            logger.debug( "exportImposition(" + u +"," + impoId +"," + addEmptySheets + ")") ;
            // Sets the library-wide default JDF version to 1.2 before the document is created.
            JDFNode.setDefaultJDFVersion( JDFElement.EnumVersion.Version_1_2);
            JDFDoc doc = new JDFDoc("JDF");
            JDFNode root = doc.getJDFRoot();
            // Reads the first child of the audit pool, which it takes to be the creation audit,
            // and stamps the agent name and build information on it.
            JDFAudit audit = (JDFAudit) root.getCreateAuditPool().getFirstChild();
            audit.setAgentName("Prepress Workflow Server");
            audit.setAgentVersion(BG_TBuildInfo.GetMajorVersion()+BG_TBuildInfo.GetReleaseStage() + " Build: " + BG_TBuildInfo.GetBuildNumber());
            // Declares the EG namespace used by the many EG: attributes written during the export.
            root.setAttribute("xmlns:EG", "http://www.vendor.example/JDFSchema_2_0", "");

            // With layers and colour mappings the node becomes a Combined node of
            // ColorSpaceConversion and Imposition; otherwise a plain Imposition node.
            if (generateLayers && params.getApplyColorMappings()) {
                root.setType(JDFNode.EnumType.Combined.getName(), false);
                root.addTypes(JDFNode.EnumType.ColorSpaceConversion);
                root.addTypes(JDFNode.EnumType.Imposition);
            } else {
                root.setType(JDFNode.EnumType.Imposition.getName(), false);
            }
            // The root URL is set to the local target path before exporting, because
            // exportMarkRunlist places the mark files beside it.
            String localPath = BGTypesNativeProxy.url2local(u);
            root.setURL(localPath);
            // Each export uses a new RunListIdentification, so run names start again at 1.
            exportImposition(ctx, new RunListIdentification(), root, imposition, proofSet, addEmptySheets, generateLayers, sel, params);
            // The name fields now hold the books and layers of this export, as filled by
            // exportPagelist and exportLayer.
            if(null != ctx){
                ctx.addSmartName("impositionname", imposition.getImpositionName());
                ctx.addSmartName("bookname", booknames);
                ctx.addSmartName("layername", layernames);
            }

            {
                // make sure the target directory exists
                try {
                    // Failing to create the folder is only logged; the write below then reports
                    // any real problem.
                    File f = new File( localPath) ;
                    f.getParentFile().mkdirs() ;
                } catch( Exception e ) {
                    logger.warn( e.getMessage(), e);
                }

            }
            // Writes the document to the local path.
            doc.write2File(localPath, 2, true);
            // notify watchdog of product about existence of this file
            try {
                // The message flags a new file and maps the parent URL to a one-element list
                // holding the file name.
                Hashtable msg = new Hashtable();
                msg.put( "FILEEVENT", Boolean.TRUE);
                msg.put( "Operation", "NEW");
                Hashtable dirs = new Hashtable();
                Vector v = new Vector( 1);
                v.addElement( u.FileName());
                dirs.put( u.Parent(), v);
                msg.put( "Files", dirs);

                // A failed broadcast is only logged as a warning; the export still counts as done.
                EventPollerService.getService().broadcast( msg);
            } catch( Exception e ) {
                logger.warn( "Unable to broadcast FILEEVENT message");
            }
        } catch (ThreadDeath death) {
            // ThreadDeath is logged and rethrown without marking the transaction for rollback.
            logger.error("Thread stopped while executing task, reason:"+death.getMessage());
            throw death;
        } catch (Exception e) {
            // Marks the container transaction for rollback before the wrapped exception is thrown.
            getSessionContext().setRollbackOnly();
            throw FastTrackException.createException(jid, "Export of imposition '" + impoId + "' failed.", e);
        }
    }

    /**
     * Returns the check's code when it is nonzero, otherwise exports through the local bean
     * interface and returns 0. Any exception other than ThreadDeath is logged to the job's logger
     * and reported as 6.
     */
    public int checkAndExportImposition(String jid, BG_TURL from,
                                        BG_TURL to, String id, boolean addUnusedPages)
            throws Exception {

        try {
            // single control point
            int ret = LookupMgr.getPagelistStatusRetrieverLocal().checkImposition(jid, id /* impo id */, from);

            // Any nonzero check result, 8 included, is returned unchanged and nothing is exported.
            if (ret == 8 || ret != 0) {
                return ret;
            }

            // The export goes through the local interface of this bean rather than a direct method
            // call.
            LookupMgr.getExportJDFImpositionLocal().exportImpositionTransaction(jid, to, id, addUnusedPages);
            return 0;
        } catch (ThreadDeath death) {
            Logger jobLogger = Logger.getLogger(JobLogEvent.getLoggerName(jid));
            jobLogger.error("Unable to check and export an imposition, reason:"+death.getMessage(), death);
            throw death;
        } catch (Exception e) {
            // Errors go to the job log named after the job id, not to this bean's logger.
            Logger jobLogger = Logger.getLogger(JobLogEvent.getLoggerName(jid));
            jobLogger.error("Unable to check and export an imposition, reason:"+e.getMessage(), e);
            return 6;
        }
    }

    /**
     * Shared by all bean instances and keyed by the boxed layer index, so each index gets one
     * LayerEnum.
     */
    private static Hashtable LayerEnums  = new Hashtable() ;
    /**
     * Synchronized on the shared table so two threads cannot create two objects for the same
     * index.
     */
    public LayerEnum getLayerEnum( int val) {
        synchronized ( LayerEnums) {
            if ( LayerEnums.containsKey( val)) return (LayerEnum) LayerEnums.get( val) ;
            LayerEnum en = new LayerEnum( val) ;
            LayerEnums.put( val, en);
            return en ;
        }
    }

    /**
     * The enum name is the decimal string of its value, for example "2" for layer index 2.
     */
    public class LayerEnum extends ValuedEnum {
        public LayerEnum( int val) {
            super( String.valueOf( val) , val);
        }
    }

    /**
     * All container lifecycle callbacks below have empty bodies.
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
     * Stored by the container and used by exportJDF to mark the transaction for rollback.
     */
    protected SessionContext iSessionContext = null;
    public void setSessionContext(javax.ejb.SessionContext aContext) {
        iSessionContext = aContext;
    }

    protected javax.ejb.SessionContext getSessionContext() {
        return iSessionContext;
    }

    /**
     * Run name counter starting at 1; one instance is passed through a whole export so every run
     * name gets a distinct number.
     */
    private class RunListIdentification {
        int id = 1;

        /**
         * Returns the current value and then increments it, so successive calls give "1", "2",
         * "3".
         */
        public String getId() {
            return String.valueOf(id ++);
        }
    }

    /**
     * Orders print groups by ascending print group index.
     */
    private class GroupComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            PrintGroup g1 = (PrintGroup) o1;
            PrintGroup g2 = (PrintGroup) o2;
            return g1.getPrintGroupIndex() - g2.getPrintGroupIndex();
        }
    }

    /**
     * Orders page slots by ascending index within their spread.
     */
    private class PageSlotComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            PageSlot g1 = (PageSlot) o1;
            PageSlot g2 = (PageSlot) o2;
            return g1.getSpreadIndex() - g2.getSpreadIndex();
        }
    }

    /**
     * Orders reader spreads by ascending spread number.
     */
    private class SpreadComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            ReaderSpread r1 = (ReaderSpread) o1;
            ReaderSpread r2 = (ReaderSpread) o2;
            return r1.getSpreadNumber() - r2.getSpreadNumber();
        }
    }

    /**
     * Orders books by ascending imposition index.
     */
    private class BookComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Book g1 = (Book) o1;
            Book g2 = (Book) o2;
            return g1.getImpositionIndex() - g2.getImpositionIndex();
        }
    }

     /**
      * Orders layers by ascending layer index; exportLayout also uses it to find the lowest
      * exported layer.
      */
     private class ImpositionLayerComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            ImpositionLayer g1 = (ImpositionLayer) o1;
            ImpositionLayer g2 = (ImpositionLayer) o2;
            return g1.getLayerIndex() - g2.getLayerIndex();
        }
    }
    /**
     * Orders sheets by ascending sheet index.
     */
    private class SheetComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Sheet g1 = (Sheet) o1;
            Sheet g2 = (Sheet) o2;
            return g1.getSheetIndex() - g2.getSheetIndex();
        }
    }

    /**
     * The operands are reversed, so sides come in descending side value.
     */
    private class SheetSideComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SheetSide g1 = (SheetSide) o1;
            SheetSide g2 = (SheetSide) o2;
            return g2.getSide() - g1.getSide();
        }
    }

    /**
     * Orders marks by ascending mark index, which sets the order of their runs in the Marks
     * RunList.
     */
    private class MarkComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SheetMark m1 = (SheetMark) o1;
            SheetMark m2 = (SheetMark) o2;
            return m1.getMarkIndex() - m2.getMarkIndex();
        }
    }

}
