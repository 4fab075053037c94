/*
 * Declares the in-process business operations of the pagelist manager session bean, obtained
 * through the local home's create. Most operations come in pairs: methods ending in Local take
 * entities such as Imposition, Book or PageSlotLayer, while their siblings name the same record by
 * a string id, name or BG_TURL file. Every method but one createBook overload takes jobId first,
 * and most report failure as FastTrackException. As an EJBLocalObject it declares no
 * RemoteException, and its arguments follow local EJB semantics, passed by reference rather than
 * serialized.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.CreateRunListTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface PagelistManagerServiceLocal extends EJBLocalObject {

	/**
	 * Returns the Imposition entity itself rather than an id, so the caller can pass it straight
	 * to createImpositionLayerLocal, createDummyBook or the lock methods.
	 */
	public Imposition createImpositionLocal(String jobId, String name, BG_TURL fileName, String description, String comment, int impositionMode, int status,
			boolean isUpToDate, int pdfBackgroundStatus, UnifiedInk unifiedInk) throws FastTrackException;

	/**
	 * Names the imposition by id; removeImpositionLocal below is the sibling for a caller that
	 * already holds the entity.
	 */
	public void removeImposition(String jobId, String impositionId) throws FastTrackException;
	
	public void removeImpositionLocal(String jobId, Imposition imposition) throws FastTrackException;

	public void removeAllImpositions(String jobId) throws FastTrackException;

	/**
	 * The book is named here by string, while removeBookLocal takes the Book entity.
	 */
	public void removeBook(String jobId, String bookName) throws FastTrackException;

	public void removeBookLocal(String jobId, Book book) throws FastTrackException;

	/**
	 * Reader spreads and page slots have only entity-based removal, so a caller first fetches
	 * them, for example through getReaderSpreadLocal or getPageSlotLocal.
	 */
	public void removeReaderSpreadLocal(String jobId, ReaderSpread readerSpread) throws FastTrackException;
	
	public void removePageSlotLocal(String jobId, PageSlot pageSlot) throws FastTrackException;	

	public void removeImpositionLayerLocal(String jobId, ImpositionLayer impositionLayer) throws FastTrackException;
	
	public void removeImpositionLayer(String jobId, String impositionLayerId) throws FastTrackException;
	
	public void changeImposeToContentProofsLocal(String jobId, PageSlotLayer pageSlotLayer) throws FastTrackException;
	
	public void changeImposeToContentProofs(String jobId, String pageSlotLayerId) throws FastTrackException;

  /**
   * Updates an imposition name.
   * 
   * @param jobId      the unique id of the current job. Used when logging.
   * @param impositionName the name of the imposition to update.
   * @param newName        the new name of the imposition.
   * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
   */
  public void setImpositionName(
      String jobId, 
      String impositionName,
      String newName
      )
  throws FastTrackException;

	/**
	 * The mode is an int here and in createImpositionLocal and createBook, but a String in
	 * updateImposition.
	 */
	public void setImpositionMode(String jobId, String impositionId, int impositionMode) throws FastTrackException;

  /**
   * Updates an imposition type.
   * 
   * @param jobId      the unique id of the current job. Used when logging.
   * @param impositionId the id of the Imposition.
   * @param impositionType the type of the imposition (SpreadType.UNKNOWN or SpreadType.READER or SpreadType.WORK)
   * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
   */
  public void setImpositionType(
      String jobId, 
      String impositionId, 
      int impositionType)
  throws FastTrackException;
  
  /**
   * Updates the template used for an Imposition.
   * Only valid when the mode of the imposition is SpreadMode.BOOK_MODE
   * 
   * @param jobId the unique id of the current job. Used when logging.
   * @param impositionId the id of the Imposition.
   * @param templateFile BG_TURL pointing to the template used for this imposition.
   * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
   */
  public void setImpositionTemplate(
      String jobId, 
      String impositionId, 
      BG_TURL templateFile)
  throws FastTrackException;

	/**
	 * Three overloads pick the imposition by entity, by id or by its file BG_TURL.
	 */
	public void setImpositionUpToDateLocal(String jobId, Imposition imposition, boolean isUpToDate) throws FastTrackException;
	
  public void setImpositionUpToDate(
      String jobId, 
      String impositionId, 
      boolean isUpToDate)
  throws FastTrackException;

  public void setImpositionUpToDate(
      String jobId, 
      BG_TURL impositionFile, 
      boolean isUpToDate)
  throws FastTrackException;
  
  /**
   * The imposition parameter is a String, not an entity, unlike the Local methods.
   */
  public void setImpositionFile(
      String jobId, 
      String imposition, 
      BG_TURL impositionFile, 
      boolean isPdfToEditorConverted) 
  throws FastTrackException;
	
	public ImpositionLayer createImpositionLayerLocal(String jobId, Imposition imposition, String layerName) throws FastTrackException;

	/**
	 * Declares no exception, so the caller gets only a boolean and needs no try block.
	 */
	public boolean isImpositionInTheDatabase(String jobId, BG_TURL impositionFile);

	/**
	 * Parameter order differs from the overloads below: bookParameter and imposition come before
	 * width and height here, so positional arguments must be matched against the exact overload.
	 */
	public String createBook(String jobId, String book, String bookParameter, String imposition, double width, double height, int numberOfCopies, 
			String paperType, int components, String colorantSet, String coating, String bindery, int impositionMode, UnifiedInk unifiedInk) throws FastTrackException;

	/**
	 * The only method without a leading jobId; its inputs come from the context and ticket
	 * parameters.
	 */
	public String createBook(FastTrackContext fastTrackContext, CreateRunListTicketParameters ticketParameters) throws FastTrackException;
	
	/**
	 * The shortest String-based form; the two overloads after it each add parameters at the end
	 * while keeping this order.
	 */
	public String createBook(String jobId, String book, double width, double height, String imposition, String bookParameter, int numberOfCopies, String paperType)
	throws FastTrackException;

	public String createBook(String jobId, String book, double width, double height, String imposition, String bookParameter, int numberOfCopies, 
			String paperType, int components, String colorantSet, String coating, String bindery) throws FastTrackException;

	public String createBook(String jobId, String book, double width, double height, String imposition, String bookParameter, int numberOfCopies, 
			String paperType, int components, String colorantSet, String coating, String bindery, CreateRunListTicketParameters ticketParameters)
	throws FastTrackException;

	/**
	 * Returns the Book entity, and orders its trailing arguments as bindery, colorant, components,
	 * whereas createBook puts components before colorantSet.
	 */
	public Book createDummyBook(String jobId, Imposition imposition, double width, double height, String paperType, String bindery, String colorant, int components) 
	throws FastTrackException;

	/**
	 * Per-page data arrive as parallel arrays, with pageLayoutRegionIds as an array of arrays; the
	 * later overloads add ticketParameters, then comments and pageSlotPids.
	 */
	public String createReaderSpreadLocal(String jobId, Book book, int readerSpreadIndex, int offset, 
			String[] folios, String[] names, String[][] pageLayoutRegionIds, int components, int impositionMode)
	throws FastTrackException;

	public String createReaderSpreadLocal(String jobId, Book book, int readerSpreadIndex, int offset, 
			String[] folios, String[] names, String[][] pageLayoutRegionIds, int components, int impositionMode, CreateRunListTicketParameters ticketParameters)
	throws FastTrackException;
	
	public String createReaderSpreadLocal(String jobId, Book book, int readerSpreadIndex, int offset, 
			String[] folios, String[] names, String[] comments, String[] pageSlotPids, String[][] pageLayoutRegionIds, int components, int impositionMode, CreateRunListTicketParameters ticketParameters)
	throws FastTrackException;
	
	/**
	 * Returns nothing, so a caller that needs the new PageSlot must fetch it with getPageSlotLocal
	 * afterwards.
	 */
	public void createPageSlotLocal(String jobId, Book book, int readerSpreadIndex, int pageSlotIndex, int regExpInfo, int status, String name, String folio)
	throws FastTrackException;
	
	/**
	 * Four overloads: the base form, one adding posX and posY, one adding comment and pageSlotPid,
	 * and one adding all four.
	 */
	public void createPageSlotLocal(String jobId, Book book, int readerSpreadIndex, int pageSlotIndex, int regExpInfo, int status, String name, String folio,
			double posX, double posY) 
	throws FastTrackException;

	public void createPageSlotLocal(String jobId, Book book, int readerSpreadIndex, int pageSlotIndex, int regExpInfo, int status, String name, String folio, 
			String comment, String pageSlotPid) 
	throws FastTrackException;

	public void createPageSlotLocal(String jobId, Book book, int readerSpreadIndex, int pageSlotIndex, int regExpInfo, int status, String name, String folio,
			double posX, double posY, String comment, String pageSlotPid) 
	throws FastTrackException;

	/**
	 * Names the book by string and takes persistImmediately to choose whether the change is
	 * persisted at once.
	 */
	public String updateReaderSpread(String jobId, String book, int readerSpreadIndex, int pageSlotIndex, 
			String[] folios, String[] names, String[][] pageLayoutRegionIds, boolean persistImmediately)			
	throws FastTrackException;

	public String updateReaderSpread(String jobId, String book, int readerSpreadIndex, int pageSlotIndex, 
			String[] folios, String[] names, String[] comments, String[] pageSlotPids, String[][] pageLayoutRegionIds, boolean persistImmediately)			
	throws FastTrackException;

	public ReaderSpread getReaderSpreadLocal(String jobId, Book book, int readerSpreadIndex) throws FastTrackException;

	public ReaderSpread previousReaderSpreadLocal (String jobId,ReaderSpread readerSpread) throws FastTrackException;

	public ReaderSpread nextReaderSpreadLocal (String jobId,ReaderSpread readerSpread) throws FastTrackException;

	/**
	 * Declares the broad Exception, as do the Book-based overload and previousPageSlotLocal and
	 * nextPageSlotLocal, so callers must catch Exception, not only FastTrackException.
	 */
	public PageSlot getPageSlotLocal(String jobId, ReaderSpread readerSpread, int pageSlotIndex) throws Exception;

	/**
	 * The only getPageSlotLocal overload limited to FastTrackException; getPageSlot below takes
	 * the same arguments but returns a String.
	 */
	public PageSlot getPageSlotLocal (String jobId,String bookId, int readerSpreadIndex,int pageSlotIndex) throws FastTrackException;
	
	public Book getBookLocal(String jobId, String book, int components) throws FastTrackException;
	public int countPageSlotsLocal(String jobId, Book book) throws FastTrackException;
	public String getPageSlot (String jobId,String bookId, int readerSpreadIndex,int pageSlotIndex) throws FastTrackException;
	
	public PageSlot previousPageSlotLocal (String jobId,PageSlot pageSlot) throws Exception;
	public PageSlot nextPageSlotLocal (String jobId,PageSlot pageSlot) throws Exception;
	public PageSlot getPageSlotLocal (String jobId,Book book,int readerSpreadIndex,int pageSlotIndex) throws Exception;
	
	public void updateBook(String jobId, String book, int numberOfCopies, String paperType, double width, double height) 
	throws FastTrackException;

	/**
	 * The five-argument overload adds an rtl flag; setAllBooksRegExp takes no book and so covers
	 * the whole job.
	 */
	public void setBookRegExp(String jobId, String book, String regExp, int offset)	
	throws FastTrackException;

	public void setBookRegExp(String jobId, String book, String regExp, int offset, boolean rtl)	
	throws FastTrackException;
	
	public void setAllBooksRegExp(String jobId, String regExp, int offset) 
	throws FastTrackException;

	public void setImpositionLayerName(String jobId, String impositionLayerId, String name) throws FastTrackException;

	/**
	 * Takes only jobId, so the scope is the whole job.
	 */
	public void removeJob(String jobId)		throws FastTrackException;
  
  /**
   * Set the folio for a page slot and generate a progressive folio for the other 
   * pages in the book.
   * 
   * @param jobId the unique id of the current job. Used when logging.
   * @param pageSlotId the id of the page slot.
   * @param folio the new folio for the page slot.
   * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException
   */
  public void setPageSlotFolio(
      String jobId, 
      String pageSlotId, 
      String folio)
  throws FastTrackException;

	/**
	 * Adds folioPrefix and folioSuffix to the three-argument form above.
	 */
	public void setPageSlotFolio(String jobId, String pageSlotId, String folio, String folioPrefix, String folioSuffix) throws FastTrackException;

	public void setPageSlotLayerPid(String jobId, String pageSlotId, String pageSlotLayerPid) throws FastTrackException;

	public void setPageSlotComment(String jobId, String pageSlotId, String comment)	throws FastTrackException;

	public void moveImpositionLayer(String jobId, String impositionLayerId, int newPos)	throws FastTrackException;

	/**
	 * Returns Object, so callers must cast the result to whatever type the implementation
	 * supplies.
	 */
	public Object getTicketsForUpdateImpFile(String jobId, BG_TURL impositionFileName) 
	throws FastTrackException;
	
	/**
	 * Returns an int status and, unlike its sibling taking impositionId and a Collection, declares
	 * no exception.
	 */
	public int updateImpFile(String jobId, BG_TURL impositionFile);
	
	/**
	 * pageSlotLayerIds is a raw Collection, so its element type is not checked at compile time.
	 */
	public Object getTicketsForUpdateImpFile(String jobId, String impositionId, Collection pageSlotLayerIds)
	throws FastTrackException;
	
	public int updateImpFile(String jobId, String impositionId, Collection pageSlotLayerIds)
	throws FastTrackException;

	/**
	 * Turns an int status, such as one updateImpFile returns, into text, and declares no
	 * exception.
	 */
	public String debugUpdateImpFileStatusToString(String jobId, int status);

	public void updateImposeProofsSmartIdLocal(String jobId, PageSlotLayer pageSlotLayer, String smartId) throws FastTrackException;
	
	/**
	 * Returns a boolean for the given Imposition entity, where updateImpFile returns an int
	 * status.
	 */
	public boolean updateImpFileWithFidLocal(String jobId, Imposition imposition) throws FastTrackException;
	
	public void pushCacheStatusLocal(String jobId, PageSlotLayer pageSlotLayer, boolean isUpToDate) throws FastTrackException;

	/**
	 * Two overloads choose the page slots either by a Collection of page slot layer ids or by book
	 * name.
	 */
	public void updateFolios(String jobId, Collection pageSlotLayerIds, String startFolio, String folioPrefix, String folioSuffix)	throws FastTrackException;

	public void updateFolios(String jobId, String book, String startFolio, String folioPrefix, String folioSuffix) throws FastTrackException;

	/**
	 * Takes many parallel arrays, from updatePageSlots to regExpInfos, and returns an int result.
	 */
	public int updateImposition(String jobId, String impositionMode,	String bookLayerName, boolean fromServer, BG_TURL imageSource,
			String[] updatePageSlots, String[] proofFileNames, 
			boolean forcePresence, double[] posX, double[] posY, 
			int[] pageNumbers, String[] pageRegExps, int[] regExpInfos) 
	throws FastTrackException;
	
  /**
   * lockImpositionLocal and unlockImpositionLocal take no flag, while setImpositionLocked takes
   * isLocked as a boolean; all three act on an Imposition entity.
   */
  public void lockImpositionLocal(String jobId, Imposition imposition)
  throws FastTrackException;
  
  public void unlockImpositionLocal(String jobId, Imposition imposition)
  throws FastTrackException;
  
  public void setImpositionLocked(
      String jobId,
      Imposition imposition,
      boolean isLocked)
  throws FastTrackException;
  
}
