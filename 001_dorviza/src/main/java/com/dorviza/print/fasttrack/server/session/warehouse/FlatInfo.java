/*
 * Caches, for each sheet side and imposition layer, three sets (inks, separations and page slot
 * layers) for the impositions registered through add(Imposition), so lookups for those impositions
 * can skip the entity finders. add(Imposition) walks print groups, sheets, sheet sides and sheet
 * slots, empties each side's entry and refills it from its slots' page slot layers, then adds each
 * layer's separations. The getters fall back to the use case manager or the entity finders when a
 * layer's imposition was never added. The cached sheet sides also feed AddSheetSlotsToSectionInfo,
 * which groups their slots into page list, page and section records keyed by book name and page
 * index.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.cip4.jdflib.resource.JDFPageList;
import org.cip4.jdflib.resource.process.JDFAssembly;
import org.jboss.logging.Logger;

public class FlatInfo {
   
    private static Logger logger = Logger.getLogger(FlatInfo.class.getName());

    private String iJobId;
    
    /**
     * Each array is created only in addLayer and always holds three HashSets: index 0 inks, 1
     * separations, 2 page slot layers; getValues, addInks, addSeparation and addPageSlotLayer all
     * rely on that index order.
     */
    private Hashtable<SheetSide, Hashtable<ImpositionLayer, Collection[]>> iSheetSides = new Hashtable<SheetSide, Hashtable<ImpositionLayer, Collection[]>>();
    /**
     * Impositions loaded here; the getters and add/remove(Separation) check membership to decide
     * whether the cached sets are used for a layer.
     */
    private HashSet<Imposition> iImpositions = new HashSet<Imposition>();
   
    private AssemblyInfo assemblyInfo;
    /**
     * Keyed by page list id in fillAssemblyInfo but by book name in AddSheetSlotsToSectionInfo;
     * stays null until set or lazily created by either method.
     */
    private Hashtable<String, PageListInfo> pageListInfo;
    
    
    
    
    public AssemblyInfo getAssemblyInfo() {
		return assemblyInfo;
	}

	public void setAssemblyInfo(AssemblyInfo assemblyInfo) {
		this.assemblyInfo = assemblyInfo;
	}

	public void setPageListInfo(Hashtable<String, PageListInfo> pageListInfo) {
		this.pageListInfo = pageListInfo;
	}

	public FlatInfo(String jid) {
        iJobId = jid;
    }

    /**
     * Same as the one-argument constructor followed by add(i), so the cache is filled on
     * construction.
     */
    public FlatInfo(String jid, Imposition i) {
        iJobId = jid;
        add(i);
    }

    public void add(Imposition i) {
        iImpositions.add(i);

        Sheet s;
        SheetSide ss;
        

        for (PrintGroup pg : (Collection<PrintGroup>) i.getThePrintGroup()) {
        	for(Iterator iterator = pg.getTheSheet().iterator(); iterator.hasNext(); ) {
        		s = (Sheet) iterator.next();
        		for(Iterator iterator2 = s.getTheSheetSide().iterator(); iterator2.hasNext(); ) {
        			 ss = (SheetSide) iterator2.next();
        			 // clear(ss) empties the layer map of this side, so re-adding an imposition
        			 // replaces that side's sets instead of accumulating them; it removes the
        			 // entries of all layers on the side, whichever imposition they belong to.
        			 clear(ss);
        			 for (SheetSlot ssl : (Collection<SheetSlot>) ss.getTheSheetSlot()) {
        				 add(ssl);
        			 }
        		}
        	}
       

        }

        ImpositionLayer lr;
        Separation sep;

        // Separations are added only after the whole sheet traversal, so no later clear(ss) in the
        // loop above can erase them.
        for (Iterator<ImpositionLayer> iIt = i.getTheImpositionLayer().iterator(); iIt.hasNext();) {
            lr = iIt.next();
            for (Iterator<Separation> iit = lr.getTheSeparation().iterator(); iit.hasNext();) {
                sep = iit.next();
                addSeparation(sep.getTheSheetSide(), lr, sep);
            }
        }

    }

    /**
     * For each page slot layer of the slot's page slot, records the page's inks only when a page
     * is assigned, and records the layer itself in every case, under the slot's sheet side and the
     * layer's imposition layer.
     */
    public void add(SheetSlot ssl) {
        for (PageSlotLayer psl : (Collection<PageSlotLayer>) ssl.getThePageSlot().getThePageSlotLayer()) {
            if (psl.getThePageAssignment().getThePage() != null) {
                addInks(ssl.getTheSheetSide(), psl.getTheImpositionLayer(), psl.getThePageAssignment().getThePage());
            }
            addPageSlotLayer(ssl.getTheSheetSide(), psl.getTheImpositionLayer(), psl);
        }
    }

    /**
     * Works from the layer side instead: the same page slot layer is recorded under the sheet side
     * of every sheet slot showing its page slot; unlike add(Separation), no imposition membership
     * is checked.
     */
    public void add(PageSlotLayer psl) {
        Page p = psl.getThePageAssignment().getThePage();
        for (SheetSlot ssl : (Collection<SheetSlot>) psl.getThePageSlot().getTheSheetSlot()) {
            if (p != null) {
                addInks(ssl.getTheSheetSide(), psl.getTheImpositionLayer(), p);
            }
            addPageSlotLayer(ssl.getTheSheetSide(), psl.getTheImpositionLayer(), psl);
        }

    }

    public void add(Separation sep) {
        // Separations of impositions not loaded here are skipped, because getSeparations would
        // query the finder for them anyway.
        if (iImpositions.contains(sep.getTheImpositionLayer().getTheImposition())) {
            addSeparation(sep.getTheSheetSide(), sep.getTheImpositionLayer(), sep);
        }
    }

    public void remove(Separation sep) {
        if (iImpositions.contains(sep.getTheImpositionLayer().getTheImposition())) {
            // addLayer creates an empty entry when none exists, so removing from an uncached side
            // or layer leaves an empty entry behind rather than failing.
            addLayer(sep.getTheSheetSide(), sep.getTheImpositionLayer())[1].remove(sep);
        }
    }
    
    /**
     * Returns a new set wrapping each cached Ink in UnifiedInk; for an unloaded imposition the
     * whole lookup goes to retrieveFlatInksLocal with this job id.
     */
    public Set getInks(SheetSide ss, ImpositionLayer i) throws Exception {

        if (!iImpositions.contains(i.getTheImposition())) {
            logger.trace("info not available, using finder");
            return LookupMgr.getUseCaseManagerLocal().retrieveFlatInksLocal(iJobId, ss, i);
            
        }
       
        HashSet result = new HashSet();
        for (Iterator it=getValues(ss, i, 0).iterator(); it.hasNext(); ) {
            result.add(new UnifiedInk((Ink)it.next()));
        }
        return result;
    }

    public Collection getSeparations(SheetSide ss, ImpositionLayer i) throws Exception{
        if (!iImpositions.contains(i.getTheImposition())) {
            logger.trace("info not available, using finder");
            return SeparationUtil.getLocalHome().findBySheetSideIdImpositionLayerId(ss.getId(), i.getId());
        }
        // Returns the cached set itself, not a copy, so changes made by a caller alter the cache.
        return getValues(ss, i, 1);
    }

    public Collection getPageSlotLayers(SheetSide ss, ImpositionLayer i) throws Exception {
        if (!iImpositions.contains(i.getTheImposition())) {
            logger.trace("info not available, using finder");
            return PageSlotLayerUtil.getLocalHome().findBySheetSideIdImpositionLayerId(ss.getId(), i.getId());
        }
        return getValues(ss, i, 2);
    }

    /**
     * When the side or layer has no entry, a new empty set is returned without being stored, so
     * adding to it has no effect on the cache.
     */
    private Collection getValues(SheetSide ss, ImpositionLayer i, int colId) {
        Hashtable lr = iSheetSides.get(ss);
        if (lr != null) {
            Collection[] cols = (Collection[]) lr.get(i);
            if (cols == null) {
                return new HashSet();
            }
            else {
                return cols[colId];
            }
        }
        return new HashSet();
    }

    private Hashtable<ImpositionLayer, Collection[]> addSheet(SheetSide ss) {
        Hashtable lr = iSheetSides.get(ss);
        if (lr == null) {
            lr = new Hashtable<ImpositionLayer, Collection[]>();
            iSheetSides.put(ss, lr);
        }
        return lr;
    }

    /**
     * Get-or-create: the three-set array is built and stored the first time a side and layer pair
     * is touched.
     */
    private Collection[] addLayer(SheetSide ss, ImpositionLayer i) {
        Hashtable lr = addSheet(ss);
        Collection[] cols = (Collection[]) lr.get(i);
        if (cols == null) {
            cols = new Collection[] { new HashSet(), new HashSet(), new HashSet() };
            lr.put(i, cols);
        }
        return cols;
    }

    /**
     * Uses the page's own inks and falls back to its normalized file's inks only when the page has
     * none; a page with no inks and no normalized file adds nothing.
     */
    public void addInks(SheetSide ss, ImpositionLayer i, Page p) {
        
        Collection inks = p.getTheInk();
        if (inks.isEmpty()) {
            NormalizedFile nf = p.getTheNormalizedFile();
            if (nf != null) {
                inks = nf.getTheInk();
            }
        }
        addLayer(ss, i)[0].addAll(inks);
    }

    public void addInks(SheetSide ss, ImpositionLayer i, Collection col) {
        addLayer(ss, i)[0].addAll(col);
    }

    private void addSeparation(SheetSide ss, ImpositionLayer i, Separation s) {
        addLayer(ss, i)[1].add(s);
    }

    private void addPageSlotLayer(SheetSide ss, ImpositionLayer i, PageSlotLayer psl) {
        addLayer(ss, i)[2].add(psl);
    }

    private void clear(SheetSide ss) {
        addSheet(ss).clear();
    }

	/**
	 * Each call replaces assemblyInfo with a new one, while pageListInfo accumulates page lists by
	 * id across calls.
	 */
	public void fillAssemblyInfo(JDFAssembly jdfAssembly, JDFPageList jdfPageList) {

		assemblyInfo = new AssemblyInfo(jdfAssembly);
		if (pageListInfo == null) {
			pageListInfo = new Hashtable<String, PageListInfo>();
		}

		PageListInfo pgLi = new PageListInfo(jdfPageList);
		pageListInfo.put(pgLi.getId(), pgLi);
		assemblyInfo.addPageInfo(pgLi);
	}
	
	/**
	 * For every slot on every cached sheet side, finds or creates the page list for the book (the
	 * assembly's book name, else the reader spread's book) and the page for the slot's page index.
	 * A new page is filed under section bookName_N, where N is the print group index plus one, and
	 * every slot is then added to its page, including slots whose page already existed.
	 */
	public void AddSheetSlotsToSectionInfo() {
		if (assemblyInfo == null) {
			assemblyInfo = new AssemblyInfo();
		}
		if (pageListInfo == null) {
			pageListInfo = new Hashtable<String, PageListInfo>();
		}
		Hashtable<String, SectionInfo> secInfo = assemblyInfo.getSectionInfo();
		SheetSlot sl = null;
		Enumeration e = iSheetSides.keys();

		while(e.hasMoreElements()) {
			SheetSide ss = (SheetSide) e.nextElement();
			for(Iterator iterator2 = ss.getTheSheetSlot().iterator(); iterator2.hasNext(); ) {
				sl = (SheetSlot) iterator2.next();
				PageSlot pSl = sl.getThePageSlot();

				String bookName = assemblyInfo.getBookName();
				if (bookName == null) {
					bookName = pSl.getTheReaderSpread().getTheBook().getBookName();
				}
				PageListInfo pli = null;
				if(pageListInfo.containsKey(bookName)) {
					//pgLi already exist
					pli = pageListInfo.get(bookName);
				} else {
					pli = new PageListInfo(bookName);
					pageListInfo.put(bookName, pli);
				}
				PageInfo pgInfo = null;
				Integer pgNo = pSl.getPageIndex();
				if(pli.getPages().containsKey(pgNo)) {
					//pageInfo exist
					pgInfo = pli.getPages().get(pgNo);
				} else {
					
					SheetSide sheSide = sl.getTheSheetSide();
					Sheet sh = sheSide.getTheSheet();
					PrintGroup tP = sh.getThePrintGroup();
					// Example: book "A" and print group index 0 give section name "A_1"; index 2
					// gives "A_3".
					Integer pgIndex = Integer.valueOf(tP.getPrintGroupIndex()+1);
					
					String sectionName = bookName+"_"+ Integer.toString(pgIndex.intValue());
					Integer jobPartId = null;
					pgInfo = new PageInfo(pgNo, pSl.getFolio(), bookName, sectionName);
					SectionInfo sectionInfo = null;
					if(secInfo.containsKey(sectionName)) {
						sectionInfo = secInfo.get(sectionName);
					} else {
						sectionInfo = new SectionInfo(sectionName, pgIndex);
						secInfo.put(sectionName, sectionInfo);
					}
					sectionInfo.setPageInfo(pgNo, pgInfo);
					pli.getPages().put(pgNo, pgInfo);
				}
				// Runs for existing and new pages alike, so a page printed on several sheet slots
				// collects all of them.
				pgInfo.addSheetSlot(sl);
			}
		}
		
	}

	
	public Hashtable<String, PageListInfo> getPageListInfo() {
		return pageListInfo;
	}
    

}
