/*
 * Maps each assembly section ID of a JDF assembly to a SectionInfo, numbered in depth-first order,
 * and then attaches pages from page lists to those entries. The constructor builds the map from
 * the section tree; addPageInfo later fills each entry with pages keyed by page index.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.cip4.jdflib.resource.process.JDFAssembly;
import org.cip4.jdflib.resource.process.JDFAssemblySection;

public class AssemblyInfo {
  Hashtable<String, SectionInfo> sectionInfo = new Hashtable<String, SectionInfo>();
  String bookName;
  
  public Hashtable<String, SectionInfo> getSectionInfo() {
    return sectionInfo;
  }
  
  public String getBookName()
  {
    return bookName; 
  }
  
  /**
   * Walks top-level sections by index until getAssemblySection returns null, passing the running
   * number along so numbering continues across sections.
   */
  public AssemblyInfo(JDFAssembly assembly) {
    JDFAssemblySection section = assembly.getAssemblySection(0);
    bookName = assembly.getPageList().getID();
    int loc = 0;
    Integer sectionLoc = 0;
    while (section != null) {
      loc++;
      sectionLoc= parseAssemblyInfo(section, sectionLoc);
      section = assembly.getAssemblySection(loc);
    }
  }
  
  public AssemblyInfo()
  {
  }

  /**
   * Numbers this section's own IDs before recursing into its children; IDs A,B with child C, then
   * sibling D, give A=1, B=2, C=3, D=4. A repeated ID is overwritten with its later number.
   */
  private Integer parseAssemblyInfo(JDFAssemblySection section, Integer sectionLoc)
  {
    for(Iterator i = section.getAssemblyIDs().iterator() ; i.hasNext() ; )
    {
      String id = (String)i.next();
      sectionInfo.put(id , new SectionInfo(id , ++sectionLoc));
    }
    int loc = 0;
    JDFAssemblySection nextSection = section.getAssemblySection(loc);
    while(nextSection!=null)
    {
      loc++;
      sectionLoc = parseAssemblyInfo(nextSection, sectionLoc);
      nextSection = section.getAssemblySection(loc);
    }
    return sectionLoc;
  }

  public void addPageInfo(Vector<PageListInfo> pageListInfo)
  {
    for(PageListInfo plInfo : pageListInfo) addPageInfo(plInfo);
  }
  
  public void addPageInfo(PageListInfo plInfo)
  {
    Enumeration e = plInfo.getPages().elements();
    // num starts at 1 on each call and advances only when an unknown ID gets a new SectionInfo;
    // known IDs keep their number.
    int num = 1;
    while(e.hasMoreElements())
    {
      PageInfo pageInfo = (PageInfo)e.nextElement();
      
      for(String id : pageInfo.getSectionIds())
      {
        if(!sectionInfo.containsKey(id)) sectionInfo.put(id, new SectionInfo(id,num++));
        SectionInfo sectionInfoPageInfo = sectionInfo.get(id);
        sectionInfoPageInfo.setPageInfo(pageInfo.getPageIndex(), pageInfo);
      }
    }
  }
}
