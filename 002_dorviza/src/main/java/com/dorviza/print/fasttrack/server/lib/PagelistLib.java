/*
 * Builds flat Hashtable views of the pagelist model (books, reader spreads, page slots, page slot
 * layers, page assignments, impositions and their layers) for callers that need plain key/value
 * data. It also has helpers that suggest unique names, build folio strings and ranges, and decide
 * whether a book, layer or imposition counts as ordered or visible. The info methods nest: a page
 * slot layer's table can pull in its page slot, which pulls in its reader spread, book and the
 * book's imposition. Each level is merged with putAll under its own key prefix, so the keys of
 * different levels never collide. Collection overloads take id strings, resolve each one through
 * FastTrackContext and return a table keyed by id. Every public method is static, and the class
 * holds no state apart from the shared logger.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.FolioGenerator;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Library for pagelist related functions.
 */
public class PagelistLib {
   /**
    * Shared by the lookup overloads that catch exceptions; they log the failure here and return
    * null instead of throwing.
    */
   protected static Logger logger = Logger.getLogger (PagelistLib.class.getName ());

   /**
    * @return The number of page slots contained in the given book.
    */
   public static int getPageCount (FastTrackContext context, Book book) {
      // Sums the slot counts of every reader spread, so spreads of 1, 2 and 2 slots give 5, and a
      // book with no spreads gives 0. getBookInfo computes Book.NrPages the same way.
      int pageCount = 0;
      for (ReaderSpread rs : (Collection<ReaderSpread>) book.getTheReaderSpread ()) {
         pageCount += rs.getThePageSlot ().size ();
      }
      return pageCount;
   }

   /** Retrieve BG_TURL imposition file. */
   public static BG_TURL getImpositionFile (FastTrackContext context, Imposition imposition) {
      // Returns null when the imposition has no file proxy or the proxy has no URL; otherwise the
      // stored URL string is passed to FastTrackToolBox.createUrl.
      return imposition.getTheFileProxy () == null || imposition.getTheFileProxy ().getUrl () == null ? null : FastTrackToolBox.createUrl (imposition.getTheFileProxy ().getUrl ());
   }

   // Page Slot
   public static Hashtable getPageSlotInfo (FastTrackContext context, Collection pageSlotIds, boolean includeReaderSpread) {
      // Each id is resolved through getPageSlotElementEx and its info table is stored under that
      // id, so the result maps id to table; a repeated id just overwrites its own entry.
      Hashtable table = new Hashtable ();
      for (Iterator iter = pageSlotIds.iterator (); iter.hasNext() ; ) {
         String psid = (String) iter.next();
         table.put (psid, getPageSlotInfo (context, context.getPageSlotElementEx (psid), includeReaderSpread));
      }
      return table;
   }

   /**
    * Builds the PageSlot.* keys and always merges the owning reader spread's keys.
    * includeReaderSpread is passed on as that call's includeBook flag, so true also adds the
    * Book.* and Imposition.* keys.
    */
   public static Hashtable getPageSlotInfo (FastTrackContext context, PageSlot ps, boolean includeReaderSpread) {
      Hashtable info = new Hashtable ();
      
      info.put ("PageSlot.Id", ps.getId ());
      if (ps.getComment () != null)
         info.put ("PageSlot.Comment", ps.getComment ());
      info.put ("PageSlot.SpreadIndex", new Integer (ps.getSpreadIndex ()));
      // BeginIndex is the slot's reader position: the spread's begin index plus the slot's place
      // within the spread. For example, a spread beginning at 8 with spread index 1 gives 9.
      info.put ("PageSlot.BeginIndex", new Integer (ps.getTheReaderSpread ().getBeginIndex () + ps.getSpreadIndex ()));
      info.put ("PageSlot.PageIndex", new Integer (ps.getPageIndex ()));
      // The folio shown is prefix + folio + suffix, with a missing prefix or suffix treated as
      // empty. Without an explicit folio the 1-based page index is used instead, so prefix "A",
      // page index 4 and no suffix give "A5".
      if (ps.getFolio () != null) {
         info.put ("PageSlot.Folio", (ps.getFolioPrefix () == null ? "" : ps.getFolioPrefix ()) + ps.getFolio () + (ps.getFolioSufix () == null ? "" : ps.getFolioSufix ()));
      } else {
         info.put ("PageSlot.Folio", (ps.getFolioPrefix () == null ? "" : ps.getFolioPrefix ()) + String.valueOf (ps.getPageIndex () + 1) + (ps.getFolioSufix () == null ? "" : ps.getFolioSufix ()));
      }
      // The raw prefix and suffix are added only when set, because Hashtable rejects null values.
      if (ps.getFolioPrefix () != null) 
         info.put ("PageSlot.FolioPrefix", ps.getFolioPrefix ());
      if (ps.getFolioSufix () != null)
         info.put ("PageSlot.FolioSufix", ps.getFolioSufix ());
      info.putAll (getReaderSpreadInfo (context, ps.getTheReaderSpread (), includeReaderSpread));
      
      return info;
   }
   
   // Page Slot Layer
   
   public static Hashtable getPageSlotLayerInfo (FastTrackContext context, Collection psls, boolean includePageSlot, boolean includePageAss) {
      // Same id-to-table mapping as the page slot overload, resolving each id with
      // getPageSlotLayerElementEx.
      Hashtable table = new Hashtable ();
      for (Iterator iter = psls.iterator(); iter.hasNext();) {
         String pslid = (String)iter.next ();
         table.put (pslid, getPageSlotLayerInfo (context, context.getPageSlotLayerElementEx (pslid), includePageSlot, includePageAss));
      }
      return table;
   }
   
   /**
    * Single-id convenience that resolves the layer and delegates to the entity overload.
    */
   public static Hashtable getPageSlotLayerInfo (FastTrackContext context, String pslid, boolean includePageSlot, boolean includePageAss) {
      return getPageSlotLayerInfo (context, context.getPageSlotLayerElementEx (pslid), includePageSlot, includePageAss);
   }
   
   public static Hashtable getPageSlotLayerInfo (FastTrackContext context, PageSlotLayer psl, boolean includePageSlot, boolean includePageAss) {
      Hashtable info = new Hashtable ();
      
      info.put ("PageSlotLayer.Id", psl.getId ());
      if (psl.getPid () != null)
         info.put ("PageSlotLayer.PID", psl.getPid ());
      // A cached status is reported as is. When the cache has nothing for this layer, a new
      // waiting-for-retrieval status is reported instead, so the Status key is always present.
      MultipleStatus status = CommonLib.getCachedStatus(context, psl);
      if (status == null)
         info.put ("PageSlotLayer.Status", new MultipleStatus (FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL));
      else
         info.put ("PageSlotLayer.Status", status);
      
         
      if (psl.getPlannedBy () != null)
         info.put ("PageSlotLayer.PlannedBy", psl.getPlannedBy ().getId ());

      if (psl.getRealizedBy () != null)
         info.put ("PageSlotLayer.RealizedBy", psl.getRealizedBy ().getId ());
         
      // AssignmentIndex is this layer's position, in reading order, among the layers of its page
      // assignment.
      int assignmentIndex = 0;
      PageAssignment pa = psl.getThePageAssignment ();
      // A layer realized by another layer uses the realizing layer's assignment in place of its
      // own.
      if (psl.getRealizedBy () != null)
         pa = psl.getRealizedBy ().getThePageAssignment ();
   
      if (pa != null) {
         // Counts the assignment's layers whose reader position (spread begin plus spread index)
         // is strictly lower than this layer's. For example, positions 4, 7 and 9 with this layer
         // at 7 give 1. Layers at the same position are not counted, and a null assignment leaves
         // the index at 0.
         for (PageSlotLayer check: (Collection<PageSlotLayer>) pa.getThePageSlotLayer ()) {
            int ri1 = check.getThePageSlot ().getTheReaderSpread ().getBeginIndex () + check.getThePageSlot ().getSpreadIndex ();
            int ri2 = psl.getThePageSlot ().getTheReaderSpread ().getBeginIndex () + psl.getThePageSlot ().getSpreadIndex ();
            if (ri1 < ri2)
               assignmentIndex++;
         }
      }
         
      info.put ("PageSlotLayer.AssignmentIndex", new Integer (assignmentIndex));
            
      // includePageSlot also serves as includeReaderSpread, so requesting the page slot pulls in
      // the reader spread, book and imposition keys too. The imposition layer keys are then added
      // with includeImposition false, since the imposition keys already come through the book.
      if (includePageSlot) {
         info.putAll (getPageSlotInfo (context, psl.getThePageSlot (), includePageSlot));
         info.putAll (getImpositionLayerInfo (context, psl.getTheImpositionLayer (), false));
      }
      // The assignment keys come from the same assignment used for AssignmentIndex, so a realized
      // layer reports the realizing layer's assignment.
      if (includePageAss && pa != null) {
         info.putAll (getPageAssignmentInfo (context, pa));
      }
      
      return info;
   }
   
   // Reader Spread
   public static Hashtable getReaderSpreadInfo (FastTrackContext context, ReaderSpread rs, boolean includeBook) {
      Hashtable info = new Hashtable ();   
         
      info.put ("ReaderSpread.Id", rs.getId ());
      info.put ("ReaderSpread.BeginIndex", new Integer (rs.getBeginIndex ()));
      // EndIndex is exclusive: a spread beginning at 4 with two slots gives 6.
      info.put ("ReaderSpread.EndIndex", new Integer (rs.getBeginIndex () + rs.getThePageSlot ().size ()));      
      info.put ("ReaderSpread.SpreadNumber", new Integer (rs.getSpreadNumber ()));      
      
      // includeBook is also passed as the book's includeImposition flag, so the imposition keys
      // come along with the book.
      if (includeBook)
         info.putAll (getBookInfo (context, rs.getTheBook (), includeBook));
      
      return info;
   } 
   
   // Book
   public static Hashtable getBookInfo (FastTrackContext context, Collection bookIds, boolean includeImposition) {
      // Any exception while resolving or reading a book discards the tables already built, is
      // logged, and yields null. Callers get either a complete map or null, never a partial map.
      Hashtable table = null;
      try {
         table = new Hashtable ();
         for (Iterator iter = bookIds.iterator(); iter.hasNext();) {
            String bookId = (String)iter.next ();
            table.put (bookId, getBookInfo (context, context.getBookElement (bookId), includeImposition));
         }
      } catch (Exception e) {
         logger.error ("Unable to gather info", e);
         table = null;
      }
      return table;
   }
   
   /**
    * Returns null after logging if the id lookup or the info build throws.
    */
   public static Hashtable getBookInfo (FastTrackContext context, String bookId, boolean includeImposition) {
      Hashtable table = null;
      try {
         table = getBookInfo (context, context.getBookElement (bookId), includeImposition);
      } catch (Exception e) {
         logger.error ("Unable to gather info", e);
         table = null;
      }
      return table;
   }
   
   public static Hashtable getBookInfo (FastTrackContext context, Book book, boolean includeImposition) {
      Hashtable table = new Hashtable ();
      
      table.put ("Book.Id", book.getId ());
      table.put ("Book.Index", new Integer (book.getImpositionIndex ()));
      if (book.getBookName () != null) 
         table.put ("Book.Name", book.getBookName ());
      if (book.getComment () != null) 
         table.put ("Book.Comment", book.getComment ());
      table.put ("Book.HTrim", new Double (book.getHTrim ()));
      table.put ("Book.VTrim", new Double (book.getVTrim ()));
         
      // Same slot total as getPageCount.
      int nrPages = 0;
      for (ReaderSpread rs : (Collection<ReaderSpread>) book.getTheReaderSpread ()) {
         nrPages +=  rs.getThePageSlot ().size ();
      }
      table.put ("Book.NrPages", new Integer (nrPages));
   
      if (book.getPageAssignmentRegExp () != null)
         table.put ("Book.PageAssRegexp", book.getPageAssignmentRegExp ());
         
      if (book.getPageAssignmentOffset () != null)
         table.put ("Book.PageAssOffset", book.getPageAssignmentOffset ());
      
      // Ordered comes from isBookOrdered, which for non-planning impositions reads only the first
      // page slot of the book.
      table.put ("Book.Ordered", new Boolean (isBookOrdered (context, book)));
      
      if (includeImposition)
         table.putAll (getImpositionInfo (context, book.getTheImposition ()));
               
      return table;
   }
   
   public static boolean isBookOrdered (FastTrackContext context, Book book) {
      // A planning imposition makes every book ordered without looking at its slots.
      boolean ordered = book.getTheImposition ().getType () == FastTrackConstants.IMP_TYPE_PLANNING;
   
      if (!ordered) {      
         // only the layers of the first page slot of the first spread are inspected
         for (ReaderSpread rs: (Collection<ReaderSpread>) book.getTheReaderSpread ()) {
            for (PageSlot ps: (Collection<PageSlot>) rs.getThePageSlot ()) {
               for (PageSlotLayer psl: (Collection<PageSlotLayer>) ps.getThePageSlotLayer ()) {
                  if (!ordered && psl.getPlannedBy () != null)
                        ordered = true;
               }
               // These breaks stop both outer loops after their first element. An empty book, a
               // first spread with no slots, or a first slot with no layers therefore leaves the
               // result false.
               break;
            }
            break;
         }
      }
      return ordered;
   }
   
   // Imposition Layer
   
   public static Hashtable getImpositionLayerInfo (FastTrackContext context, String layerId, boolean includeImposition) {
      // Logs and returns null if the id lookup or the info build throws.
      Hashtable table = null;
      try {
         table = getImpositionLayerInfo (context, context.getImpositionLayerElement (layerId), includeImposition);
      } catch (Exception e) {
         logger.error ("Unable to gather info", e);
         table = null;
      }
      return table;
   }
   
   public static Hashtable getImpositionLayerInfo (FastTrackContext context, ImpositionLayer il, boolean includeImposition) {
      Hashtable table = new Hashtable ();
      
      table.put ("ImpositionLayer.Id", il.getId ());
      table.put ("ImpositionLayer.Index", new Integer (il.getLayerIndex ()));
      if (il.getLayerName () != null)
         table.put ("ImpositionLayer.Name", il.getLayerName ());
      table.put ("ImpositionLayer.IsBackground", new Boolean (UseCaseLib.isBackgroundLayer (context, il)));
      
      // Ordered uses the same planning shortcut as isBookOrdered. Otherwise it takes only the
      // first page slot layer of this imposition layer and checks every layer on that page slot,
      // including layers of other imposition layers, for a plannedBy link. An imposition layer
      // with no page slot layers is not ordered.
      boolean ordered = il.getTheImposition ().getType () == FastTrackConstants.IMP_TYPE_PLANNING;
      if (!ordered) {
         for (PageSlotLayer psl: (Collection<PageSlotLayer>) il.getThePageSlotLayer ()) {
            if (!ordered) {
               for (PageSlotLayer psl2: (Collection<PageSlotLayer>) psl.getThePageSlot ().getThePageSlotLayer ()) {
                  if (!ordered && psl2.getPlannedBy () != null)
                        ordered = true;
               }
               break;
            }
            break;
         }
      }
      table.put ("ImpositionLayer.Ordered", new Boolean (ordered));
   
      if (includeImposition)
         table.putAll (getImpositionInfo (context, il.getTheImposition ()));
         
      return table;
   }
   
   public static Hashtable getPageAssignmentInfo (FastTrackContext context, PageAssignment pa) {
      Hashtable table = new Hashtable ();
      
      table.put ("PageAssignment.Id", pa.getId ());
      table.put ("PageAssignment.NrSlots", new Integer (pa.getThePageSlotLayer ().size ()));
   
      // Without a page the assignment is either blank or empty, and exactly one of the two flags
      // is true; with a page, both flags are false.
      if (pa.getThePage () == null) {
         table.put ("PageAssignment.IsBlank", new Boolean (pa.getBlank ()));
         table.put ("PageAssignment.IsEmpty", new Boolean (!pa.getBlank ()));
      } else {
         Page page = pa.getThePage ();
         
         table.put ("PageAssignment.IsBlank", Boolean.FALSE);
         table.put ("PageAssignment.IsEmpty", Boolean.FALSE);
         table.put ("PageAssignment.Page.Id", page.getId ());
   
         table.put ("PageAssignment.NormalizedFilePageIndex", new Integer (page.getNormalizedPageIndex ()));
         
         table.put ("PageAssignment.IncomingFilePageName", page.getIncomingPageName ());
         
         // Each URL is added only when every link on the way to it is present, so a page without a
         // normalized file or incoming layer file simply lacks that key.
         if (page.getTheNormalizedFile () != null && page.getTheNormalizedFile ().getTheFileProxy () != null
               && page.getTheNormalizedFile ().getTheFileProxy ().getUrl () != null)
            FastTrackToolBox.infoPutUrl (table, "PageAssignment.NormalizedFileUrl", page.getTheNormalizedFile ().getTheFileProxy ().getUrl ());
            
         if (page.getTheLayer () != null && page.getTheLayer ().getTheIncomingFile () != null
               && page.getTheLayer ().getTheIncomingFile ().getTheFileProxy () != null
               && page.getTheLayer ().getTheIncomingFile ().getTheFileProxy ().getUrl () != null)
               FastTrackToolBox.infoPutUrl (table, "PageAssignment.IncomingFileUrl", page.getTheLayer ().getTheIncomingFile ().getTheFileProxy ().getUrl ());
      }
      
      return table;
   }
   
   public static boolean isImpositionVisible (FastTrackContext context, Imposition imp) {
      // Non-planning impositions are always visible.
      boolean result = true;
   
      if (imp.getType () == FastTrackConstants.IMP_TYPE_PLANNING) {
         boolean allRealized = true;
         // The outer loop stops as soon as one page slot layer without a realizing layer is found,
         // and the imposition stays visible. It becomes hidden only when every page slot layer of
         // every layer is realized. A planning imposition with no layers, or whose layers hold no
         // page slot layers, counts as all realized and is therefore hidden.
         for (Iterator iter = imp.getTheImpositionLayer ().iterator (); allRealized && iter.hasNext() ;) {
            ImpositionLayer il = (ImpositionLayer) iter.next ();
            for (PageSlotLayer psl: (Collection<PageSlotLayer>) il.getThePageSlotLayer ()) {
               if (psl.getRealizedBy () == null) {
                  allRealized = false;
                  break;
               }
            }
         }
         result = !allRealized;
      }
   
      return result;
   }
   
   // Imposition
   public static Hashtable getImpositionInfo (FastTrackContext context, Imposition imposition) {
      Hashtable table = new Hashtable ();
       
      table.put ("Imposition.Id", imposition.getId ());
      table.put ("Imposition.Name", imposition.getImpositionName ());
    
      table.put ("Imposition.Locked", new Boolean (imposition.getLocked ()));
      if (imposition.getPid () != null)
         table.put ("Imposition.PID", imposition.getPid ());
      if (imposition.getComment () != null)
         table.put ("Imposition.Comment", imposition.getComment ());
      
      // The URL and the up-to-date value are each added only when the file proxy and that value
      // exist.
      if (imposition.getTheFileProxy () != null && imposition.getTheFileProxy ().getUrl () != null)
         FastTrackToolBox.infoPutUrl (table, "Imposition.ImpUrl", imposition.getTheFileProxy ().getUrl ());
         
      if (imposition.getTheFileProxy () != null && imposition.getTheFileProxy ().getUpToDate () != null) {
         table.put ("Imposition.UpToDate", imposition.getTheFileProxy ().getUpToDate ());
      }
      
      table.put ("Imposition.UseCase", new Integer (imposition.getUseCase ()));
      table.put ("Imposition.HasBackground", new Boolean (UseCaseLib.hasBackground (context, imposition)));
      
      table.put ("Imposition.Mode", new Integer (imposition.getMode ()));
      table.put ("Imposition.Type", new Integer (imposition.getType ()));
      
      if (imposition.getTemplateUrl () != null)
         FastTrackToolBox.infoPutUrl (table, "Imposition.Template", imposition.getTemplateUrl ());         
      
      if (imposition.getVariantInk () != null)
          table.put ("Imposition.VariantInk", new UnifiedInk (imposition.getVariantInk ()));
      
      // IsVisible repeats the isImpositionVisible walk over all layers each time this table is
      // built.
      table.put ("Imposition.IsVisible", new Boolean (isImpositionVisible (context, imposition)));
      
      return table;
   }
   
   public static String debugUpdateImpFileStatusToString (FastTrackContext context, int status) {
      // Negative codes are imposition-check results, looked up by their negation; zero and
      // positive codes are autoimpose results. Unknown codes show the original signed value in the
      // message.
      if (status < 0) {
         switch (-status) {
            case FastTrackConstants.CHECK_IMPOSITION_INVALID_IMPOSITION_NOT_EXISTS: return "imposition with the given id is not present in the FT database";
            case FastTrackConstants.CHECK_IMPOSITION_INVALID_NO_IMP_FILE_ASSIGNED: return "imposition is present in the FT database, but there is no IMP file assigned to it";
            case FastTrackConstants.CHECK_IMPOSITION_INVALID_NO_SMART_ID_ASSIGNED: return "imposition is present in the FT database, but there is no smart id assigned to it";
            case FastTrackConstants.CHECK_IMPOSITION_INVALID_IMP_FILE_NOT_MATCH: return "a file assigned to the imposition in the FT database differs from the given file";
            case FastTrackConstants.CHECK_IMPOSITION_INVALID_SMART_ID_NOT_MATCH: return "smart id does not match";
            case FastTrackConstants.CHECK_IMPOSITION_INVALID: return "imposition check failed";
            case FastTrackConstants.CHECK_IMPOSITION_INVALID_IMP_FILE: return "unable to retrieve smart id of the given IMP file";
            case FastTrackConstants.CHECK_IMPOSITION_VALID_UPTODATE: return "imposition is up to date";
            default: return "imposition check failed with unknown status " + status;
         }
      } else {
         switch (status) {
            case FastTrackConstants.AUTOIMP_EXECUTED_SUCCESSFULLY: return "autoimpose task executed succesfully";
            case FastTrackConstants.AUTOIMP_IMPOSITION_NOT_EXISTS: return "imposition with the given id is not present in the FT database";
            case FastTrackConstants.AUTOIMP_NO_JOB_FOLDER: return "unable to retrieve job information";
            case FastTrackConstants.AUTOIMP_JDF_EXPORT_FAILED: return "export to JDF has failed";
            case FastTrackConstants.AUTOIMP_NO_TICKET: return "no autoimpose application ticket is present";
            case FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK: return "synchronized";
            case FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING: return "synchronized with warning";
            case FastTrackConstants.AUTOIMP_SYNC_FINISHED_ERROR: return "autoimpose task finished with error";
            case FastTrackConstants.AUTOIMP_FAILED: return "execution of autoimpose task failed";
            default: return "autoimpose task failed with unknown status " + status;
         }
      }
   }
   
   public static Imposition getImpositionForUrl (FastTrackContext context, String url) {
      // Only the first file proxy matching the job id and URL is used, and its imposition is
      // returned; no match gives null.
      for (Iterator iter_fileproxy = context.findFileProxyByJidUrlEx (context.getJobId (), url.toString ()).iterator(); iter_fileproxy.hasNext();) {
         FileProxy fp = (FileProxy)iter_fileproxy.next ();
         return fp.getTheImposition ();
      }
      return null;
   }
   
   public static String suggestNewImpositionName (FastTrackContext context) {
      return suggestNewImpositionName (context, new Vector ());
   }
   
   public static String suggestNewImpositionName (FastTrackContext context, Collection nameBlacklist) {
      String jobName = null;
      try {
         // Any failure while reading the job name is ignored, and the base name falls back to
         // "Imposition".
         jobName = context.getJobServerProxy ().GetJob (context.getJobId ()).getName ();
      } catch (Exception e) {} // ignore
      if (jobName == null)
         jobName = "Imposition";
   
      // Candidates are the base name, then base+1, base+2 and so on; with "Job" and "Job1" taken,
      // the result is "Job2". A name is taken if an imposition of this job has it or the blacklist
      // contains it. The loop has no upper bound and ends at the first free name.
      int i = 0;
      while (true) {
         String impName = jobName + (i==0 ? "" : String.valueOf(i));
         
         boolean exists = false;
         if (!context.findImpositionByImpositionNameEx (context.getJobId (), impName).isEmpty ())
            exists = true;
         if (nameBlacklist.contains (impName))
            exists = true;
         if (!exists)
            return impName;

         i++;
      }
   }
   
   public static String suggestNewBookName (FastTrackContext context) {
      return suggestNewBookName (context, new Vector ());
   }
   
   public static String suggestNewBookName (FastTrackContext context, Collection nameBlacklist) {
      // Tries "Book 1", "Book 2" and so on, and returns the first name that is neither blacklisted
      // nor used by a book of an imposition without a file proxy. Books of impositions that have a
      // file are not checked, so their names can be suggested again.
      int i = 1;
      while (true) {
         String bookname = "Book " + i;
         boolean exists = false;
         
         if (nameBlacklist.contains (bookname))
            exists = true;
            
         // The !exists guard in both loops stops the scan at the first clash.
         for (Iterator iter_imp = context.getImpositionElementsEx ().iterator(); !exists && iter_imp.hasNext() ;) {
            Imposition imp = (Imposition) iter_imp.next ();
            if (imp.getTheFileProxy () == null) { // only check unassigned imps
               for (Iterator iter_book = imp.getTheBook ().iterator(); !exists && iter_book.hasNext() ;) {
                  Book b = (Book)iter_book.next ();
                  exists = b.getBookName () != null && b.getBookName ().equals (bookname);
               }
            }
         }
         if (!exists)
            return bookname;
            
         i++;
      }
   }
   
   public static String suggestNewLayerName (FastTrackContext context, Imposition imp) {
      // Names are unique only within the given imposition, and layers with no name never clash.
      // For example, layers named "Layer 1" and "Layer 3" give "Layer 2".
      int i = 1;
      while (true) {
         String layername = "Layer " + i;
         boolean exists = false;
         
         for (Iterator iter_layer = imp.getTheImpositionLayer ().iterator(); !exists && iter_layer.hasNext() ;) {
            ImpositionLayer layer = (ImpositionLayer)iter_layer.next ();
            exists = layer.getLayerName () != null && layer.getLayerName ().equals (layername); 
         }
         
         if (!exists)
            return layername;
            
         i++;
      }
   }

   public static String[] getImpositionPageAssignmentRegExp (FastTrackContext context, Imposition imp) {
      // The array has one entry per book and is filled by each book's imposition index, not by
      // iteration order. An index at or beyond the book count is skipped, and an index that no
      // book uses stays null.
      String[] regexps = new String[imp.getTheBook ().size ()];
      for (Iterator iter_book = imp.getTheBook ().iterator(); iter_book.hasNext() ;) {
         Book b = (Book)iter_book.next ();
         if (b.getImpositionIndex () < regexps.length)
            regexps[b.getImpositionIndex ()] = b.getPageAssignmentRegExp ();
      }
      return regexps;
   }
   
   public static int[] getImpositionPageAssignmentOffset (FastTrackContext context, Imposition imp) {
      // Same indexing as the regexp array. A missing offset becomes 0, and an unused index also
      // stays 0, so the two cases look the same in the result.
      int[] offsets = new int[imp.getTheBook ().size ()];
      for (Iterator iter_book = imp.getTheBook ().iterator(); iter_book.hasNext() ;) {
         Book b = (Book)iter_book.next ();
         if (b.getImpositionIndex () < offsets.length)
            offsets[b.getImpositionIndex ()] = b.getPageAssignmentOffset () == null ? 0 : b.getPageAssignmentOffset ().intValue ();
      }
      return offsets;
   }
   
   public static Hashtable getTemplateInfo (FastTrackContext context, Imposition imp) {
      Hashtable info = new Hashtable ();
      // Book entries are first placed by imposition index, so the resulting vector is in index
      // order; gaps are then dropped rather than kept as nulls.
      Hashtable bookNfo[] = new Hashtable[imp.getTheBook ().size ()];
      
      for (Iterator iter_book = imp.getTheBook ().iterator(); iter_book.hasNext() ;) {
         Book b = (Book)iter_book.next ();
         
         if (b.getImpositionIndex() < bookNfo.length) {
            bookNfo[b.getImpositionIndex()] = new Hashtable();
            
            // NPages counts the book's slots through a context query by job and book id, rather
            // than through the reader spreads.
            int nPageSlots = context.findPageSlotByJidBookIdNoSortEx (context.getJobId(), b.getId()).size();
            bookNfo[b.getImpositionIndex()].put("NPages", new Integer(nPageSlots));
            bookNfo[b.getImpositionIndex()].put("HPage", new Double(b.getHTrim()));
            bookNfo[b.getImpositionIndex()].put("VPage", new Double(b.getVTrim()));
            // An unnamed book gets a 1-based default name, so index 0 becomes "Book 1".
            if (b.getBookName() != null)
               bookNfo[b.getImpositionIndex()].put("Name", b.getBookName());
            else
               bookNfo[b.getImpositionIndex()].put("Name", "Book " + (b.getImpositionIndex()+1));
         }
      }
      
      Vector infoVector = new Vector ();
      for (int i = 0; i < bookNfo.length; i++)
         if (bookNfo[i] != null)
             infoVector.add(bookNfo[i]);
      info.put ("PagesInfo", infoVector);
      
      // Layer entries use the same placement by index, and unnamed layers are named "Layer n" from
      // the 1-based index.
      Hashtable layerInfos[] = new Hashtable[imp.getTheImpositionLayer().size()];
      for (Iterator iter2 = imp.getTheImpositionLayer().iterator(); iter2.hasNext();) {
         ImpositionLayer oneLayer = (ImpositionLayer)iter2.next();
         if (oneLayer.getLayerIndex() < layerInfos.length) {
            layerInfos[oneLayer.getLayerIndex()] = new Hashtable();
            
            if (oneLayer.getLayerName() != null)
               layerInfos[oneLayer.getLayerIndex()].put("Name", oneLayer.getLayerName());
            else
               layerInfos[oneLayer.getLayerIndex()].put("Name", "Layer " + (oneLayer.getLayerIndex() + 1));
         }
      }
      
      Vector infoVector2 = new Vector ();
      
      // The Layers vector always starts with the fixed Trimboxes and Marks entries, followed by
      // the imposition's layers in index order.
      Hashtable trimboxInfo = new Hashtable ();
      trimboxInfo.put("Name", "Trimboxes");
      Hashtable markerInfo = new Hashtable ();
      markerInfo.put("Name", "Marks");
      
      infoVector2.add(trimboxInfo);
      infoVector2.add(markerInfo);
      
      for (int i = 0; i < layerInfos.length; i++)
         if (layerInfos[i] != null)
            infoVector2.add(layerInfos[i]);
      
      info.put ("Layers", infoVector2);
      
      return info;
   }
   
   /**
    * Retrieve the most common pageslot folio prefix in the given pageslot collection.
    * "Most common" here means the folio prefix of the pageslot with the lowest page
    * index. If there are multiple pageslots with the same page index, the first one encountered is used.
    */
   public static String getPageSlotFolioPrefix (FastTrackContext context, Collection pageslots) {
      // The collection holds PageSlot objects here, unlike hasSameFolioPrefix, which takes ids.
      // The first slot always seeds the result, and later slots replace it only with a strictly
      // lower page index, so ties keep the earlier slot. An empty collection gives null, as does a
      // winning slot without a prefix.
      String prefix = null;
      boolean init = true;
      int lowest = 0;
      for (Iterator iter = pageslots.iterator(); iter.hasNext();) {
         PageSlot ps = (PageSlot)iter.next ();
         if (init || lowest > ps.getPageIndex ()) {
            lowest = ps.getPageIndex ();
            prefix = ps.getFolioPrefix ();
         }
         init = false;
      }
      return prefix;
   }
   
   public static String getPageSlotFolioSufix (FastTrackContext context, Collection pageslots) {
      // Same lowest-page-index selection as the prefix variant, returning that slot's suffix.
      String sufix = null;
      boolean init = true;
      int lowest = 0;
      for (Iterator iter = pageslots.iterator(); iter.hasNext();) {
         PageSlot ps = (PageSlot)iter.next ();
         if (init || lowest > ps.getPageIndex ()) {
            lowest = ps.getPageIndex ();
            sufix = ps.getFolioSufix ();
         }
         init = false;
      }
      return sufix;
   }
   
   public static boolean hasSameFolioPrefix (FastTrackContext context, Collection pageslots) {
      // The collection holds page slot ids, resolved through the context. Every prefix is compared
      // with the first one using FastTrackToolBox.sameObject, and the first mismatch returns
      // false. An empty or single-element collection gives true.
      boolean init = true;
      String lastPrefix = null;
      for (Iterator iter = pageslots.iterator(); iter.hasNext();) {
         PageSlot ps = context.getPageSlotElementEx ((String)iter.next ());
         if (init) {
            lastPrefix = ps.getFolioPrefix ();
         } else {
            if (!FastTrackToolBox.sameObject (lastPrefix, ps.getFolioPrefix ()))
               return false;
         }
         init = false;
      }
      return true;
   }
   
   public static boolean hasSameFolioSufix (FastTrackContext context, Collection pageslots) {
      // Same check as hasSameFolioPrefix, applied to suffixes.
      boolean init = true;
      String lastSufix = null;
      for (Iterator iter = pageslots.iterator(); iter.hasNext();) {
         PageSlot ps = context.getPageSlotElementEx ((String)iter.next ());
         if (init) {
            lastSufix = ps.getFolioSufix ();
         } else {
            if (!FastTrackToolBox.sameObject (lastSufix, ps.getFolioSufix ()))
               return false;
         }
         init = false;
      }
      return true;
   }
   
   /**
    * Orders page slots by ascending page index; slots with equal indexes compare as equal.
    */
   private static class PageSlotComparator implements Comparator {
      public int compare (Object o1, Object o2) {
         PageSlot ps1 = (PageSlot)o1;
         PageSlot ps2 = (PageSlot)o2;
         return ps1.getPageIndex () - ps2.getPageIndex ();
      }
   }
   
   public static Comparator getPageSlotComparator () {
      return new PageSlotComparator ();
   }
   
   public static String getFolioRanges (FastTrackContext context, Collection pageslots) {
      // Empty input gives an empty string without calling the folio generator.
      if (pageslots.isEmpty())
         return "";
         
      // Sorting a copy leaves the caller's collection unchanged.
      Vector sortedPslds = new Vector (pageslots);
      Vector folios = new Vector (sortedPslds.size ());
      Collections.sort (sortedPslds, getPageSlotComparator ());
      for (Enumeration iter = sortedPslds.elements (); iter.hasMoreElements();) {
         PageSlot ps = (PageSlot)iter.nextElement ();
         // Take the folioindex here instead of the pageindex, 
         // as folio string will also be taken into account
         folios.add ((ps.getFolio () == null ? String.valueOf (ps.getPageIndex () + 1) : ps.getFolio ()));
      }
      // The folio strings are passed to FolioGenerator in page-index order. For example, slots
      // with page indexes 2, 0 and 1 and no folios give the list "1", "2", "3".
      return FolioGenerator.toPagelist (folios);
   }
   
   /**
    * Returns true if the dossier contains books.   
    * @return True if the dossier contains books.
    */
   public static boolean hasBook (FastTrackContext context) {
      // Checks every book known to the context, not just the books of one imposition.
      return !context.getBookElementsEx ().isEmpty ();
   }
   
   /**
    * Utility to throw an Exception with the standard message that an imposition
    * is locked when a mutating operation is done on a locked Imposition.
    */
   public static void assertImpositionNotLocked (Imposition imp) throws Exception {
      // Throws a plain Exception for a locked imposition and does nothing otherwise, so call it
      // before any change to the imposition.
      if (imp.getLocked ())
         throw new Exception ("Imposition locked, operation not permitted");
   }
}
