/*
 * Rebuilds the book, reader spread, page slot and page slot layer hierarchy of an Imposition,
 * reusing entities that already exist. The constructor loads the existing books, sorted by
 * imposition index, into a pool. A caller then walks the new layout in order with nextBook,
 * nextSpread, nextSlot and nextLayer; at each level the step takes the next pooled entity and
 * updates its fields, or creates a new one when the pool is empty. Moving on to a new book or
 * spread first removes the unused pooled children of the previous one, and flush ends the walk by
 * also removing leftover books. Results are recorded in one FinalBook per book and read back by
 * index through the getters.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.CachedStatusUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import org.cip4.jdflib.resource.JDFResource;
import org.jboss.logging.Logger;

public class ImpositionStructure {
	private static Logger logger = Logger.getLogger(ImpositionStructure.class.getName());

	private Imposition iImposition;
	/**
	 * Pool of books not yet reused, in imposition-index order. nextBook takes from the front, and
	 * flush removes whatever remains.
	 */
	private LinkedList<Book> iBooks;
	/**
	 * Pool of the current book's spreads not yet reused, ordered by spread number.
	 */
	private LinkedList<ReaderSpread> iSpreads = new LinkedList<ReaderSpread>();
	/**
	 * Pool of the current spread's slots not yet reused, ordered by spread index.
	 */
	private LinkedList<PageSlot> iSlots = new LinkedList<PageSlot>();
	/**
	 * Existing layers of the slot most recently entered, keyed by imposition layer. nextLayer
	 * claims them, and flushSlot asserts that none are left before moving on.
	 */
	private Hashtable<ImpositionLayer, PageSlotLayer> iLayers = new Hashtable<ImpositionLayer, PageSlotLayer>();
	/**
	 * Next spread number within the current book; nextBook resets it to 0.
	 */
	int iSpreadNum;
	private Vector<FinalBook> iFinalBooks = new Vector<FinalBook>();
	private Vector<ImpositionLayer> iImpositionLayers = null;

	private static Comparator<Book> sIMBookComparator = new Comparator<Book>() {
		public int compare(Book o1, Book o2) {
			return o1.getImpositionIndex() - o2.getImpositionIndex();
		}
	};

	private static Comparator<ReaderSpread> sBKReaderSpreadComparator = new Comparator<ReaderSpread>() {
		public int compare(ReaderSpread o1, ReaderSpread o2) {
			return o1.getSpreadNumber() - o2.getSpreadNumber();
		}
	};

	private static Comparator<PageSlot> sRSPageSlotComparator = new Comparator<PageSlot>() {
		public int compare(PageSlot o1, PageSlot o2) {
			return o1.getSpreadIndex() - o2.getSpreadIndex();
		}
	};

	/**
	 * Sorts a copy of the imposition's books, so the collection returned by getTheBook is not
	 * reordered by this sort.
	 */
	public ImpositionStructure(Imposition imposition) {
		this.iImposition = imposition;
		Vector<Book> imposedBooks = new Vector<Book>(this.iImposition.getTheBook());
		Collections.sort(imposedBooks, sIMBookComparator);
		this.iBooks = new LinkedList<Book>(imposedBooks);
	}

	public void setImpositionLayers(Vector<ImpositionLayer> imposedLayers) {
		this.iImpositionLayers = imposedLayers;
	}
	
	public Vector<ImpositionLayer> getImpositionLayers() {
		return this.iImpositionLayers;
	}

	/**
	 * book(), spread() and slot() read the last FinalBook, so they need nextBook (and, for spread
	 * and slot, nextSpread and nextSlot) to have run first. Otherwise Vector.lastElement throws
	 * NoSuchElementException.
	 */
	private Book book() {
		return (this.iFinalBooks.lastElement()).book();
	}

	private ReaderSpread spread() {
		return (this.iFinalBooks.lastElement()).iSpreads.lastElement();
	}

	private PageSlot slot() {
		return (this.iFinalBooks.lastElement()).iSlots.lastElement();
	}

	public Vector<Book> getBooks() {
		Vector books = new Vector(this.iFinalBooks.size());
		for (FinalBook fb : this.iFinalBooks) {
			books.add(fb.book());
		}
		return books;
	}

	public JDFResource getPagelist(int bookIndex) {
		return this.iFinalBooks.get(bookIndex).iPagelist;
	}

	public int getBookSize(int bookIndex) {
		return this.iFinalBooks.get(bookIndex).iSlots.size();
	}

	public PageSlot getSlot(int bookIndex, int pageIndex) {
		FinalBook book = this.iFinalBooks.get(bookIndex);
		return book.iSlots.get(pageIndex);
	}

	/**
	 * Uses the same "<layerIndex>.<pageIndex>" key that FinalBook.add builds; for example, layer 2
	 * of page 5 is "2.5". Returns null if nextLayer never placed that layer.
	 */
	public PageSlotLayer getLayer(int bookIndex, int pageIndex, int layerIndex) {
		FinalBook book = this.iFinalBooks.get(bookIndex);
		return book.iLayers.get(layerIndex + "." + pageIndex);
	}

	/**
	 * True when nextSlot took that slot from the pool instead of creating it. False for created
	 * slots and for indices never set.
	 */
	public boolean isCreatedSlot(int bookIndex, int pageIndex) {
		FinalBook book = this.iFinalBooks.get(bookIndex);
		return book.iCreatedSlots.get(pageIndex);
	}

	public void nextBook(JDFResource pl, String bookName, String bookComment, double vTrim, double hTrim,
			int impositionIndex) throws Exception {
		Book book;
		// An empty or null name becomes "Book" plus the one-based index; for example,
		// impositionIndex 0 gives "Book1".
		if ((bookName == null) || (bookName.length() == 0)) {
			bookName = new StringBuilder().append("Book").append(impositionIndex + 1).toString();
		}
		if (!this.iBooks.isEmpty()) {
			logger.trace("reusing existing book");
			book = this.iBooks.remove(0);
			updateBook(book, bookName, bookComment, vTrim, hTrim, impositionIndex);
		} else {
			logger.trace("creating new book");

			// A new book takes its default page-assignment pattern and offset from job parameters.
			// The offset string goes through Integer.valueOf, so a non-numeric value throws
			// NumberFormatException.
			String pagePattern = LookupMgr.getJobParameterManagerLocal().getJobParameter(this.iImposition.getJid(),
					"Book.DefaultPageAssignmentRegExp");
			Integer offset = Integer.valueOf(LookupMgr.getJobParameterManagerLocal().getJobParameter(
					this.iImposition.getJid(), "Book.DefaultPageAssignmentOffset", "0"));

			book = BookUtil.getLocalHome().create(this.iImposition.getJid(), bookName, bookComment, vTrim, hTrim,
					impositionIndex, pagePattern, offset, this.iImposition);
		}
		// Removes the previous book's unclaimed slots and spreads before iSpreads is replaced
		// below. Flushing after the replacement would remove the new book's own spreads instead.
		flushSlot();
		flushSpread();
		flushBook();

		Vector readerSpreads = new Vector(book.getTheReaderSpread());
		Collections.sort(readerSpreads, sBKReaderSpreadComparator);
		this.iSpreads = new LinkedList(readerSpreads);
		this.iSpreadNum = 0;

		this.iFinalBooks.add(new FinalBook(book, pl));
	}

	/**
	 * sla is stored as the spread's begin index. Spread numbers run 0, 1, 2 within a book, which
	 * FinalBook.add asserts.
	 */
	public void nextSpread(int sla) throws Exception {
		ReaderSpread readerSpread;
		if (!this.iSpreads.isEmpty()) {
			logger.trace("reusing existing reader spread");
			readerSpread = this.iSpreads.removeFirst();
			readerSpread.setBeginIndex(sla);
			readerSpread.setSpreadNumber(this.iSpreadNum++);
		} else {
			logger.trace("creating new reader spread");
			readerSpread = ReaderSpreadUtil.getLocalHome().create(book().getJid(), this.iSpreadNum++, sla, book());
		}
		// Unclaimed slots of the previous spread are removed before iSlots is replaced with this
		// spread's sorted slots.
		flushSlot();
		flushSpread();

		Vector pageSlots = new Vector(readerSpread.getThePageSlot());
		Collections.sort(pageSlots, sRSPageSlotComparator);
		this.iSlots = new LinkedList(pageSlots);

		(this.iFinalBooks.lastElement()).add(readerSpread);
	}

	/**
	 * pla must equal the number of slots already added to the current book, so page indices count
	 * across the whole book, not per spread, as FinalBook.add asserts.
	 */
	public void nextSlot(int sla, int pla, String folioPrefix, String folioNumber, String folioSuffix, String comment,
			double vTrim, double hTrim) throws Exception {
		PageSlot pageSlot;
		boolean slotCreated;
		// A missing folio number defaults to the one-based page index; for example, pla 4 gives
		// "5".
		if ((folioNumber == null) || (folioNumber.isEmpty())) {
			folioNumber = Integer.toString(pla + 1);
		}

		if (!this.iSlots.isEmpty()) {
			logger.trace("reusing existing page slot");
			pageSlot = this.iSlots.removeFirst();
			pageSlot.setFolioPrefix(folioPrefix);
			pageSlot.setFolio(folioNumber);
			pageSlot.setFolioSufix(folioSuffix);
			pageSlot.setComment(comment);
			pageSlot.setVTrim(vTrim);
			pageSlot.setHTrim(hTrim);
			pageSlot.setSpreadIndex(sla);
			pageSlot.setPageIndex(pla);
			// slotCreated is true on this reuse branch and false for a new slot. FinalBook.add
			// records true in iCreatedSlots, which isCreatedSlot reports.
			slotCreated = true;
		} else {
			logger.trace("creating new page slot");
			pageSlot = PageSlotUtil.getLocalHome().create(spread().getJid(), comment, sla, folioNumber, pla, vTrim,
					hTrim, folioPrefix, folioSuffix, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
					0.0D, 0, 0, 0, spread());
			slotCreated = false;
		}
		flushSlot();
		// Every layer that getThePageSlotLayer returns for this slot becomes claimable by
		// nextLayer.
		Collection<PageSlotLayer> plls = (Collection<PageSlotLayer>) pageSlot.getThePageSlotLayer();
		for (PageSlotLayer pll : plls) {
			this.iLayers.put(pll.getTheImpositionLayer(), pll);
		}

		(this.iFinalBooks.lastElement()).add(pageSlot, slotCreated);
	}

	public void nextSlot(int sla, int pla) throws Exception {
		nextSlot(sla, pla, null, null, null, null, 0.0D, 0.0D);
	}

	/**
	 * Reuses the slot's existing layer for this imposition layer after unmapping it from plates,
	 * or creates one with a new page assignment and two new cached statuses. It must follow
	 * nextSlot for the same slot, since it files the layer under slot().getPageIndex().
	 */
	public void nextLayer(ImpositionLayer layer) throws Exception {
		PageSlotLayer pageSlotLayer = this.iLayers.remove(layer);
		if (pageSlotLayer == null) {
			logger.trace("creating new page slot layer");
			pageSlotLayer = PageSlotLayerUtil.getLocalHome().create(
					slot().getJid(),
					null,
					PageAssignmentUtil.getLocalHome().create(slot().getJid(), false),
					slot(),
					layer,
					CachedStatusUtil.getLocalHome().create(slot().getJid(), 0, null, null, null, false, null),
					CachedStatusUtil.getLocalHome().create(slot().getJid(), 0, null, null, null, false, null), null,
					null);
		} else {
			logger.trace("reusing existing page slot layer");
			LookupMgr.getPlateMappingManagerLocal().unmapPageSlotLayerLocal(pageSlotLayer.getJid(), pageSlotLayer);
		}
		(iFinalBooks.lastElement()).add(pageSlotLayer, slot().getPageIndex());
	}

	/**
	 * Ends the walk by removing unclaimed slots and spreads and every book still in the pool. Run
	 * it after the last nextLayer so that the final book's leftovers are removed too.
	 */
	public void flush() throws Exception {
		flushSlot();
		flushSpread();
		flushBook();
		if (!this.iBooks.isEmpty()) {
			logger.trace("removing " + this.iBooks.size() + " books from the pool");
			for (Book book : iBooks) {
				LookupMgr.getPagelistManagerLocal().removeBookLocal(book.getJid(), book);
			}
			this.iBooks.clear();
		}
	}

	private void flushBook() throws Exception {
		if (!this.iSpreads.isEmpty()) {
			logger.trace("removing " + this.iSpreads.size() + " reader spreads from the pool");
			for (ReaderSpread readerSpread : iSpreads) {
				LookupMgr.getPagelistManagerLocal().removeReaderSpreadLocal(readerSpread.getJid(), readerSpread);
			}
			this.iSpreads.clear();
		}
	}

	private void flushSpread() throws Exception {
		if (!this.iSlots.isEmpty()) {
			logger.trace("removing " + this.iSlots.size() + " page slots from the pool");
			for (PageSlot pageSlot : iSlots) {
				LookupMgr.getPagelistManagerLocal().removePageSlotLocal(pageSlot.getJid(), pageSlot);
			}
			this.iSlots.clear();
		}
	}

	/**
	 * Only an assertion: with assertions enabled, it fails if the last slot still has layers that
	 * no nextLayer call claimed; otherwise it does nothing.
	 */
	private void flushSlot() {
		assert (this.iLayers.isEmpty());
	}

	private void updateBook(Book book, String bookName, String bookComment, double vTrim, double hTrim,
			int impositionIndex) {
		book.setBookName(bookName);
		book.setComment(bookComment);
		book.setVTrim(vTrim);
		book.setHTrim(hTrim);
		book.setImpositionIndex(impositionIndex);
	}

	/**
	 * Ordered result for one book: its spreads and slots in the order added, its layers keyed by
	 * layer and page index, and one bit per page index that is set when that slot was reused.
	 */
	public static class FinalBook {
		private Book iBook;
		private JDFResource iPagelist;
		private Vector<ReaderSpread> iSpreads;
		private Vector<PageSlot> iSlots;
		private Hashtable<String, PageSlotLayer> iLayers;
		private BitSet iCreatedSlots = new BitSet();

		public FinalBook(Book book, JDFResource pl) {
			this.iBook = book;
			this.iPagelist = pl;
			this.iSpreads = new Vector();
			this.iSlots = new Vector();
			this.iLayers = new Hashtable();
		}

		public Book book() {
			return this.iBook;
		}

		public JDFResource pagelist() {
			return this.iPagelist;
		}

		public void add(ReaderSpread spread) {
			assert (spread.getSpreadNumber() == this.iSpreads.size());
			this.iSpreads.add(spread);
		}

		/**
		 * The page index must equal the current slot count, and the bit is set only when reused is
		 * true.
		 */
		public void add(PageSlot slot, boolean reused) {
			assert (slot.getPageIndex() == this.iSlots.size());
			this.iSlots.add(slot);
			if (reused) {
				this.iCreatedSlots.set(slot.getPageIndex());
			}
		}

		public void add(PageSlotLayer layer, int pageIndex) {
			assert (this.iSlots.get(pageIndex).getThePageSlotLayer().contains(layer));
			// keyed by "<layerIndex>.<pageIndex>"
			this.iLayers.put(layer.getTheImpositionLayer().getLayerIndex() + "." + pageIndex, layer);
		}
	}
}
