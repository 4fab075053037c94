/*
 * Expands a comma-separated page list such as "1-3,x,A-C" into single folio strings, one per
 * nextElement call, and can also fold a list of folio strings back into that form. Each token is a
 * literal, a single folio, or a range whose two ends are of one kind: decimal, lowercase or
 * uppercase letters, or lowercase or uppercase roman. The constructor loads the first token, and
 * each nextElement formats the current state and then calls generateNext to step within the range
 * or read the next token. The fields iCurrentFolio, iCurrentText, iMode, iMaxFolio, iAscendant and
 * iMinFolioWidth therefore describe the element that will be returned next. The static generate
 * methods collect this enumeration into an array, and toPagelist reverses it with the same mode
 * detection and conversions.
 */
package com.dorviza.print.fasttrack.server.interfaces;

public class FolioGenerator implements java.util.Enumeration {

	/**
	 * Comma tokenizer over the page list. It stays null when no non-empty list string was given;
	 * generateNext then counts only up to iMaxFolio and stops.
	 */
	private java.util.StringTokenizer iText = null;
	private String iPrefix = null;
	private String iSufix = null;
	private int iMode = MODE_NUMBERS;
	private boolean iAscendant = true;
	/**
	 * Folio number of the next element, or -1 when the current token is not numbered or the
	 * enumeration has ended.
	 */
	private int iCurrentFolio = 1;
	/**
	 * Non-null while the current token is returned verbatim rather than formatted from
	 * iCurrentFolio.
	 */
	private String iCurrentText = null;
	/**
	 * Minimum output width, taken from the token's length, so "08-12" pads to two digits.
	 */
	private int iMinFolioWidth = 0;
	/**
	 * Far end of the current range; in a descending range it is the lower end.
	 */
	private int iMaxFolio = Integer.MAX_VALUE;
	private int iMinFolio = 1;

	public static final int MODE_NO_MODE = 0;
	public static final int MODE_NUMBERS = 1;
	public static final int MODE_ALPHA_LOWCASE = 2;
	public static final int MODE_ALPHA_UPCASE = 3;
	public static final int MODE_ROMAN_LOWCASE = 4;
	public static final int MODE_ROMAN_UPCASE = 5;

	/**
	 * Two letters per decimal place, the one at index 2k and the five at index 2k+1 for place
	 * 10^k; index 6 serves as both ten-hundreds and the thousands letter.
	 */
	private static String[] sRomanDigits = new String[]{
				"i", "v",
				"x", "l",
				"c", "d",
				"m"
	};


	
	/**
	 * When true, after the list ends the numbering keeps counting by one in the last mode. This
	 * happens only if the last token was numbered (iCurrentFolio >= 0); a literal last token, or
	 * counting down past 1, ends the enumeration.
	 */
	private boolean iTryToContinue = false;
	
	/**
	 * No list is given, so the instance counts by one from iCurrentFolio (1, or the value from
	 * setMinFolio or setCurrentFolio) up to iMaxFolio and then ends; setMinFolio(3) with
	 * setMaxFolio(5) yields 3, 4, 5.
	 */
	public FolioGenerator () {
		iTryToContinue = true;
	}
	
	public void setPrefix (String aPrefix) {
		iPrefix = aPrefix;
	}
	public void setSuffix (String aSuffix) {
		iSufix = aSuffix;
	}
	/**
	 * generateNext overwrites iMode, iCurrentFolio and iMaxFolio each time it reads a token, so
	 * these setters hold only until then.
	 */
	public void setMode (int aMode) {
		iMode = aMode;
	}
	/**
	 * Moves both the start of counting and the value later returned by getMinFolio.
	 */
	public void setMinFolio (int aMinFolio) {
		iCurrentFolio = aMinFolio;
		iMinFolio = aMinFolio;
	}
	public void setCurrentFolio (int aFolio) {
		iCurrentFolio = aFolio;
	}
	public void setMaxFolio (int aMaxFolio) {
		iMaxFolio = aMaxFolio;
	}
	public int getMaxFolio () {
		return iMaxFolio;
	}

	
	public FolioGenerator (String aPrefix, String aString, String aSufix) {
		this(aPrefix, aString, aSufix, true);
	}
	public FolioGenerator (String aString) {
		this("", aString, "", true);
	}
	public FolioGenerator (String aString, boolean aTryToContinue) {
		this("", aString, "", aTryToContinue);
	}

	/**
	 * A null or empty aString leaves iText null and iCurrentFolio at 1, so the instance counts 1,
	 * 2, 3 up to iMaxFolio. iTryToContinue is assigned only after the first generateNext, which
	 * cannot reach the continuation branch because iCurrentFolio is -1 at that point.
	 */
	public FolioGenerator (String aPrefix, String aString, String aSufix, boolean aTryToContinue) {
		if (aString != null && aString.length() > 0) {
			// A trailing dash is dropped, so "5-" becomes the single token "5"; with continuation
			// enabled that yields 5, 6, 7 and so on.
			if (aString.endsWith("-")) {
				//	Remover el guion si aparece al final del String
				aString = aString.substring(0, aString.length() - 1);
			}
			iText = new java.util.StringTokenizer(aString, ",");
			// -1 sends the first generateNext into the token-reading branch instead of counting up
			// from the default 1.
			iCurrentFolio = -1;
			generateNext();
		}
		iPrefix = aPrefix;
		iSufix = aSufix;
		iTryToContinue = aTryToContinue;
	}
	public boolean hasMoreElements () {
		return iCurrentFolio >= 0 || iCurrentText != null;
	}
	public Object nextElement () {
		// A verbatim token wins; otherwise the folio is formatted in the current mode and width.
		String lRetValue = iCurrentText == null ? toFolio(iCurrentFolio, iMode, iMinFolioWidth) : iCurrentText;
		generateNext();
		return (iPrefix == null ? "" : iPrefix) + lRetValue + (iSufix == null ? "" : iSufix);
	}
	/**
	 * Emits one "m" per thousand, then converts the remaining 0 to 999 digit by digit from the
	 * ones place, prepending each place's letters. Example: 1994 gives "m", then the digits 4, 9,
	 * 9 give "iv", "xc" and "cm", so the result is "mcmxciv"; 0 gives no letters.
	 */
	public static String dec2rom (int aInteger) {
		StringBuffer lRetVal = new StringBuffer();
		while (aInteger >= 1000) {
			lRetVal.append(sRomanDigits[6]);
			aInteger -= 1000;
		}
		String lDecimalString = String.valueOf(aInteger);
		int lDigitPosition = lDecimalString.length() - 1;
		int lRomanArrayDigitCount = 0;

		String lRomanString = "";
		while (lDigitPosition >= 0) {
			int lDigitValue = lDecimalString.charAt(lDigitPosition) - '0';
			// A 9 is written as the place's one before the next place's one, e.g. "xc" for 90.
			if (lDigitValue == 9) {
				lRomanString = sRomanDigits[lRomanArrayDigitCount]
						+ sRomanDigits[lRomanArrayDigitCount+2] + lRomanString;
			} else if (lDigitValue > 4) {
				// Digits 5 to 8 are the five followed by the surplus ones, e.g. 7 becomes "vii".
				lDigitValue -= 5;
				while (lDigitValue != 0) {
					lDigitValue--;
					lRomanString = sRomanDigits[lRomanArrayDigitCount] + lRomanString;
				}
				lRomanString = sRomanDigits[lRomanArrayDigitCount+1] + lRomanString;
			} else if (lDigitValue == 4) {
				lRomanString = sRomanDigits[lRomanArrayDigitCount]
						+ sRomanDigits[lRomanArrayDigitCount+1] + lRomanString;
			} else {
				while (lDigitValue != 0) {
					lDigitValue--;
					lRomanString = sRomanDigits[lRomanArrayDigitCount] + lRomanString;
				}
			}
			// Advances to the letter pair of the next higher decimal place.
			lRomanArrayDigitCount += 2;
			lDigitPosition--;
		}
		lRetVal.append(lRomanString);
		return lRetVal.toString();
	}

	/**
	 * Strips leading m's at 1000 each and then searches 0 to 999 for the value whose dec2rom form
	 * equals the rest. "MCMXCIV" gives 1000 + 994 = 1994. A remainder that no canonical form
	 * matches, such as "iiii", contributes 0, so "miiii" yields 1000.
	 */
	public static int rom2dec (String aRomanString) {
		aRomanString = aRomanString.toLowerCase();
		int lRetval = 0;
		while (aRomanString.startsWith(sRomanDigits[6])) {
			lRetval += 1000;
			aRomanString = aRomanString.substring(1);
		}
		for (int i = 0; i < 1000; i++) {
			if (dec2rom(i).equals(aRomanString)) {
				return i + lRetval;
			}
		}
		return 0;
	}
	/**
	 * Example: 28 gives "ab", because 27 % 26 = 1 yields 'b', then 27 / 26 = 1, which minus 1
	 * yields 'a'.
	 */
	public static String dec2alpha (int aInteger, int aMinWidth) {
		String lRetVal = "";
		// Numeración biyectiva en base 26: a=1 ... z=26, aa=27.
		do {
			// Decrementing first maps 1 to 'a' and 26 to 'z', so there is no zero letter.
			aInteger--;
			char lLetter = (char) ( 'a' + (aInteger % 26) );
			lRetVal = lLetter + lRetVal;
			aInteger /= 26;
		} while (aInteger > 0);
		// Pads on the left with "a" up to aMinWidth.
		while (lRetVal.length() < aMinWidth) {
			lRetVal = "a" + lRetVal;
		}
		return lRetVal;
	}
	/**
	 * Reads lowercase letters as a bijective base-26 number, rightmost letter first: "ab" is 2 +
	 * 1*26 = 28. Callers lowercase the text first for uppercase mode.
	 */
	public static int alpha2dec (String aAlphaString) {
		int lRetVal = 0;
		int lMultiplier = 1;
		for (int i = aAlphaString.length()-1; i >= 0; i--) {
			lRetVal += (aAlphaString.charAt(i) - 'a' + 1) * lMultiplier;
			lMultiplier *= 26;
		}
		return lRetVal;
	}
	/**
	 * Case-sensitive and accepts only canonical forms: "xiv" is true but "iiii" and "XIV" are
	 * false. Leading m's are skipped in any number.
	 */
	public static boolean isRomanLowcase (String aRomanString) {

		while (aRomanString.startsWith(sRomanDigits[6])) {
			aRomanString = aRomanString.substring(1);
		}

		for (int i = 0; i < 1000; i++) {
			if (dec2rom(i).equals(aRomanString)) {
				return true;
			}
		}
		return false;
	}
	public static boolean isRomanUpcase (String aRomanString) {
		while (aRomanString.startsWith(sRomanDigits[6].toUpperCase())) {
			aRomanString = aRomanString.substring(1);
		}

		for (int i = 0; i < 1000; i++) {
			if (dec2rom(i).toUpperCase().equals(aRomanString)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Only the ASCII digits 0 to 9 are accepted; a sign, a space or an empty string gives false.
	 */
	public static boolean isDecimal (String aString) {
		if (aString.length() == 0) return false;
		for (int i = 0; i < aString.length(); i++) {
			if (aString.charAt(i) < '0' || aString.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
	public static boolean isAlphaUpcase (String aString) {
		if (aString.length() == 0) return false;
		for (int i = 0; i < aString.length(); i++) {
			if (aString.charAt(i) < 'A' || aString.charAt(i) > 'Z') {
				return false;
			}
		}
		return true;
	}
	public static boolean isAlphaLowcase (String aString) {
		if (aString.length() == 0) return false;
		for (int i = 0; i < aString.length(); i++) {
			if (aString.charAt(i) < 'a' || aString.charAt(i) > 'z') {
				return false;
			}
		}
		return true;
	}
	/**
	 * Roman modes ignore aMinPositions, while decimal pads with zeros, e.g. (7, MODE_NUMBERS, 3)
	 * gives "007". MODE_NO_MODE and unknown modes print the plain decimal value.
	 */
	public static String toFolio (int aFolio, int aMode, int aMinPositions) {
		String s;
		switch (aMode) {
			case MODE_NUMBERS:
				s = String.valueOf(aFolio);
				while (s.length() < aMinPositions) s = "0" + s;
				return s;
			case MODE_ALPHA_LOWCASE:
				return dec2alpha(aFolio, aMinPositions);
			case MODE_ALPHA_UPCASE:
				return dec2alpha(aFolio, aMinPositions).toUpperCase();
			case MODE_ROMAN_LOWCASE:
				return dec2rom(aFolio);
			case MODE_ROMAN_UPCASE:
				return dec2rom(aFolio).toUpperCase();
			default:
				return String.valueOf(aFolio);
		}
	}
	/**
	 * MODE_NUMBERS uses Integer.parseInt, which throws NumberFormatException for digit strings
	 * beyond the int range.
	 */
	public static int toNumber (String aFolioString, int aMode) {
		switch (aMode) {
			case MODE_NO_MODE:
				return 0;
			case MODE_NUMBERS:
				return Integer.parseInt(aFolioString);
			case MODE_ALPHA_LOWCASE:
				return alpha2dec(aFolioString);
			case MODE_ALPHA_UPCASE:
				return alpha2dec(aFolioString.toLowerCase());
			case MODE_ROMAN_LOWCASE:
				return FolioGenerator.rom2dec(aFolioString);
			case MODE_ROMAN_UPCASE:
				return FolioGenerator.rom2dec(aFolioString.toLowerCase());
			default:
				return 0;
		}
	}
	/**
	 * The order of tests decides ambiguous text: decimal first, then roman before letters, so "c",
	 * "d" and "mix" count as roman while "b" counts as lowercase letters.
	 */
	public static int getMode (String aString) {
		if (isDecimal(aString)) {
			return MODE_NUMBERS;
		} else if (isRomanLowcase(aString)) {
			return MODE_ROMAN_LOWCASE;
		} else if (isRomanUpcase(aString)) {
			return MODE_ROMAN_UPCASE;
		} else if (isAlphaLowcase(aString)) {
			return MODE_ALPHA_LOWCASE;
		} else if (isAlphaUpcase(aString)) {
			return MODE_ALPHA_UPCASE;
		} else {
			return MODE_NO_MODE;
		}
	}
	/**
	 * Either steps one folio toward iMaxFolio, or reads the next token and sets up the state for
	 * it. When the list is exhausted it either keeps counting or ends by setting iCurrentFolio to
	 * -1 with iCurrentText null, which makes hasMoreElements return false.
	 */
	private void generateNext () {

		// Still inside a numbered range or count and the far end not yet reached: just step.
		if (iCurrentText == null && iCurrentFolio >= 0 && (
				iAscendant && iCurrentFolio < iMaxFolio
				|| !iAscendant && iCurrentFolio > iMaxFolio)
			) {
			iCurrentFolio += iAscendant ? 1 : -1;
			return;
		} else {
			if (iText == null) {
				iCurrentText = null;
				iCurrentFolio = -1;
				return;
			} else if (!iText.hasMoreTokens()) {
				iCurrentText = null;
				// Continuation needs a numbered last token. A descending count stops after
				// emitting 1, because at 1 this test fails and the folio becomes -1.
				if (iTryToContinue && iCurrentFolio >= 0 && (iAscendant || iCurrentFolio > 1)) {
					iCurrentFolio += iAscendant ? 1 : -1;
				} else {
					iCurrentFolio = -1;
				}
				return;
			} 
			String lCurrentText = iText.nextToken();
			// Only the first dash splits the token, so "1-2-3" compares "1" with "2-3", whose mode
			// does not match.
			int lRangePos = lCurrentText.indexOf('-');
			if (lRangePos >= 0) {
				//	Rango, por ejemplo, 2-7, o bien i-iv, o bien XXI-XXIII
				String lFolio1 = lCurrentText.substring(0, lRangePos);
				String lFolio2 = lCurrentText.substring(lRangePos+1);

				// Verificar modo de numeración
				int lMode1 = getMode(lFolio1);
				int lMode2 = getMode(lFolio2);

				// Problema que una letra minúscula será interpretada como un número romano y se le puede forzar a ser una
				// letra minúscula. "d" es 500 en romano.
				if (lMode1 != lMode2) {
					if (lMode1 == MODE_ROMAN_LOWCASE && lMode2 == MODE_ALPHA_LOWCASE) {
						lMode1 = MODE_ALPHA_LOWCASE;
					}
					if (lMode1 == MODE_ROMAN_UPCASE && lMode2 == MODE_ALPHA_UPCASE) {
						lMode1 = MODE_ALPHA_UPCASE;
					}
					if (lMode1 == MODE_ALPHA_LOWCASE && lMode2 == MODE_ROMAN_LOWCASE) {
						lMode2 = MODE_ALPHA_LOWCASE;
					}
					if (lMode1 == MODE_ALPHA_UPCASE && lMode2 == MODE_ROMAN_UPCASE) {
						lMode2 = MODE_ALPHA_UPCASE;
					}
				}

				// Any other mismatch, or text of no mode, falls through and the whole token such
				// as "a-5" is returned verbatim.
				if (lMode1 == lMode2 && lMode1 != MODE_NO_MODE) {
					//	Los números forman un rango una vez en este modo.
					iMode = lMode1;
					// Extraer los números de los valores
					iCurrentFolio = toNumber(lFolio1, iMode) ;
					iMaxFolio = toNumber(lFolio2, iMode);
					// Equal ends count as descending, so "3-3" emits 3 once, and continuation
					// would then count down 2, 1.
					iAscendant = iCurrentFolio < iMaxFolio;
					if (iAscendant) {
						// The width comes from the token that starts the count: "08-12" pads to 2
						// from "08", and "12-8" pads to 1 from "8".
						iMinFolioWidth = lFolio1.length();
					} else {
						iMinFolioWidth = lFolio2.length();
					}
					iCurrentText = null;
					return;
				}
			}
			// A single numbered token is still returned verbatim, but its value is kept so
			// continuation can count on from it; setting iMaxFolio equal to it makes the next
			// generateNext read a new token instead of stepping.
			iCurrentText = lCurrentText;
			iMode = getMode(lCurrentText);
			if (iMode != MODE_NO_MODE) {
				iCurrentFolio = toNumber(lCurrentText, iMode);
				iMinFolioWidth = lCurrentText.length();
				iMaxFolio = iCurrentFolio;
				iAscendant = true;
			} else {
				iCurrentFolio = -1;
			}
			return;
		}
	}
	/**
	 * Each overload without a page count returns exactly the listed folios with no continuation.
	 */
	public static String[] generate (String aString) {
		return generate("", aString, "", -1);
	}
	public static String[] generate (String aPrefix, String aString, String aSufix) {
		return generate(aPrefix, aString, aSufix, -1);
	}
	public static String[] generate (String aString, int aPageCount) {
		return generate("", aString, "", aPageCount);
	}
	/**
	 * A non-negative aPageCount gives exactly that many entries, counting on past the list:
	 * ("1-3", 5) gives 1 to 5, and a null list with 3 gives "1", "2", "3". Entries stay null once
	 * the enumeration ends, for example after a literal last token.
	 */
	public static String[] generate (String aPrefix, String aString, String aSufix, int aPageCount) {
		if (aPageCount >= 0) {
			String[] lRetVal = new String[aPageCount];
			java.util.Enumeration e = new FolioGenerator(aPrefix, aString, aSufix, true);
			for (int i = 0; i < aPageCount; i++) {
				lRetVal[i] = e.hasMoreElements() ? (String) e.nextElement() : null;
			}
			return lRetVal;
		} else {
			// A negative count with an empty list returns an empty array, where the constructor
			// would otherwise count from 1 without end.
			if (aString == null || aString.length() == 0) {
				return new String[0];
			}
			java.util.Vector lList = new java.util.Vector();
			java.util.Enumeration e = new FolioGenerator(aPrefix, aString, aSufix, false);
			while (e.hasMoreElements()) {
				lList.addElement(e.nextElement());
			}
			String[] lRetVal = new String[lList.size()];
			int i = 0;
			e = lList.elements();
			while (e.hasMoreElements()) {
				lRetVal[i++] = (String) e.nextElement();
			}
			return lRetVal;
		}
	}
	/**
	 * MODE_NO_MODE and unknown modes accept any text.
	 */
	public static boolean isOfMode (String aFolio, int aMode) {
		switch (aMode) {
			case MODE_NUMBERS:
				return isDecimal(aFolio);
			case MODE_ALPHA_LOWCASE:
				return isAlphaLowcase(aFolio);	
			case MODE_ALPHA_UPCASE:
				return isAlphaUpcase(aFolio);
			case MODE_ROMAN_LOWCASE:
				return isRomanLowcase(aFolio);
			case MODE_ROMAN_UPCASE:
				return isRomanUpcase(aFolio);
			default:
				return true;
		}
	}
	/**
	 * Null entries are dropped here; the Collection overload expects only non-null String
	 * elements.
	 */
	public static String toPagelist (String[] aPageList) {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < aPageList.length; i++) {
			if (aPageList[i] != null) {
				v.addElement(aPageList[i]);
			}
		}
		return toPagelist(v);
	}
	/**
	 * Folds consecutive folios into ranges, keeping one open range of first and last number and
	 * text, mode and direction, and flushing it when an item cannot extend it. Example:
	 * "1","2","3","5","x" gives "1-3,5,x".
	 */
	public static String toPagelist (java.util.Collection aPageList) {
		int lRangeMode = MODE_NO_MODE;
		int lFirstRangeNumber = -1, lLastRangeNumber = -1;
		String lFirstRangeText = null, lLastRangeText = null;
		boolean lRangeAscendant = false;
		StringBuffer lRetVal = new StringBuffer();
		for (java.util.Iterator i = aPageList.iterator(); i.hasNext(); ) {
			String lCurrentText = (String) i.next();
			int lCurrentMode = getMode(lCurrentText);
			// Text of no mode closes any open range and is copied as it stands.
			if (lCurrentMode == MODE_NO_MODE) {
				// Romper rango.
				if (lRangeMode != MODE_NO_MODE) {
					if (lRetVal.length() > 0) {
						lRetVal.append(",");
					}
					if (lLastRangeNumber == lFirstRangeNumber) {
						lRetVal.append(lFirstRangeText);
					} else {
						lRetVal.append(lFirstRangeText + "-" + lLastRangeText);
					}
				}
				// Escribir el folio no válido, pero
				// NO se modifica lFirstRangeNumber
				if (lRetVal.length() > 0) {
					lRetVal.append(",");
				}
				lRetVal.append(lCurrentText);
				lRangeMode = MODE_NO_MODE;
			} else {
				int lCurrentNumber = toNumber(lCurrentText, lCurrentMode);
				// Si el modo es el mismo que el del rango, el folio
				// se puede añadir al rango fácilmente.
				if (lRangeMode == lCurrentMode) {
					if (lLastRangeNumber == lFirstRangeNumber) {
						// Puede ser un nuevo tipo de rango,
						// ascendente o descendente.
						if (lCurrentNumber == lLastRangeNumber + 1) {
							lLastRangeNumber = lCurrentNumber;
							lLastRangeText = lCurrentText;
							lRangeAscendant = true;
							continue;
						} else if (lCurrentNumber == lLastRangeNumber - 1) {
							lLastRangeNumber = lCurrentNumber;
							lLastRangeText = lCurrentText;
							lRangeAscendant = false;
							continue;
						} 
					} else {
						if (lCurrentNumber == lLastRangeNumber + (lRangeAscendant ? 1 : -1)) {
							lLastRangeNumber = lCurrentNumber;
							lLastRangeText = lCurrentText;
							continue;
						}
					}
				}
				// Si no hay rango abierto, este número es el inicio del rango.
				// Si no, se intenta interpretar el folio en el modo del rango.
				if (lRangeMode == MODE_NO_MODE) {
					lLastRangeNumber = lFirstRangeNumber = lCurrentNumber;
					lLastRangeText = lFirstRangeText = lCurrentText;
					lRangeMode = lCurrentMode;
				} else {
					// The item may also parse in the range's mode: in "a","b","c", "c" reads as
					// roman on its own but as letter 3 here, so the result is "a-c".
					if (isOfMode(lCurrentText, lRangeMode)) {
						lCurrentNumber = toNumber(lCurrentText, lRangeMode);
						if (lLastRangeNumber == lFirstRangeNumber) {
							// Puede ser un nuevo tipo de rango,
							// ascendente o descendente.
							if (lCurrentNumber == lLastRangeNumber + 1) {
								lLastRangeNumber = lCurrentNumber;
								lLastRangeText = lCurrentText;
								lRangeAscendant = true;
								continue;
							} else if (lCurrentNumber == lLastRangeNumber - 1) {
								lLastRangeNumber = lCurrentNumber;
								lLastRangeText = lCurrentText;
								lRangeAscendant = false;
								continue;
							} 
						} else {
							if (lCurrentNumber == lLastRangeNumber + (lRangeAscendant ? 1 : -1)) {
								lLastRangeNumber = lCurrentNumber;
								lLastRangeText = lCurrentText;
								continue;
							}
						}
					}
					// A lone roman start may really be a letter: "d" (roman 500) then "e" (letter
					// 5) re-reads "d" as letter 4 and yields "d-e".
					if (lLastRangeNumber == lFirstRangeNumber) {
						//	Un folio romano aislado puede ser en realidad una letra.
						if (
								(lRangeMode == MODE_ROMAN_LOWCASE && lCurrentMode == MODE_ALPHA_LOWCASE)
								||
								(lRangeMode == MODE_ROMAN_UPCASE && lCurrentMode == MODE_ALPHA_UPCASE)
							){
							int lFirstNumber = toNumber(lFirstRangeText, lCurrentMode);
							//	El número es currentMode. Se supone que el primero
							//	es automáticamente compatible con el modo del segundo.
							//	Se tiene que verificar si 'number' se puede añadir a ese rango.
							if (lCurrentNumber == lFirstNumber + 1) {
								lFirstRangeNumber = lFirstNumber;
								lLastRangeNumber = lCurrentNumber;
								lLastRangeText = lCurrentText;
								lRangeMode = lCurrentMode;
								lRangeAscendant = true;
								continue;
							} else if (lCurrentNumber == lFirstNumber - 1) {
								lFirstRangeNumber = lFirstNumber;
								lLastRangeNumber = lCurrentNumber;
								lLastRangeText = lCurrentText;
								lRangeMode = lCurrentMode;
								lRangeAscendant = false;
								continue;
							}
						}
					}
					// No ha sido posible poner 'number' en ningún rango.
					// Poner el rango que hubiese en su formato,
					// introducir el número como primer elemento de otro rango.
					if (lRetVal.length() > 0) {
						lRetVal.append(",");
					}
					if (lLastRangeNumber == lFirstRangeNumber) {
						lRetVal.append(lFirstRangeText);
					} else {
						lRetVal.append(lFirstRangeText + "-" + lLastRangeText);
					}
					lLastRangeNumber = lFirstRangeNumber = toNumber(lCurrentText, lCurrentMode);
					lLastRangeText = lFirstRangeText = lCurrentText;
					lRangeMode = lCurrentMode;
				}
			}
		}
		// Writes out the range still open after the last item.
		if (lRangeMode != MODE_NO_MODE) {
			if (lRetVal.length() > 0) {
				lRetVal.append(",");
			}
			if (lLastRangeNumber == lFirstRangeNumber) {
				lRetVal.append(lFirstRangeText);
			} else {
				lRetVal.append(lFirstRangeText + "-" + lLastRangeText);
			}
		}
		return lRetVal.toString();
	}
	
	/**
	 * Returns the value last passed to setMinFolio (default 1), not the current folio.
	 */
	public int getMinFolio () {
		return iMinFolio;
	}
}
