/*
 * Holds the plates of one sheet side together with a parallel list of separations. From them it
 * derives ink lists, ink rename maps, a temporary file path for ink-mapped output and the values
 * of named tokens ("smart names"). The plates and separations are two collections paired by
 * iteration position, and getInkMapping reads them in step. Entity lookups for tokens go first
 * through an optional element selection, then an optional page slot layer, and only then through
 * the plates. Ink data comes from an explicitly set ink tab when there is one; otherwise it is
 * rebuilt from the plates' inks on each call.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.layout.UnifiedInkTab;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jboss.logging.Logger;

public class PlateSet {
	private SheetSide sheetSide = null;
	/**
	 * Only ever switched on, never back off; it decides whether getInkMapId prefixes "_MAPPED" or
	 * "_REDUCED".
	 */
	private boolean colorMapped = false;
	private ImpositionLayer impositionLayer;
	/**
	 * Raw collection meant to line up by position with separations; the constructors put Vectors
	 * here, but removeDoublePlates and retain replace it with a HashSet, whose order is not
	 * insertion order.
	 */
	private Collection plates;
	private Collection separations;
	/**
	 * When set, this replaces the inks read from the plates in getInkTab, getInkSelection and the
	 * inkname token.
	 */
	private UnifiedInkTab inkTab = null;
	/**
	 * Source PDF path that getMappedUri derives the mapped name from; it must be set before that
	 * call.
	 */
	private String path;
	private String mappedPath;
	/**
	 * When set, it takes precedence over the plates for entity lookups in getEntities and supplies
	 * the layer and page slot in resolveSmartName.
	 */
	private PageSlotLayer pageSlotLayer = null;
	private Imposition imposition = null;
	/**
	 * When set, it takes precedence over everything else for entity lookups in getEntities.
	 */
	private ElementSelection selection = null;
	
    protected static Logger logger = Logger.getLogger(PlateSet.class.getName());
	
	public void setColorMapped () {
		colorMapped = true;
	}
	
	/**
	 * Adds to plates only, so the separations are not extended; a plate added here has no partner
	 * in getInkMapping, and any later addPlate(Plate, Separation) pairs out of step.
	 */
	public void addPlate(Plate p) {
		plates.add(p);
	}
	
	public boolean isColorMapped () {
		return colorMapped;
	}
	
	/**
	 * The prefix keeps the mapped and reduced variants of the same ink map apart: a tab id "X"
	 * gives "_REDUCEDX" until setColorMapped is called and "_MAPPEDX" after.
	 */
	public String getInkMapId () {
		String inkId = getInkTab().getInkMapId();
		if (colorMapped)
			inkId = "_MAPPED" + inkId;
		else
			inkId = "_REDUCED" + inkId;
		return inkId;
	}
	
	public void setPageSlotLayer (PageSlotLayer l) {
		pageSlotLayer = l;
	}
	
	public String getMappedUri () throws TaskError {
		File f = new File(path);
		// Builds the lowercased parent, then "/tmp/", then the lowercased name with the ink map id
		// inserted before ".pdf". For example, "/Jobs/Sheet1.PDF" with id "_MAPPEDX" gives
		// "/jobs/tmp/sheet1_MAPPEDX.pdf", and the id itself is not lowercased. If the lowercased
		// name has no ".pdf", replace changes nothing. path must be non-null and have a parent
		// directory.
		String uri = f.getParent().toLowerCase() + "/tmp/" + f.getName().toLowerCase().replace(".pdf", getInkMapId() + ".pdf");
		// Names over 255 characters drop the /tmp/ directory and instead put the hash code of the
		// long name, possibly negative, into the full lowercased path.
		if (uri.length() > 255) {
			logger.warn("Shortening mapped pdf file name: " + uri);
			uri = path.toLowerCase().replace(".pdf", String.valueOf(uri.hashCode()) + ".pdf");
			logger.warn("to: " + uri);
		}
		// If even the hashed form exceeds 255, the source path itself is too long and the caller
		// gets a TaskError.
		if (uri.length() > 255) {
			logger.error("Please shorten the path or name for: " + path);
			throw new TaskError("Name for ink mapped pdf file is too long : " + uri);
		}
		return uri;
	}
	
	/**
	 * Expects a non-null layer, from which the imposition is taken; plates and separations start
	 * as empty Vectors.
	 */
	public PlateSet(SheetSide sheetSide, ImpositionLayer impositionLayer) {
		this.sheetSide = sheetSide;
		this.impositionLayer = impositionLayer;
		this.imposition = this.impositionLayer.getTheImposition();
		setPlates(new Vector<Plate>());
		setSeparations(new Vector<Separation>());
	}
	
	/**
	 * Leaves sheetSide, impositionLayer and imposition null, so addPlate(Plate, Separation) and
	 * toString cannot be used on such an instance.
	 */
	public PlateSet() {
		setPlates(new Vector<Plate>());
		setSeparations(new Vector<Separation>());
	}
	
	/**
	 * The clone receives the same plates and separations collection objects, not copies, so a
	 * plate added to either instance shows in both. Selection, page slot layer, mapped path and
	 * the colour-mapped flag are not carried over.
	 */
	public PlateSet duplicate () {
		PlateSet clone = new PlateSet(this.sheetSide, this.impositionLayer);
		clone.setPlates(this.plates);
		clone.setSeparations(this.separations);
		clone.setPath(this.path);
		clone.setInkTab(this.inkTab);
		return clone;
	}
	
	/**
	 * Uses the first imposition layer, throwing NoSuchElementException if there is none. When a
	 * print group exists, it takes the first side of the first sheet of the first print group.
	 * That side's plate and separation collections are stored as returned, so plates added here go
	 * into them. Without a print group, sheetSide stays null and both lists start empty.
	 */
	public PlateSet(Imposition imposition) {
		this.imposition = imposition;
		this.impositionLayer = (ImpositionLayer)this.imposition.getTheImpositionLayer().iterator().next();
		if	(this.imposition.getThePrintGroup().iterator().hasNext()) {
			this.sheetSide = (SheetSide)((Sheet)((PrintGroup)this.imposition.getThePrintGroup().iterator().next()).getTheSheet().iterator().next()).getTheSheetSide().iterator().next();
			this.setPlates(sheetSide.getThePlate());
			this.setSeparations(sheetSide.getTheSeparation());
		} else {
			this.plates = new Vector<Plate>();
			this.separations = new Vector<Separation>();
		}
	}

	/**
	 * Appends to both lists so they stay paired by position; the debug message needs sheetSide and
	 * impositionLayer, so this throws on instances whose sheet side is null.
	 */
	public void addPlate(Plate p, Separation s) {
		logger.debug("adding plate:" + this.sheetSide.getTheSheet().getSheetName() 
			+ "_" + this.impositionLayer.getLayerName() + p.getId());
		this.plates.add(p);
		this.separations.add(s);
	}

	public void setPlates(Collection plates) {
		this.plates = plates;
	}

	public void setSeparations(Collection separations) {
		this.separations = separations;
	}

	public Collection getPlates() {
		return plates;
	}

	public Collection getSeparations() {
		return separations;
	}

	public SheetSide getSheetSide() {
		return sheetSide;
	}

	public ImpositionLayer getImpositionLayer() {
		return impositionLayer;
	}

	public Collection getInkMap() {
		return (null);
	}
	
	/**
	 * Without an ink tab, names come from the inks of the distinct plates, so two different plates
	 * sharing an ink still give the name twice. Each ink is turned into its ticket name and the
	 * list is sorted in natural string order, for example "Black" before "PANTONE 185 C".
	 */
	public Collection getInkSelection() {
		Vector v = new Vector();
		if (inkTab == null) {
			for (Plate plate : (Collection<Plate>)getUniquePlates()) {
				v.add(ticketInk(plate.getTheInk()));
			}
		} else {
			for (UnifiedInk ink : (Vector<UnifiedInk>)inkTab.getInks()) {
				v.add(ticketInk(ink));
			}
		}
		Collections.sort(v, new StringComparator());
		return(v);
	}

	public void setInkTab(UnifiedInkTab theTab) {
		inkTab = theTab;
	}
	
	/**
	 * Replaces any existing tab and adds every ink with addInk, unlike getInkTab, which uses
	 * addUniqueInk.
	 */
	public void createInkTab(Collection plateInks) {
		this.inkTab = new UnifiedInkTab();
		for (Ink ink : (Collection<Ink>)plateInks) {
			this.inkTab.addInk(new UnifiedInk(ink));
		}
	}
	
	/**
	 * Deduplicates by Plate equality; the result is a HashSet, so its iteration order is unrelated
	 * to the order plates were added.
	 */
	public Collection getUniquePlates() {
		HashSet hs = new HashSet();
		for (Plate plate : (Collection<Plate>)this.plates) {
			hs.add(plate);
		}
		return(hs);
	}

	/**
	 * After this, plates is a HashSet, and getInkMapping, which pairs plates with separations by
	 * iteration order, no longer sees the original plate order.
	 */
	public void removeDoublePlates() {
		plates = getUniquePlates();
	}
	
	/**
	 * Keeps plates whose ink, wrapped as a UnifiedInk, has the same name as the given ink;
	 * separations are not filtered, so they no longer line up with plates.
	 */
	public void retain(UnifiedInk unifiedInk) {
		HashSet hs = new HashSet();
		for (Plate plate : (Collection<Plate>)this.plates) {
			if (new UnifiedInk(plate.getTheInk()).getName().equals(unifiedInk.getName())) {
				hs.add(plate);
			}
		}
		plates = hs; // only keep plates with this ink
	}
	
	/**
	 * A built tab is new on every call and is not stored, so changes to it, such as the sort done
	 * for the inkname token, do not persist. A set tab is returned itself and is changed in place.
	 */
	public UnifiedInkTab getInkTab() {
		if (inkTab != null) {
			return (inkTab); // force usage of collection of Inks
		}
		UnifiedInkTab unifiedInkTab = new UnifiedInkTab();
		for (Plate plate : (Collection<Plate>)plates) {
			unifiedInkTab.addUniqueInk(new UnifiedInk(plate.getTheInk()));
		}
		return(unifiedInkTab);
	}
	
	public Collection getPlateIds() {
		HashSet hs = new HashSet();
		for (Plate plate : (Collection<Plate>)plates) {
			hs.add(plate.getId());
		}
		return(hs);
	}

	/**
	 * Union of the flats of every plate, with duplicates dropped.
	 */
	public Collection getFlatIds() {
		HashSet hs = new HashSet();
		for (Plate plate : (Collection<Plate>)plates) {
			hs.addAll(plate.getTheFlat());
		}
		return(hs);
	}

    /**
     * Maps PMS ink types to full names, comparing types without case. Type "pms1000c" with name
     * "185" gives "PANTONE 185 C", "PMS1000U" gives "PANTONE 185 U" and "PMS1000" gives "PANTONE
     * 185". A null or other type returns the bare name.
     */
    private String ticketInk(Ink ink) {
        String inktype = ink.getType();
        String name = ink.getName();
        if (inktype == null) return name;
        if (inktype.equalsIgnoreCase("PMS1000C"))
            return "PANTONE " + name + " C";
        if (inktype.equalsIgnoreCase("PMS1000U"))
            return "PANTONE " + name + " U";
        if (inktype.equalsIgnoreCase("PMS1000"))
            return "PANTONE " + name;
        return name;
    }

    /**
     * Same naming rules as for Ink, applied to a UnifiedInk so both sides of getInkMapping are
     * compared in the same form.
     */
    private String ticketInk(UnifiedInk ink) {
        final String inktype = ink.getType();
        final String name = ink.getName();
        if (inktype == null) {
        	return name;
        }
        if (inktype.equalsIgnoreCase("PMS1000C"))
            return "PANTONE " + name + " C";
        if (inktype.equalsIgnoreCase("PMS1000U"))
            return "PANTONE " + name + " U";
        if (inktype.equalsIgnoreCase("PMS1000"))
            return "PANTONE " + name;
        return name;
    }

	/**
	 * Holds one rename entry under the keys RENAME_INK_FROM and RENAME_INK_TO; Hashtable rejects
	 * null values, so a null name throws here.
	 */
	private Hashtable map(String from, String to) {
		Hashtable ht = new Hashtable();
		ht.put("RENAME_INK_FROM", from);
		ht.put("RENAME_INK_TO", to);
		return(ht);
	}
	
	/**
	 * Walks plates and separations in step and stops at the shorter list. A separation entry may
	 * be a UnifiedInk or a Separation, and a null entry still consumes its plate. Only pairs whose
	 * ticket names differ yield a rename: separation "Magenta" with a plate inked "PANTONE 185 C"
	 * gives Magenta to PANTONE 185 C, while equal names give nothing.
	 */
	public Collection getInkMapping() {
		Vector v = new Vector();
		String plateInk, separationInk;
		Iterator ipl = plates.iterator();
		Iterator isep = separations.iterator();
		if (isep.hasNext()) {
			while (ipl.hasNext() && isep.hasNext()) {
				plateInk = ticketInk(((Plate)ipl.next()).getTheInk());
				Object separation = isep.next();
				if (separation != null) {
					if (separation.getClass().equals(UnifiedInk.class)) {
						separationInk = ticketInk((UnifiedInk)separation);
					} else {
						separationInk = ticketInk(((Separation)separation).getTheInk());	
					}
					if (!separationInk.equals(plateInk))
			  			v.add(map(separationInk, plateInk));
				}
			}
		} else {
			// With no separations, the four process colour names are all renamed to the ink of the
			// first plate only; with no plates either, the result is empty.
			if (ipl.hasNext()) {
				plateInk = ticketInk(((Plate)ipl.next()).getTheInk());
  				v.add(map("Yellow", plateInk));
				v.add(map("Magenta", plateInk));
				v.add(map("Cyan", plateInk));
				v.add(map("Black", plateInk));
			}
		}
		return(v);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setMappedPath(String mappedPath) {
		this.mappedPath = mappedPath;
	}

	public String getMappedPath() {
		return mappedPath;
	}
	
	/**
	 * Joins the sheet name, side id and sheet id with underscores; this needs sheetSide.
	 */
	public String toString() {
		return (sheetSide.getTheSheet().getSheetName() 
				+ "_" + sheetSide.getId() + "_" + sheetSide.getTheSheet().getId());
	}
	
	/**
	 * Removes every "file:" occurrence, not only a leading one, and decodes only "%20":
	 * "file:/jobs/a%20b.pdf" becomes "/jobs/a b.pdf", while "%23" stays.
	 */
	public String unEscape(String name) {
		if (name == null) return null;
		String edittedName = name;
		edittedName = edittedName.replace("file:", "");
		edittedName = edittedName.replace("%20", " ");
		return (edittedName);
	}
	
	/**
	 * Returns the text of the print group comment whose index equals number, cleaned as in
	 * unEscape, or null when no comment has that index.
	 */
	private String getComment(Sheet sheet, Integer number) {
		Iterator iComment = sheet.getThePrintGroup().getTheComment().iterator();
		while (iComment.hasNext()) {
			Comment comment = (Comment)iComment.next();
			if (comment.getIdx() == number.intValue())
				return comment.getText().replace("file:", "").replace("%20", " ");
		}
		return null;
	}

	private Iterator getRunlistIterator(FastTrackContext context) throws Exception {
		if (selection != null)
			return EntityConvertorLib.loadEntitiesLocal(context, "Book", 
					selection.getElementsOfType(context, "Book", new Hashtable())).iterator();
		if (pageSlotLayer != null) {
			Vector v = new Vector();
			v.add(pageSlotLayer.getThePageSlot().getTheReaderSpread().getTheBook());
			return v.iterator();
		}
		if ((plates == null) || (plates.isEmpty())) return new Vector().iterator();
		return (EntityConvertorLib.convertLocal(context, (Plate) plates.iterator().next(), "Plate", "Book", new Hashtable()).iterator());
	}
	
	private Iterator getLayerIterator(FastTrackContext context) throws Exception {
		if (selection != null)
			return EntityConvertorLib.loadEntitiesLocal(context, "ImpositionLayer", 
					selection.getElementsOfType(context, "ImpositionLayer", new Hashtable())).iterator();
		if (pageSlotLayer != null) {
			Vector v = new Vector();
			v.add(pageSlotLayer.getTheImpositionLayer());
			return v.iterator();
		}
		if ((plates == null) || (plates.isEmpty())) return new Vector().iterator();
		return (EntityConvertorLib.convertLocal(context, plates, "Plate", "ImpositionLayer", new Hashtable()).iterator());
	}
	
	private Iterator getPageSlotLayerIterator(FastTrackContext context) throws Exception {
		if (selection != null)
			return EntityConvertorLib.loadEntitiesLocal(context, "PageSlotLayer", 
					selection.getElementsOfType(context, "PageSlotLayer", new Hashtable())).iterator();
		if ((plates == null) || (plates.isEmpty())) return new Vector().iterator();
		return (EntityConvertorLib.convertLocal(context, (Plate) plates.iterator().next(), "Plate", "PageSlotLayer", new Hashtable()).iterator());
	}
	
	/**
	 * Returns the first entity from getEntities, or null when there are none.
	 */
	private Object getEntity(FastTrackContext context, String entityName) throws Exception {
		Iterator iterator = getEntities(context, entityName).iterator();
		if (iterator.hasNext()) return (iterator.next());
		return (null);
	}
	
	/**
	 * A selection wins, and its elements are loaded sorted ascending. Next, the page slot layer is
	 * converted to the requested type, and last the plates are. With neither a selection nor a
	 * page slot layer, a null or empty plate list yields an empty Vector.
	 */
	private Collection getEntities(FastTrackContext context, String entityName) throws Exception {
		if (selection != null) {
			Hashtable parameters = new Hashtable();
			parameters.put("Sort", "asc");
			return (EntityConvertorLib.loadEntitiesSortedLocal(context, entityName, 
					selection.getElementsOfType(context, entityName, parameters)));
		}
		if (pageSlotLayer != null)
			return (EntityConvertorLib.convertLocal(context, pageSlotLayer, "PageSlotLayer", entityName, new Hashtable()));
		if ((plates == null) || (plates.isEmpty())) return new Vector();
		return (EntityConvertorLib.convertLocal(context, plates, "Plate", entityName, new Hashtable()));
	}

	private Integer isLastSection(FastTrackContext context, Section section) {
		// returns 0 if a higher-numbered section exists (in the same book
		// when there are several books), otherwise returns 1
		Integer theLittleNumber = section.getSectionNumber();
		Imposition imposition = section.getThePrintGroup().getTheImposition();
		Boolean multiBook = false;
		if (imposition.getTheBook().size() > 1)
			multiBook = true;
		for (PrintGroup printgroup : (Collection<PrintGroup>)imposition.getThePrintGroup()) {
			for (Section other : (Collection<Section>)printgroup.getTheSection()) {
				if (other.getSectionNumber() > theLittleNumber) {
					// With several books, a higher section counts only when both sections appear
					// among one book's reader spreads. The flags are reset per book, and only the
					// first sheet slot of each page slot is read.
					if (multiBook) {
						// need to check if both are in the same book
						for (Book book : (Collection<Book>)imposition.getTheBook()) {
							Boolean thisBook = false;
							Boolean otherBook = false;
							for (PageSlot slot : (Collection<PageSlot>)book.getTheReaderSpread()) {
								final SheetSlot sheetSlot = (SheetSlot)slot.getTheSheetSlot().iterator().next();
								Section thisSection = sheetSlot.getTheSection();
								String thisId = thisSection.getId();
								if (thisId.equals(section.getId()))  thisBook = true;
								if (thisId.equals(other.getId())) otherBook = true;
								if (thisBook & otherBook) return (0);
							}
						}
					}
					else return (0);
				}
			}
		}
		return (1);
	}

	/**
	 * Sums the character codes, for example "AB" gives 65 + 66 = 131.
	 */
	private Integer asciiValue(String s) {
		Integer v = 0;
		for (int i = 0; i < s.length(); v = v + (int)s.charAt(i++));
		return v;
	}
	
	/**
	 * Takes the imposition pid, or its name when the pid is null or empty, and strips all
	 * non-digits: "JOB-0412" gives 412.
	 */
	private Integer getJobNumber (FastTrackContext context, Section section, PageSlot slot, ImpositionLayer layer) {
		Imposition imposition = section.getThePrintGroup().getTheImposition();
		Boolean multiBook = false;
		if (imposition.getTheBook().size() > 1)
			multiBook = true;
		Boolean multiLayer = false;
		if (imposition.getTheImpositionLayer().size() > 1)
			multiLayer = true;
		String theJobNumber = imposition.getPid();
		if (theJobNumber == null || theJobNumber.isEmpty()) {
			theJobNumber = imposition.getImpositionName();
		}
		Integer intJob = 0;
		// With no digits left, or too many for an int, parseInt throws and intJob stays 0, which
		// triggers the fallback below.
		try {			
			intJob = Integer.parseInt(theJobNumber.replaceAll("[^\\d]",""));
		} catch (Exception e) {
		}
		// fall back to the character sum when the id has no usable digits
		if (intJob == 0) intJob = asciiValue(theJobNumber);
		// Adds the book index in multi-book impositions and the layer index in multi-layer ones,
		// so 412 becomes 414 for book index 2; slot and layer must then be non-null.
		if (multiBook) intJob = intJob + slot.getTheReaderSpread().getTheBook().getImpositionIndex();
		if (multiLayer) intJob = intJob + layer.getLayerIndex();
		return (intJob);
	}
	
	private int getBookIndex(Section section, PageSlot slot) {
		for (Book book : (Collection<Book>)section.getThePrintGroup().getTheImposition().getTheBook()) {
			Boolean thisBook = false;
			Boolean otherBook = false;
			for (PageSlot s : (Collection<PageSlot>)book.getTheReaderSpread()) {
				final SheetSlot sheetSlot = (SheetSlot)s.getTheSheetSlot().iterator().next();
				Section thisSection = sheetSlot.getTheSection();
				String thisId = thisSection.getId();
				if (thisId.equals(section.getId()))  return (book.getImpositionIndex());
			}
		}
		return(0);
	}

	private final static int SECTION_LIMIT = 60; // limit section number to 0-60
	private final static int JOB_LIMIT = 4999; // limit job numbers to 0-4999

	/**
	 * slot must be non-null; resolveSmartName passes null when neither a page slot of the first
	 * plate's sheet nor a page slot layer was found, and the NullPointerException then makes the
	 * token null.
	 */
	private String getAsir(FastTrackContext context, PageSlot slot, ImpositionLayer layer) throws Exception {
		final SheetSlot sheetSlot = (SheetSlot)slot.getTheSheetSlot().iterator().next();
		Section section = sheetSlot.getTheSection();
		
		
		// The modulo wraps values into the limits, so section 61 becomes 0 and job 5000 becomes 0.
		Integer theLittleNumber = section.getSectionNumber() % (SECTION_LIMIT + 1);
		Integer lastOne = isLastSection(context, section);
		Integer theJobNumber = getJobNumber(context, section, slot, layer).intValue();
		theJobNumber = theJobNumber % (JOB_LIMIT + 1);
		
		// Example: job 1234, section 3, last section. theJobNumber * 2 = 2468, so T1 = (24 + 3) %
		// 100 = 27, T2 = 68 + 1 = 69 and T3 = 3, giving 276903.
		Integer T1 = (((theJobNumber * 2) / 100) + theLittleNumber) % 100;
		Integer T2 = ((theJobNumber * 2) % 100) + lastOne;
		Integer T3 = theLittleNumber;
		
		Integer theNumber = (T1 * 10000) + (T2 * 100) + T3;
		
		// convert to string and pad to 6 digits
		String theNumberString = theNumber.toString();
		while (theNumberString.length() < 6) {
			theNumberString = "0" + theNumberString;
		}
		
		// For the example, (105 + 27 + 138 + 9) % 103 = 279 % 103 = 73, so the field is
		// "10527690373106"; the checksum is not padded, so values under 10 add only one digit.
		Integer checkSum = ((105 + T1 + (T2 * 2) + (T3 * 3)) % 103);
		
		// field=    105 + theNumber        + checksum                + "106" 
		String barcodeField = "105" + theNumberString + checkSum.toString() + "106";
		return (barcodeField);
	}
	
	/**
	 * Calls the getter reflectively on every entity of the type and joins the results with commas:
	 * books "A" and "B" give "A,B". No entities give "", and a null value appears as "null".
	 */
	private String getAttributes (FastTrackContext context, String entity, Method method) throws Exception {
		Iterator iterator = getEntities(context, entity).iterator();
		String result = "";
		while (iterator.hasNext()) {
			Object object = iterator.next();
			result = result + String.valueOf(method.invoke(object));
			if(iterator.hasNext()) result = result + ",";
		}
		return (result);
	}

	/**
	 * Adds one to each value, turning zero-based indexes into one-based numbers: indexes 0 and 2
	 * give "1,3". A value that does not parse as an int throws, and resolveSmartName turns that
	 * into null.
	 */
	private String getAttributesInc (FastTrackContext context, String entity, Method method) throws Exception {
		Iterator iterator = getEntities(context, entity).iterator();
		String result = "";
		while (iterator.hasNext()) {
			// possible exception if not an integer
			int number = Integer.parseInt(String.valueOf(method.invoke(iterator.next())));
			result = result + String.valueOf(number + 1);
			if(iterator.hasNext()) result = result + ",";
		}
		return (result);
	}

	private String getAttribute (FastTrackContext context, String entity, Method method) throws Exception {
		Iterator iterator = getEntities(context, entity).iterator();
		String result = "";
		while (iterator.hasNext()) {
			Object object = iterator.next();
			result = result + String.valueOf(method.invoke(object));
			return (result);
		}
		return (result);
	}

	/**
	 * Resolves one lower-case token to text, returning null when the token is unknown or any
	 * lookup throws. With plates, the first plate gives the layer (via its first separation), the
	 * sheet and the first page slot of that sheet. Without plates, only the sheet is looked up. A
	 * page slot layer then overrides layer and slot, and most tokens list entities via
	 * getEntities.
	 */
	public String resolveSmartName(FastTrackContext context, String token) throws FastTrackException {
		String result = null;
		try {
			Book book = null;
			Section section = null;
			ImpositionLayer layer = null;
			PrintGroup printGroup = null;
			PageSlot slot = null;
			Sheet sheet;
			// A null plates collection throws here, and the outer catch turns that into a null
			// result.
			if (plates.isEmpty()) {
				sheet = (Sheet)getEntity(context, "Sheet");
			} else {
				Plate plate = (Plate)plates.iterator().next();
				Separation separation = (Separation)plate.getTheSeparation().iterator().next();
				layer = separation.getTheImpositionLayer();
				SheetSide sheetSide = plate.getTheSheetSide();
				sheet = sheetSide.getTheSheet();
				Iterator iP = EntityConvertorLib.loadEntitiesLocal(context, "PageSlot",
						EntityConvertorLib.convert(context, sheet.getId(), "Sheet", "PageSlot", new Hashtable())).iterator();
				if (iP.hasNext()) {
					slot = (PageSlot)iP.next();
				}
			}
			if (pageSlotLayer != null) {
				layer = pageSlotLayer.getTheImpositionLayer();
				slot = pageSlotLayer.getThePageSlot();
			}
			
			if ("bookname".equals(token)) {
				result = getAttributes(context, "Book", Book.class.getMethod("getBookName"));
			} else if ("booknumber".equals(token)) {
				// Book, layer, page and sheet numbers are one-based through getAttributesInc.
				result = getAttributesInc(context, "Book", Book.class.getMethod("getImpositionIndex"));
			} else if ("layername".equals(token)) {
				result = getAttributes(context, "ImpositionLayer", ImpositionLayer.class.getMethod("getLayerName"));
			} else if ("layernumber".equals(token)) {
				result = getAttributesInc(context, "ImpositionLayer", ImpositionLayer.class.getMethod("getLayerIndex"));
			} else if ("variantname".equals(token)) {
				// Same lookup as layername and layernumber.
				result = getAttributes(context, "ImpositionLayer", ImpositionLayer.class.getMethod("getLayerName"));
			} else if ("variantnumber".equals(token)) {
				result = getAttributesInc(context, "ImpositionLayer", ImpositionLayer.class.getMethod("getLayerIndex"));
			} else if ("pagenumber".equals(token)) {
				result = getAttributesInc(context, "PageSlot", PageSlot.class.getMethod("getPageIndex"));
			} else if ("folio".equals(token)) {
				result = folios(context);
			} else if ("folios".equals(token)) {
				result = folios(context);
			} else if ("npages".equals(token)) {
				result = nPages(context);
			} else if ("impositionname".equals(token)) {
				result = getAttributes(context, "Imposition", Imposition.class.getMethod("getImpositionName"));
			} else if ("sheetname".equals(token)) {
				result = getAttributes(context, "Sheet", Sheet.class.getMethod("getSheetName"));
			} else if ("sheetnumber".equals(token)) {
				result = getAttributesInc(context, "Sheet", Sheet.class.getMethod("getSheetIndex"));
			} else if ("jdfsheetname".equals(token)) {
				result = getAttributes(context, "Sheet", Sheet.class.getMethod("getJdfSheetName"));
			} else if ("jdfsignaturename".equals(token)) {
				result = getAttributes(context, "Sheet", Sheet.class.getMethod("getJdfSignatureName"));
			} else if ("sheetindex".equals(token)) {
				// Returns the stored sheet index, whereas sheetnumber adds one.
				result = getAttributes(context, "Sheet", Sheet.class.getMethod("getSheetIndex"));
			} else if ("platetemplate".equals(token)) {
				try {
					result = unEscape(sheet.getThePlateDef().getUrl());
					// A null URL returns "" at once, skipping the final logging.
					if (result == null) return "";
				}
				catch (Exception e) {
					logger.info("Could not find plate template");
					result = "";
				}
			} else if ("paperwidth".equals(token)) {
				// Paper and plate sizes are cast to int, dropping any fraction.
				result = String.valueOf((int)sheet.getThePaperDef().getWidth());
			} else if ("paperheight".equals(token)) {
				result = String.valueOf((int)sheet.getThePaperDef().getHeight());
			} else if ("paperdv".equals(token)) {
				result = String.valueOf((int)sheet.getThePaperDef().getPaperty());
			} else if ("paperdh".equals(token)) {
				result = String.valueOf((int)sheet.getThePaperDef().getPapertx());
			} else if ("grippermargin".equals(token)) {
				result = String.valueOf((int)sheet.getThePaperDef().getGripper());
			} else if ("platewidth".equals(token)) {
				result = String.valueOf((int)sheet.getThePlateDef().getWidth());
			} else if ("plateheight".equals(token)) {
				result = String.valueOf((int)sheet.getThePlateDef().getHeight());
			} else if ("printgroup".equals(token)) {
				result = getAttributes(context, "PrintGroup", PrintGroup.class.getMethod("getName"));
			} else if ("signatures".equals(token)) {
				result = unEscape(getAttributes(context, "Signature", PrintGroup.class.getMethod("geturl")));
			} else if ("section".equals(token)) {
				result = getAttributes(context, "Section", Section.class.getMethod("getSectionId"));
			} else if ("sectionnumber".equals(token)) {
				// Section numbers are listed as stored, without the added one used by the other
				// number tokens.
				result = getAttributes(context, "Section", Section.class.getMethod("getSectionNumber")); 
			} else if ("sectionpids".equals(token)) {
				result = getAttributes(context, "Section", Section.class.getMethod("getPid"));
			} else if ("asir".equals(token)) {
				result = getAsir(context, slot, layer);
			} else if ("comment1".equals(token)) {
				// The tokens comment1 to comment4 map to comment indexes 0 to 3.
				result = getComment(sheet, 0);
			} else if ("comment2".equals(token)) {
				result = getComment(sheet, 1);
			} else if ("comment3".equals(token)) {
				result = getComment(sheet, 2);
			} else if ("comment4".equals(token)) {
				result = getComment(sheet, 3);
			} else if ("web".equals(token)) {
				result = getAttributes(context, "Sheet", Sheet.class.getMethod("getWeb"));
			} else if ("workmethod".equals(token)) {
				// Work method values 1 to 5 index this table and 0 gives null; any other value
				// throws and ends as null via the outer catch.
				String[] workmethod = { null, "TURN", "TUMBLE", "WORK_AND_TURN", "WORK_AND_TUMBLE", "SIMPLEX" };
				result = workmethod[sheet.getThePrintGroup().getWorkMethod()];
			} else if ("pageheight".equals(token)) {
				// When the slot's trim truncates to 0, the book's trim is used instead.
				result = String.valueOf((int)slot.getVTrim());
				if (result.equals("0"))
					result = String.valueOf((int)slot.getTheReaderSpread().getTheBook().getVTrim());
			} else if ("pagewidth".equals(token)) {
				result = String.valueOf((int)slot.getHTrim());
				if (result.equals("0"))
					result = String.valueOf((int)slot.getTheReaderSpread().getTheBook().getHTrim());
			} else if ("sheetside".equals(token)) {
				// Reads the first SheetSide entity: F for front, B for back, "" for anything else.
				int sheetSide = ((SheetSide)getEntity(context, "SheetSide")).getSide();
				if (sheetSide == FastTrackConstants.SHEET_SIDE_FRONT) result = "F";
				else if (sheetSide == FastTrackConstants.SHEET_SIDE_BACK) result = "B";
				else result = "";
			} else if ("pagesapproved".equals(token)) {
				// Gives "true" only when every page slot layer has one of the two approved
				// statuses, so no page slot layers give "true"; a failure gives null through this
				// inner catch.
				try {
					boolean approved = true;
					for (PageSlotLayer pageSlotLayer : (Collection<PageSlotLayer>)getEntities(context, "PageSlotLayer")) {
						int status = pageSlotLayer.getApprovalStatus().getStatus();
						if (status != FastTrackConstants.STATUS_APPROVAL_OK && status != FastTrackConstants.STATUS_IMPOSEPROOF_APPROVAL_OK) 
							approved = false;
					}
					result = String.valueOf(approved);
				} catch (Exception e) {
					logger.debug("Caught exception " + e.getMessage() + " in PlateSet");
					result = null;
				}
			} else if ("pagesrejected".equals(token)) {
				// Gives "true" as soon as any page slot layer has the approval error status.
				try {
					boolean rejected = false;
					for (PageSlotLayer pageSlotLayer : (Collection<PageSlotLayer>)getEntities(context, "PageSlotLayer")) {
						int status = pageSlotLayer.getApprovalStatus().getStatus();
						if (status == FastTrackConstants.STATUS_APPROVAL_ERROR)
							rejected = true;
					}
					result = String.valueOf(rejected);
				} catch (Exception e) {
					logger.debug("Caught exception " + e.getMessage() + " in PlateSet");
					result = null;
				}
			} else if ("pagesoutdated".equals(token)) {
				try {
					boolean outdated = false;
					for (PageSlotLayer pageSlotLayer : (Collection<PageSlotLayer>)getEntities(context, "PageSlotLayer")) {
						int status = pageSlotLayer.getApprovalStatus().getStatus();
						if (status == 12)
							outdated = true;
					}
					result = String.valueOf(outdated);
				} catch (Exception e) {
					logger.debug("Caught exception " + e.getMessage() + " in PlateSet");
					result = null;
				}
			} else if ("inkname".equals(token)) {
				// Sorts the ink tab in place, which also reorders a set tab for later callers,
				// then joins the original ink names with underscores.
				try {
					result = "";
					UnifiedInkTab unifiedInkTab = getInkTab();
					unifiedInkTab.sort();
					for (UnifiedInk ink : (Vector<UnifiedInk>)unifiedInkTab.getInks()) {
						if (!result.isEmpty()) result = result + "_";
						result = result + ink.getOriginalName();
					}
				} catch (Exception e) {
					logger.debug("Caught exception " + e.getMessage() + " in PlateSet");
					result = null;
				}
			} else if ("plateid".equals(token)) {
				// Joins plate pids with underscores in the plates' iteration order.
				try {
					result = "";
					for (Plate plate : (Collection<Plate>)plates) {
						if (!result.isEmpty()) result = result + "_";
						result = result + plate.getPid();
					}
				} catch (Exception e) {
					logger.debug("Caught exception " + e.getMessage() + " in PlateSet");
					result = null;
				}
			} else {
				// Unknown tokens leave result null.
				logger.warn("trying to resolve unrecognized smartname " + token);
			}
		} catch (Exception e) {
			result = null;
			logger.debug("Caught exception " + e.getMessage() + " in PlateSet");
		}
		
		// A null result is logged at info, so missing values show without debug logging.
		if (result == null) {
			logger.info(token + " is null!");
		} else {
			logger.debug(token + ":" + result);
		}
		
		return (result);
	}
	
	/**
	 * Joins each page slot's prefix, folio and suffix, with null parts left out, separated by
	 * commas: prefix "A", folio "12" and no suffix give "A12".
	 */
	private String folios(FastTrackContext context) throws Exception {
		Iterator iterator = getEntities(context, "PageSlot").iterator();
		String result = "";
		while (iterator.hasNext()) {
			PageSlot pageSlot = (PageSlot)iterator.next();
			String folio = (pageSlot.getFolioPrefix() == null ? "" : pageSlot.getFolioPrefix()) 
				+ (pageSlot.getFolio() == null ? "" : pageSlot.getFolio()) 
				+ (pageSlot.getFolioSufix() == null ? "" : pageSlot.getFolioSufix());
			result = result + folio;
			if(iterator.hasNext()) result = result + ",";
		}
		return (result);
	}
	
	/**
	 * Gives the page slot count of each book, comma-separated, such as "16,32" for two books.
	 */
	private String nPages(FastTrackContext context) throws Exception {
		Iterator iterator = getEntities(context, "Book").iterator();
		String result = "";
		while (iterator.hasNext()) {
			Collection coll = EntityConvertorLib.convertLocal(context, (Book)iterator.next(), "Book", "PageSlot", new Hashtable());
			result = result + String.valueOf(coll.size());
			if(iterator.hasNext()) result = result + ",";
		}
		return (result);
	}
	
	/**
	 * Once set, every entity lookup through getEntities uses the selection.
	 */
	public void setSelection(ElementSelection selection) {
		this.selection = selection;
	}

	/**
	 * Natural String order for getInkSelection; non-String elements throw ClassCastException.
	 */
	private static class StringComparator implements Comparator {
		public int compare (Object a, Object b) {
			return ((String)a).compareTo((String)b);
		}
	}
}
