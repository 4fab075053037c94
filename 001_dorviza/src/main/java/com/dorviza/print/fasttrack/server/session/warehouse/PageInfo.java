/*
 * Holds what is known about one page of a JDF page list: its index, its label, the id of its page
 * list, the ids of the sections that reference it and the sheet slots it lands on. Instances are
 * built either from a JDFPageData or from plain values, and are filled with sheet slots later
 * through addSheetSlot.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.SheetSlot;

import java.util.Iterator;
import java.util.Vector;

import org.cip4.jdflib.resource.process.JDFPageData;
import org.jboss.logging.Logger;

public class PageInfo {
	private static Logger logger = Logger.getLogger( FlatInfo.class.getName() );
	
	String pageLabel = null; 
	
	Integer pageIndex = null;
	
	String pageListId = null;	
	
	Vector<String> sectionIds = null;
	
	Vector<SheetSlot> sheetSlots = null;

	/**
	 * Takes the first element of the page data's page index as this page's index. Each assembly id
	 * is copied into sectionIds and logged. sheetSlots starts empty.
	 */
	PageInfo(JDFPageData pageData) {
		this.pageLabel = pageData.getPageLabel();
		this.pageListId = pageData.getPageList().getID();
		this.pageIndex = pageData.getPageIndex().getElement(0);
		
		this.sectionIds = new Vector<String>();
		
		for (Iterator<String>I = pageData.getAssemblyIDs().iterator(); I.hasNext(); ) {
			String assemblyId = I.next();
			logger.info("Assembly " + assemblyId + " referenced from page " + this.pageIndex);
			this.sectionIds.add(assemblyId);
		}
		this.sheetSlots = new Vector<SheetSlot>();
	}
	
	/**
	 * Starts with exactly one section id and no sheet slots.
	 */
	public PageInfo(Integer pageIndex, String pageLabel, String pageListId, String sectionId) {
		this.pageIndex = pageIndex;
		this.pageLabel = pageLabel;
		this.pageListId = pageListId;
		this.sectionIds = new Vector<String>();
		this.sectionIds.add(sectionId);
		this.sheetSlots = new Vector<SheetSlot>();
	}

	public Vector<String> getSectionIds() {
		return sectionIds;
	}

	public void setSectionIds(Vector<String> sectionIds) {
		this.sectionIds = sectionIds;
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public void setPageLabel(String pageLabel) {
		this.pageLabel = pageLabel;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPageListId() {
		return pageListId;
	}

	public void setPageListId(String pageListId) {
		this.pageListId = pageListId;
	}
	
	public void addSheetSlot(SheetSlot sheetSlot) {
		this.sheetSlots.add(sheetSlot);
	}
	
	/**
	 * Returns the live Vector, so a caller that changes it changes this page's slots.
	 */
	public Vector<SheetSlot> getSheetSlots() {
		return sheetSlots;
	}
}
