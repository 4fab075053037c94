/*
 * Builds books (runlists) for a job from the input files listed in a task ticket, as a stateless
 * session bean task. taskExecute walks the inputs in order. JDF inputs are imported as impositions
 * whose books are renamed through smart-name templates and given folios. PDF and IncomingFile
 * inputs each become an ordered vector of page ids. These vectors are then either merged into one
 * layer or, when plate reuse is on and every file has the same page count, kept as separate layers
 * named from the differing parts of their file names. One book is created for them and its pages
 * are assigned to slots layer by layer, and each book yields a dummy file URL that is returned as
 * a ticket output.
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
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * @ejb.bean description = "Creates Fast Track Book from PDF file"
 *           name="PDF2Book"
 *           jndi-name="PDF2Book"
 *           local-jndi-name="PDF2Book"
 *           type="Stateless"
 *           transaction-type="Container"
 */
public class PDF2BookServiceBean implements SessionBean
{
	/**
	 * Logs under PDF2BookService's class name, not under this bean's own class name.
	 */
	protected Logger			logger				= Logger.getLogger(PDF2BookService.class.getName());

	/**
	 * Set by the container through setSessionContext and only handed back by getSessionContext.
	 */
	protected SessionContext	iSessionContext		= null;

	/**
	 * Gives the page ids of the content layers of the given file, creating the pages if the file is not known yet.
	 * 
	 * @param aJid
	 * @param bTURL
	 * @return Vector
	 * 
	 * @throws Exception
	 */
	private Vector getPageIds(String aJid, BG_TURL bTURL) throws Exception
	{
		Vector output = new Vector();
		Boolean normalOrder = true;
		Boolean synteticMarks = true;
		TaskHistory aTh = null;

		// An existing file proxy for this job and URL means the pages were already created, so
		// their ids are reused instead of creating the pages again.
		Iterator it = FileProxyUtil.getLocalHome().findByJidUrl(aJid, bTURL.toString()).iterator();
		if (it.hasNext())
		{
			// Only the first proxy the finder returns is read.
			Iterator itout = ((FileProxy) it.next()).getTheIncomingFile().getTheLayer().iterator();
			while (itout.hasNext())
			{
				logger.debug("found " + bTURL + " in pages view");
				Layer l = (Layer) itout.next();
				// Only default-type layers contribute page ids; all other layer types are skipped.
				if (l.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT) continue;

				Vector lo = new Vector();
				for (Iterator itin = l.getThePage().iterator(); itin.hasNext();)
				{
					Page p = (Page) itin.next();

					// use page index to place in correct position
					int pageIdx = p.getIncomingPageIndex();
					// Pads with nulls so the set below can place the page at its index. For
					// example, pages arriving with indexes 2, 0, 1 first give [null, null, id2]
					// and then fill in. An index that never arrives stays null.
					while (pageIdx >= lo.size())
					{
						lo.add(null);
					}
					lo.set(pageIdx, p.getId());

				}
				// With several default layers, each layer's pages follow those of the previous
				// layer.
				output.addAll(lo);
			}

		}
		else
		{
			Vector mediaBoxes = null;
			logger.debug("adding " + bTURL + " to pages view");
			// Passes an empty vector, null media boxes and a null task history, with normal order
			// and synthetic marks both on.
			Collection coll = LookupMgr.getPageManagerLocal().createPagesLocal(aJid, bTURL, new Vector(), mediaBoxes, aTh, normalOrder, synteticMarks);
			// A new file that yields no pages fails the whole task instead of returning an empty
			// vector.
			if (coll == null || coll.isEmpty()) throw new FastTrackException("No pages found in: " + bTURL.toString());

			output.addAll(coll);
		}

		return output;
	}

	/**
	 * returns whether string contains digit.
	 * 
	 * @param a
	 * @return boolean
	 */
	private boolean containsDigit(String a)
	{
		// Stops at the first digit, so an empty string gives false.
		boolean out = false;
		for (int i = 0; i < a.length(); i++)
		{
			if (Character.isDigit(a.charAt(i)))
			{
				out = true;
				break;
			}
		}

		return out;
	}

	/**
	 * returns true if there are at least two files in the vector and all have the same number of pages
	 * 
	 * @param pagelists
	 * @return boolean
	 */
	private boolean layerTest(Vector pagelists)
	{
		// A single file can never be layered. Sizes [8, 8, 8] pass, and [8, 8, 4] fail.
		if (pagelists.size() < 2) return false;

		int refSize = ((Vector) pagelists.get(0)).size();
		for (int i = 1; i < pagelists.size(); i++)
		{
			if (((Vector) pagelists.get(i)).size() != refSize) return false;
		}

		return true;
	}

	/**
	 * Return a vector with the filename parts differing per layer
	 */
	private Vector layersFromFiles(Vector allNames)
	{
		// Each layer name is a file name with the shared prefix and suffix cut away. For
		// "job_front.pdf" and "job_back.pdf" the prefix "job_" and suffix ".pdf" are both 4 long,
		// which gives "front" and "back".
		Vector layers = new Vector();
		try
		{
			if (allNames.isEmpty()) return layers;

			String refName = (String) allNames.firstElement();
			int cmpFirst_IndexForward = firstIndex(refName, allNames);
			int cmpLast_IndexBackward = lastIndex(refName, allNames);

			for (int idx = 0; idx < allNames.size(); idx++)
			{
				String name = (String) allNames.get(idx);
				layers.add(idx, name.substring(cmpFirst_IndexForward, (name.length() - cmpLast_IndexBackward)));
			}
		}
		catch (Exception e)
		{
			// Any failure gives null, and the caller reads null as no layering and merges the
			// pages. For example, two identical names "a.pdf" give prefix 5 and suffix 4, so
			// substring(5, 1) throws.
			layers = null;
		}

		return layers;
	}

	/**
	 * Returns the length of the prefix that every name shares with refName, at most refName's
	 * length.
	 */
	private int firstIndexDo(String refName, Vector allNames)
	{
		int cmpFirst_IndexForward;
		for (cmpFirst_IndexForward = 0; cmpFirst_IndexForward < refName.length(); cmpFirst_IndexForward++)
		{
			for (int idx = 0; idx < allNames.size(); idx++)
			{
				try
				{
					// A name shorter than the current position throws here, and the count stops at
					// that position.
					if (((String) allNames.get(idx)).charAt(cmpFirst_IndexForward) != refName.charAt(cmpFirst_IndexForward)) return cmpFirst_IndexForward;

				}
				catch (Exception e)
				{
					// name size differs!!! Return smaller than names size:
					return cmpFirst_IndexForward;
				}
			}
		}

		return cmpFirst_IndexForward;
	}

	private int firstIndex(String refName, Vector allNames)
	{
		int result = firstIndexDo(refName, allNames);
		// A shared prefix of 0 or 1 characters counts as no prefix at all.
		if (result < 2) result = 0;
		return result;
	}

	/**
	 * Mirrors firstIndexDo, but counts shared characters from the end of the names.
	 */
	private int lastIndexDo(String refName, Vector allNames)
	{
		int cmpLast_IndexBackward;
		for (cmpLast_IndexBackward = 0; cmpLast_IndexBackward < refName.length(); cmpLast_IndexBackward++)
		{
			for (int idx = 0; idx < allNames.size(); idx++)
			{
				try
				{
					String name = (String) allNames.get(idx);
					// Indexes back from each string's own end, so names of different lengths still
					// line up at their tails.
					if (name.charAt(name.length() - cmpLast_IndexBackward - 1) != refName.charAt(refName.length() - cmpLast_IndexBackward - 1)) return cmpLast_IndexBackward;

				}
				catch (Exception e)
				{
					// name size differs!!! Return smaller than names size:
					return cmpLast_IndexBackward;
				}
			}
		}

		return cmpLast_IndexBackward;
	}

	private int lastIndex(String refName, Vector allNames)
	{
		int result = lastIndexDo(refName, allNames);
		// A suffix of 6 or more is kept whole, 4 or 5 is cut to 4, and 0 to 3 becomes 0. For
		// example, "p1a.pdf" and "p2a.pdf" share "a.pdf" (5), which is cut to 4, so only ".pdf" is
		// stripped.
		if (result < 6)
		{
			if (result > 3)
			{
				// VDR layer e.g. -a.pdf
				result = 4;
			}
			else
			{
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Suggests a book name base whilst taking into account variants
	 */
	private String bookNameFromFiles(Vector allNames)
	{
		String bookName;
		try
		{
			// Every path that cannot derive a name falls back to "Runlist 1".
			if (allNames.isEmpty()) return "Runlist 1";

			String refName = (String) allNames.firstElement();
			int cmpFirst_IndexForward = firstIndex(refName, allNames);
			int cmpLast_IndexBackward = lastIndex(refName, allNames);

			// The shared prefix and suffix would overlap in the reference name, so no middle part
			// differs.
			if (cmpFirst_IndexForward >= (refName.length() - cmpLast_IndexBackward)) return "Runlist 1";
			if (cmpFirst_IndexForward == 0 && cmpLast_IndexBackward == 0) return "Runlist 1";

			// Joins the shared prefix and suffix, dropping the varying middle. "job_front.pdf" and
			// "job_back.pdf" give "job_.pdf", which is cut at the first dot to "job_".
			bookName = refName.substring(0, cmpFirst_IndexForward) + refName.substring(refName.length() - cmpLast_IndexBackward, refName.length());
			// If the joined text has no dot, for example when the suffix length is 0, indexOf
			// gives -1 and substring throws, so the catch returns the default name.
			bookName = bookName.substring(0, bookName.indexOf("."));
		}
		catch (Exception e)
		{
			bookName = "Runlist 1";
			logger.warn("failed to calculate bookname from variants");
			logger.warn(e.getMessage(), e);
		}

		return bookName;
	}

	private int getNrOfPages(Page p, double dHp)
		throws Exception
	{

		// Counts how many base-width pages fit across this page. Starting at 1, while the
		// remaining width exceeds 1.5 times dHp it adds one and subtracts dHp. With width 600 and
		// dHp 300: 600 > 450 gives 2 and leaves 300, then stops. A width of 400 gives 1.
		int nr = 1;
		double hPagesize1 = (p == null) ? 0 : p.getHSize();

		// A null page or a zero width on either side counts as one page.
		if (hPagesize1 == 0 || dHp == 0)
		{
			nr = 1;
		}
		else
		{
			nr = new Integer(1).intValue();
			while (hPagesize1 > dHp * 1.5)
			{
				nr++;
				hPagesize1 = hPagesize1 - dHp;
			}
		}
		return nr;
	}

	private Integer nSlots(FastTrackContext m_fastTrackCtxt, double dHp, Vector aPageIds)
		throws Exception
	{
		// Sums the per-page counts, so a spread twice the base width needs two slots.
		Integer result = 0;
		for (Iterator itp = aPageIds.iterator(); itp.hasNext();)
		{
			Page pE = m_fastTrackCtxt.getPageElement((String) itp.next());
			result += getNrOfPages(pE, dHp);
		}

		return result;
	}

	/**
	 * The PDF2Book creates a Book under the given Job
	 * @param jid Job Id
	 * @param m_fastTrackCtxt 
	 * @param aTTicket contains the details like input and output Urls, ticket parameter values along with the internal fields.
	 * 
	 * @throws Exception
	 * @ejb.interface-method description = "The PDF2Book creates a Book under the given Job"
	 * @ejb.permission role-name="user,admin"
	 */
	public AT_TTicket taskExecute(String jid, FastTrackContext m_fastTrackCtxt, AT_TTicket aTTicket, TM_TProxy aProxy)
		throws Exception
	{
		String bookid = null;
		double dH = 0;
		double dV = 0;
		// Holds one dummy book URL per book created; its size decides the ticket status at the
		// end.
		Vector result = new Vector();

		Vector inputs = aTTicket.Inputs();

		Vector pageids = new Vector();
		Vector mediaBoxes = new Vector();
		Vector labels = new Vector();
		PDF2BookTicketParameters paramsIn = new PDF2BookTicketParameters(aTTicket.Parameters(), m_fastTrackCtxt);
		// An empty template makes each JDF book fall back to its own imposition and book name.
		String lbookfileSmartname = paramsIn.getOutputNameResolved();

		// we first store all data in vectors, and process it further later on
		for (Enumeration en = inputs.elements(); en.hasMoreElements();)
		{
			BG_TURL turl = (BG_TURL) en.nextElement();
			// The JDF and PDF tests ignore case and match anywhere in the extension; the
			// IncomingFile test is case-sensitive. JDF is checked first.
			if (turl.Extension().toUpperCase().contains("JDF"))
			{
				for (Iterator it = LookupMgr.getImportJDFImpositionLocal().importImposition(jid, m_fastTrackCtxt, turl, null,
					new JDF2FastTrackTicketParameters(new Hashtable(), m_fastTrackCtxt), true, true).iterator(); it.hasNext();)
				{
					Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey((String) it.next());
					for (Iterator it2 = imposition.getTheBook().iterator(); it2.hasNext();)
					{
						Book aBook = (Book) it2.next();
						int nPagesPerSlot = 2;
						// Two pages per reader spread after the first. For example, 5 spreads give
						// 8.
						nPagesPerSlot *= (aBook.getTheReaderSpread().size() - 1);

						// Without a configured template, each book gets its own imposition and
						// book name as its template.
						String lBookTemplate = lbookfileSmartname;
						if (lBookTemplate.length() == 0)
						{
							lBookTemplate = imposition.getImpositionName() + "_" + aBook.getBookName();
						}
						// The book number is 1-based, so an imposition index of 0 resolves as 1.
						String theBookName = resolve(m_fastTrackCtxt, lBookTemplate, aBook.getBookName(), aBook.getImpositionIndex() + 1, aBook.getVTrim(), aBook.getHTrim(),
							nPagesPerSlot);

						aBook.setBookName(theBookName);

						// Folios are forced after renaming. bookid ends up holding the last book
						// handled.
						forceFolios(jid, aBook.getId());
						bookid = aBook.getId();
						BG_TURL lbgTurl = createUrl(m_fastTrackCtxt, bookid);

						result.add(lbgTurl);
					}
				}
			}
			else if (turl.Extension().toUpperCase().contains("PDF"))
			{
				// Each PDF input adds one page-id vector and one label at matching positions.
				pageids.add(getPageIds(jid, turl));
				String theLabel = turl.FileName();
				labels.add(theLabel);
			}
			else if (turl.Extension().contains("IncomingFile"))
			{
				Vector fallback = new Vector();

				// The file id is taken from the input URL and used to find the incoming file.
				Uri inputFileUri = new Uri(turl);
				String ifid = inputFileUri.getFid();
				IncomingFile theFile = IncomingFileUtil.getLocalHome().findByPrimaryKey(ifid);

				try
				{
					// The label is the proxy's full URL here, whereas PDF inputs use only the file
					// name; both kinds feed the same character-by-character name comparison.
					String theLabel = theFile.getTheFileProxy().getUrl();
					labels.add(theLabel);
				}
				catch (Exception e)
				{
					logger.info("failed to find name for incoming file from id.");
				}

				// Orders the pages the same way as getPageIds, but never creates pages.
				for (Iterator it = theFile.getTheLayer().iterator(); it.hasNext();)
				{
					logger.debug("found " + turl + " in pages view");
					Layer l = (Layer) it.next();
					if (l.getType() != FastTrackConstants.LAYER_TYPE_DEFAULT) continue;

					for (Iterator itin = l.getThePage().iterator(); itin.hasNext();)
					{
						Page p = (Page) itin.next();

						int pageIdx = p.getIncomingPageIndex();
						while (pageIdx >= fallback.size())
						{
							fallback.add(null);
						}
						fallback.set(pageIdx, p.getId());
					}
				}
				pageids.add(fallback);
			}
		}

		// now process data to booklets
		Layer aLayer = null;

		// Runs only when at least one PDF or IncomingFile input was seen; JDF-only tickets skip
		// it.
		if (pageids.size() > 0)
		{
			// The whole book takes its page size from the first page of the first input.
			Page p = PageUtil.getLocalHome().findByPrimaryKey(((String) ((Vector) pageids.get(0)).get(0)));
			dV = p.getVSize();
			dH = p.getHSize();
			String sBookName = null;
			// By default the book is named from the file name of that first page's source.
			String sRunName = new BG_TURL(p.getTheLayer().getTheIncomingFile().getTheFileProxy().getUrl()).toString();
			String sName = new File(sRunName).getName();
			String inkColors = null;
			String description = null;
			String notes = null;
			String layerType = null;

			String sLayerName = "Layer 1";
			Iterator itLayers = null;

			// for the plate reuse variant set the layers from the filenames:
			Vector layersFromFiles = null;
			// Separate layers are used only when plate reuse is set and layerTest passes;
			// otherwise the page lists are merged.
			if (layerTest(pageids) && paramsIn.getPlateReuse()) layersFromFiles = layersFromFiles(labels);

			// only expect multiple layer information in the book name:
			int expected_nof_slots = 0;
			int theUseCaseId;
			if (layersFromFiles == null)
			{
				// append all vectors from layers one by one:
				Vector merge = new Vector();
				// Appends the lists in input order, so index 0 then holds every page.
				for (int i = 0; i < pageids.size(); i++)
				{
					merge.addAll((Vector) pageids.get(i));
				}
				pageids.set(0, merge);
				// The merged case always uses use case 1; the layered case asks the use case
				// manager.
				theUseCaseId = 1;
			}
			else
			{
				itLayers = layersFromFiles.iterator();
				if (itLayers.hasNext())
				{
					// The first derived name goes to book creation. The same iterator later
					// supplies the remaining layer names, so it must not be reset.
					sLayerName = (String) itLayers.next();
					sName = bookNameFromFiles(labels);
				}
				theUseCaseId = LookupMgr.getUseCaseManagerLocal().getUseCase(jid);
			}

			// npages is the size of the first list, which is the merged list or the first layer.
			sBookName = resolve(m_fastTrackCtxt, lbookfileSmartname, sName, 1, dV, dH, ((Vector) pageids.get(0)).size());
			String elem_sBookName;

			// remove existing runlists with same name as this:
			for (Iterator itb = BookUtil.getLocalHome().findByJid(jid).iterator(); itb.hasNext();)
			{
				Book elem_book = (Book) itb.next();
				elem_sBookName = elem_book.getBookName();
				if (elem_sBookName.equals(sBookName))
				{
					Imposition elem_imp = elem_book.getTheImposition();
					if (elem_imp.getTheFileProxy() == null)
					{
						try
						{
							LookupMgr.getPagelistManagerLocal().removeImposition(jid, elem_imp.getId());
						}
						catch (Exception e)
						{
							logger.warn(e.getMessage(), e);
							// A failed removal marks the task state but does not stop book
							// creation.
							m_fastTrackCtxt.setTaskState(1);
							logger.warn("Failed to remove existing runlist " + sBookName);
						}
					}
				}
			}
			
			// The slot count uses the base width dH, so wide pages reserve extra slots.
			expected_nof_slots = nSlots(m_fastTrackCtxt, dH, (Vector) pageids.get(0)).intValue();
			bookid = LookupMgr.getPagelistManagerLocal().createBook(jid, sBookName, sLayerName, sBookName, dV, dH, expected_nof_slots, 
					description , 0, notes, inkColors, layerType, theUseCaseId, LookupMgr.getUseCaseManagerLocal().getVariantInk(jid));

			if (itLayers != null)
			{
				// The remaining layers get indexes 1, 2 and so on, matching their positions in
				// pageids and labels.
				int i = 1;
				while (itLayers.hasNext())
				{
					String laName = (String) itLayers.next();
					ImpositionLayer layer = PagelistManager.createImpositionLayer(jid, BookUtil.getLocalHome().findByPrimaryKey(bookid).getTheImposition(), laName);
					if (layer != null) layer.setLayerIndex(i++);

				}
			}
			Iterator itSlotsForBook = PageSlotUtil.getLocalHome().findAllByJidBookId(jid, bookid).iterator();
			
			PageAssignerServiceLocal pl = LookupMgr.getPageAssignerLocal();
			Iterator itPageIds = null;
			boolean normalOrder = true;
			// Only the first slot is read; each of its slot layers picks its page list from
			// pageids by the layer index of its imposition layer.
			PageSlot aPageSlot = (PageSlot) itSlotsForBook.next();  // Assumes ONLY READING SPREADs, so only first pageslot is needed
			for (Iterator it = aPageSlot.getThePageSlotLayer().iterator(); it.hasNext();)
			{
				PageSlotLayer aPSLayer = (PageSlotLayer) it.next();
				itPageIds = ((Vector) pageids.get(aPSLayer.getTheImpositionLayer().getLayerIndex())).iterator();
				String aPageSlotId = aPSLayer.getId();
				
				Vector pageSlotLayers = getPageSlotLayers(jid, aPageSlot.getTheReaderSpread().getTheBook().getId(), aPSLayer.getTheImpositionLayer().getId());
				while (itPageIds.hasNext())
				{
					String pageId = (String) itPageIds.next();
					if (aPageSlotId != null)
					{
						// assignPage returns the next slot layer id to fill. Once it returns null,
						// the remaining pages are skipped with a warning.
						aPageSlotId = pl.assignPage(jid, pageId, aPageSlotId, pageSlotLayers, normalOrder);
					}
					else
					{
						logger.warn("Running out of slots. Not assigning page.");
					}
				}
			}
			BG_TURL lbgtu = createUrl(m_fastTrackCtxt, bookid);
			// Folios are forced only after the pages are assigned to slots.
			forceFolios(jid, bookid);
			result.add(lbgtu);
		}

		// check if any booklets were created
		if (result.size() > 0)
		{
			// Status 0 when any book was produced, otherwise 3, with the first input named in the
			// log.
			aTTicket.SetExecutionStatus(0);
		}
		else
		{
			aTTicket.SetExecutionStatus(3);
			Iterator it = inputs.iterator();
			logger.error("No page info found in " + it.next());
		}

		aTTicket.SetOutputs(result);

		return aTTicket;
	}
	
	private Vector getPageSlotLayers(String theJobId, String theBookId, String theLayerId )
	throws Exception
	{		
		return new Vector (PageSlotLayerUtil.getLocalHome().findByJidBookIdImpositionLayerId(theJobId, theBookId, theLayerId));
	}	

	private String resolve(FastTrackContext m_fastTrackCtxt, String aSmartnameToUse, String aBookName, int runlistIndex, double vSize, double hSize, int npages)
		throws Exception
	{

		// Values are stored into the shared context before resolving and remain there for later
		// resolves. Sizes are truncated, so 595.3 becomes "595".
		m_fastTrackCtxt.addSmartName("tname_page_bookname", aBookName);
		m_fastTrackCtxt.addSmartName("tname_page_booknumber", String.valueOf(runlistIndex));
		m_fastTrackCtxt.addSmartName("tname_page_pageheight", String.valueOf((int) vSize));
		m_fastTrackCtxt.addSmartName("tname_page_pagewidth", String.valueOf((int) hSize));
		m_fastTrackCtxt.addSmartName("tname_page_npages", String.valueOf(npages));
		return m_fastTrackCtxt.resolve(aSmartnameToUse);
	}

	private void forceFolios(String aJid, String aBookId)
		throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CreateException,
		NamingException, FastTrackException
	{
		// Force folios: page slots without folio get their page number
		EntityConvertorServiceLocal entityConvertorLocal = LookupMgr.getEntityConvertorLocal();		
		// Converts the book id into its page slots and then loads those slot entities.
		Set slots = entityConvertorLocal.loadEntitiesLocal(aJid, "PageSlot", 
				entityConvertorLocal.convert(aJid, aBookId, "Book", "PageSlot", new Hashtable()));
		
		for (Iterator itslot = slots.iterator(); itslot.hasNext();)
		{
			PageSlot slot = (PageSlot)itslot.next();
			String folio = slot.getFolio();
	        if (folio ==null || folio.isEmpty())
	        {
	            // Uses the 1-based page number, so page index 0 gets folio "1".
	            slot.setFolio(String.valueOf(slot.getPageIndex()+1));
	        }
		}			
	}
	
	/**
	 * Create a dummy file to represent the new runlist in the task chain
	 */	
	private BG_TURL createUrl(FastTrackContext aFastTrackContext, String bookid) throws FinderException, NamingException, UnsupportedEncodingException, RemoteException, Exception, FastTrackException,
		CreateException
	{
		// The dummy file is created only if it does not exist yet, so repeated calls for the same
		// book reuse it.
		Uri uri = new Uri(aFastTrackContext.getJobId(), "FTBook", bookid);
	    FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(aFastTrackContext, uri);
		return uri.getDummyFileUrl(aFastTrackContext);
	}

	/**
	 * @param jid
	 *            Job id
	 * @param ticket
	 *            The tickets goes into running state
	 * 
	 * @throws FastTrackException 
	 * 
	 * @ejb.interface-method description = "The PDF2Book creates a Book under the given Job"
	 * @ejb.permission role-name="user,admin"
	 */
	public void taskStarted(String jid, AT_TTicket ticket) throws FastTrackException
	{
		// Only logs; no state is prepared.
		logger.info("task started in " + "PDF2Book");
	}

	/**
	 * The task is about to be finished.
	 * 
	 * @param jid
	 *            Job id
	 * @param ticket
	 * @param moreCustomTask
	 * 
	 * @throws FastTrackException 
	 * 
	 * @return the given moreCustomTask
	 * 
	 * @ejb.interface-method description = "The task is about to be finished."
	 * @ejb.permission role-name="user,admin"
	 */
	public boolean taskFinished(String jid, AT_TTicket ticket, boolean moreCustomTask) throws FastTrackException
	{
		logger.info("task finished in " + "PDF2Book");
		// The flag is only logged and returned unchanged.
		if (moreCustomTask) logger.info("chain finished");
		else
			logger.info("chain not finished");

		return moreCustomTask;
	}

	/**
	 * Does nothing in custom task.
	 * 
	 * @param jid
	 *            Job ID
	 * @param aTTicket
	 * @param aProxy
	 * 
	 * @throws FastTrackException 
	 * 
	 * @ejb.interface-method description = "Stub"
	 * @ejb.permission role-name="user,admin"
	 */
	public void taskInit(String jid, AT_TTicket aTTicket, TM_TProxy aProxy) throws FastTrackException
	{
	}

	/**
	 * Lifecycle callbacks are empty because the bean holds no state beyond the logger and session
	 * context.
	 */
	public void ejbCreate() throws CreateException
	{
	}

	public void ejbPostCreate() throws CreateException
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
	 * @param iSessionContext
	 *            The iSessionContext to set.
	 */
	public void setSessionContext(SessionContext iSessionContext)
	{
		this.iSessionContext = iSessionContext;
	}

	/**
	 * @return Returns the iSessionContext.
	 */
	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}
}
