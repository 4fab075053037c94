/*
 * Indexes the pages of one JDF page list by page index, wrapping each page data in a PageInfo. The
 * other constructors give an empty map with a given id or with the id dummy.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.util.Hashtable;
import java.util.Iterator;

import org.cip4.jdflib.resource.JDFPageList;
import org.cip4.jdflib.resource.process.JDFPageData;

public class PageListInfo {
	Hashtable<Integer,PageInfo> pages;
	public Hashtable<Integer, PageInfo> getPages() {
		return pages;
	}
	public void setPages(Hashtable<Integer, PageInfo> pages) {
		this.pages = pages;
	}
	String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Pages that share an index overwrite each other in the Hashtable, so only the last one read
	 * is kept under that key.
	 */
	public PageListInfo (JDFPageList pageList) {
		this.id = pageList.getID();
		this.pages = new Hashtable<Integer, PageInfo>();
		for (Iterator<JDFPageData> I = pageList.getAllPageData().iterator(); I.hasNext(); ) {
			JDFPageData pageData = I.next();
			PageInfo pageInfo = new PageInfo(pageData);
			
			pages.put(pageInfo.pageIndex, pageInfo);
		}		
	}
	public PageListInfo () {
		this.id = "dummy";
		this.pages = new Hashtable<Integer,PageInfo>();
	}
	
	public PageListInfo (String id) {
		this.id = id;
		this.pages = new Hashtable<Integer,PageInfo>();
	}
}
