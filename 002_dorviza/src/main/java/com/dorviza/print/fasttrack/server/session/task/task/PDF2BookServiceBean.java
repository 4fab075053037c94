/*
 * Builds books (runlists) from a task ticket's inputs. JDF inputs are imported as impositions
 * whose books are renamed and emitted, while PDF and incoming-file inputs become per-file lists of
 * page ids that feed one newly created book. taskExecute drives the flow. getPageIds, the
 * prefix/suffix helpers and resolve supply page ids, layer names and the book name, nSlots sizes
 * the book, and page assignment, forceFolios and createUrl finish it. With plate reuse on and two
 * or more page lists of equal size, each file becomes its own imposition layer; otherwise all
 * pages are joined into one layer, and each finished book is returned as a dummy-file URL in the
 * ticket outputs.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.PDF2BookTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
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
 * This Session Bean implementation class PDF2Book
 */
public class PDF2BookServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger("com.dorviza.print.fasttrack.server.session.task.task.PDF2BookService");

	/**
	 * Set by the container through setSessionContext; taskExecute's catch passes it to the
	 * rollback.
	 */
	protected SessionContext iSessionContext = null;

	/**
	 * Returns the page ids of one PDF in incoming page order. If file proxies for this job and URL
	 * exist, only the first is read, and each default-type layer contributes a list indexed by
	 * incoming page index, with null at any index no page claims. Otherwise pages are created
	 * through the page manager and the ids it returns are used. Example: pages with indexes 0 and
	 * 2 give [id0, null, id2].
	 */
	private Vector getPageIds(String pJid, BG_TURL pDocinUrl) throws Exception{
		Vector pdf1PageIds = new Vector();
		Boolean PDF2Book = true; //we are called from this task
		Boolean addPOriginalBooAttributeToPages = true;

		TaskHistory aTaskHistory = null;

		Collection theFileProxys = FileProxyUtil.getLocalHome().findByJidUrl(pJid, pDocinUrl.toString());
		Iterator theFileProxysIterator = theFileProxys.iterator();
		if (theFileProxysIterator.hasNext()){
			FileProxy theFileProxy = (FileProxy) theFileProxysIterator.next();
			IncomingFile theIncomingFile = theFileProxy.getTheIncomingFile();
			Iterator theLayersIterator = theIncomingFile.getTheLayer().iterator();
			while(theLayersIterator.hasNext()){
				logger.debug("found " + pDocinUrl + " in pages view");
				Layer theLayer = (Layer) theLayersIterator.next();
				if (theLayer.getType() == FastTrackConstants.LAYER_TYPE_DEFAULT){
					Vector samePageIds = new Vector();
					Collection pages = theLayer.getThePage();
					for (Page page : (Collection<Page>) pages){
						int i = page.getIncomingPageIndex();
						// Pads with nulls so that set(i) is in range, whatever order the pages
						// arrive in.
						while (i >= samePageIds.size()){
							samePageIds.add(null);
						}
						samePageIds.set(i, page.getId());
					}
					pdf1PageIds.addAll(samePageIds);
				}
			}
		} else {
			Vector ppdfImagesIn = null;
			logger.debug("adding " + pDocinUrl + " to pages view");
			Vector createPages = LookupMgr.getPageManagerLocal().createPagesLocal(pJid, pDocinUrl, new Vector(), ppdfImagesIn, aTaskHistory, PDF2Book, addPOriginalBooAttributeToPages);
			pdf1PageIds.addAll(createPages);
		}
		return pdf1PageIds;
	}

	/**
	 * True as soon as any character is a digit; an empty string gives false.
	 */
	private boolean containsDigit(String str){
		boolean flag = false;
		for (int i = 0; i < str.length(); i++){
			if (Character.isDigit(str.charAt(i))){
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * True only for two or more page lists that all have the first list's size; taskExecute
	 * requires this before treating each file as a separate layer.
	 */
	private boolean layerTest(Vector pagelists){
		if (pagelists.size() < 2) return false;
		int nPages = ((Vector)pagelists.get(0)).size();
		for (int i = 1; i < pagelists.size(); ++i){
			int nPages2 = ((Vector)pagelists.get(i)).size();
			if (nPages2 != nPages) return false;
		}
		return true;
	}
	/**
	 * Derives one layer name per file by cutting the shared prefix and suffix, as trimmed by
	 * firstIndex and lastIndex, from each name. Example: "job_cyan.pdf" and "job_black.pdf" share
	 * a 4-character prefix and a 4-character suffix, giving "cyan" and "black". Returns null when
	 * any cut fails, for instance when prefix and suffix overlap in a shorter name, and
	 * taskExecute then falls back to a single layer.
	 */
	private Vector layersFromFiles(Vector files){
		Vector layers = new Vector();
		try {
			if(files.isEmpty()) return layers;
			String s1 = (String) files.firstElement();
			int iBeg = firstIndex(s1, files);
			int iEnd = lastIndex(s1, files);
			for (int i = 0; i < files.size(); ++i){
				String f = (String) files.get(i);
				String name = f.substring(iBeg, f.length()- iEnd);
				layers.add(i, name);
			}
		} catch (Exception e) {
			return null;
		}
		return layers;
	}
	/**
	 * Length of the prefix s1 shares with every file name. A file shorter than s1 throws inside
	 * charAt, which is caught and returns the index reached; if nothing differs, the result is
	 * s1's length.
	 */
	private int firstIndexDo(String s1, Vector files){
		int i = 0;
		try {
			for (i=0; i<s1.length(); i++){
				for (int j=0; j<files.size(); ++j){
					if (((String) (files.get(j))).charAt(i) != s1.charAt(i)) 
						return i;
				}
			}
		} catch (Exception e) {
			return i;
		}
		return i;
	}
	private int firstIndex(String s1, Vector files){
		int f = firstIndexDo(s1, files);
		// Shared prefixes of 0 or 1 characters are ignored.
		if (f < 2) f = 0;
		return f;
	}
	/**
	 * Same count as firstIndexDo, taken from the ends of the names: the length of the suffix
	 * shared by all files.
	 */
	private int lastIndexDo(String s1, Vector files){
		int i = 0;
		try {
			for (i=0; i<s1.length(); i++){
				for (int j=0; j<files.size(); ++j){
					String s2 = (String) files.get(j);
					if (s2.charAt(s2.length() - i - 1) != s1.charAt(s1.length() - i - 1))
						return i;
				}
			}
		} catch (Exception e) {
			return i;
		}
		return i;
	}
	private int lastIndex(String s1, Vector files){
		int l = lastIndexDo(s1, files);
		// Suffixes of 6 or more are kept, 4 or 5 become 4, and 0 to 3 become 0. Example: "x1.pdf"
		// and "y1.pdf" share "1.pdf" (5), which is cut back to 4.
		if (l < 6){
			if (l > 3) l = 4;
			else l = 0;
		}
		return l;
	}
	/**
	 * Builds the book name from the text all file names share: prefix plus suffix, cut at the
	 * first dot. Returns "Runlist 1" for an empty list, when prefix and suffix overlap, when
	 * neither is significant, or when the joined text has no dot, because substring with -1 throws
	 * and is caught. Example: "job_cyan.pdf" and "job_black.pdf" give "job_" + ".pdf", so "job_".
	 */
	private String bookNameFromFiles(Vector files){
		String def = "Runlist 1";
		try {
			if(files.isEmpty()) return def;
			String s1 = (String) files.firstElement();
			int iBeg = firstIndex(s1, files);
			int iEnd = lastIndex(s1, files);

			// if no 'significant' mismatches found
			if (iBeg >= s1.length() - iEnd) return def; 
			if (iBeg == 0 && iEnd == 0) return def;

			String pref = s1.substring(0, iBeg);
			String post = s1.substring(s1.length() - iEnd, s1.length());
			String bookname = pref+post;
			int ipnt = bookname.indexOf(".");
			bookname = bookname.substring(0, ipnt);
			return bookname;
		} catch (Exception e) {
			logger.warn("failed to calculate bookname from variants");
			e.printStackTrace();
			return def;
		}
	}
	/**
	 * Counts how many paper widths a page spans; each paper width beyond 1.5 widths adds a page.
	 * Example: width 600 on paper 210 counts 2 at 600, 3 at 390 and stops at 180, so 3. A null
	 * page or a zero width on either side counts as 1.
	 */
	private int getNrOfPages(Page page, double pHSizePaper) throws Exception {
		int nrOfPages = 1;
		double hsize = (page == null)? 0: page.getHSize();
		
		if (hsize == 0 || pHSizePaper == 0){
			return nrOfPages;
		}
		while (hsize > 1.5 * pHSizePaper){
			nrOfPages++;
			hsize = hsize - pHSizePaper;
		}
		return nrOfPages;
	}

	/**
	 * Slot count for the book: the sum of getNrOfPages over every id in the list, with each page
	 * looked up through the context.
	 */
	private Integer nSlots(FastTrackContext fastTrackContext, double pHSizePaper, Vector pageIds) throws Exception {
		Integer nSlots = 0;
		Iterator pageIterator = pageIds.iterator();
		while (pageIterator.hasNext()) {
			String id = (String) pageIterator.next();
			Page page = fastTrackContext.getPageElement(id);
			nSlots += getNrOfPages(page, pHSizePaper);
		}
		return nSlots;
	}
	
	/**
	 * execute task
	 */
	public AT_TTicket taskExecute(String pJid, FastTrackContext fastTrackContext, AT_TTicket pTicket, TM_TProxy ptaskManagerProxy) throws FastTrackException {
		try {
			Vector asureauxout = new Vector();
			String name = null;
			Vector pagelists = new Vector();
			Vector layers = new Vector();
			Vector files = new Vector();
			
			Vector ureauxins = pTicket.Inputs();
			PDF2BookTicketParameters ticketParameters = new PDF2BookTicketParameters(pTicket.Parameters());
			// An empty result means no template is configured; only the JDF branch then builds its
			// own.
			String pbookNameTemplate = ticketParameters.getOutputNameResolved();
			for (Enumeration e = ureauxins.elements(); e.hasMoreElements();) {
				BG_TURL url = (BG_TURL) e.nextElement();
				// JDF and PDF are matched on the upper-cased extension, JDF first; the
				// IncomingFile check is case-sensitive.
				if (url.Extension().toUpperCase().contains("JDF")){
					Hashtable<String, String> cs = new Hashtable<String, String>();
					JDF2FastTrackTicketParameters ticketParameters2 = new JDF2FastTrackTicketParameters(cs);
					boolean flush = true;
					boolean assignPages = true;
					Collection amiIds = LookupMgr.getImportJDFImpositionLocal().importImposition(pJid, fastTrackContext, url, null, ticketParameters2, flush, assignPages);
					Iterator amiIterator = amiIds.iterator();
					while (amiIterator.hasNext()){
						String amiId = (String) amiIterator.next();
						Imposition ami = ImpositionUtil.getLocalHome().findByPrimaryKey(amiId);
						//TBD: create book. is already a book. just grab it:
						Collection books = ami.getTheBook();
						Iterator bookIterator = books.iterator();
						while(bookIterator.hasNext()){
							Book book = (Book) bookIterator.next();
							// Two pages per reader spread after the first. Example: 5 spreads give
							// 8 pages.
							int nPages = (book.getTheReaderSpread().size() - 1) * 2;
							// Without a configured template, each book gets its own imposition
							// and book name as its template.
							String bookTemplate = pbookNameTemplate;
							if (bookTemplate.length() == 0) //take impositionName if book name not provided
								bookTemplate = ami.getImpositionName() + "_" + book.getBookName();
							// The book number is the imposition index plus one; VTrim fills the
							// page height name and HTrim the page width name.
							String bookName = resolve(fastTrackContext, bookTemplate, book.getBookName(), book.getImpositionIndex() + 1, book.getVTrim(), book.getHTrim(), nPages);
							book.setBookName(bookName); //overwrite existing name. do we want this?
							// Empty folios get page numbers before the book's URL is emitted.
							forceFolios(pJid, book.getId());
							asureauxout.add(createUrl(pJid, fastTrackContext, book.getId()));
						}
					}
				}else if (url.Extension().toUpperCase().contains("PDF")){
					Vector samePageIds = getPageIds(pJid, url); 	
					pagelists.add(samePageIds);
					// The collected file names later feed layer and book naming.
					files.add(url.FileName());
				}else if (url.Extension().contains("IncomingFile")){
					Vector samePageIds = new Vector();
					Uri pdfInUri = new Uri(url);
					String incomingFileId = pdfInUri.getFid();
					IncomingFile incomingFile = IncomingFileUtil.getLocalHome().findByPrimaryKey(incomingFileId);
					Collection theLayers = incomingFile.getTheLayer();
					Iterator theLayersIterator = theLayers.iterator();	
					while(theLayersIterator.hasNext()){ 
						try{
							// The file URL is added once per layer of the incoming file; a lookup
							// failure is only logged, and the file then contributes no name.
							files.add(incomingFile.getTheFileProxy().getUrl());
						}catch (Exception ex){
							logger.info("failed to find name for incoming file from id.");
						}
						logger.debug("found " + url + " in pages view");
						Layer theLayer = (Layer) theLayersIterator.next();
						// Only default layers supply the pages that go into the book.
						if (theLayer.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT){
							continue;
						}
						Collection pages = theLayer.getThePage();
						for (Page page : (Collection<Page>) pages){
							int i = page.getIncomingPageIndex();
							while (i >= samePageIds.size()){
								samePageIds.add(null);
							}
							samePageIds.set(i, page.getId());
						}
					}
					// One list per incoming file, built the same way as in getPageIds.
					pagelists.add(samePageIds);
				}
			}
			BG_TURL asureauxins0 = null;
			if (pagelists.size() > 0){
	            Vector pageIds = (Vector) pagelists.get(0);
	            // Size and source name come from the first page of the first list, so that list
	            // must be non-empty and its first entry non-null.
	            Page thePage = PageUtil.getLocalHome().findByPrimaryKey((String) pageIds.get(0));
	            double hsize = thePage.getVSize(); //height and width are reversed
	            double vsize = thePage.getHSize();
				String pdfInUrl = thePage.getTheLayer().getTheIncomingFile().getTheFileProxy().getUrl();
				String a5 = new BG_TURL(pdfInUrl).toString();
				File f = new File(a5);
				// The default book name is the file name of the first page's incoming file; it is
				// replaced when layers are named from files.
				name = f.getName();
				int nofpolicie = 0;
	            String tlayer4 = null;
	            String tlayerurl4 = null;
	            String dut4 = null;
	            String wtt4 = null;
				// Name given to the book's first layer; in multi-layer mode it is replaced by the
				// first derived layer name.
				String aTaskHistory = "Layer 1";
				
				Vector imposition_layers = null; //list layer names
				
				//build a multi layer runlist only when all page lists have the same size and plate reuse is on
	            
				if(layerTest(pagelists) && ticketParameters.getPlateReuse()){
					imposition_layers = layersFromFiles(files);
				}
				
				Iterator il = null;
				int nLayers = 0;
				if (imposition_layers == null){ //make one layer pdf
					Vector tmpPages = new Vector();
					//Flatten all page lists into the first one
					for (int j = 0; j < pagelists.size(); j++){
						tmpPages.addAll((Vector)pagelists.get(j));
					}
					// With a single layer, only list 0 is used from here on, so it must hold every
					// page in input order.
					pagelists.set(0, tmpPages);
					nLayers = 1;
				}else{ //set different layer names	if right nr					
					il = imposition_layers.iterator();
					
					if (il.hasNext()){
						aTaskHistory = (String) il.next(); //the first layer name is used for the book's first layer
						name = bookNameFromFiles(files);
					}
					// The layer count comes from the job's use case, not from the number of
					// derived names.
					nLayers = LookupMgr.getUseCaseManagerLocal().getUseCase(pJid);
				}
	            
	            // The book number is always 1 here; the page count is the size of list 0, nulls
	            // included.
	            String out = resolve(fastTrackContext, pbookNameTemplate, name, 1, hsize, vsize, ((Vector)pagelists.get(0)).size());
	            
				// Books of this job with the same name are removed first, but only when their
				// imposition has no file proxy. A failed removal sets task state 1, and the loop
				// continues.
				Collection currentBooks = BookUtil.getLocalHome().findByJid(pJid);
				Iterator currentBooksIterator = currentBooks.iterator();
				while(currentBooksIterator.hasNext()){
					Book currentBook = (Book) currentBooksIterator.next();
					if (currentBook.getBookName().equals(out)){
						Imposition theami = currentBook.getTheImposition();
						if (theami.getTheFileProxy() == null){
							try {
								LookupMgr.getPagelistManagerLocal().removeImposition(pJid, theami.getId());
							} catch (Exception ex){
								ex.printStackTrace();
								fastTrackContext.setTaskState(1);
								logger.warn("Failed to remove existing runlist " + out);
							}
						}
					}
				}

				int nReaderSpreads = 0;
				// createBook returns the new book id, which replaces name. The paper width for
				// nSlots is vsize, so wide pages reserve several slots.
				name = LookupMgr.getPagelistManagerLocal().createBook(pJid, out, aTaskHistory, out, hsize, vsize, nSlots(fastTrackContext, vsize, (Vector)pagelists.get(0)), null, 0, tlayer4, tlayerurl4, wtt4, nLayers, LookupMgr.getUseCaseManagerLocal().getVariantInk(pJid));
				// The remaining derived names become extra imposition layers with indexes 1, 2 and
				// so on; the first name was already passed to createBook.
				if (imposition_layers != null){ //fill up the remaining layer names 
					int index = 1;
					while (il.hasNext()){
						String ln = (String) il.next();
						Book theBook = BookUtil.getLocalHome().findByPrimaryKey(name);
						ImpositionLayer theil = PagelistManager.createImpositionLayer(pJid, theBook.getTheImposition(), ln);
						if (theil != null){
							theil.setLayerIndex(index);
							index = index + 1;
						}
					}
				}
				Collection tll0 = PageSlotUtil.getLocalHome().findAllByJidBookId(pJid, name);
				Iterator itpssfp = tll0.iterator();
				PageAssignerServiceLocal ff = LookupMgr.getPageAssignerLocal();
				boolean b = true;
				// Only the first page slot is read, to reach its slot layers; an empty slot
				// collection throws here and rolls the task back.
				PageSlot pts = (PageSlot) itpssfp.next();
				Collection theListOfPageSlotLayers = pts.getThePageSlotLayer();
	            Iterator aPageSlotLayerIterator = theListOfPageSlotLayers.iterator();
	            while (aPageSlotLayerIterator.hasNext()) {
	            	PageSlotLayer aPageSlotLayer = (PageSlotLayer) aPageSlotLayerIterator.next();
	            	// Each slot layer takes the page list at its imposition layer's index, so
	            	// layer k receives the pages of the k-th list.
	            	Iterator itpssfp0 = ((Vector)pagelists.get(aPageSlotLayer.getTheImpositionLayer().getLayerIndex())).iterator();
	            	String x = aPageSlotLayer.getId();
		            Vector pageslotPageslotLayerInProcess = getPageSlotLayers(pJid, pts.getTheReaderSpread().getTheBook().getId(), aPageSlotLayer.getTheImpositionLayer().getId());
	            	while (itpssfp0.hasNext()) {
						String id0 = (String) itpssfp0.next();
						if (x != null){
							// assignPage returns the slot layer for the next page; once it returns
							// null the slots have run out, and the remaining pages are only
							// logged.
							x = ff.assignPage(pJid, id0, x, pageslotPageslotLayerInProcess, b);
						} else {
							logger.warn("Running out of slots. Not assigning page.");
						}
					}
	            }
				BG_TURL jdfMisUrl = createUrl(pJid, fastTrackContext, name);
				forceFolios(pJid, name);
				asureauxout.add(jdfMisUrl);
			}

			// Status 0 when at least one book was produced, otherwise 3.
			if (asureauxout.size() > 0){
				pTicket.SetExecutionStatus(0);
			} else{
				pTicket.SetExecutionStatus(3);
				logger.error("No page info found in " + ureauxins.iterator().next());
			}
			pTicket.SetOutputs(asureauxout);

			return pTicket;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "PDF2Book task failed.", e,getSessionContext());
		}
	}

	/**
	 * Copies all slot layers of one book and imposition layer into a Vector for assignPage.
	 */
	private Vector getPageSlotLayers(String pJid, String pBookId, String pImpositionLayerId) throws Exception {
		Collection tll = PageSlotLayerUtil.getLocalHome().findByJidBookIdImpositionLayerId(pJid, pBookId, pImpositionLayerId);
		return new Vector(tll);
	}

	/**
	 * Registers the smart names a template may use, then resolves the template in the context.
	 * Sizes are truncated to ints, so 297.6 becomes "297".
	 */
	private String resolve(FastTrackContext fastTrackContext, String pbookNameTemplate, String pdfbookName, int pNoOfBook, double hsize, double vsize, int nPages) throws Exception{
		fastTrackContext.addSmartName("tname_page_bookname", pdfbookName);
		fastTrackContext.addSmartName("tname_page_booknumber", String.valueOf(pNoOfBook));
		fastTrackContext.addSmartName("tname_page_pageheight", String.valueOf((int)hsize));
		fastTrackContext.addSmartName("tname_page_pagewidth", String.valueOf((int)vsize));
		fastTrackContext.addSmartName("tname_page_npages", String.valueOf(nPages));
		return fastTrackContext.resolve(pbookNameTemplate);
	}

	/**
	 * Gives each of the book's page slots without a folio its one-based page index as folio: index
	 * 0 gets "1". Existing folios stay.
	 */
	private void forceFolios(String pJid, String pBookId)
			throws NoSuchFieldException, SecurityException,
			IllegalArgumentException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, CreateException,
			NamingException, FastTrackException {
		EntityConvertorServiceLocal entityConvertorLocal = LookupMgr.getEntityConvertorLocal();
		Collection<PageSlot> pagslots = (Collection<PageSlot>) entityConvertorLocal.loadEntitiesLocal(pJid, "PageSlot", 
					entityConvertorLocal.convert(pJid, pBookId, "Book", "PageSlot", new Hashtable()));
		for (PageSlot pageSlot : pagslots){
			String folio = pageSlot.getFolio();
			if (folio == null || folio.isEmpty()){
				pageSlot.setFolio(String.valueOf(pageSlot.getPageIndex() + 1));
			}
		}
	}
	/**
	 * Wraps the id in an FTBook Uri, makes sure its dummy file exists and returns that file's URL,
	 * which taskExecute puts in the ticket outputs.
	 */
	private BG_TURL createUrl(String pJid, FastTrackContext fastTrackContext, String impositionId)
			throws FinderException, NamingException,
			UnsupportedEncodingException, RemoteException, Exception,
			FastTrackException, CreateException {
		Uri ami0UrlObj = new Uri(pJid, "FTBook", impositionId);
		BG_TURL jdfMisUrl = ami0UrlObj.getDummyFileUrl(fastTrackContext);
		FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(pJid, jdfMisUrl);
		return jdfMisUrl;
	}

	/**
	 * Needed EJB Methods - BEGIN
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
	
	public void setSessionContext(SessionContext context) {
		iSessionContext = context;
	}
    protected SessionContext getSessionContext()
    {
        return iSessionContext;
    }
	
	/**
	 * Needed EJB Methods - END
	 */

	public void taskStarted(String pJid, AT_TTicket pTicket) throws FastTrackException {
		logger.info("task started in PDF2Book");
	}
	/**
	 * Only logs, then passes pLastTaskInChain back unchanged.
	 */
	public boolean taskFinished(String pJid, AT_TTicket pTicket, boolean pLastTaskInChain) throws FastTrackException{
		boolean j;
		logger.info("task finished in PDF2Book");
		j = pLastTaskInChain;
		if (j){
			logger.info("chain finished");
		} else{
			logger.info("chain not finished");
		}
		return pLastTaskInChain;
	}
	public void taskInit(String pJid, AT_TTicket pTicket, TM_TProxy ptaskManagerProxy) throws FastTrackException{
	}
	
}
