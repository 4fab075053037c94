/*
 * Chains several folio generators into one Enumeration, yielding every element of the first, then
 * the second, and so on in the order they were added. currentGeneratorIndex and currentGenerator
 * form a shared cursor that hasMoreElements and nextElement both move past exhausted generators.
 * numberOfFolios sums the folio range of each generator without touching the cursor.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import java.util.Enumeration;
import java.util.Vector;

import org.jboss.logging.Logger;

public class SuperFolioGenerator implements Enumeration {
	private Vector folioGenerators = new Vector();
	private int currentGeneratorIndex = 0;
	private FolioGenerator currentGenerator = null;
	private static Logger logger = Logger.getLogger(SuperFolioGenerator.class.getName());
	
	public void addGenerator(FolioGenerator aGenerator) {
		folioGenerators.add(aGenerator);
	}
	
	/**
	 * Not a pure check: it moves the cursor past empty generators, though it never consumes an
	 * element.
	 */
	public boolean hasMoreElements() {
		while(currentGeneratorIndex < folioGenerators.size()) {
			if(currentGenerator == null) {
				currentGenerator = (FolioGenerator)folioGenerators.get(currentGeneratorIndex);
			}
			if(currentGenerator.hasMoreElements())
				return true;
			currentGeneratorIndex++;
			currentGenerator = null;
		}
		return false;
	}
	
	public Object nextElement() {
		while(currentGeneratorIndex < folioGenerators.size()) {
			if(currentGenerator == null) {
				currentGenerator = (FolioGenerator)folioGenerators.get(currentGeneratorIndex);
			}
			if(currentGenerator == null) {
				logger.error("No folio generator found on "+currentGeneratorIndex);
			} else {
				if(currentGenerator.hasMoreElements())
					return currentGenerator.nextElement();
			}
			currentGeneratorIndex++;
			currentGenerator = null;
		}
		// Once every generator is exhausted it returns null rather than throwing
		// NoSuchElementException.
		return null;
	}
	
	public int numberOfFolios() {
		int total = 0;
		for(int i =0;i<folioGenerators.size();i++) {
			FolioGenerator fg = (FolioGenerator)folioGenerators.get(i);
			// The range is inclusive, so min 1 and max 10 count as 10 folios.
			int nr = fg.getMaxFolio() - fg.getMinFolio() +1;
			// if this is a check of availability for an INFINITE nr of copies
			if (nr == Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			}
			total+=nr;
			
		}
		return total;
	}
	
}
