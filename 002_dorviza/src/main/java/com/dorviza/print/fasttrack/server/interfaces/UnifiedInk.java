package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.dorviza.print.fasttrack.server.entity.Ink;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Small class representing an Ink. Created to hide differences between various
 * places where Ink information can be found.
 *
 * This class can be used in HashSet's and HashMap's
 *
 */
public class UnifiedInk implements Serializable, Comparable {

	private String iName, iOriginalName, iType, iDotshape, iAttribute;
	private double iLineature, iAngle;
	private double iR, iG, iB;
	public boolean iCompleteUnification = false;
	private BG_TUInt32 iInkNumber = null;
	private static final String INKTYPE_DESIGNER = "designer";
	private static Vector sCmpFirstInks;

	static {
		sCmpFirstInks = new Vector (4);
		// The static entries go through the normalizing constructor, so they hold "Cyan",
		// "Magenta", "Yellow" and "Black" with type "process". compareTo sorts them first, in this
		// order.
		sCmpFirstInks.addElement (new UnifiedInk ("C", "process")); //$NON-NLS-1$
		sCmpFirstInks.addElement (new UnifiedInk ("M", "process")); //$NON-NLS-1$
		sCmpFirstInks.addElement (new UnifiedInk ("Y", "process")); //$NON-NLS-1$
		sCmpFirstInks.addElement (new UnifiedInk ("K", "process")); //$NON-NLS-1$
	}
	private static Vector sCmpInkTypes;

	static {
		sCmpInkTypes = new Vector (4);
		// An ink type's position in this list sets its sort order in compareTo. The lookup there
		// searches with the lower-cased type.
		sCmpInkTypes.addElement ("process"); //$NON-NLS-1$
		sCmpInkTypes.addElement ("pms1000c"); //$NON-NLS-1$
		sCmpInkTypes.addElement ("pms1000u"); //$NON-NLS-1$
		sCmpInkTypes.addElement ("GoeGuide"); //$NON-NLS-1$
	}
	/**
	 * Create a UnifiedInk from an Ink. This will make a shallow clone of the
	 * relevant ink attributes, without complete unification.
	 *
	 * @param iInk Ink to unify
	 */
	public UnifiedInk (Ink iInk) {
		this (iInk, false);
	}

	public UnifiedInk (String iName, String iType) {
		this (iName, iType, null, -1, -1, null);
	}

	/**
	 * The strings are joined without a separator: "process" and "Cyan" give "processCyan", and a
	 * null type gives "nullCyan".
	 */
	public String simpleHashCode() {
		return iType + iName;
	}

	public UnifiedInk (String iName, String iType, String iDotshape, double iLineature, double iAngle, String iAttribute) {
		this (iName, iType, iDotshape, iLineature, iAngle, iAttribute, null);
	}

	/**
	 * Create a new UnifiedInk instance. Partial inks are easily created through this constructor
	 *
	 *     @param iName Name of the Ink
	 *     @param iType Type of the Ink
	 *     @param iDotshape A well defined value or null
	 *     @param iLineature lineature, or -1 if unspecified
	 *     @param iAngle angle, or -1 if unspecified
	 *     @param iAttribute A well defined value or null
	 *     @param iRGB preview color as {r, g, b}, or null if unspecified
	 */
	public UnifiedInk (String iName, String iType, String iDotshape, double iLineature,
				double iAngle, String iAttribute,
				double[] iRGB) {
		this.iName = iName;
		// This is set before normalize, so a process name "C" stays "C" here while iName becomes
		// "Cyan".
		iOriginalName = iName;
		this.iType = iType;
		this.iDotshape = iDotshape;
		this.iLineature = iLineature;
		this.iAngle = iAngle;
		// A non-null iRGB needs at least three entries. Null sets every channel to -1, so
		// hasPreview returns false.
		iR = iRGB == null ? -1 : iRGB[0];
		iG = iRGB == null ? -1 : iRGB[1];
		iB = iRGB == null ? -1 : iRGB[2];
		this.iAttribute = iAttribute;
		normalize();
	}

	/**
	 * Create a UnifiedInk from an Ink.
	 * This will make a shallow clone of the Ink.
	 * A null Ink gives process Black.
	 *
	 * @param iInk Ink to unify
	 * @param fCompleteUnification true to also compare angle, lineature, dotshape and attribute in equals
	 */
	public UnifiedInk (Ink iInk, boolean fCompleteUnification) {
		// A null Ink becomes process Black at 150 lpi and angle 0, with RGB 0,0,0, so hasPreview
		// is true. The original name is "K".
		if (iInk == null) {
			iName = "Black"; //$NON-NLS-1$
			iType = "process"; //$NON-NLS-1$
			iDotshape = null;
			iLineature = 150;
			iAngle = 0;
			iR = 0;
			iG = 0;
			iB = 0;
			iAttribute = null;
			iOriginalName = "K"; //$NON-NLS-1$
		} else {
			this.iName = iInk.getName();
			this.iType = iInk.getType();
			this.iDotshape = iInk.getDotshape();
			this.iLineature = iInk.getLineature();
			this.iAngle = iInk.getAngle();
			this.iR = iInk.getR();
			this.iG = iInk.getG();
			this.iB = iInk.getB();
			this.iAttribute = iInk.getAttribute();
			this.iOriginalName = iInk.getOriginalName();
		}
		this.iCompleteUnification = fCompleteUnification;
    normalize();
	}

	/**
	 * Unpack a dictionary and dump its information in a UnifiedInk
	 * @param iDict A dictionary with all you need to know
	 */
	public UnifiedInk (Hashtable iDict) {
		this (iDict, false);
	}

	/**
	 * normalize is not run here, so the attribute stays null, and the lineature, angle and RGB
	 * stay 0 rather than -1.
	 */
	public UnifiedInk () {
	}

	/**
	 * Unpack a dictionary and dump its information in a UnifiedInk
	 * @param iDict A dictionary with all you need to know
	 * @param fCompleteUnification true to also compare angle, lineature, dotshape and attribute in equals
	 */
	public UnifiedInk (Hashtable iDict, boolean fCompleteUnification) {
		// The dictionary must give "Color" whenever it gives neither "Type" nor "InkBook", because
		// normalize calls methods on the name when the type is null.
		this.iName = (String) iDict.get ("Color"); //$NON-NLS-1$
		this.iOriginalName = iName;
		this.iType = (String) iDict.get ("Type"); //$NON-NLS-1$
		if (iType == null) {
			// "Type" wins over "InkBook". toDict writes both, so a round trip reads back the same
			// type.
			this.iType = (String) iDict.get ("InkBook"); //$NON-NLS-1$
		}
		// Only Double values are read. An Integer, a String or a missing key yields -1, which
		// means unspecified.
		this.iLineature = getDouble (iDict, "LPI", -1); //$NON-NLS-1$
		this.iAngle = getDouble (iDict, "Angle", -1); //$NON-NLS-1$
		this.iDotshape = (String) iDict.get ("Dotshape"); //$NON-NLS-1$
		this.iR = getDouble (iDict, "R", -1); //$NON-NLS-1$
		this.iG = getDouble (iDict, "G", -1); //$NON-NLS-1$
		this.iB = getDouble (iDict, "B", -1); //$NON-NLS-1$
		this.iAttribute = (String) iDict.get ("Attribute"); //$NON-NLS-1$
		// The value must be a BG_TUInt32 or absent; any other type throws ClassCastException.
		this.iInkNumber = (BG_TUInt32) iDict.get ("InkNr"); //$NON-NLS-1$
		this.iCompleteUnification = fCompleteUnification;
    normalize();
	}


	/**
	 * Create a new UnifiedInk instance. Partial inks are easily created through this constructor
	 *
	 *     @param iName Name of the Ink
	 *     @param iType Type of the Ink
	 *     @param iDotshape A well defined value or null
	 *     @param iLineature lineature, or -1 if unspecified
	 *     @param iAngle angle, or -1 if unspecified
	 *     @param iAttribute A well defined value or null
	 *     @param fCompleteUnification true to also compare angle, lineature, dotshape and attribute in equals
	 */
	public UnifiedInk (String iName, String iType, String iDotshape, double iLineature,
			double iAngle, String iAttribute, boolean fCompleteUnification) {
		this (iName, iType, iDotshape, iLineature, iAngle, iAttribute, null, fCompleteUnification);
	}


	/**
	 * Create a new UnifiedInk instance.
	 *
	 *     @param iName Name of the Ink
	 *     @param iType Type of the Ink
	 *     @param iDotshape A well defined value or null
	 *     @param iLineature lineature, or -1 if unspecified
	 *     @param iAngle angle, or -1 if unspecified
	 *     @param iAttribute A well defined value or null
	 *     @param iRGB preview color as {r, g, b}, or null if unspecified
	 *     @param fCompleteUnification true to also compare angle, lineature, dotshape and attribute in equals
	 */
	public UnifiedInk (String iName, String iType, String iDotshape, double iLineature,
			double iAngle, String iAttribute, double[] iRGB, boolean fCompleteUnification) {
		// This constructor leaves iOriginalName null until normalize copies the already normalized
		// name. So a process "C" keeps "Cyan" as its original name, whereas the seven-argument
		// form keeps "C".
		this.iName = iName;
		this.iType = iType;
		this.iDotshape = iDotshape;
		this.iLineature = iLineature;
		this.iAngle = iAngle;
		this.iR = iRGB == null ? -1 : iRGB[0];
		this.iG = iRGB == null ? -1 : iRGB[1];
		this.iB = iRGB == null ? -1 : iRGB[2];
		this.iAttribute = iAttribute;
		this.iCompleteUnification = fCompleteUnification;
    normalize();
	}

	/**
	 * Convert this ink to a dictionary, useful if you are working with Hashtables
	 * @return this Ink unpacked to a Hashtable
	 */
	public Hashtable toDict () {
		Hashtable iTmpDict = new Hashtable ();
		if (iName != null) {
			iTmpDict.put ("Color", iName); //$NON-NLS-1$
		}
		if (iType != null) {
			// the type is stored under both keys
			iTmpDict.put ("Type", iType); //$NON-NLS-1$
			iTmpDict.put ("InkBook", iType); //$NON-NLS-1$
		}
    // Process names are written back in single-letter form, overwriting "Color". Both "Cyan" and
    // "C" give "C"; "Black", "B" and "K" give "K". Names of other types are written unchanged.
    if ("process".equalsIgnoreCase(iType)) {
      if ("cyan".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "C");
      }
      if ("magenta".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "M");
      }
      if ("yellow".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "Y");
      }
      if ("black".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "K");
      }
      if ("c".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "C");
      }
      if ("m".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "M");
      }
      if ("y".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "Y");
      }
      if ("b".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "K");
      }
      if ("k".equalsIgnoreCase(iName)) {
        iTmpDict.put("Color", "K");
      }
    }
		if (iDotshape != null) {
			iTmpDict.put ("Dotshape", iDotshape); //$NON-NLS-1$
		}
		// LPI and Angle are always written, including -1. The RGB keys are left out when negative,
		// so reading the dictionary back restores -1.
		iTmpDict.put ("LPI", new Double (iLineature)); //$NON-NLS-1$
		iTmpDict.put ("Angle", new Double (iAngle)); //$NON-NLS-1$
		if (iR >= 0) {
			iTmpDict.put ("R", new Double (iR)); //$NON-NLS-1$
		}
		if (iG >= 0) {
			iTmpDict.put ("G", new Double (iG)); //$NON-NLS-1$
		}
		if (iB >= 0) {
			iTmpDict.put ("B", new Double (iB)); //$NON-NLS-1$
		}
		if (iAttribute != null) {
			iTmpDict.put ("Attribute", iAttribute); //$NON-NLS-1$
		}
		if (iInkNumber != null) {
			iTmpDict.put ("InkNr", iInkNumber); //$NON-NLS-1$
		}
		// the ink is always marked as selected
		iTmpDict.put ("Selected", 1);//$NON-NLS-1$
		return iTmpDict;
	}

	public void normalize() {
		// "din" must become "process" before the next check, so that its names also get the
		// single-letter expansion.
		if("din".equalsIgnoreCase(iType)) {
			iType="process";
		}
		if ("process".equalsIgnoreCase (iType)) {
			normalizeName();
			iType = "process";
		}

		if ("pantone".equalsIgnoreCase(iType)) {
		  iType = "pms1000c";
		}

		//
		// Guess some atributes, so that they are less likely to be null
		//

		if (iType == null) {
			// With no type, only the exact-case full CMYK names count as process. Example:
			// "PANTONE 185 U" gives name "185" and type pms1000u; "PANTONE 185" gives "185" and
			// pms1000c.
			if (iName.equals("Cyan") || iName.equals("Magenta") || iName.equals("Yellow") || iName.equals("Black")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				iType = "process";
			} else if (iName.toUpperCase().contains ("PANTONE ")) { //$NON-NLS-1$
				iName = iName.replaceAll ("(?i)PANTONE ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (iName.endsWith (" U")) { //$NON-NLS-1$
					iName = iName.replace (" U", ""); //$NON-NLS-1$ //$NON-NLS-2$
					iType = "pms1000u";
				} else if (iName.endsWith (" C")) { //$NON-NLS-1$
					iName = iName.replace (" C", ""); //$NON-NLS-1$ //$NON-NLS-2$
					iType = "pms1000c";
				} else {
					iType = "pms1000c";
				}
			} else {
				// An empty type matches any type in matchType, so such an ink unifies with an ink
				// of the same name from any book.
				iType = ""; //$NON-NLS-1$
			}
		}

		// After normalize the attribute is never null or empty; only setAttribute can make it null
		// again.
		if (this.iAttribute == null || this.iAttribute.isEmpty()) {
			this.iAttribute = "Transparent";
		}

		// When the source gives no original name, it falls back to the current name.
		if (this.iOriginalName == null) {
			this.iOriginalName = this.iName;
		}

	}

	private void normalizeName () {
		iName = normalizeName (iName);
	}

	/**
	 * Only the single letters C, M, Y and K map, case ignored. Full names, other letters and null
	 * come back unchanged.
	 */
	public static String normalizeName (String name) {
		if ("c".equalsIgnoreCase(name)) { //$NON-NLS-1$
			name = "Cyan"; //$NON-NLS-1$
		} else if ("m".equalsIgnoreCase(name)) { //$NON-NLS-1$
			name = "Magenta"; //$NON-NLS-1$
		} else if ("y".equalsIgnoreCase(name)) { //$NON-NLS-1$
			name = "Yellow"; //$NON-NLS-1$
		} else if ("k".equalsIgnoreCase(name)) { //$NON-NLS-1$
			name = "Black"; //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * Get the name of the ink
	 * @return ink name
	 */
	public String getName () {
		return iName;
	}

	public String getOriginalName() {
		return iOriginalName;
	}

	/**
	 * @return ink type
	 */
	public String getType () {
		return iType;
	}

	/**
	 * Change the name of this UI
	 * @param iName New name of this Ink
	 */
	public void setName (String iName) {
		this.iName = iName;
	}

	/**
	 * Change the type of this UI
	 * @param iType New type of this Ink
	 */
	public void setType (String iType) {
		this.iType = iType;
	}

	/**
	 * @return A dotshape or null
	 */
	public String getDotshape () {
		return iDotshape;
	}

	/**
	 * @return Negative if undefined..
	 */
	public double getLineature () {
		return iLineature;
	}

	/**
	 * @return A well defined string, or null
	 */
	public String getAttribute () {
		return iAttribute;
	}

	/**
	 * @return May be less than zero in case of unspecified
	 */
	public double getAngle () {
		return iAngle;
	}

	public double getR () {
		return iR;
	}

	public double getG () {
		return iG;
	}

	public double getB () {
		return iB;
	}

	/**
	 * -1 marks an unset channel. A preview needs all three channels set.
	 */
	public boolean hasPreview () {
		return iR >= 0 && iG >= 0 && iB >= 0;
	}

	/**
	 * @return "type name"
	 */
	public String getSeparationName () {
		return (iType == null ? "" : iType + " ") + (iName == null ? "" : iName); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return "type name (Angle/LPI/Dotshape/Attribute)"
	 */
	public String getCompleteName () {
		return (iType == null ? "" : iType + " ") + (iName == null ? "" : iName)
			+ " (" + iAngle + "/" + iLineature + "/" + (iDotshape == null ? "" : iDotshape)
			+ "/" + (iAttribute == null ? "" : iAttribute) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/**
	 * @return Same as getCompleteNameLowerCase(), but without Angle, Lineature, etc..
	 */
	public String getSeparationNameLowerCase () {
		return (iType == null ? "" : iType.toLowerCase () + " ") + (iName == null ? "" : iName.toLowerCase ()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return The name as returned by getCompleteName() in lower case chars
	 */
	public String getCompleteNameLowerCase () {
		return (iType == null ? "" : iType.toLowerCase () + " ") + (iName == null ? "" : iName.toLowerCase ()) //$NON-NLS-1$ //$NON-NLS-2$
			+ " (" + iAngle + "/" + iLineature + "/" + (iDotshape == null ? "" : iDotshape.toLowerCase ()) //$NON-NLS-1$ //$NON-NLS-2$
			+ "/" + (iAttribute == null ? "" : iAttribute.toLowerCase ()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Set the Dotshape of this Ink
	 * @param iDotshape A dotshape or null
	 */
	public void setDotshape (String iDotshape) {
		this.iDotshape = iDotshape;
	}

	/**
	 * Set the lineature of this Ink
	 * @param iLineature lineature (Unspecified should be < 0)
	 */
	public void setLineature (double iLineature) {
		this.iLineature = iLineature;
	}

	/**
	 * Set the angle of this Ink
	 * @param iAngle Angle
	 */
	public void setAngle (double iAngle) {
		this.iAngle = iAngle;
	}

	/**
	 * Set the attribute of this Ink
	 * @param iAttribute Attribute
	 */
	public void setAttribute (String iAttribute) {
		this.iAttribute = iAttribute;
	}

	public void setInkNumber(BG_TUInt32 aInkNumber){
		this.iInkNumber = aInkNumber;
	}

	public BG_TUInt32 getInkNumber(){
		return this.iInkNumber;
	}

	/**
	 * Updates this UI with the information of another UI with the same
	 * name and type. Only fields that are specified in the source
	 * (non-null, non-negative) are copied.
	 * @param iUI UI Update source
	 */
	public void update (UnifiedInk iUI) {
		// Name and type must match exactly, case-sensitive, with null matching null; otherwise
		// nothing changes. RGB is copied only as a complete triple.
		if (!(match (iUI.getName(), this.iName) && match (iUI.getType(), this.iType))) {
			return;
		}
		if (iUI.getDotshape() != null) {
			this.iDotshape = iUI.getDotshape();
		}
		if (iUI.getLineature() >= 0) {
			this.iLineature = iUI.getLineature();
		}
		if (iUI.getAngle() >= 0) {
			this.iAngle = iUI.getAngle();
		}
		if (iUI.getR() >= 0 && iUI.getG() >= 0 && iUI.getB() >= 0) {
			this.iR = iUI.getR();
			this.iG = iUI.getG();
			this.iB = iUI.getB();
		}
		if (iUI.getAttribute() != null) {
			this.iAttribute = iUI.getAttribute();
		}
	}

	/**
	 * Null is treated as "", so a null dotshape equals an empty one.
	 */
	private boolean matchNullAsEmpty (String iA, String iB) {
		if (iA == null) {
			iA = ""; //$NON-NLS-1$
		}
		if (iB == null) {
			iB = ""; //$NON-NLS-1$
		}
		return match (iA, iB);
	}

	private boolean match (String iA, String iB) {
		if (iA == null && iB == null) {
			return true;
		}
		if (iA == null || iB == null) {
			return false;
		}
		return iA.equals (iB);
	}

	/**
	 * A null or empty type on either side matches any type. Otherwise the types must be equal,
	 * ignoring case.
	 */
	private boolean matchType (String iPartialInkType, String iCompleteInkType) {

		if (iPartialInkType == null || iCompleteInkType == null || iPartialInkType.isEmpty() || iCompleteInkType.isEmpty()) {
			return true;
		}
		return matchIgnoreCase (iPartialInkType, iCompleteInkType);

	}

	private boolean matchIgnoreCase (String iA, String iB) {
		if (iA == null && iB == null) {
			return true;
		}
		if (iA == null || iB == null) {
			return false;
		}
		return iA.equalsIgnoreCase (iB);
	}

	/**
	 * Exact comparison, so an unspecified value of -1 matches only -1.
	 */
	private boolean match (double aA, double aB) {
		return aA == aB;
	}

	/**
	 * Compares name and type (a missing type matches any type). With complete
	 * unification, angle, lineature, dotshape and attribute are compared too.
	 *
	 * @return true iff the 2 inks are unifyable
	 */
	public boolean equals (Object aObject) {
		// Only the receiver's iCompleteUnification flag decides which fields are compared. An Ink
		// argument is first normalized without complete unification, so a process Ink "C" equals
		// "Cyan".
		if (aObject == null) {
			return false;
		}
		if (this.iCompleteUnification) {
			if (aObject instanceof UnifiedInk) {
				UnifiedInk iUI = (UnifiedInk) aObject;
				//matchIgnoreCase () can handle nulls !!
				if (!matchIgnoreCase (this.iName, iUI.iName)) {
					return false;
				}
				if (!matchType (this.iType, iUI.iType)) {
					return false;
				}
				if (!match (this.iAngle, iUI.getAngle())) {
					return false;
				}
				if (!match (this.iLineature, iUI.getLineature())) {
					return false;
				}
				if (!matchNullAsEmpty (this.iDotshape, iUI.getDotshape())) {
					return false;
				}
				if (!matchIgnoreCase (this.iAttribute, iUI.getAttribute())) {
					return false;
				}
			} else if (aObject instanceof Ink) {
				UnifiedInk iUI = new UnifiedInk ((Ink) aObject);
				if (!matchIgnoreCase (this.iName, iUI.getName())) {
					return false;
				}
				if (!matchType (this.iType, iUI.getType())) {
					return false;
				}
				if (!match (this.iAngle, iUI.getAngle())) {
					return false;
				}
				if (!match (this.iLineature, iUI.getLineature())) {
					return false;
				}
				if (!matchNullAsEmpty (this.iDotshape, iUI.getDotshape())) {
					return false;
				}
				if (!matchIgnoreCase (this.iAttribute, iUI.getAttribute())) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			if (aObject instanceof UnifiedInk) {
				UnifiedInk iUI = (UnifiedInk) aObject;
				//matchIgnoreCase () can handle nulls !!
				if (!matchIgnoreCase (this.iName, iUI.iName)) {
					return false;
				}
				if (!matchType (this.iType, iUI.iType)) {
					return false;
				}
			} else if (aObject instanceof Ink) {
				UnifiedInk iUI = new UnifiedInk ((Ink) aObject);
				if (!matchIgnoreCase (this.iName, iUI.getName())) {
					return false;
				}
				if (!matchType (this.iType, iUI.getType())) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lower-casing makes inks that differ only in case, which equals treats as equal, hash alike.
	 * Only the name feeds the hash, because equals lets an empty type match any type.
	 */
	public int hashCode () {
		return (iName == null ? "" : iName.toLowerCase ()).hashCode(); //$NON-NLS-1$
	}

	public String toString () {
		return "Ink{" + "name=" + this.iName + ", type=" + this.iType + ", dotshape=" //$NON-NLS-1$ //$NON-NLS-2$
		   + this.iDotshape + ", lineature=" + iLineature //$NON-NLS-1$
		   + ", angle=" + this.iAngle + ", attr=" //$NON-NLS-1$ //$NON-NLS-2$
		   + this.iAttribute + ", preview=[" + iR + "," + iG + "," + iB + "]}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Gets a double from a dictionnary/hashtable. If not available, return the defaultValue
	 * @param iHashtable The hashtable
	 * @param iKey Key to check
	 * @param dflt value to return if the obj is not available in the hashtable
	 * @return The double value inside the hashtable, or default
	 */
	private static double getDouble (Hashtable iHashtable, Object iKey, double dflt) {
		Object obj = iHashtable.get (iKey);
		if (obj == null || !(obj instanceof Double)) {
			return dflt;
		} else {
			return ((Double) obj).doubleValue ();
		}
	}

	/**
	 * Order: null or non-UnifiedInk arguments sort before this ink; then C, M, Y, K; then type
	 * (null first, listed types, "designer", other types ignoring case); finally name ignoring
	 * case, null first.
	 */
	public int compareTo (Object obj) {
		if (obj == null || !(obj instanceof UnifiedInk)) {
			return 1;
		}
		UnifiedInk iUnifiedInk = (UnifiedInk) obj;

		// indexOf calls this ink's equals, so the lookup ignores case, lets a null or empty type
		// match "process", and with complete unification also needs angle and lineature of -1 and
		// the attribute "Transparent".
		int myIndex = sCmpFirstInks.indexOf (this);
		int iUnifiedInkIndex = sCmpFirstInks.indexOf (iUnifiedInk);
		if (myIndex != iUnifiedInkIndex) {
			if (myIndex >= 0 && iUnifiedInkIndex < 0) {
				return -1;
			}
			if (myIndex < 0 && iUnifiedInkIndex >= 0) {
				return 1;
			}
			if (myIndex >= 0 && iUnifiedInkIndex >= 0) {
				return (myIndex < iUnifiedInkIndex ? -1 : 1);
			}
		}

		String a = getType();
		String b = iUnifiedInk.getType();
		if (a == null && b != null) {
			return -1;
		}
		if (a != null && b == null) {
			return 1;
		}
		if (a != null && b != null) {
			myIndex = sCmpInkTypes.indexOf (a.toLowerCase());
			iUnifiedInkIndex = sCmpInkTypes.indexOf (b.toLowerCase());
			if (myIndex != iUnifiedInkIndex) {
				if (myIndex >= 0 && iUnifiedInkIndex < 0) {
					return -1;
				}
				if (myIndex < 0 && iUnifiedInkIndex >= 0) {
					return 1;
				}
				if (myIndex >= 0 && iUnifiedInkIndex >= 0) {
					return (myIndex < iUnifiedInkIndex ? -1 : 1);
				}
			}

			// Designer inks come after the listed ink types but before all other types
	    if (INKTYPE_DESIGNER.equals(a)
	    		&& !INKTYPE_DESIGNER.equals(b)) {
				return -1;
			}
			if (!INKTYPE_DESIGNER.equals(a)
				&& INKTYPE_DESIGNER.equals(b)) {
				return 1;
			}

			if (!a.equals (b)) {
				return a.compareToIgnoreCase (b);
			}
		}

		a = getName();
		b = iUnifiedInk.getName();

		if (a == null && b != null) {
			return -1;
		}
		if (a != null && b == null) {
			return 1;
		}
		if (a == null && b == null) {
			return 0;
		}

		return a.compareToIgnoreCase (b);
	}

	/**
	 * These are the Rec. 709 luma weights, which sum to 1, so the result stays in the channel
	 * scale. Example: RGB (-1,-1,-1) gives -1, which is replaced by 0.5; (0,0,0) gives 0.
	 */
	public double luminance() {
		double rv = 0.2126*this.iR + 0.7152*this.iG + 0.0722*this.iB;
		if (rv<0) {
			rv = 0.5;
		}
		return rv;
	}


}
