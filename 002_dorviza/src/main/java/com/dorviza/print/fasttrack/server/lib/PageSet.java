/*
 * Groups page slot layers that share one imposition layer and one book, and hands them back
 * ordered by page slot index. PageSetSet creates one set per layer-and-book key and feeds slots in
 * through addPage.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.jboss.logging.Logger;

public class PageSet {
	private ImpositionLayer impositionLayer;
	private Book book;
	private Collection pages =  new Vector(); 	
	private String path;
	
    protected static Logger logger = Logger.getLogger(PageSet.class.getName());

	
	public Collection getPages() {
		return pages;
	}
	
	public Book getBook()
	{
		return book;
	}

	public void setPages(Collection pages) {
		this.pages = pages;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setImpositionLayer(ImpositionLayer impositionLayer) {
		this.impositionLayer = impositionLayer;
	}
	
	public void addPage(PageSlotLayer page)
	{
		this.pages.add(page);
	}

	/**
	 * Logs the layer name right away, so impositionLayer must not be null.
	 */
	public PageSet(ImpositionLayer impositionLayer,Book book) {
		logger.debug("creating pageset:"+impositionLayer.getLayerName());
		this.impositionLayer = impositionLayer;
		this.book = book;
	}
	
	/**
	 * The copy gets the same pages collection object rather than a new one, so a page added to
	 * either set shows up in both.
	 */
	public PageSet duplicate()
	{
		PageSet ps = new PageSet(this.impositionLayer,book);
		ps.setPages(this.pages);
		return ps;
	}
	
	/**
	 * Takes whichever layer the imposition's iterator returns first; book stays null with this
	 * constructor.
	 */
	public PageSet(Imposition imposition)
	{
		this.impositionLayer = (ImpositionLayer)imposition.getTheImpositionLayer().iterator().next();
	}

	public ImpositionLayer getImpositionLayer() {
		return impositionLayer;
	}

	/**
	 * @return the pages sorted by the page index of their page slot
	 */
	public List sortedValues() {
		// Sorts a copy, so the stored collection keeps its own order; slots with page indexes 3,
		// 1, 2 come back as 1, 2, 3.
		ArrayList a = new ArrayList(pages);
		Collections.sort(a,new Comparator(){
			public int compare(Object o1, Object o2) {
				PageSlotLayer ps1 = (PageSlotLayer)o1;
				PageSlotLayer ps2 = (PageSlotLayer)o2;
				return ps1.getThePageSlot().getPageIndex() - ps2.getThePageSlot().getPageIndex();
			}
		}
		);
		return a;
	}
}
