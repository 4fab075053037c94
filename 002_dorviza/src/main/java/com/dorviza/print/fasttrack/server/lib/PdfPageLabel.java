/*
 * Builds a label string for every page of a PDF from the catalog's page label number tree,
 * following each range's start number, prefix and numbering style; returns null when the catalog
 * has no labels.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.lowagie.text.factories.RomanAlphabetFactory;
import com.lowagie.text.factories.RomanNumberFactory;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfNumberTree;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.util.HashMap;

public class PdfPageLabel {
    /**
     * @param r
     * @return the page labels of all pages, or null when the document has none
     */
    public static String[] getPageLabels(PdfReader r) {
    	int numpages = r.getNumberOfPages();
		PdfDictionary labels = (PdfDictionary)PdfReader.getPdfObjectRelease(r.getCatalog().get(PdfName.PAGELABELS));
		if (labels ==null) return null;
		String [] labs = new String[numpages];
		HashMap numbers = PdfNumberTree.readTree(labels);
		int first = 1;
		String prefix = "";
		char type = 'E';
		// Tree keys are zero-based page indexes. A key starts a new range and resets prefix, style
		// and start, while pages without a key continue the current range.
		for (int k=0; k < numpages; ++k) {
			Integer pos = new Integer(k);
			if (numbers.containsKey(pos)) {
				prefix = "";
				type = 'E';
				PdfDictionary d = (PdfDictionary)PdfReader.getPdfObjectRelease((PdfObject)numbers.get(pos));
				if (d.contains(PdfName.ST))
					first = ((PdfNumber)d.get(PdfName.ST)).intValue();
				else
					first = 1;
				if (d.contains(PdfName.P))
					prefix = ((PdfString)d.get(PdfName.P)).toUnicodeString();
				// The name's string form keeps its leading slash, so "/r" yields 'r'.
				if (d.contains(PdfName.S))
					type = ((PdfName)d.get(PdfName.S)).toString().charAt(1);
			}
			// With no style ('E' is kept), only the prefix is used. A range at page 0 with style r
			// and one at page 4 with style D and prefix "A-" give i, ii, iii, iv, A-1.
			switch (type) {
			case 'r':
				labs[k] = prefix + RomanNumberFactory.getLowerCaseString(first);
				break;
			case 'R':
				labs[k] = prefix + RomanNumberFactory.getUpperCaseString(first);
				break;
			case 'a':
				labs[k] = prefix + RomanAlphabetFactory.getLowerCaseString(first);
				break;
			case 'A':
				labs[k] = prefix + RomanAlphabetFactory.getUpperCaseString(first);
				break;
			case 'D':
				labs[k] = prefix + first;
				break;
			default:
				labs[k] = prefix;
				break;
			}
			++first;
		}
		return labs;
    }
}
