/*
 * Collects per-page information for one section keyed by page index, and tracks the lowest and
 * highest index stored through setPageInfo.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.util.HashMap;

public class SectionInfo {

	HashMap<Integer, PageInfo> pageInfo = new HashMap<Integer, PageInfo>();
	Integer groupNumber;
	Integer sectionNumber;
	String  sectionId; 
	Integer maxIndex;
	Integer minIndex;
	
	public Integer getMaxIndex() {
		return maxIndex;
	}
	public Integer getMinIndex() {
		return minIndex;
	}
	public Integer getSectionNumber() {
		return sectionNumber;
	}
	public String getSectionId() {
		return sectionId;
	}
	public void setSectionNumber(Integer sectionNumber) {
		this.sectionNumber = sectionNumber;
	}
	public SectionInfo(String aSectionId, Integer aSectionNumber) {
		sectionNumber = aSectionNumber;
		sectionId = aSectionId;
		maxIndex = 0;
		// Start bounds act as sentinels: with no pages stored, minIndex 100000 stays above
		// maxIndex 0.
		minIndex = 100000;
	}
	public SectionInfo( String aSectionId) {
		sectionId = aSectionId;
		maxIndex = 0;
		minIndex = 100000;
		sectionNumber = 1;
	}

	public SectionInfo() {
		maxIndex = 0;
		minIndex = 100000;
		sectionId = "Section" + 1; 		
		sectionNumber = 1;
	}
	
	/**
	 * Stores or replaces the entry and widens the bounds: storing 7 then 3 gives minIndex 3 and
	 * maxIndex 7, and storing 7 again keeps both bounds.
	 */
	public void setPageInfo(Integer index, PageInfo pi) {
		pageInfo.put(index, pi);
		maxIndex = Math.max(index, maxIndex);
		minIndex = Math.min(index, minIndex);
	}
	public HashMap<Integer, PageInfo> getPageInfo() {
		return pageInfo;
	}
	 
}
