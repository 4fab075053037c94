/*
 * Creates, edits and deletes the page-list structure of a job. That structure is impositions with
 * their layers, books, reader spreads, page slots, and the per-layer page slot layers that tie
 * each slot to a page assignment and to proofs. Removal runs downward from imposition to layers
 * and books, then spreads, slots and slot layers. Most levels first call
 * PagelistLib.assertImpositionNotLocked, so edits stop while an imposition is locked. Id-based
 * public methods look the entity up and delegate to a Local variant, and many steps call back
 * through LookupMgr.getPagelistManagerLocal() rather than this instance. Imposition files are kept
 * in step through their file proxy, an up-to-date flag and autoimpose tickets run synchronously,
 * and failures are rethrown through FastTrackException.rollbackAndCreateException with this bean's
 * session context.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FolioGenerator;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.SuperFolioGenerator;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.CreateRunListTicketParameters;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jboss.logging.Logger;

/**
 *	@see PagelistManagerService
 */
public class PagelistManagerServiceBean implements SessionBean
{
  /**
   * Logger named after the PagelistManagerService interface; errors of the file-synchronizing
   * methods go to per-job JobLogEvent loggers instead.
   */
  protected Logger logger = org.jboss.logging.Logger.getLogger(
          PagelistManagerService.class.getName());

  /**
   * Status retriever that pushCacheStatusLocal asks for page statuses; it stays null until
   * ejbCreate fills it, so that method needs a bean the container has created.
   */
  private StatusRetrieverServiceMBean iStatusRetriever = null;

  public PagelistManagerServiceBean()
  {
  }

  /**
   * Creates an imposition with every setting supplied by the caller and returns the entity itself
   * for in-server callers; PagelistManager does the actual creation.
   */
  public Imposition createImpositionLocal(String jid, String impositionName,
                                           BG_TURL templateURL,
                                           String oldInterface,
                                           String lastModified,
                                           int type, int mode, boolean createEmptyFile, 
                                           int useCase, UnifiedInk variantInk) throws FastTrackException
  {
    try
    {
      return (PagelistManager.createImposition(jid, impositionName, templateURL, oldInterface,
              lastModified, type, mode, createEmptyFile, useCase, variantInk));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Variant that returns only the new imposition's id; it always asks for the empty file to be
   * created and reads the use case and variant ink from a ServerContext built for jid, so callers
   * need not pass them.
   */
  public String createImposition(String jid, String impositionName,
                                 BG_TURL templateURL,
                                 String oldInterface,
                                 String lastModified,
                                 int type, int mode) throws FastTrackException
  {
    try
    {
      ServerContext ctx = new ServerContext(jid);
      return (PagelistManager.createImposition(jid, impositionName, templateURL, oldInterface,
              lastModified, type, mode, true, UseCaseLib.getUseCase(ctx), UseCaseLib.getVariantInk(ctx)).getId());
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create an imposition.", eee, getSessionContext());
    }
  }

  /** Remove remote method for an imposition.
   *  @param jid JID.
   *  @param impositionID Imposition ID.
   *  @throws FastTrackException If imposition cannot be removed.
   */
  public void removeImposition(String jid, String impositionID) throws FastTrackException
  {
    try
    {
      logger.trace("Entering removeImposition()");
      // Resolves the id to the entity and hands it to the local interface, so the whole cascade of
      // removeImpositionLocal runs from one call; an unknown id fails in findByPrimaryKey and
      // surfaces as the wrapped exception.
      LookupMgr.getPagelistManagerLocal().removeImpositionLocal(jid, ImpositionUtil.getLocalHome().findByPrimaryKey(impositionID));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Deletes an imposition and everything under it: layers first, then books, print groups, the
   * file proxy, the variant ink and the job-ink relation, and the imposition itself last. The lock
   * flag is cleared first because the layer and book removals it calls each assert that the
   * imposition is not locked; without that step a locked imposition could not be removed at all.
   */
  public void removeImpositionLocal(String jid, Imposition imp) throws FastTrackException
  {
    try
    {
      logger.trace("Entering removeImpositionLocal()");

      if (imp.getLocked()) imp.setLocked(false);

      // Will remove corresponding page assignments
      Iterator iter=CMR.RWCopy(imp.getTheImpositionLayer()).iterator();
      // Each pass removes a member of the relation being walked, so the loop walks the result of
      // CMR.RWCopy instead of the live relation.
      while (iter.hasNext())
        LookupMgr.getPagelistManagerLocal().removeImpositionLayerLocal(jid, (ImpositionLayer)iter.next());

      // Each book goes through removeBookLocal, which removes its spreads, their page slots and
      // the sheet slots under them.
      iter=CMR.RWCopy(imp.getTheBook()).iterator();
      while (iter.hasNext())
        LookupMgr.getPagelistManagerLocal().removeBookLocal(jid, (Book)iter.next());

      // Print groups are removed by the plate manager, not by this bean.
      iter=CMR.RWCopy(imp.getThePrintGroup()).iterator();
      while (iter.hasNext())
        LookupMgr.getPlateManagerLocal().removePrintGroupLocal(jid, (PrintGroup)iter.next());

      // The file proxy and the variant ink are optional and are removed only when set.
      if (imp.getTheFileProxy()!=null) imp.getTheFileProxy().remove();
      if (imp.getVariantInk()!=null) imp.getVariantInk().remove();
      CMR.clear(imp.getJobInks());

      imp.remove();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove an imposition.", eee, getSessionContext());
    }
  }

   /** Removes all impositions for a particular job.
   *  @param jid JID.
   *  @throws FastTrackException If imposition cannot be removed.
   */
  public void removeAllImpositions(String jid) throws FastTrackException
  {
    try
    {
      // Every imposition of jid is removed through the local interface; a failure on any one of
      // them is rethrown for the whole job with the job id in the message.
      Iterator i=ImpositionUtil.getLocalHome().findByJid(jid).iterator();
      while(i.hasNext())
      {
        Imposition imposition=(Imposition)i.next();
        LookupMgr.getPagelistManagerLocal().removeImpositionLocal(jid, imposition);
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove impositions for job " + jid + ".", eee, getSessionContext());
    }
  }


  public void removeBook(String jid, String bookID) throws FastTrackException
  {
    try
    {
      // Looks the book up by id and passes it to removeBookLocal through the local interface.
      LookupMgr.getPagelistManagerLocal().removeBookLocal(jid, BookUtil.getLocalHome().findByPrimaryKey(bookID));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a book.", eee, getSessionContext());
    }
  }

  /**
   * Removes a book after all its reader spreads; the lock check is made on the owning imposition,
   * and every spread removal below repeats it.
   */
  public void removeBookLocal(String jid, Book book) throws FastTrackException
  {
    try
    {
      PagelistLib.assertImpositionNotLocked(book.getTheImposition());

      // removeReaderSpreadLocal deletes each spread from this relation, so the loop walks
      // CMR.RWCopy of it.
      Iterator iter=CMR.RWCopy(book.getTheReaderSpread()).iterator();
      while (iter.hasNext())
      {
        ReaderSpread reader=(ReaderSpread)iter.next();
        removeReaderSpreadLocal(jid, reader);
      }

      book.remove();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a book.", eee, getSessionContext());
    }
  }

  /**
   * Removes one reader spread: every page slot goes through removePageSlotLocal first, and the
   * spread entity is removed last.
   */
  public void removeReaderSpreadLocal(String jid, ReaderSpread readerSpread) throws FastTrackException
  {
    try
    {
      PagelistLib.assertImpositionNotLocked(readerSpread.getTheBook().getTheImposition());

        Iterator iter2=CMR.RWCopy(readerSpread.getThePageSlot()).iterator();
        while (iter2.hasNext())
        {
          PageSlot page=(PageSlot)iter2.next();
          removePageSlotLocal(jid, page);
        }
        readerSpread.remove();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a reader spread.", eee, getSessionContext());
    }
  }

  /**
   * Removes a page slot with its per-layer page slot layers and its sheet slots. For each slot
   * layer the order is: unmap it from the plates, turn its imposed proofs into content proofs,
   * hand the assigned page to its proof pages, remove the page assignment, then remove the slot
   * layer. The lock check walks slot, spread, book and imposition.
   */
  public void removePageSlotLocal(String jid, PageSlot pageSlot) throws FastTrackException
  {
    try
    {
      PagelistLib.assertImpositionNotLocked(pageSlot.getTheReaderSpread().getTheBook().getTheImposition());

        Iterator iter3=CMR.RWCopy(pageSlot.getThePageSlotLayer()).iterator();
        while (iter3.hasNext())
        {
          PageSlotLayer pageSlotLayer=(PageSlotLayer)iter3.next();
          LookupMgr.getPlateMappingManagerLocal().unmapPageSlotLayerLocal(jid, pageSlotLayer);
          changeImposeToContentProofsLocal(jid, pageSlotLayer);
          // A page assignment is optional; only when one exists is its page handed to the proof
          // pages and the assignment removed.
          if (pageSlotLayer.getThePageAssignment()!=null) {
            PageAssignment pa = pageSlotLayer.getThePageAssignment();
            if (pa.getThePage()!=null) {
              // Each proof page of this slot layer is given the assigned page directly before the
              // assignment is removed, so the proof page stays linked to its page once the link
              // through the assignment is gone.
              for (Iterator it=pageSlotLayer.getTheProofPage().iterator(); it.hasNext();)
                ((ProofPage)it.next()).setThePage(pa.getThePage());
            }
            pa.remove();
          }
          pageSlotLayer.remove();
        }

        // Sheet slots of the page slot are removed after its layers; an attached transform matrix
        // is removed before its sheet slot.
        Iterator iter4=CMR.RWCopy(pageSlot.getTheSheetSlot()).iterator();
        while (iter4.hasNext())
        {
          SheetSlot sheetSlot=(SheetSlot)iter4.next();
          if (sheetSlot.getTheTransformMatrix()!=null)
            sheetSlot.getTheTransformMatrix().remove();
          sheetSlot.remove();
        }

        pageSlot.remove();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a book.", eee, getSessionContext());
    }
  }

  /**
   * Removes one imposition layer: its flats and separations through the plate manager, then each
   * page slot layer on it, then the layer. Unlike removePageSlotLocal, proofs are switched to
   * content proofs only for slot layers that have a page assignment, and proof pages are not
   * relinked to the page.
   */
  public void removeImpositionLayerLocal(String jid, ImpositionLayer layer) throws FastTrackException
  {
    try
    {
      PagelistLib.assertImpositionNotLocked(layer.getTheImposition());

      Iterator iter2=CMR.RWCopy(layer.getTheFlat()).iterator();
      while (iter2.hasNext())
      {
        Flat flat=(Flat)iter2.next();
        LookupMgr.getPlateManagerLocal().removeFlatLocal(jid, flat);
      }

      iter2=CMR.RWCopy(layer.getTheSeparation()).iterator();
      while (iter2.hasNext())
      {
        Separation sep=(Separation)iter2.next();
        LookupMgr.getPlateManagerLocal().removeSeparationLocal(jid, sep);
      }

      Iterator iter3=CMR.RWCopy(layer.getThePageSlotLayer()).iterator();
      while (iter3.hasNext())
      {
        PageSlotLayer pageSlotLayer=(PageSlotLayer)iter3.next();
        // Every slot layer is unmapped from plates before it is removed, whether or not it has a
        // page assignment.
        LookupMgr.getPlateMappingManagerLocal().unmapPageSlotLayerLocal(jid, pageSlotLayer);
        if (pageSlotLayer.getThePageAssignment()!=null) {
          changeImposeToContentProofsLocal(jid, pageSlotLayer);
          pageSlotLayer.getThePageAssignment().remove();
        }
        pageSlotLayer.remove();
      }
      layer.remove();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove an imposition.", eee, getSessionContext());
    }
  }

  public void removeImpositionLayer(String jid, String layerID) throws FastTrackException
  {
    try
    {
      // Id-based entry that calls the local method on this instance directly rather than through
      // LookupMgr.
      this.removeImpositionLayerLocal(jid, ImpositionLayerUtil.getLocalHome().findByPrimaryKey(layerID));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Changes the proof sets of all proof pages of the page slot layer from imposed proofs
   * to content proofs.
   */
  public void changeImposeToContentProofsLocal(String jid, PageSlotLayer psl) throws FastTrackException
  {
    try
    {
      // For each proof page of the slot layer, the proof manager converts the proof set that owns
      // the page's proof file set; a set reached through several proof pages is passed once per
      // page.
      for (Iterator it = CMR.RWCopy(psl.getTheProofPage()).iterator(); it.hasNext();) {
        ProofPage ppg = (ProofPage)it.next();
        LookupMgr.getProofManagerLocal().changeImposeToContentProofsLocal(jid, ppg.getTheProofFileSet().getTheProofSet());
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to change proof type.", eee, getSessionContext());
    }
  }

  /**
   * Changes the proof sets of all proof pages of the given page slot layer from imposed proofs
   * to content proofs.
   */
  public void changeImposeToContentProofs(String jid, String pslID) throws FastTrackException
  {
    try
    {
      changeImposeToContentProofsLocal(jid, PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pslID));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to change proof type.", eee, getSessionContext());
    }
  }

  /**
   *  Rename an imposition.
   */
  public void setImpositionName(String jid, String impID, String name) throws FastTrackException
  {
    try
    {
      Imposition imp=ImpositionUtil.getLocalHome().findByPrimaryKey(impID);
      // Renaming is refused while the imposition is locked.
      PagelistLib.assertImpositionNotLocked(imp);

      // The new name is compared with the names of all other impositions of the same jid, leaving
      // out the imposition's own name. Example: with impositions A and B, renaming B to A throws,
      // while renaming B to B passes.
      Vector<String> exists=new Vector();
      Collection ic=ImpositionUtil.getLocalHome().findByJid(jid);
      for (Iterator iter=ic.iterator(); iter.hasNext();)
      {
        Imposition i = (Imposition)iter.next();
        if (!i.getId().equals(impID))
          exists.addElement(i.getImpositionName());
      }
      if (exists.indexOf(name)>=0)
        throw new FastTrackException(jid, "Imposition with name '" + name + "' already exists.");

      imp.setImpositionName(name);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to rename an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Finds the imposition, refuses if it is locked, and stores the mode; the up-to-date flag is not
   * touched here, nor by the type and template setters below.
   */
  public void setImpositionMode(String jid, String impID, int mode) throws FastTrackException
  {
    try
    {
      Imposition imp=ImpositionUtil.getLocalHome().findByPrimaryKey(impID);
      PagelistLib.assertImpositionNotLocked(imp);
      imp.setMode(mode);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Same pattern as setImpositionMode, storing the type.
   */
  public void setImpositionType(String jid, String impID, int type) throws FastTrackException
  {
    try
    {
      Imposition imp=ImpositionUtil.getLocalHome().findByPrimaryKey(impID);
      PagelistLib.assertImpositionNotLocked(imp);
      imp.setType(type);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Same pattern; a null template URL clears the stored template, otherwise its string form is
   * kept.
   */
  public void setImpositionTemplate(String jid, String impID, BG_TURL turl) throws FastTrackException
  {
    try
    {
      Imposition imp=ImpositionUtil.getLocalHome().findByPrimaryKey(impID);
      PagelistLib.assertImpositionNotLocked(imp);
      imp.setTemplateUrl(turl==null?null:turl.toString());
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update an imposition.", eee, getSessionContext());
    }
  }

  /**
   * Sets the imposition up-to-date status.
   */
  public void setImpositionUpToDateLocal(String jid, Imposition imp, boolean upToDate) throws FastTrackException
  {
    try
    {
      // The up-to-date flag lives on the imposition's file proxy, so an imposition without one has
      // nothing to record and the call returns quietly.
      FileProxy fp=imp.getTheFileProxy();
      if (fp==null) return;

      // A debug line is logged only when the stored flag differs or was never set (null); the new
      // value is written every time regardless.
      if (fp.getUpToDate()==null || upToDate!=fp.getUpToDate().booleanValue())
      {
        if (!upToDate)
          logger.debug("Imposition " + imp.getImpositionName() + " is no longer up-to-date.");
        else
          logger.debug("Imposition " + imp.getImpositionName() + " become up-to-date.");
      }
      fp.setUpToDate(new Boolean(upToDate));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to set an imposition up-to-date status.", eee, getSessionContext());
    }
  }

  public void setImpositionUpToDate(String jid, String impID, boolean state) throws FastTrackException
  {
    try
    {
      // Id-based form of setImpositionUpToDateLocal.
      setImpositionUpToDateLocal(jid, ImpositionUtil.getLocalHome().findByPrimaryKey(impID), state);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to set an imposition up-to-date status.", eee, getSessionContext());
    }
  }

  /**
   * Marks every imposition whose file proxy in jid has the given URL. A null URL does nothing, and
   * proxies not attached to an imposition are skipped. updateImpFile calls this after a successful
   * synchronization.
   */
  public void setImpositionUpToDate(String jid, BG_TURL turl, boolean state) throws FastTrackException
  {
    try
    {
      if (turl==null) return;

      Collection fpc=FileProxyUtil.getLocalHome().findByJidUrl(jid, turl.toString());
      for (Iterator iter=fpc.iterator(); iter.hasNext();)
      {
        FileProxy fp=(FileProxy)iter.next();
        if (fp.getTheImposition()!=null)
          setImpositionUpToDateLocal(jid, fp.getTheImposition(), state);
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to set an imposition up-to-date status.", eee, getSessionContext());
    }
  }

  /**
   * Attaches, replaces or detaches the file behind an imposition, then brings the imposed proofs
   * of every page slot layer in line with it. A null URL detaches and removes the current proxy;
   * otherwise the proxy is created if missing, or repointed and rebuilt. Planning impositions are
   * left untouched, with only a warning.
   */
  public void setImpositionFile(String jid, String impositionID, BG_TURL fileURL, boolean shouldSynchronize) throws FastTrackException
  {
    try
    {
      logger.debug("setImpositionFile(" + impositionID + "," + fileURL + "," + shouldSynchronize + ")");

      Imposition imp=ImpositionUtil.getLocalHome().findByPrimaryKey(impositionID);

      // Type 1 is a planning imposition
      if (imp.getType()==FastTrackConstants.IMP_TYPE_PLANNING) {
        logger.warn("Unable to set imosition file (" + fileURL + ") to an imposition (" + impositionID + ") -- given imposition is planning.");
        return;
      }

      FileProxy fp=null;
      String smartId=null;

      // Detaching leaves smartId null, so the loop at the end turns every imposed proof of the
      // imposition into a content proof.
      if (fileURL==null)
      {
        if ((fp=imp.getTheFileProxy())!=null)
        {
          // The proxy's link to the imposition is cleared before the file manager removes the
          // proxy.
          fp.setTheImposition(null);
          LookupMgr.getFileManagerLocal().removeFileProxyLocal(jid, fp);
        }
      }
      else
      {
        // Create a new proxy only if the imposition has none
        if ((fp=imp.getTheFileProxy())==null)
        {
          // A new proxy skips the thumbnail and same-file checks below; its smart id is read right
          // after.
          fp=LookupMgr.getFileManagerLocal().createFileProxy(jid, fileURL);
          imp.setTheFileProxy(fp);
        }
        else
        {
          if (fp.getUrl()!=null)
          {
            // Remove the thumbnail of the current file
            LookupMgr.getThumbnailProxyLocal().removeThumbnail(fp.getJid(), fp.getUrl(), -1);

            // The thumbnail is dropped even when the URL turns out to be unchanged. When the same
            // file still has a valid smart id, the method returns before any proof is touched.
            if (fileURL.equals(new BG_TURL(fp.getUrl())))
            {
              // Same file: refresh the proxy, nothing more to do if it is valid
              LookupMgr.getFileManagerLocal().updateFileProxyLocal(jid, fp, false);
              if (fp.getSmartIdValid()) return;
            }
          }
          // Reaching here means a different URL, a proxy without a URL, or a smart id that is no
          // longer valid; the proxy is repointed and then rebuilt below.
          fp.setUrl(fileURL.toString());

          // Keep the old up-to-date status across the proxy re-creation
          Boolean oldUtd=fp.getUpToDate();

          LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid, fp);

          fp.setUpToDate(oldUtd);
        }

        smartId=fp.getSmartId();
      }

      // Update the imposed proofs to the new smart id, or change them to content proofs
      Iterator bi=imp.getTheBook().iterator();
      // The walk goes imposition, books, spreads, slots, slot layers over the live relations,
      // since nothing is removed from them here.
      while (bi.hasNext())
      {
        Book book=(Book)bi.next();
        Iterator ri=book.getTheReaderSpread().iterator();
        while (ri.hasNext())
        {
          ReaderSpread readerSpread=(ReaderSpread)ri.next();
          Iterator ci=readerSpread.getThePageSlot().iterator();
          while (ci.hasNext())
          {
            PageSlot pageSlot=(PageSlot)ci.next();
            Iterator li=pageSlot.getThePageSlotLayer().iterator();
            while (li.hasNext())
            {
              PageSlotLayer psl=(PageSlotLayer)li.next();

              // Proofs move to the new smart id only when synchronizing was requested and a smart
              // id exists; in every other case, detaching included, they become content proofs.
              if (shouldSynchronize && smartId!=null)
                updateImposeProofsSmartIdLocal(jid, psl, smartId);
              else
                changeImposeToContentProofsLocal(jid, psl);
            }
          }
        }
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to set an imposition file.", eee, getSessionContext());
    }
  }

  public String createImpositionLayer(String jid, String impID, String layerName) throws FastTrackException
  {
    try
    {

      // Id-based form that returns the new layer's id; the layer itself is built by
      // PagelistManager.
      return (PagelistManager.createImpositionLayer(jid,
                                             ImpositionUtil.getLocalHome().findByPrimaryKey(impID),
                                             layerName)).getId();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create an imposition layer.", eee, getSessionContext());
    }
  }

  public ImpositionLayer createImpositionLayerLocal(String jid, Imposition imposition, String layerName) throws FastTrackException
  {
    try
    {

      // Entity form of createImpositionLayer for in-server callers.
      return (PagelistManager.createImpositionLayer(jid, imposition, layerName));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create an imposition layer.", eee, getSessionContext());
    }
  }

  public boolean isImpositionInTheDatabase(String jid, BG_TURL url)
  {
    try
    {
      // True only when the URL is non-null and the status retriever maps it to an imposition of
      // jid; no match or any exception gives false, and nothing is thrown.
      return (url!=null && LookupMgr.getPagelistStatusRetrieverLocal().getImpositionForUrl(jid, url.toString())!=null);
    } catch (Exception e) {}
    return false;
  }


  /**
   * Builds a whole new imposition holding one layer and one book in a single call, the imposition
   * created with an empty file and the given use case and variant ink. The book is then made by
   * the id-based createBook overload through the local interface, and its id is returned.
   */
  public String createBook(String jid, String impositionName, String layerName,
                             String bookName, double vTrim, double hTrim, int style, String bookURL,
                             int offset, String pageRangeRegExp, String bookMarkFormat,
                             String pageAssignment, int useCase, UnifiedInk variantInk) throws FastTrackException
  {
    boolean commitBlock = false;
    String bookId = null;

    try
    {
      // The serialization toolbox block for jid is held while the three creations run; block's
      // result records whether this call obtained it.
      commitBlock = LookupMgr.getSerializationToolBoxLocal().block(jid);
      
      Imposition imp = LookupMgr.getPagelistManagerLocal().createImpositionLocal(jid,
        null, null, impositionName, null, 2, 0, true, useCase, variantInk);
      LookupMgr.getPagelistManagerLocal().createImpositionLayerLocal(jid, imp, layerName);
      bookId = LookupMgr.getPagelistManagerLocal().createBook(jid, imp.getId(), vTrim, hTrim,
        bookName, null, style, bookURL, offset, pageRangeRegExp, bookMarkFormat, pageAssignment);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create book.", eee, getSessionContext());
    }
    finally
    {
      // The release runs in finally, so a failed creation does not leave the job blocked; when
      // block returned false this call releases nothing.
      if (commitBlock)
      {
        SerializationToolBoxServiceBean.unblockEx(jid);
      }
    }

    return bookId;
  }
  
  /**
   * Ticket-driven variant: jid is the context's shard id, and the use case is read from the use
   * case manager only when FastTrackContext.isJob accepts the id, otherwise it stays 0. The
   * imposition takes the ticket's resolved output name, gets one layer per ticket layer name, and
   * then a book built from the ticket's trims and page count.
   */
  public String createBook(FastTrackContext context, CreateRunListTicketParameters ticketParams) throws FastTrackException
  {
    boolean commitBlock = false;
    String jid = context.getShardId();
    String bookId = null;
    
    try
    {
      commitBlock = LookupMgr.getSerializationToolBoxLocal().block(jid);

      int useCase = 0;
      if (FastTrackContext.isJob(jid))
      {
        useCase = LookupMgr.getUseCaseManagerLocal().getUseCase(jid);
      }
      
      Imposition imp = LookupMgr.getPagelistManagerLocal().createImpositionLocal(jid,
        null, null, ticketParams.getOutputNameResolved(), null, 2, 0, true, useCase, null);
      
      String[] layers = ticketParams.getLayers();
      for (int i = 0; i < layers.length; i++)
      {
        ImpositionLayer impLayer = LookupMgr.getPagelistManagerLocal().createImpositionLayerLocal(jid, imp, layers[i]);
        // Setting each index to the array position gives the layers indices 0 to n-1, the scheme
        // by which createReaderSpreadLocal and updateReaderSpread read their pids arrays.
        impLayer.setLayerIndex(i);
      }
      
      bookId = LookupMgr.getPagelistManagerLocal().createBook(jid, imp.getId(), ticketParams.getTrimV(),
        ticketParams.getTrimH(), ticketParams.getOutputNameResolved(), null, ticketParams.getPageCount(),
        null, 0, null, null, null, ticketParams);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create book.", eee, getSessionContext());
    }
    finally
    {
      if (commitBlock)
      {
        SerializationToolBoxServiceBean.unblockEx(jid);
      }
    }
    
    return bookId;
  }

  public String createBook(String jid, String impositionID, double vTrim, double hTrim,
                           String name, String nameFormat, int pageCount, String pageRangeRegExp) throws FastTrackException
  {
    // Short form with no offset, book URL, bookmark format, page assignment or ticket.
    return createBook(jid, impositionID, vTrim, hTrim, name, nameFormat, pageCount,
      pageRangeRegExp, 0, null, null, null);
  }

  public String createBook(String jid, String impositionID, double vTrim, double hTrim,
                             String name, String nameFormat, int pageCount, String pageRangeRegExp,
                             int offset, String bookURL, String bookMarkFormat,
                             String pageAssignment) throws FastTrackException
  {
    // Adds the page-assignment fields and passes a null ticket on.
    return createBook(jid, impositionID, vTrim, hTrim, name, nameFormat, pageCount, pageRangeRegExp, offset,
      bookURL, bookMarkFormat, pageAssignment, null);
  }
  
  /**
   * Full form: holds the serialization block for jid while PagelistManager builds the book in the
   * imposition found by id, and returns the new book's id.
   */
  public String createBook(String jid, String impositionID, double vTrim, double hTrim,
                             String name, String nameFormat, int pageCount, String pageRangeRegExp,
                             int offset, String bookURL, String bookMarkFormat,
                             String pageAssignment, CreateRunListTicketParameters ticketParams) throws FastTrackException
  {
    boolean commitBlock = false;
    
    try
    {
      commitBlock = LookupMgr.getSerializationToolBoxLocal().block(jid);
      
      return PagelistManager.createBook(jid, ImpositionUtil.getLocalHome().findByPrimaryKey(impositionID),
             vTrim, hTrim, name, nameFormat, pageCount, pageRangeRegExp, offset, bookURL, bookMarkFormat,
             pageAssignment, ticketParams).getId();
    }
    catch (Exception eee)
    {
        throw FastTrackException.rollbackAndCreateException(jid, "Unable to create a book.", eee, getSessionContext());
    }
    finally
    {
      // Released in finally only when this call's block returned true, as in the other createBook
      // variants.
      if (commitBlock)
      {
        SerializationToolBoxServiceBean.unblockEx(jid);
      }
    }
  }

  /**
   * Creates a book entity directly through its home, with no spreads or slots, under a name not
   * yet used by the imposition's books.
   */
  public Book createDummyBook(String jid, Imposition imp,
                              double vTrim, double hTrim, String name, String nameFormat,
                              String pageAssignment, int offset) throws FastTrackException
  {
    try
    {
      // Assign unique name
      Vector<String> exists=new Vector();
      for (Iterator i=imp.getTheBook().iterator(); i.hasNext();)
      {
        Book book = (Book)i.next();
        exists.addElement(book.getBookName());
      }
      // Candidates are the prefix alone, then the prefix followed by 1, 2 and so on; a null name
      // uses the prefix Book. Example: with Book and Book1 present, the loop tries Book, then
      // Book1, and settles on Book2.
      String bookName, namePrefix = name==null?"Book":name;
      int suffix=0;
      do
      {
        bookName = namePrefix + (suffix==0?"":String.valueOf(suffix));
        suffix++;
      }
      while (exists.indexOf(bookName)>=0);

      // The new book's index within the imposition is the number of books it had before this one.
      return BookUtil.getLocalHome().create(jid, bookName, nameFormat, vTrim, hTrim,
                                            imp.getTheBook().size(), pageAssignment,
                                            new Integer(offset), imp);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create a book.", eee, getSessionContext());
    }
  }

  public String createReaderSpreadLocal(String jid, Book book, int offset, int size,
                                        String folio[], String folioComment[], String[] pids[], int pageOffset, int pos) throws FastTrackException
  {
    // Short form without folio prefixes, suffixes or ticket.
    return createReaderSpreadLocal(jid, book, offset, size, folio, null, null, folioComment, pids, pageOffset, pos, null);
  }
  
  public String createReaderSpreadLocal(String jid, Book book, int offset, int size,
                                        String folio[], String folioComment[], String[] pids[], int pageOffset, int pos,
                                        CreateRunListTicketParameters ticketParams) throws FastTrackException
  {
    // Adds the ticket, still without folio prefixes and suffixes.
    return this.createReaderSpreadLocal(jid, book, offset, size, folio, null, null, folioComment, pids, pageOffset, pos, ticketParams);
  }

  /**
   * Creates a reader spread holding size page slots and, for each slot and each layer of the
   * imposition, one page slot layer with its own new page assignment and two new cached statuses.
   * Without a ticket all box values are zero and folio, prefix, suffix and comment come from the
   * arrays; with a ticket the boxes and box modes come from the ticket and prefix and suffix are
   * null. Returns the new spread's id.
   */
  public String createReaderSpreadLocal(String jid, Book book, int offset, int size,
                                        String folio[], String folioPrefix[], String[] folioSuffix, String[] folioComment, String[] pids[], int pageOffset, int pos,
                                        CreateRunListTicketParameters ticketParams) throws FastTrackException
  {
    try
    {
      logger.trace("Entering createReaderSpread(" + size + ")");

      Imposition imposition=book.getTheImposition();

      PagelistLib.assertImpositionNotLocked(imposition);


      ReaderSpread rs = ReaderSpreadUtil.getLocalHome().create(jid, pos, offset, book);

      // The folio generator is used only when no folio array is given; it advances once per slot,
      // so slots take consecutive folios in slot order.
      SuperFolioGenerator folioGen = null;
      if (ticketParams != null)
      {
        folioGen = ticketParams.getFolioGenerator();
      }

      // pn is the page number of slot i. Example: pageOffset 10 and size 2 give slots 0 and 1 page
      // numbers 10 and 11.
      int pn = pageOffset;
      for (int i = 0; i < size; i++, pn++)
      {
        PageSlot ps = null;
        
        if (ticketParams == null)
        {
          // Any array given must hold at least size entries, since slot i reads entry i; a null
          // array leaves that value null.
          ps = PageSlotUtil.getLocalHome().create(jid, (folioComment == null ? null : folioComment[i]), i, (folio == null ? null : folio[i]), pn, 0.0, 0.0, (folioPrefix == null ? null : folioPrefix[i]), (folioSuffix == null ? null : folioSuffix[i]), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0, rs);
        }
        else
        {
          // Example: with mirroring on, page 3 takes the ticket's front values as front and page 4
          // takes its back values as front; with mirroring off, every page takes the back values
          // as front.
          double frontMargin = 0.0, backMargin = 0.0, frontBleed = 0.0, backBleed = 0.0, frontArt = 0.0, backArt = 0.0;
          
          // Front and back boxes are taken as given only for odd pages mirrored on verso, else swapped
          if (pn % 2 != 0 && ticketParams.isMirrorOnVerso())
          {
            frontMargin = ticketParams.getFrontMargin();
            backMargin = ticketParams.getBackMargin();
            frontBleed = ticketParams.getFrontBleed();
            backBleed = ticketParams.getBackBleed();
            frontArt = ticketParams.getFrontArt();
            backArt = ticketParams.getBackArt();
          }
          else
          {
            frontMargin = ticketParams.getBackMargin();
            backMargin = ticketParams.getFrontMargin();
            frontBleed = ticketParams.getBackBleed();
            backBleed = ticketParams.getFrontBleed();
            frontArt = ticketParams.getBackArt();
            backArt = ticketParams.getFrontArt();
          }
          
          String folio2Use = null;
          
          // An explicit folio array wins over the ticket's generator; with neither, the folio
          // stays null.
          if (folio != null)
          {
            folio2Use = folio[i];
          }
          else if (folioGen != null)
          {
            folio2Use = (String)folioGen.nextElement();
          }
          
          ps = PageSlotUtil.getLocalHome().create(jid, (folioComment == null ? null : folioComment[i]), i, folio2Use, pn, 0.0, 0.0,
            null, null, ticketParams.getTopMargin(), ticketParams.getBottomMargin(),
            frontMargin, backMargin,
            ticketParams.getTopBleed(), ticketParams.getBottomBleed(),
            frontBleed, backBleed,
            ticketParams.getTopArt(), ticketParams.getBottomArt(),
            frontArt, backArt, 
            ticketParams.getMarginBoxMode(), ticketParams.getBleedBoxMode(), 
            ticketParams.getArtBoxMode(), rs);
        }
        
        // One page slot layer per imposition layer; pids holds one row per layer index and one
        // column per slot, so pids[layerIndex][i] is the pid for this layer and slot.
        Iterator pi = imposition.getTheImpositionLayer().iterator();
        while (pi.hasNext())
        {
          // Each slot layer gets its own new page assignment, never one shared with another slot
          // layer.
          PageAssignment pa = PageAssignmentUtil.getLocalHome().create(jid, false);
          ImpositionLayer layer = (ImpositionLayer)pi.next();
          PageSlotLayerUtil.getLocalHome().create(jid, (pids == null ? null : pids[layer.getLayerIndex()][i]), pa, ps, layer,
            CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null),
            CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null), null, null);
        }
      }

      logger.trace("Leaving createReaderSpread()");
      return rs.getId();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create a spread.", eee, getSessionContext());
    }
  }

  public void createPageSlotLocal(String jid, Book book, int spreadOffset, int pageNumber,
                                    int spreadPosition, int pageOffset, String folio,
                                    String prefix) throws FastTrackException
  {
    // Zero hi-res offsets; comment and format element stay null.
    createPageSlotLocal(jid, book, spreadOffset, pageNumber, spreadPosition, pageOffset, folio, prefix, 0.0, 0.0);
  }

  public void createPageSlotLocal(String jid, Book book, int spreadOffset, int pageNumber,
                                    int spreadPosition, int pageOffset, String folio,
                                    String prefix, double hiResOffsetX, double hiResOffsetY) throws FastTrackException
  {
    // Adds the hi-res offsets; comment and format element stay null.
    createPageSlotLocal(jid, book, spreadOffset, pageNumber, spreadPosition, pageOffset, folio,
                        prefix, hiResOffsetX, hiResOffsetY, null, null);
  }

  public void createPageSlotLocal(String jid, Book book, int spreadOffset, int pageNumber,
                                    int spreadPosition, int pageOffset, String folio,
                                    String prefix, String comment, String formatElement) throws FastTrackException
  {
    // Adds comment and format element, with zero hi-res offsets.
    createPageSlotLocal(jid, book, spreadOffset, pageNumber, spreadPosition, pageOffset, folio,
                        prefix, 0.0, 0.0, comment, formatElement);
  }

  /**
   * Adds one page slot to the book's spread whose spread number equals spreadOffset, creating that
   * spread when the book has none with that number. The slot then gets one page slot layer per
   * imposition layer, with no pid and a new page assignment each, and all its box values are zero.
   */
  public void createPageSlotLocal(String jid, Book book, int spreadOffset, int pageNumber,
                                    int spreadPosition, int pageOffset, String folio,
                                    String prefix, double hiResOffsetX, double hiResOffsetY,
                                    String comment, String formatElement) throws FastTrackException
  {
    try
    {
      logger.trace("Entering createPageSlotLocal()");

      PagelistLib.assertImpositionNotLocked(book.getTheImposition());


      ReaderSpread rs=null;
      // A linear scan of the book's spreads; the first spread with a matching number is used.
      for (Iterator i=book.getTheReaderSpread().iterator(); i.hasNext(); )
      {
        ReaderSpread r=(ReaderSpread)i.next();
        if (r.getSpreadNumber()==spreadOffset)
        {
          rs=r;
          break;
        }
      }
      // A new spread is created with spreadOffset and spreadPosition, in that order.
      if (rs==null)
        rs=ReaderSpreadUtil.getLocalHome().create(jid, spreadOffset, spreadPosition, book);

      PageSlot ps=PageSlotUtil.getLocalHome().create(jid, prefix,
        pageNumber, folio, pageOffset, hiResOffsetX, hiResOffsetY, comment, formatElement,
        0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0, rs);

      Iterator pi=book.getTheImposition().getTheImpositionLayer().iterator();
      while (pi.hasNext())
      {
        PageSlotLayerUtil.getLocalHome().create(jid, null, PageAssignmentUtil.getLocalHome().create(jid, false), ps,
          (ImpositionLayer)pi.next(), CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null),
          CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null), null, null);
      }

      logger.trace("Leaving createPageSlotLocal()");
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to create a page slot.", eee, getSessionContext());
    }
  }

  public String updateReaderSpread(String jid, String readerSpreadID, int pageOffset,
                                   int offset, String folio[], String folioComment[], String[] pids[], boolean pagesOnly) throws FastTrackException
  {
    // Short form without folio prefixes and suffixes.
    return updateReaderSpread(jid, readerSpreadID, pageOffset, offset, folio, null, null, folioComment, pids, pagesOnly);
  }

  /**
   * Resizes an existing spread to offset page slots. Slots at index offset and above are removed,
   * and missing slots below offset are created with page numbers that continue after all slots of
   * the earlier spreads. With pagesOnly set, the slots it keeps get their folio fields and pids
   * overwritten. Finally the spread's begin index is set to pageOffset.
   */
  public String updateReaderSpread(String jid, String readerSpreadID, int pageOffset, int offset,
                                   String folio[], String folioPrefix[], String[] folioSuffix, String[] folioComment, String[] pids[],
                                   boolean pagesOnly) throws FastTrackException
  {
    try
    {
      ReaderSpread rs=ReaderSpreadUtil.getLocalHome().findByPrimaryKey(readerSpreadID);
      Book book=rs.getTheBook();
      Imposition imposition=book.getTheImposition();
      PagelistLib.assertImpositionNotLocked(imposition);

      int currentPageSlotCount=rs.getThePageSlot().size();

      // Number of page slots in the preceding spreads
      int spc=0;
      // spc counts the slots of spreads with a lower spread number. Example: spreads 0 and 1
      // holding 1 and 2 slots give spc 3 when spread 2 is resized, so a new slot at index 1 gets
      // page number 4.
      for (Iterator i=book.getTheReaderSpread().iterator(); i.hasNext(); )
      {
        ReaderSpread r=(ReaderSpread)i.next();
        if (r.getSpreadNumber()<rs.getSpreadNumber())
          spc+=r.getThePageSlot().size();
      }

      // Remove tail
      for (int i=offset; i<currentPageSlotCount; i++)
      {
        // Tail slots are found by their index in the spread; each of their slot layers has its
        // proofs turned into content proofs before it is removed.
        PageSlot ps=getPageSlotLocal(jid, rs, i);
        for (Iterator it=CMR.RWCopy(ps.getThePageSlotLayer()).iterator(); it.hasNext(); )
        {
          PageSlotLayer psl = (PageSlotLayer)it.next();
          changeImposeToContentProofsLocal(jid, psl);

          PageAssignment pa=psl.getThePageAssignment();
          // The page assignment is removed only when this slot layer is its sole user; an
          // assignment shared with other slot layers is kept.
          if (pa.getThePageSlotLayer().size()==1)
            pa.remove();

          psl.remove();
        }
        ps.remove();
      }

      // Add missing slots
      for (int i=0; i<offset; i++)
      {
        // Only an index with no slot gets a new one, so existing slots keep their page numbers.
        PageSlot ps=getPageSlotLocal(jid, rs, i);
        if (ps==null)
        {
          ps=PageSlotUtil.getLocalHome().create(jid, (folioComment==null?null:folioComment[i]), i, (folio==null?null:folio[i]), spc+i,
            0.0, 0.0, (folioPrefix==null?null:folioPrefix[i]), (folioSuffix==null?null:folioSuffix[i]), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
            0.0, 0.0, 0.0, 0.0, 0, 0, 0, rs);

          // New slots get one slot layer per imposition layer, with pids read by layer index as in
          // createReaderSpreadLocal.
          for (Iterator pi=imposition.getTheImpositionLayer().iterator(); pi.hasNext();)
          {
            ImpositionLayer layer=(ImpositionLayer)pi.next();
            PageSlotLayerUtil.getLocalHome().create(jid,
              (pids==null?null:pids[layer.getLayerIndex()][i]),
              PageAssignmentUtil.getLocalHome().create(jid, false),
              ps, layer,
              CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null),
              CachedStatusUtil.getLocalHome().create(jid, 0, null, null, null, false, null), null, null);
          }
        }
        else
        {
          // Slot exists, override attributes
          if (pagesOnly)
          {
            // With pagesOnly, existing slots are overwritten from the arrays, and a null array
            // clears the matching value; without it, existing slots are left exactly as they are.
            ps.setFolio(folio==null?null:folio[i]);
            ps.setFolioPrefix(folioPrefix==null?null:folioPrefix[i]);
            ps.setFolioSufix(folioSuffix==null?null:folioSuffix[i]);
            ps.setComment(folioComment==null?null:folioComment[i]);

            Iterator li=ps.getThePageSlotLayer().iterator();
            while (li.hasNext())
            {
              PageSlotLayer psl=(PageSlotLayer)li.next();
              // The pid row is chosen by each slot layer's own imposition layer index.
              psl.setPid(pids==null?null:pids[psl.getTheImpositionLayer().getLayerIndex()][i]);
            }
          }
        }
      }

      rs.setBeginIndex(pageOffset);
      return rs.getId();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update reader spread.", eee, getSessionContext());
    }
  }

  public ReaderSpread getReaderSpreadLocal(String jid, Book bookObject, int offset) throws FastTrackException
  {
    try
    {
      // Returns the book's spread with the given spread number, or null when none matches; with
      // several matches, the first in finder order wins.
      Collection readerSpreadC =
        ReaderSpreadUtil.getLocalHome().findByJidBookIdSpreadNumber(jid, bookObject.getId(), offset);

      if (readerSpreadC.isEmpty())
        return null;

      return (ReaderSpread)readerSpreadC.iterator().next();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a spread.", eee, getSessionContext());
    }
  }

  public ReaderSpread previousReaderSpreadLocal(String jid, ReaderSpread reader) throws FastTrackException
  {
    try
    {
      // Spread numbered one lower in the same book; null before the first spread.
      return getReaderSpreadLocal(jid, reader.getTheBook(), reader.getSpreadNumber()-1);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a spread.", eee, getSessionContext());
    }
  }

  public ReaderSpread nextReaderSpreadLocal(String jid, ReaderSpread reader) throws FastTrackException
  {
    try
    {
      // Spread numbered one higher in the same book; null after the last spread.
      return getReaderSpreadLocal(jid, reader.getTheBook(), reader.getSpreadNumber()+1);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a spread.", eee, getSessionContext());
    }
  }

  public PageSlot getPageSlotLocal(String jid, ReaderSpread readerSpreadObject, int spreadPosition) throws Exception
  {
    try
    {
      // Page slot at the given index inside the spread, or null. Declared to throw Exception, but
      // failures arrive wrapped as FastTrackException.
      Collection pageSlotCollection=PageSlotUtil.getLocalHome().findByJidSpreadIdIndex(jid, readerSpreadObject.getId(), spreadPosition);

      if (pageSlotCollection.isEmpty())
        return null;

      return (PageSlot)pageSlotCollection.iterator().next();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a page slot.", eee, getSessionContext());
    }
  }

  public PageSlot getPageSlotLocal(String jid, String imposition, int pageOffset, int posOffset) throws FastTrackException
  {
    try
    {
      // The finder is keyed by imposition id, then pageOffset and posOffset; first match or null.
      Collection pageSlotCollection=PageSlotUtil.getLocalHome().findByJidImpositionIdBookIndexPageSlotIndex(jid, imposition, pageOffset, posOffset);

      if (pageSlotCollection.isEmpty())
        return null;

      return (PageSlot)pageSlotCollection.iterator().next();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to find a page slot", eee, getSessionContext());
    }
  }

  public Book getBookLocal(String jid, String imposition, int bookNumber) throws FastTrackException
  {
    try
    {
      // Book of the imposition with the given book index, or null.
      Collection bookCollection=BookUtil.getLocalHome().findByJidImpositionIdBookIndex(jid, imposition, bookNumber);

      if (bookCollection.isEmpty())
        return null;

      return (Book)bookCollection.iterator().next();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to find a book", eee, getSessionContext());
    }
  }

  public int countPageSlotsLocal(String jid, Book book) throws FastTrackException
  {
    try
    {
      // Counts every page slot of the book across all its spreads, using the unsorted finder.
      Collection pageSlotCollection=PageSlotUtil.getLocalHome().findByJidBookIdNoSort(jid, book.getId());

      return pageSlotCollection.size();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to count page slots", eee, getSessionContext());
    }
  }

  public String getPageSlot(String jid, String imposition, int pageOffset, int posOffset) throws FastTrackException
  {
    try
    {
      // Returns the slot id, or null when no slot matches.
      PageSlot page=getPageSlotLocal(jid, imposition, pageOffset, posOffset);
      return page==null?null:page.getId();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to find a page slot", eee, getSessionContext());
    }
  }

  public PageSlot previousPageSlotLocal(String jid, PageSlot pageSlot) throws Exception
  {
    try
    {
      // Slot at spread index minus one within the same spread; null at its first slot, since the
      // lookup never crosses into the previous spread.
      return getPageSlotLocal(jid, pageSlot.getTheReaderSpread(), pageSlot.getSpreadIndex()-1);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a page slot.", eee, getSessionContext());
    }
  }

  public PageSlot nextPageSlotLocal(String jid, PageSlot pageSlot) throws Exception
  {
    try
    {
      // Slot at spread index plus one within the same spread; null past its last slot.
      return getPageSlotLocal(jid, pageSlot.getTheReaderSpread(), pageSlot.getSpreadIndex()+1);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a page slot.", eee, getSessionContext());
    }
  }

  public PageSlot getPageSlotLocal(String jid, Book book, int spreadNumber, int spreadOffset) throws Exception
  {
    try
    {
      // Locates a slot by book, spread number and index within the spread; first match or null.
      Collection pageSlotCollection=PageSlotUtil.getLocalHome().findByJidBookIdSpreadNumberIndex(jid, book.getId(), spreadNumber, spreadOffset);

      if (pageSlotCollection.isEmpty())
        return null;

      return (PageSlot)pageSlotCollection.iterator().next();
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a page slot.", eee, getSessionContext());
    }
  }

  /**
   * Renames a book, sets its trims and rebuilds its spreads for pageNumber pages. It then asks the
   * plate mapping manager to remap the imposition's slot layers when the name or the slot count
   * changed. The imposition is marked out of date before any change is made.
   */
  public void updateBook(String jid, String bookID, int pageNumber, String bookName,
                           double vTrim, double hTrim) throws FastTrackException
  {
    try
    {
      Book book=BookUtil.getLocalHome().findByPrimaryKey(bookID);
      PagelistLib.assertImpositionNotLocked(book.getTheImposition());

      setImpositionUpToDateLocal(jid, book.getTheImposition(), false);

      boolean nameChanged=false;
      // A null name keeps the current one; a new name must not belong to another book of the same
      // imposition.
      if (bookName!=null)
      {
        // Check names for uniqueness
        Vector<String> exists=new Vector();
        for (Iterator i=book.getTheImposition().getTheBook().iterator(); i.hasNext();)
        {
          Book b=(Book)i.next();
          if (!b.getId().equals(bookID))
            exists.addElement(b.getBookName());
        }
        if (exists.indexOf(bookName)>=0)
          throw new FastTrackException(jid, "Pagelist with the given book name '" + bookName + "' already exists.");

        nameChanged=!bookName.equals(book.getBookName());
        book.setBookName(bookName);
      }

      book.setVTrim(vTrim);
      book.setHTrim(hTrim);

      // The first spread holds one page, the following ones two
      boolean firstSpread=true;
      // Example: 6 pages give spreads 0 to 3 holding 1, 2, 2 and 1 slots, since the last spread
      // takes what is left; spreadOffset ends at 4.
      int spreadOffset=0;
      // oldNbSlots sums the slot counts found before resizing, from kept and removed spreads
      // alike, so it can be compared with pageNumber at the end.
      int oldNbSlots=0, remaining=pageNumber;

      while (remaining>0)
      {
        ReaderSpread spread=getReaderSpreadLocal(jid, book, spreadOffset);
        if (spread!=null)
        {
          // Existing spreads are resized through updateReaderSpread with no arrays and pagesOnly
          // false, so the slots they keep retain their folios and pids.
          oldNbSlots+=spread.getThePageSlot().size();
          updateReaderSpread(jid, spread.getId(), firstSpread?0:-1,
            Math.min(remaining, firstSpread?1:2), null, null, (String [][])null, false);
        }
        else
        {
          // A missing spread starts its page numbering after all the slots the book already has,
          // and its position is the current number of spreads.
          int pageOffset=PageSlotUtil.getLocalHome().findByJidBookIdNoSort(jid, book.getId()).size();
          createReaderSpreadLocal(jid, book, firstSpread?0:-1,
            Math.min(remaining, firstSpread?1:2), null, null, (String [][])null, pageOffset, book.getTheReaderSpread().size());
        }

        remaining-=(firstSpread?1:2);
        firstSpread=false;
        spreadOffset++;
      }

      // Remove tail
      for (Iterator i=CMR.RWCopy(book.getTheReaderSpread()).iterator(); i.hasNext(); )
      {
        // Spreads numbered at or after the final spreadOffset lie beyond the new page count and
        // are removed together with their slots.
        ReaderSpread r=(ReaderSpread)i.next();
        if (r.getSpreadNumber()>=spreadOffset)
        {
          oldNbSlots+=r.getThePageSlot().size();
          removeReaderSpreadLocal(jid, r);
        }
      }

      // Resynchronize all page slots if the name or the number of slots changed
      if (nameChanged || oldNbSlots!=pageNumber)
        LookupMgr.getPlateMappingManagerLocal().mapPageSlotLayersImpositionAsync(jid, book.getTheImposition().getId());
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a book.", eee, getSessionContext());
    }
  }

  public void setBookRegExp(String jid, String book, String regExp, int offset)
    throws FastTrackException
  {
    // Delegates with force set to false.
    setBookRegExp(jid, book, regExp, offset, false);
  }

  public void setBookRegExp(String jid, String id, String regExp, int offset, boolean force)
    throws FastTrackException
  {
    try
    {
      // Stores the regular expression and offset on the book after the lock check.
      Book book=BookUtil.getLocalHome().findByPrimaryKey(id);
      PagelistLib.assertImpositionNotLocked(book.getTheImposition());

      book.setPageAssignmentRegExp(regExp);
      book.setPageAssignmentOffset(new Integer(offset));

      // Only a non-null, non-empty expression triggers automatic page assignment for the book with
      // the given force flag; an empty or null expression is stored but assigns nothing.
      if (regExp!=null && regExp.length()>0)
        LookupMgr.getPageAssignerLocal().autoAssignPagesForBook(jid, book.getId(), null, 0, force, true, false);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a book.", eee, getSessionContext());
    }
  }

  public void setAllBooksRegExp(String jid, String regExp, int offset) throws FastTrackException
  {
    try
    {
      // Applies one expression and offset to every book of jid. The lock is checked book by book,
      // so a locked imposition stops the run at its first book with the wrapped exception.
      ServerContext context=new ServerContext(jid);
      for (Iterator i=BookUtil.getLocalHome().findByJid(jid).iterator(); i.hasNext();)
      {
        Book book=(Book)i.next();
        PagelistLib.assertImpositionNotLocked(book.getTheImposition());

        book.setPageAssignmentRegExp(regExp);
        book.setPageAssignmentOffset(new Integer(offset));

        // The force flag comes from PageAssigner.autoAssignmentReplaces for this job's context
        // instead of from the caller.
        if (regExp!=null && regExp.length()>0)
          LookupMgr.getPageAssignerLocal().autoAssignPagesForBook(jid, book.getId(), null, 0, PageAssigner.autoAssignmentReplaces(context), true, false);
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a book.", eee, getSessionContext());
    }
  }

  /** Update an imposition layer name.
   */
  public void setImpositionLayerName(String jid, String layerId, String name) throws FastTrackException
  {
      try
      {
          ImpositionLayer layer = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(layerId);
          // Layer names must be unique within their imposition, the layer's own name excluded.
          // Only a real change of name triggers the asynchronous remap of the imposition's slot
          // layers.
          PagelistLib.assertImpositionNotLocked(layer.getTheImposition());

          // Check layers for uniqueness
          Vector<String> exists=new Vector();
          for (Iterator i = layer.getTheImposition().getTheImpositionLayer().iterator(); i.hasNext();)
          {
            ImpositionLayer l = (ImpositionLayer)i.next();
            if (!l.getId().equals(layerId))
              exists.addElement(l.getLayerName());
          }
          if (exists.indexOf(name)>=0)
            throw new FastTrackException(jid, "Imposition layer with the given layer name '" + name + "' already exists.");

          boolean layerNameChanged = !name.equals(layer.getLayerName());
          layer.setLayerName(name);

          if (layerNameChanged)
          {
            LookupMgr.getPlateMappingManagerLocal().mapPageSlotLayersImpositionAsync(jid, layer.getTheImposition().getId());
          }
      }
      catch (Exception eee)
      {
          throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a layer.", eee, getSessionContext());
      }
  }

  /**
   * Removes a job (actually, all impositions of the given job).
   * @exception FastTrackException thrown if removal has failed
   */
  public void removeJob(String jid) throws FastTrackException
  {
    try
    {
      // Gives the same result as removeAllImpositions but removes each imposition by id through
      // removeImposition; an empty job returns at once without error.
      Object[]impos = ImpositionUtil.getLocalHome().findByJid(jid).toArray();
      if((impos==null)||(impos.length==0))
        return;
      for(int i=0;i<impos.length;i++)
        removeImposition(jid,((Imposition)(impos[i])).getId());
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove job.", eee, getSessionContext());
    }
  }

  public void setPageSlotFolio(String jid, String pageSlot, String folio) throws FastTrackException
  {
    try
    {
      // Sets only the folio; prefix and suffix keep their values.
      PageSlot ps=PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlot);
      PagelistLib.assertImpositionNotLocked(ps.getTheReaderSpread().getTheBook().getTheImposition());
      ps.setFolio(folio);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a slot.", eee, getSessionContext());
    }
  }
  
  /**
   * Sets a page slot folio, suffix and prefix (see also setPageSlotFolio).
   * @param jid JID
   * @param pageSlot page slot ID
   * @param folio new folio
   * @param suffix new folio suffix
   * @param prefix new folio prefix
   * @exception FastTrackException thrown if folio cannot be set
   * @see #setPageSlotFolio
   */
  public void setPageSlotFolio(String jid, String pageSlot, String folio, String suffix, String prefix) throws FastTrackException
  {
    try
    {
      // Unlike the three-argument form, prefix and suffix are replaced too, null values included.
      PageSlot ps = PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlot);
      PagelistLib.assertImpositionNotLocked(ps.getTheReaderSpread().getTheBook().getTheImposition());
      ps.setFolio(folio);
      ps.setFolioPrefix(prefix);
      ps.setFolioSufix(suffix);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a slot.", eee, getSessionContext());
    }
  }

  public void setPageSlotLayerPid(String jid, String pageSlotLayer, String pid) throws FastTrackException
  {
    try
    {
      // The lock is checked on the imposition reached through the slot layer's imposition layer.
      PageSlotLayer psl=PageSlotLayerUtil.getLocalHome().findByPrimaryKey(pageSlotLayer);
      PagelistLib.assertImpositionNotLocked(psl.getTheImpositionLayer().getTheImposition());
      psl.setPid(pid);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a page slot layer.", eee, getSessionContext());
    }
  }

  public void setPageSlotComment(String jid, String pageSlot, String comment) throws FastTrackException
  {
    try
    {
      // Replaces the slot's comment after the lock check.
      PageSlot ps=PageSlotUtil.getLocalHome().findByPrimaryKey(pageSlot);
      PagelistLib.assertImpositionNotLocked(ps.getTheReaderSpread().getTheBook().getTheImposition());
      ps.setComment(comment);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a slot.", eee, getSessionContext());
    }
  }

  public void moveImpositionLayer(String jid, String layerID, int newPos) throws FastTrackException
  {
    try
    {
      // Moves a layer to index newPos and shifts the layers in between by one, so the indices stay
      // a gapless sequence. Example with layers 0 to 3: moving layer 1 to 3 turns 2 and 3 into 1
      // and 2; moving layer 3 to 1 turns 1 and 2 into 2 and 3. Moving a layer to its own index
      // returns at once.
      ImpositionLayer layer=ImpositionLayerUtil.getLocalHome().findByPrimaryKey(layerID);
      PagelistLib.assertImpositionNotLocked(layer.getTheImposition());

      if (layer.getLayerIndex()==newPos) return;
      Vector<String> updated=new Vector();

      if (layer.getLayerIndex()<newPos)
      {
        // Move down: the layers between the current+1 and the new index shift up by one
        for (Iterator i = layer.getTheImposition().getTheImpositionLayer().iterator(); i.hasNext();)
        {
          ImpositionLayer l = (ImpositionLayer)i.next();
          if (l.getLayerIndex()>layer.getLayerIndex() && l.getLayerIndex()<=newPos)
          {
            l.setLayerIndex(l.getLayerIndex()-1);
            updated.addElement(l.getId());
          }
        }
        layer.setLayerIndex(newPos);
        updated.addElement(layer.getId());
      }
      else
      {
        // Move up: the layers between the new index and the current-1 shift down by one
        for (Iterator i = layer.getTheImposition().getTheImpositionLayer().iterator(); i.hasNext();)
        {
          ImpositionLayer l = (ImpositionLayer)i.next();
          if (l.getLayerIndex()>=newPos && l.getLayerIndex()<layer.getLayerIndex())
          {
            l.setLayerIndex(l.getLayerIndex()+1);
            updated.addElement(l.getId());
          }
        }
        layer.setLayerIndex(newPos);
        updated.addElement(layer.getId());
      }

      return;
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to move a layer.", eee, getSessionContext());
    }
  }

  /**
   * Returns the autoimpose ticket for the imposition of the given file, or a negated status
   * as an Integer if the file cannot be synchronized.
   */
  public Object getTicketsForUpdateImpFile(String jid, BG_TURL fileToSynchronize) throws FastTrackException
  {
    try
    {
      logger.debug("getTicketsForUpdateImpFile(" + fileToSynchronize + ")");

      // No imposition for the URL, or a failing lookup, gives Integer -1 without throwing.
      String impID=null;
      try
      {
        impID = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionForUrl(jid, fileToSynchronize.toString());
      }
      catch (Exception ex) { return new Integer(-1); }
      if (impID==null) return new Integer(-1);

      // Only a valid check asks the autoimpose controller for its default ticket; any other check
      // status comes back negated, so callers tell statuses from tickets by type. Example: a check
      // status of 3 is returned as Integer -3.
      int status=LookupMgr.getPagelistStatusRetrieverLocal().checkImposition(jid, impID, fileToSynchronize);
      if (status==FastTrackConstants.CHECK_IMPOSITION_VALID)
        return LookupMgr.getAutoImposeControllerLocal().getDefault(jid, impID, fileToSynchronize, true, false);
      return new Integer(-status);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve autoimpose ticket for file " + fileToSynchronize + ", reason: " + eee.getMessage(), eee, getSessionContext());
    }
  }

  /**
   *
   *  @return A status of synchronizing
   */
  public int updateImpFile(String jid, BG_TURL fileToSynchronize)
  {
    try
    {
      logger.debug("updateImpFile(" + fileToSynchronize + ")");

      // Errors from the ticket lookup land in the catch below, which logs to the job's logger and
      // returns AUTOIMP_FAILED, so this method never throws.
      Object ticket=LookupMgr.getPagelistManagerLocal().getTicketsForUpdateImpFile(jid, fileToSynchronize);
      if (ticket instanceof Integer)
      {
        logger.debug("Imposition " + fileToSynchronize.FileName() + " synchronized with status " + ticket + ".");
        // An Integer result is returned as the status unchanged, except that -8 becomes 5.
        return (((Integer)ticket).intValue()==-8?5:((Integer)ticket).intValue());
      }
      if (!(ticket instanceof FastTrackTicket)) return FastTrackConstants.AUTOIMP_FAILED;

      // Executes the ticket locally
      ((FastTrackTicket)ticket).getTicket().Parameters().put("IMP2FT", Boolean.FALSE);
      // The ticket runs synchronously, and its task status is then mapped: OK and WARNING to their
      // AUTOIMP_SYNC_FINISHED counterparts, anything else to the error result.
      int status=LookupMgr.getTaskLauncherLocal().launchTicketSync(jid, (FastTrackTicket)ticket);
      // Map the task result to a synchronization status
      status=(status==FastTrackConstants.TASK_STATUS_OK?FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK:(status==FastTrackConstants.TASK_STATUS_WARNING?FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING:FastTrackConstants.AUTOIMP_SYNC_FINISHED_ERROR));
      // OK and warning both mark the impositions at this URL up to date again.
      if (status==FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING || status==FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK)
        LookupMgr.getPagelistManagerLocal().setImpositionUpToDate(jid, fileToSynchronize, true);
      logger.debug("Imposition " + fileToSynchronize.FileName() + " synchronized with status " + status + ".");
      return status;
    }
    catch (Exception eee)
    {
      if (jid!=null) Logger.getLogger(JobLogEvent.getLoggerName(jid)).error("Unable to update imposition file " + fileToSynchronize + ", reason: " + eee.getMessage(), eee);
    }
    return FastTrackConstants.AUTOIMP_FAILED;
  }

  /**
   * Returns the autoimpose tickets for the impositions of the selection, null if there are
   * none, or a status as an Integer if one of them cannot be synchronized.
   */
  public Object getTicketsForUpdateImpFile(String jid, String xpath, Collection select) throws FastTrackException
  {
    try
    {
      logger.debug("getTicketsForUpdateImpFile(" + xpath + "," + select + ")");

      Vector<String> impIDs=null;
      try
      {
        // The selection is converted to imposition ids by the entity convertor with PlateMode set
        // to realization; a conversion failure gives Integer -1.
        Hashtable params=new Hashtable();
        params.put("PlateMode", "realization");
        impIDs = LookupMgr.getEntityConvertorLocal().convert(jid, select, xpath, "Imposition", params);
      }
      catch (Exception ex) { logger.debug("  -- selection is not valid, " + ex.getMessage()); return new Integer(-1); }
      logger.debug("  -- impositions to update: " + impIDs);

      // An empty selection returns null, which updateImpFile treats as nothing to do.
      if (impIDs==null || impIDs.isEmpty()) return null;

      Vector outTickets=new Vector();
      // Each imposition is checked against its current file: a valid one adds a ticket, an
      // up-to-date one is skipped, and the first one that cannot be synchronized ends the whole
      // call with its negated status, discarding tickets already collected.
      for (Enumeration e=impIDs.elements(); e.hasMoreElements(); )
      {
        final String impID=(String)e.nextElement();
        final BG_TURL url=LookupMgr.getPagelistStatusRetrieverLocal().getImpositionFile(jid, impID);
        final int status=LookupMgr.getPagelistStatusRetrieverLocal().checkImposition(jid, impID, url);
        logger.debug("    -- " + url + " has status " + status);
        if (status==FastTrackConstants.CHECK_IMPOSITION_VALID)
        {
          Object ticket = LookupMgr.getAutoImposeControllerLocal().getDefault(jid, impID, url, true, false);
          // An Integer from the controller is returned as it is, not negated.
          if (ticket instanceof Integer)
          {
            logger.debug("    -- " + url + " cannot be synchronized, status=" + status +
              " (" + LookupMgr.getPagelistManagerLocal().debugUpdateImpFileStatusToString(jid, status) + ")");
            return ticket;
          }
          outTickets.addElement(ticket);
        }
        else if (status==FastTrackConstants.CHECK_IMPOSITION_VALID_UPTODATE) logger.debug("    -- " + url + " is up to date");
        else
        {
          logger.debug("    -- " + url + " cannot be synchronized, status=" + status +
            " (" + LookupMgr.getPagelistManagerLocal().debugUpdateImpFileStatusToString(jid, -status) + ")");
          return new Integer(-status);
        }
      }

      // A Vector of tickets, empty when every imposition was already up to date.
      return outTickets;
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve autoimpose ticket, reason: " + eee.getMessage(), eee, getSessionContext());
    }
  }

  /**
   *
   *  @return A status of synchronizing
   */
  public int updateImpFile(String jid, String xpath, Collection select) throws FastTrackException
  {
    try
    {
      logger.debug("updateImpFile(" + xpath + "," + select + ")");


      Object ticket=LookupMgr.getPagelistManagerLocal().getTicketsForUpdateImpFile(jid, xpath, select);
      // null means nothing to synchronize and counts as success; an Integer is passed straight
      // back as the status.
      if (ticket==null)
      {
        logger.debug("  -- nothing to update");
        return FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK;
      }
      if (ticket instanceof Integer)
      {
        logger.debug("Imposition synchronized with status " + ticket + ".");
        return ((Integer)ticket).intValue();
      }
      if (!(ticket instanceof Vector)) return FastTrackConstants.AUTOIMP_FAILED;

      // Executes the tickets locally
      int status=FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK;
      // Tickets run one after another, and the URL for the up-to-date update comes from each
      // ticket's Template parameter. The loop stops at the first result other than OK or warning,
      // and the method returns the last status computed; a run whose last ticket ends with a
      // warning after earlier OKs therefore reports the warning.
      for (Enumeration e=((Vector)ticket).elements(); e.hasMoreElements(); )
      {
        final FastTrackTicket planningTicket=(FastTrackTicket)e.nextElement();
        final BG_TURL url=(BG_TURL)planningTicket.getTicket().Parameters().get("Template");
        planningTicket.getTicket().Parameters().put("IMP2FT", Boolean.FALSE);

        logger.debug("  -- going to launch autoimpose ...");
        status=LookupMgr.getTaskLauncherLocal().launchTicketSync(jid, planningTicket);
        logger.debug("  -- autoimpose finished with status " + status);
        // Map the task result to a synchronization status
        status=(status==FastTrackConstants.TASK_STATUS_OK?FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK:(status==FastTrackConstants.TASK_STATUS_WARNING?FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING:FastTrackConstants.AUTOIMP_SYNC_FINISHED_ERROR));
        if (url!=null && (status==FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING || status==FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK))
          LookupMgr.getPagelistManagerLocal().setImpositionUpToDate(jid, url, true);
        logger.debug("Imposition " + url + "synchronized with status " + status +
                     " (" + LookupMgr.getPagelistManagerLocal().debugUpdateImpFileStatusToString(jid, status) + ").");
        if (status!=FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK && status!=FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING) break;
      }
      logger.debug("  -- resultant status is " + status +
                   " (" + LookupMgr.getPagelistManagerLocal().debugUpdateImpFileStatusToString(jid, status) + ")");
      return status;
    }
    catch (Exception eee)
    {
      // Failures are logged to the job's logger and reported as AUTOIMP_FAILED; nothing is thrown.
      if (jid!=null) Logger.getLogger(JobLogEvent.getLoggerName(jid)).error("Unable to update imposition file, reason: " + eee.getMessage(), eee);
    }
    return FastTrackConstants.AUTOIMP_FAILED;
  }

  public String debugUpdateImpFileStatusToString(String jid, int status)
  { return PagelistLib.debugUpdateImpFileStatusToString(new ServerContext(jid), status); }

  /**
   * Sets the imposition smart id on the proof sets of all proof pages of the page slot layer.
   */
  public void updateImposeProofsSmartIdLocal(String jid, PageSlotLayer psl, String impSmartId) throws FastTrackException
  {
    try
    {
      // Every proof page of the slot layer writes the same smart id into its owning proof set; the
      // live relation is walked since nothing is removed.
      for (Iterator it = psl.getTheProofPage().iterator(); it.hasNext();)
      {
        final ProofPage ppg = (ProofPage)it.next();
        ppg.getTheProofFileSet().getTheProofSet().setImpSmartId(impSmartId);
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to change smart id of a proof.", eee, getSessionContext());
    }
  }

  /**
   * Writes the imposition ID into the layout of the imposition file.
   */
  public boolean updateImpFileWithFidLocal(String jid, Imposition imp) throws FastTrackException
  {
    try
    {
      // true means nothing had to be done or the id was written, false means the file could not be
      // updated. No proxy or a non-IMP file counts as nothing to do, while an IMP proxy without a
      // URL fails.
      FileProxy fp=imp.getTheFileProxy();
      if (fp==null) return true;
      if (!"IMP".equals(fp.getFileType())) return true;
      if (fp.getUrl()==null) return false;

      // The up-to-date flag is read before the file is touched, so it can be put back after
      // reCreateProxyLocal rebuilds the proxy.
      final Boolean upToDate=fp.getUpToDate();
      final BG_TURL fileURL = new BG_TURL(fp.getUrl());
      // The URL is mapped to a local path; a missing file is logged to the job's logger and yields
      // false.
      final File file = new File(BGTypesNativeProxy.url2local(fileURL));
      if (file==null || !file.exists())
      {
        if (jid != null)
                Logger.getLogger(JobLogEvent.getLoggerName(jid)).error("Unable to update imposition " + imp.getId() + ", reason: file " + file + " not found.");
        return false;
      }

      SAXReader reader = new SAXReader();
      // Do not resolve external entities or external DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = reader.read(file);

      // Retrieve the root element of the document:
      Element rootNode = doc.getRootElement();
      // Only a root element named Imposition is accepted; anything else is logged as a warning and
      // yields false.
      if (!"Imposition".equals(rootNode.getName()))
      {
        if (jid != null)
                Logger.getLogger(JobLogEvent.getLoggerName(jid)).warn("Imposition " + fileURL + " is not an imposition.");
        return false;
      }

      Element impLayout = rootNode.element("Layout");
      if (impLayout!=null)
      {
        // The FastTrackID element under Layout is created when missing, and its text is set to the
        // imposition id, replacing any earlier value.
        Element fidE = impLayout.element("FastTrackID");
        if (fidE==null) fidE=impLayout.addElement("FastTrackID");
        fidE.setText(imp.getId());

        OutputFormat format = OutputFormat.createPrettyPrint();
        // The whole document is written back over the same file, pretty-printed, and the writer is
        // closed even when writing fails.
        XMLWriter xmlwriter = new XMLWriter(new FileWriter(file), format);
        try { xmlwriter.write(doc); } finally { xmlwriter.close(); }

        // Rewriting the file changes its content, so the proxy is rebuilt and its new smart id is
        // pushed into every proof set of jid whose imposition file proxy is this proxy.
        LookupMgr.getFileManagerLocal().reCreateProxyLocal(jid, fp);
        fp.setUpToDate(upToDate);

        final String newSmartID=fp.getSmartId();

        for (Iterator it=ProofSetUtil.getLocalHome().findByJid(jid).iterator(); it.hasNext();)
        {
          ProofSet ps=(ProofSet)it.next();
          if (fp.equals(ps.getImpFileProxy()))
            ps.setImpSmartId(newSmartID);
        }
      }
      else
      {
        if (jid != null)
                Logger.getLogger(JobLogEvent.getLoggerName(jid)).warn("Imposition " + fileURL + " has no layout.");
        return false;
      }

      return true;
    }
    catch (Exception eee)
    {
      // Any exception, XML parsing errors included, is logged and reported as false rather than
      // thrown.
      if (jid != null)
              Logger.getLogger(JobLogEvent.getLoggerName(jid)).error("Unable to update imposition " + imp.getId() + ", reason: " + eee.getMessage(), eee);
    }
    return false;
  }


  public void pushCacheStatusLocal(String jid, PageSlotLayer psl, boolean includePlates) throws FastTrackException
  {
    try
    {
      // Asks for a fresh status of the page behind a slot layer and, with includePlates, of the
      // separations on each sheet side the slot sits on. When the slot layer has a realizedBy
      // entry, that entry's page assignment is used instead of its own.
      PageAssignment pa = psl.getThePageAssignment();
      if (psl.getRealizedBy() != null) pa = psl.getRealizedBy().getThePageAssignment();
      Page page = (pa == null ? null : pa.getThePage());
      // Uses iStatusRetriever set by ejbCreate; without a page no status is requested, but the
      // plate part below still runs.
      if (page!=null)
        iStatusRetriever.askStatus(jid, "Page", page.getId());

      if (!includePlates) return;

      ImpositionLayer layer=psl.getTheImpositionLayer();
      PageSlot slot=psl.getThePageSlot();
      // A slot layer missing its page slot or its imposition layer stops before the plate part.
      if (slot==null || layer==null) return;

      for (Iterator i=slot.getTheSheetSlot().iterator(); i.hasNext();)
      {
        SheetSlot ss=(SheetSlot)i.next();
        // Sheet slots not placed on a sheet side are skipped; each other one triggers an
        // asynchronous separation readiness update for this layer and side.
        if (ss.getTheSheetSide()==null) continue;
        LookupMgr.getPlateManagerLocal().updateSeparationReadyStatusAsync(jid, layer.getId(), ss.getTheSheetSide().getId());
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a proof status.", eee, getSessionContext());
    }
  }

  /**
   * Renumbers the given slots in the order set by PagelistLib's page slot comparator, starting at
   * folioStart. Prefix and suffix are written only when non-null, so null keeps existing values;
   * once the folio generator runs out, the remaining slots keep their folios.
   */
  public void updateFolios(String jid, Collection pageSlots, String folioPrefix, String folioStart, String folioSuffix) throws FastTrackException
  {
    try
    {
      Vector<PageSlot> slots=new Vector(pageSlots.size());
      // Each id is resolved with findByPrimaryKey before anything is changed, so an unknown id
      // fails the whole call first.
      for (Iterator i=pageSlots.iterator(); i.hasNext(); slots.add(PageSlotUtil.getLocalHome().findByPrimaryKey((String)i.next())));
      // An empty collection returns before any imposition is marked out of date.
      if (slots.isEmpty()) return;

      // Sort page slots
      Collections.sort(slots, PagelistLib.getPageSlotComparator());

      FolioGenerator folioGen=new FolioGenerator(folioStart, true);
      Imposition imp=null;
      for (Enumeration e=slots.elements(); e.hasMoreElements(); )
      {
          PageSlot slot=(PageSlot)e.nextElement();
          // The lock check and the later up-to-date reset use only the imposition of the first
          // slot after sorting.
          if (imp==null) { imp=slot.getTheReaderSpread().getTheBook().getTheImposition(); PagelistLib.assertImpositionNotLocked(imp); }

          if (folioPrefix!=null) slot.setFolioPrefix(folioPrefix);
          if (folioSuffix!=null) slot.setFolioSufix(folioSuffix);
          if (folioGen.hasMoreElements()) slot.setFolio((String)folioGen.nextElement());
      }

      setImpositionUpToDateLocal(jid, imp, false);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update page slot folios.", eee, getSessionContext());
    }
  }
  
  /**
   * Same renumbering for all slots of one book, gathered spread by spread and then sorted. Here
   * the imposition is marked out of date before the slots are collected, so even a book without
   * slots ends up marked.
   */
  public void updateFolios(String jid, String bookID, String folioPrefix, String folioStart, String folioSuffix) throws FastTrackException
  {
    try
    {
      Vector<PageSlot> slots=new Vector();

      Book book=BookUtil.getLocalHome().findByPrimaryKey(bookID);
      PagelistLib.assertImpositionNotLocked(book.getTheImposition());

      setImpositionUpToDateLocal(jid, book.getTheImposition(), false);

      for (Iterator ir=book.getTheReaderSpread().iterator(); ir.hasNext();)
      { for (Iterator is=((ReaderSpread)ir.next()).getThePageSlot().iterator(); is.hasNext();) slots.add((PageSlot)is.next()); }
      if (slots.isEmpty()) return;

      // Sort page slots
      Collections.sort(slots, PagelistLib.getPageSlotComparator());

      FolioGenerator folioGen=new FolioGenerator(folioStart, true);
      for (Enumeration e=slots.elements(); e.hasMoreElements(); )
      {
        PageSlot slot=(PageSlot)e.nextElement();
        if (folioPrefix!=null) slot.setFolioPrefix(folioPrefix);
        if (folioSuffix!=null) slot.setFolioSufix(folioSuffix);
        if (folioGen.hasMoreElements()) slot.setFolio((String)folioGen.nextElement());
      }
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update page slot folios.", eee, getSessionContext());
    }
  }

  /**
   * Updates the imposition name, its layers and books, and regenerates the imposition file
   * if requested.
   */
  public int updateImposition(String jid, String impID, String impositionName,
                              boolean createIfMissingOrError,
                              BG_TURL url,
                              String layerName[],
                              String bookNamesOnly[],
                              boolean altTrim, double vTrim[], double hTrim[],
                              int pageCount[], String regExp[], int offset[]) throws FastTrackException
  {
    try
    {
      logger.trace("Entering updateImposition()");

      // Set when an existing layer gets a different non-null name; triggers the asynchronous remap
      // near the end.
      boolean layerNameChanged=false;

      Imposition imposition=ImpositionUtil.getLocalHome().findByPrimaryKey(impID);
      // The lock check and the out-of-date mark come before any change.
      PagelistLib.assertImpositionNotLocked(imposition);
      setImpositionUpToDateLocal(jid, imposition, false);

      // Check imposition names for uniqueness
      Vector<String> exists=new Vector();
      // Same uniqueness rule as setImpositionName: the name must not belong to another imposition
      // of jid.
      for (Iterator i=ImpositionUtil.getLocalHome().findByJid(jid).iterator(); i.hasNext();)
      {
        Imposition imp =(Imposition)i.next();
        if (!imp.getId().equals(impID))
          exists.addElement(imp.getImpositionName());
      }
      if (exists.indexOf(impositionName)>=0)
        throw new FastTrackException(jid, "Imposition with name '" + impositionName + "' already exists.");

      imposition.setImpositionName(impositionName);

      // Update layers
      for (Iterator i = CMR.RWCopy(imposition.getTheImpositionLayer()).iterator(); i.hasNext();)
      {
        // Layers whose index is past the end of layerName are removed, and a null entry keeps that
        // layer's name. Example: layerName of length 2 with layers 0, 1 and 2 removes layer 2.
        ImpositionLayer layer=(ImpositionLayer)i.next();
        if (layer.getLayerIndex()>=layerName.length)
        {
          removeImpositionLayerLocal(jid, layer);
          continue;
        }

        if (layerName[layer.getLayerIndex()]!=null)
        {
             if (!layerName[layer.getLayerIndex()].equals(layer.getLayerName()))
               layerNameChanged=true;
             layer.setLayerName(layerName[layer.getLayerIndex()]);
        }
      }
      // When the array is longer than the remaining layers, each missing index gets a new layer,
      // named Layer n with n one above the index when its entry is null, and then takes that
      // index. Example: length 4 with layers 0 and 1 creates Layer 3 at index 2 and Layer 4 at
      // index 3.
      if (layerName.length>imposition.getTheImpositionLayer().size())
      {
        for (int layerIndex=0; layerIndex < layerName.length; layerIndex++)
        {
          ImpositionLayer layer=null;

          for (Iterator i=imposition.getTheImpositionLayer().iterator(); i.hasNext();)
          {
            ImpositionLayer l=(ImpositionLayer)i.next();
            if (l.getLayerIndex()==layerIndex)
              { layer=l; break; }
          }

          if (layer==null)
          {
            String newLayerID=createImpositionLayer(jid, imposition.getId(), layerName[layerIndex]==null?"Layer "+(layerIndex + 1):layerName[layerIndex]);
            if(newLayerID!=null)
              ImpositionLayerUtil.getLocalHome().findByPrimaryKey(newLayerID).setLayerIndex(layerIndex);
          }
        }
      }

      // Update books
      for (Iterator i = CMR.RWCopy(imposition.getTheBook()).iterator(); i.hasNext();)
      {
        // Books are matched to the arrays by impositionIndex, so pageCount, regExp and offset need
        // an entry for every index in bookNamesOnly. vTrim and hTrim are read for existing books
        // only with altTrim, but always for new books.
        Book book = (Book)i.next();
        if (book.getImpositionIndex()>=bookNamesOnly.length)
        {
          removeBookLocal(jid, book);
          continue;
        }

        // updateBook resizes the spreads and checks the name; setBookRegExp then stores the
        // expression and may run automatic assignment without force.
        updateBook(jid, book.getId(), pageCount[book.getImpositionIndex()],
          bookNamesOnly[book.getImpositionIndex()],
          altTrim?vTrim[book.getImpositionIndex()]:book.getVTrim(),
          altTrim?hTrim[book.getImpositionIndex()]:book.getHTrim());

        setBookRegExp(jid, book.getId(), regExp[book.getImpositionIndex()], offset[book.getImpositionIndex()]);
      }
      if (bookNamesOnly.length>imposition.getTheBook().size())
      {
        for (int bookIndex=0; bookIndex < bookNamesOnly.length; bookIndex++)
        {
          Book book=null;

          for (Iterator i=imposition.getTheBook().iterator(); i.hasNext();)
          {
            Book b=(Book)i.next();
            if (b.getImpositionIndex()==bookIndex)
              { book=b; break; }
          }

          if (book==null)
          {
            // A missing index gets a new book, named Book n when its entry is null, which then
            // takes its array position as impositionIndex.
            String newBookID=createBook(jid, imposition.getId(),
              vTrim[bookIndex], hTrim[bookIndex],
              bookNamesOnly[bookIndex]==null?"Book "+(bookIndex+1):bookNamesOnly[bookIndex], null, pageCount[bookIndex], regExp[bookIndex], offset[bookIndex],
              null, null, null);

            if (newBookID!=null)
              BookUtil.getLocalHome().findByPrimaryKey(newBookID).setImpositionIndex(bookIndex);
          }
        }
      }

      if (layerNameChanged)
      {
        LookupMgr.getPlateMappingManagerLocal().mapPageSlotLayersImpositionAsync(jid, imposition.getId());
      }

      try
      {
        // Update existing file
        if (imposition.getTheFileProxy().getFileType().equalsIgnoreCase("IMP"))
        {
          // Create/update file if needed
          if (createIfMissingOrError)
          {
            // The file step runs only for an IMP file proxy. With createIfMissingOrError the
            // autoimpose default runs on the given url; otherwise, with altTrim, it runs on the
            // existing file's URL. Its status becomes the result, and any failure in this step is
            // only logged before falling through to -1.
            logger.trace("Leaving updateImposition()");
            return LookupMgr.getAutoImposeControllerLocal().executeDefault(jid, impID,
              url, false, altTrim);
          }
          else if (altTrim)
          {
            logger.trace("Leaving updateImposition()");
            return LookupMgr.getAutoImposeControllerLocal().executeDefault(jid, impID,
              imposition.getTheFileProxy()==null?url:(new BG_TURL(imposition.getTheFileProxy().getUrl())), imposition.getTheFileProxy()!=null, true);
          }
        }
      }
      catch (Exception ex) { logger.warn("failed to update imposition"); }

      logger.trace("Leaving updateImposition()");
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to update an imposition.", eee, getSessionContext());
    }

    // -1 when no file step ran or it failed.
    return -1;
  }

  // %%%%%%%%%%%%%%%%%%%%%%%%%
  // Imposition locks support
  // %%%%%%%%%%%%%%%%%%%%%%%%%

  /**
   * Locks imposition to prevent any its alteration.
   * @param jid JID
   * @param impositionID imposition ID to lock
   * @exception FastTrackException thrown if operation cannot be performed
   */
  public void lockImposition(String jid, String impositionID) throws FastTrackException
  {
    try
    {
      // Resolves the id and locks through lockImpositionLocal.
      lockImpositionLocal(jid, ImpositionUtil.getLocalHome().findByPrimaryKey(impositionID));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to lock the imposition.", eee, getSessionContext());
    }
  }

  /**
   * Sets the lock flag and then synchronizes the IMP file through updateImpFile. An already locked
   * imposition, or one without a file proxy, is left untouched; a non-IMP file is locked without
   * synchronizing. A synchronization result other than the two accepted statuses throws, and the
   * catch sets the flag back to unlocked before wrapping the error.
   */
  public void lockImpositionLocal(String jid, Imposition imposition) throws FastTrackException
  {
    try
    {
      if (imposition.getLocked()) return;
      if (imposition.getTheFileProxy()==null) return;

      // setImpositionLocked also marks the imposition out of date; a successful updateImpFile sets
      // it up to date again.
      LookupMgr.getPagelistManagerLocal().setImpositionLocked(jid, imposition, true);
      FileProxy fp=imposition.getTheFileProxy();
      if (!"IMP".equals(fp.getFileType())) return;

      // Synchronize the imposition file; 5 and 6 mean success
      int syncStatus=LookupMgr.getPagelistManagerLocal().updateImpFile(jid, new BG_TURL(fp.getUrl()));
      if (syncStatus!=5 && syncStatus!=6)
        throw new Exception("synchronization failed");
    }
    catch (Exception eee)
    {
      // Errors while restoring the flag are ignored, so the original cause is the one reported.
      try { LookupMgr.getPagelistManagerLocal().setImpositionLocked(jid, imposition, false); } catch (Exception eee2) {}
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to lock the imposition.", eee, getSessionContext());
    }
  }

  /**
   * Unlocks imposition to allow any its alteration.
   * @param jid JID
   * @param impositionID imposition ID to unlock
   * @exception FastTrackException thrown if operation cannot be performed
   */
  public void unlockImposition(String jid, String impositionID) throws FastTrackException
  {
    try
    {
      unlockImpositionLocal(jid, ImpositionUtil.getLocalHome().findByPrimaryKey(impositionID));
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to unlock the imposition.", eee, getSessionContext());
    }
  }

  /**
   * Unlocks the imposition and synchronizes its file.
   * @param jid JID
   * @param imposition imposition to unlock
   * @exception FastTrackException thrown if operation cannot be performed
   */
  public void unlockImpositionLocal(String jid, Imposition imposition) throws FastTrackException
  {
    try
    {
      // Mirror of lockImpositionLocal: nothing happens when already unlocked or without a file
      // proxy, and on failure the catch restores the lock.
      if (!imposition.getLocked()) return;
      if (imposition.getTheFileProxy()==null) return;

      // The flag is cleared before updateImpFile runs, so synchronization happens with the
      // imposition already unlocked.
      LookupMgr.getPagelistManagerLocal().setImpositionLocked(jid, imposition, false);
      FileProxy fp=imposition.getTheFileProxy();
      if (!"IMP".equals(fp.getFileType())) return;

      // Synchronize the imposition file; 5 and 6 mean success
      int syncStatus=LookupMgr.getPagelistManagerLocal().updateImpFile(jid, new BG_TURL(fp.getUrl()));
      if (syncStatus!=5 && syncStatus!=6)
        throw new Exception("synchronization failed");
    }
    catch (Exception eee)
    {
      try { LookupMgr.getPagelistManagerLocal().setImpositionLocked(jid, imposition, true); } catch (Exception eee2) {}
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to unlock the imposition.", eee, getSessionContext());
    }
  }

  /**
   * Sets locking status of imposition in the DB and marks it as not up-to-date.
   * @param jid JID
   * @param imposition imposition to update
   * @param state imposition lock state
   * @exception FastTrackException thrown if operation cannot be performed
   */
  public void setImpositionLocked(String jid, Imposition imposition, boolean state) throws FastTrackException
  {
    try
    {
      // The up-to-date reset is stored on the file proxy, so for an imposition without one only
      // the lock flag changes.
      imposition.setLocked(state);
      setImpositionUpToDateLocal(jid, imposition, false);
    }
    catch (Exception eee)
    {
      throw FastTrackException.rollbackAndCreateException(jid, "Unable to set lock on the imposition.", eee, getSessionContext());
    }
  }


  //  EJB-related methods  //


  // METHOD: ejbCreate()
  /**
   *  JBoss EJB create() method.
   *  @throws javax.ejb.CreateException If create fails.
   */
  public void ejbCreate() throws CreateException
  {
    try
    {
      // Fetches the status retriever once per bean instance; any failure becomes a CreateException
      // carrying only the original message.
      iStatusRetriever = StatusRetrieverService.getService();
    }
    catch (Exception eee)
    {
      throw new CreateException(eee.getMessage());
    }
  }


  // METHOD: ejbPostCreate()
  /**
   *  JBoss EJB post create -- no code.
   *
   *  @throws javax.ejb.CreateException Must be thrown but isn't.
   */
  public void ejbPostCreate() throws CreateException { }


  // METHOD: ejbRemove()
  /**
   *  JBoss EJB remove() method -- no code needed.
   */
  public void ejbRemove() { }


  // METHOD: ejbPassivate()
  /**
   *  JBoss EJB passivate() method -- no code.
   */
  public void ejbPassivate() { }


  // METHOD: ejbActivate()
  /**
   *  JBoss EJB activiate() method -- no code.
   */
  public void ejbActivate() { }


  // METHOD: setSessionContext(javax.ejb.SessionContext)
  /**
   *  JBoss EJB setSessionContext() method.
   *
   *  @param sc Container-provided object.
   */
  public void setSessionContext(SessionContext sc)
  {
    // Kept for getSessionContext, whose result every rollbackAndCreateException call in this bean
    // passes on.
    iSessionContext = sc;
  }


  //  METHOD: getSessionContext() IS PROTECTED, NOT PUBLIC
  /**
   *  Returns the session context.
   *
   *  @return The session context.
   */
  protected SessionContext getSessionContext()
  {
    return iSessionContext;
  }


  // FIELD: iSessionContext
  protected SessionContext iSessionContext = null;
}
