/*
 * Holds an ordered list of UnifiedInk objects for one ink set and derives lookups and colors from
 * it. The list comes from a single ink, from a supplied Vector used as is, or from a named ink
 * table fetched through the page manager and decoded from hashtables. Queries find inks by name,
 * split process from other inks, build a sorted name key, map another table's inks onto this one,
 * and build CMYK or PDF spot colors. CMYK flags, the full-tone CMYKColor, the non-process subtable
 * and spot colors are computed on first request and kept, so they reflect the inks present at that
 * time.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.PdfSpotColor;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jboss.logging.Logger;

public class UnifiedInkTab {

    /**
     * Order matters: getMappedInks and index work on positions in this list, and sort and
     * getInkMapId reorder it in place.
     */
    private Vector inks = new Vector();
	/**
	 * Four Integer flags, 0 or 1, for Cyan, Magenta, Yellow and Black, filled by getCMYK.
	 */
	private Vector CMYK;
	
	private class UnifiedInkComparator implements Comparator {
	    public int compare(Object o1,Object o2) {
            return ((UnifiedInk)o1).compareTo((UnifiedInk)o2);
	    }
    }
	
	/**
	 * Full-tone color kept by getCMYKColor; tones below 0.999 do not use it.
	 */
	private CMYKColor cmykColor;
	private UnifiedInkTab pantoneInks;
	/**
	 * Spot colors keyed by getName, filled by getPdfSpotColor.
	 */
	private Hashtable pdfSpotColors = new Hashtable();

	protected static Logger logger = Logger.getLogger(UnifiedInkTab.class.getName());

	public UnifiedInkTab(UnifiedInk ink){
		addInk(ink);
	}
	
	public void sort(){
	  Collections.sort(this.inks, new UnifiedInkComparator());
	}
	
	/**
	 * Sorting first makes the key independent of insertion order; for sorted inks named A and B
	 * the result is "_A_B", and an empty table gives "".
	 */
	public String getInkMapId() {
	    
	    Collections.sort(inks, new UnifiedInkComparator());
	    
        String inkMapId = "";
        for (Iterator it=inks.iterator(); it.hasNext(); ) {
            inkMapId += "_"+((UnifiedInk)it.next()).getName();
        }
        return inkMapId;
    }

    
    /**
     * Spot color named after the original name at tint 1; Color's float constructor takes
     * components in the range 0 to 1, and inks without a preview get black.
     */
    private PdfSpotColor calculatePdfSpotColor(UnifiedInk ink){
	    String name = ink.getOriginalName();
	    PdfSpotColor ret;
	    if (ink.hasPreview())
	        ret = new PdfSpotColor(name, 1, new Color((float)ink.getR(), (float)ink.getG(), (float)ink.getB()));
	    else
	        ret = new PdfSpotColor(name, 1, new Color(0f,0f,0f));
	    return ret;
	}

	/**
	 * Keyed by getName while the color is named by getOriginalName, so inks sharing a name share
	 * the color computed first.
	 */
	public PdfSpotColor getPdfSpotColor(UnifiedInk ink){
		if (!pdfSpotColors.containsKey(ink.getName())){
			pdfSpotColors.put(ink.getName(), calculatePdfSpotColor(ink));
		}
		return (PdfSpotColor) pdfSpotColors.get(ink.getName());
	}

	/**
	 * Returns the table's own Vector, so caller changes alter this table and its positions.
	 */
	public Vector getInks(){
		return inks;
	}

	/**
	 * Result has one slot per ink of other, holding this table's ink for other's ink at the same
	 * position. Pass one takes an exact type and name match; pass two the first unused ink of the
	 * same type; pass three any unused ink. Example: other = [Cyan process, X spot], this = [Black
	 * process, Y spot] gives no exact match, then Cyan to Black and X to Y. Slots stay null once
	 * this table's inks run out.
	 */
	public Vector getMappedInks(UnifiedInkTab other) {
		Vector ret = new Vector();
		Vector used = new Vector();
		// Nulls make set(i) valid and mark slots not yet matched.
		for(int i = 0; i < other.getInks().size(); i++) {
			ret.add(null);
		}
		for(int i = 0; i < this.inks.size(); i++) {
			used.add(false);
		}

		{int i=0;
		for (Iterator ink = other.getInks().iterator(); ink.hasNext(); i++) {
			UnifiedInk otherink = (UnifiedInk) ink.next();
			int j = index(otherink);
			if (j >= 0) {
				ret.set(i, inks.get(j));
				if (j < used.size()) {
					used.set(j, true);
				}
			}
		}}

		// unmatched slots take the first unused ink of the same type
		for(int i = 0; i < ret.size(); i++) {
			if(ret.get(i) == null){
				// j advances with the iterator, so the flag at j belongs to inks.get(j).
				Iterator it = used.iterator();
				UnifiedInk ink = (UnifiedInk)other.getInks().get(i);

				for(int j = 0; it.hasNext(); j++) {
					if (!((Boolean)it.next()).booleanValue()) {
						UnifiedInk aktink = (UnifiedInk)inks.get(j);
						if (aktink.getType().equals(ink.getType())) {
							used.set(j, true);
							ret.set(i, aktink);
							break;
						}
					}
				}
			}
		}

		// remaining slots take any unused ink
		for(int i = 0; i < ret.size(); i++) {
			if(ret.get(i) == null){
				int j = 0;
				for(Iterator it=used.iterator();it.hasNext();j++) {
					if (!((Boolean)it.next()).booleanValue()) {
						used.set(j, true);
						ret.set(i, inks.get(j));
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Stores the given Vector itself, so changes through either reference are shared.
	 */
	public UnifiedInkTab(Vector inks){
		this.inks = inks;
	}

	public UnifiedInkTab(){
	}

	/**
	 * Only a Double is read; a missing key or any other type gives the default.
	 */
	private static double getDouble(Hashtable h, Object i, double further) {
		double ret = further;
		Object ob = h.get(i);
		if ((ob != null) && (ob instanceof Double)) {
			ret = ((Double) ob).doubleValue();
		}
		return ret;
	}

	/**
	 * A null or empty answer leaves the table empty. Each entry under "Inks" is a Hashtable;
	 * numeric fields default to -1. Any exception, including a missing "Inks" entry or a failed
	 * cast, is logged and rethrown as FastTrackException.
	 */
	public UnifiedInkTab(String inkTabName) throws FastTrackException {
		try {
			Hashtable ht = LookupMgr.getPageManagerLocal().askFtdForInkInfo(inkTabName);
			if ((ht == null) || ht.isEmpty())
				return;
			Vector v = (Vector) ht.get("Inks");
			Vector ret = new Vector(v.size());
			Enumeration ei = v.elements();
			while (ei.hasMoreElements())
			{
				Hashtable h1 = (Hashtable) ei.nextElement();
				String color  = (String) h1.get("Color");
				double lpi    = getDouble(h1, "LPI",       -1);
				double angle  = getDouble(h1, "Angle",     -1);
				String attrib = (String) h1.get("Attribute");
				String shape  = (String) h1.get("Dotshape");
				String type   = (String) h1.get("Type");

				double[] rgb = new double[3];
				rgb[0] = getDouble(h1, "R", -1);
				rgb[1] = getDouble(h1, "G", -1);
				rgb[2] = getDouble(h1, "B", -1);

				addInk(new UnifiedInk(color, type, shape, lpi, angle, attrib,rgb));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new FastTrackException("Unable to fetch ink table.");
		}
	}

	public void addInk(UnifiedInk ink){
		if (ink != null){
			inks.add(ink);
		}
	}

	/**
	 * Duplicates are judged by Vector.contains, that is by UnifiedInk.equals, not by the type and
	 * name test of index.
	 */
	public void addUniqueInk(UnifiedInk ink){
    	if (ink != null && !inks.contains(ink)){
	    	inks.add(ink);
	    }
	}

	/**
	 * Flags in order C, M, Y, K set to 1 when getInk finds that name; a table with Cyan and Black
	 * gives [1,0,0,1].
	 */
	public Vector calculateCMYK(){
		Vector ret = new Vector();
		Integer zero = new Integer(0);
		Integer one = new Integer(1);
		for(int i = 0; i < 4; i++){
			ret.add(zero);
		}
		if (getInk("Cyan") != null){
			ret.set(0, one);
		}
		if (getInk("Magenta") != null){
			ret.set(1, one);
		}
		if (getInk("Yellow") != null){
			ret.set(2, one);
		}
		if (getInk("Black") != null){
			ret.set(3, one);
		}
		return ret;
	}

	public Vector getCMYK(){
		if (CMYK == null){
			CMYK = calculateCMYK();
		}
		return CMYK;
	}
	
	public boolean hasCMYK(){
	    Vector cmyk = getCMYK();
	    for(int i = 0; i < 4; i++){
		     if((((Integer)cmyk.get(i)).intValue()) > 0) {
		         return true;
	         }
		}
		return false;
	}

	/**
	 * Each flag is scaled by tone: [1,0,0,1] with tone 0.5 gives CMYKColor(0.5,0,0,0.5).
	 */
	public CMYKColor calculateCMYKColor(float tone){
		Vector cmyk = getCMYK();
		Integer c = (Integer) cmyk.get(0);
		Integer m = (Integer) cmyk.get(1);
		Integer y = (Integer) cmyk.get(2);
		Integer k = (Integer) cmyk.get(3);

		return new CMYKColor(c.floatValue() * tone, m.floatValue() * tone, y.floatValue() * tone, k.floatValue() * tone);
	}

	/**
	 * Tones at or above 0.999 count as full tone and share the kept color, computed with the tone
	 * of the first such call.
	 */
	public CMYKColor getCMYKColor(float tone){
		if (tone < 0.999f)
			return calculateCMYKColor(tone);
		else if (cmykColor == null){
			cmykColor = calculateCMYKColor(tone);
		}
		return cmykColor;
	}

	public CMYKColor getCMYKColor(){
		if (cmykColor == null){
			cmykColor = calculateCMYKColor(1.0f);
		}
		return cmykColor;
	}

	/**
	 * Only inks with luminance below 2 qualify; ties keep the earlier ink, and an empty table
	 * gives null.
	 */
	public UnifiedInk getDarkest(){
		UnifiedInk ret = null;
		double minval = 2;
		for(Iterator i = inks.iterator();i.hasNext();){
			UnifiedInk ink = (UnifiedInk) i.next();
			if (ink != null && ink.luminance() < minval){
				ret = ink;
				minval = ink.luminance();
			}
		}

		return ret;
	}

	public UnifiedInk getDarkestOrBlack(){
		UnifiedInk ret = getInk("Black");

		if (ret == null)
			ret = getDarkest();

		return ret;
	}
	
	/**
	 * The query is normalized, then compared case-insensitively with each ink's original and
	 * normalized name; the first match wins.
	 */
	public UnifiedInk getInk(String name){
	    name=UnifiedInk.normalizeName(name);
		UnifiedInk ret;
		for(Iterator i = inks.iterator();i.hasNext();){
			ret = (UnifiedInk) i.next();
			if (ret != null && (ret.getOriginalName() != null && ret.getOriginalName().equalsIgnoreCase(name) || ret.getName() != null && ret.getName().equalsIgnoreCase(name))){
				return ret;
			}
		}
		return null;
	}

	public UnifiedInkTab getProcessInks(){
		UnifiedInkTab ret = new UnifiedInkTab();
		UnifiedInk ink;
		for(Iterator i = inks.iterator();i.hasNext();){
			ink = (UnifiedInk) i.next();
			if (ink != null && ink.getType().equals("process")){
				ret.addInk(ink);
			}
		}
		return ret;
	}

	/**
	 * Takes every entry whose type is not "process"; null entries reach addInk, which drops them.
	 */
	public UnifiedInkTab calculatePantoneInks(){
		UnifiedInkTab ret = new UnifiedInkTab();
		UnifiedInk ink;
		for(Iterator i = inks.iterator();i.hasNext();){
			ink = (UnifiedInk) i.next();
			if (ink == null || !ink.getType().equals("process")){
				ret.addInk(ink);
			}
		}
		return ret;
	}

	/**
	 * Exact, case-sensitive match on both type and name; returns the position or -1.
	 */
	public int index(UnifiedInk ink){
		int ret = 0;
		for(Iterator i = inks.iterator();i.hasNext();){
			UnifiedInk cmp = (UnifiedInk) i.next();
			if (cmp != null && cmp.getType().equals(ink.getType()) && cmp.getName().equals(ink.getName())){
				return ret;
			}
			ret++;
		}
		return -1;
	}

	public boolean contains(UnifiedInk ink){
		return index(ink) >= 0;
	}

	public UnifiedInkTab getPantoneInks(){
		if (pantoneInks == null){
			pantoneInks = calculatePantoneInks();
		}
		return pantoneInks;
	}
}
