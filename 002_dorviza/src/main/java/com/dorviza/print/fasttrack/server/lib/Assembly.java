/*
 * Holds a job's page imposition as page numbers and section numbers for each sheet and position,
 * and can rebuild both tables for a larger page count. extend works from sheet 0, and for AUTO
 * also sheet 1. It rounds the requested size to whole or half sheets, rebuilds the page numbers
 * using the ticket's assembly scheme, then extends the section numbers in a straight line and
 * stores the new size. finalSize starts as one more than the highest page number, so pages count
 * from zero.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.Book2ImpositionTicketParameters;

import java.util.HashSet;
import java.util.Set;

public class Assembly
{
	/**
	 * dump and extend read sectionNumbers with the same [sheet][position] indexes as numbers.
	 */
	int[][] numbers;
	int[][] sectionNumbers;
	/**
	 * The one-based sheet that carries only half a module in the saddle-stitched and perfect-bound
	 * layouts. The value 0 matches no sheet.
	 */
	int insertAt = 0;
	int finalSize = 0;
	int numberOfSections = 0;

	
	public int getNumberOfSections() { return numberOfSections; }
	
	public Assembly(int[][] numbers, int[][] sectionNumbers)
	{
		this.numbers = numbers;
		this.sectionNumbers = sectionNumbers;
		finalSize = 0;
		for (int sheet = 0; sheet < this.numbers.length; sheet++)
			for (int c = 0; c < this.numbers[sheet].length; c++) {
				if (this.numbers[sheet][c] + 1 > finalSize)
					finalSize = this.numbers[sheet][c] + 1;
			}
	}

	public int[][] getNumbers() { return numbers; }
	public int[][] getSectionNumbers() { return sectionNumbers; }
	public int getInsertAt() { return insertAt; }
	public int getFinalSize() { return finalSize; }
	
	
	public void dump()
	{
		for (int sheet = 0; sheet < numbers.length; sheet++) {
			String s = "";
			for (int c = 0; c < numbers[sheet].length; c++) {
				s += String.valueOf(numbers[sheet][c]) + "(" + String.valueOf(sectionNumbers[sheet][c]) + ");";
			}
			System.out.println(s);
		}
		System.out.println("Finalsize=" + String.valueOf(finalSize));
		System.out.println("InsertAt=" + String.valueOf(insertAt));
	    System.out.println("----------------^^^^^^^^--------------");
	}

	/**
	 * A page repeated in several positions is counted only once.
	 */
	private int uniquePagesPerSheet(int sheet)
	{
		Set numbersInSheet = new HashSet();
		for (int c = 0; c < numbers[sheet].length; c++) {
			numbersInSheet.add(numbers[sheet][c]);
		}
		return numbersInSheet.size();
	}
	
	public void extend(int finalSize, Book2ImpositionTicketParameters ticket, boolean interleaved) throws Exception {
		String assembly = ticket.getAssembly();
		System.out.println("Extending:");
		dump();
		int[] firstNumbers = numbers[0];
		int[] firstSectionNumbers = sectionNumbers[0];
		int module = firstNumbers.length;
		int pagesPerOneSheet = uniquePagesPerSheet(0);
		// Example: 16 pages per sheet and a requested size of 40 give 2 whole sheets with 8 pages
		// left over, so finalSheets becomes 3. With an optimized ticket, 8 is at most half a
		// sheet, so finalSize becomes 48 - 8 = 40; otherwise it becomes 48.
		int finalSheets = finalSize / pagesPerOneSheet;
		int numberOfPages = pagesPerOneSheet * numbers.length;

		int pagesInLastSheet = finalSize - finalSheets * pagesPerOneSheet;
		if (pagesInLastSheet > 0) {
			finalSheets++;
			if ((ticket.isOptimized()) & (pagesInLastSheet <= (pagesPerOneSheet / 2))) {
				insertAt = ticket.getWorkSheet();
				// Work-sheet value 3 selects the second-to-last sheet and 4 selects the last
				// sheet; any other value is used directly as the one-based sheet.
				if (insertAt == 3)
					insertAt = finalSheets - 1;
				if (insertAt == 4)
					insertAt = finalSheets;
				finalSize = finalSheets * pagesPerOneSheet - (pagesPerOneSheet / 2);
			} else {
				finalSize = finalSheets * pagesPerOneSheet;
			}
		}
		if (assembly == "AUTO") {
			if (numbers.length < 2)  {
				throw new TaskError("TaskError.NeedMoreThanOneSheet");
			}
			// AUTO takes each position's step from the difference between sheets 0 and 1, and all
			// steps must have the same size. Positions whose first page is above one sheet's page
			// count are shifted by the added pages: by the full amount for descending positions
			// and by half for ascending ones.
			int[] delta = new int[module];
			int[] offset = new int[module];
			for (int c = 0; c < module; c++) {
				delta[c] = numbers[1][c] - firstNumbers[c];
				if (Math.abs(delta[c]) != Math.abs(delta[0]))
					 throw new TaskError("TaskError.CouldNotDetermineStep");
				  if (numbers[0][c] > pagesPerOneSheet) {
					  if (delta[c] < 0) { 
						  offset[c] = finalSize - numberOfPages; 
					  } else { 
						  offset[c] = (finalSize - numberOfPages) / 2; 
					  }
				  } else {
					  offset[c] = 0;
				  }
			}
			for (int sheet = 2; sheet < numbers.length; sheet++) {
				for (int c = 0; c < module; c++) {
					if (numbers[sheet][c] != (firstNumbers[c] + sheet * delta[c])) {
						throw new TaskError("TaskError.NonExpectedPageNumber",
								String.valueOf(numbers[sheet][c]),
								String.valueOf(sheet + 1));
					}
				}
			}

			numbers = new int[finalSheets][module];
			for (int sheet = 0; sheet < finalSheets; sheet++) {
				for (int c = 0; c < module; c++) {
					numbers[sheet][c] = firstNumbers[c] + sheet * delta[c] + offset[c];
				}
			}
		} else if (assembly == "SADDLE_STITCHED") {
			if (module != pagesPerOneSheet) 
				throw new TaskError("Unable to extend Saddle Stitched Assembly, check page Numbers.");
			numbers = new int[finalSheets][module];
			int base = 0;
			for (int sheet = 0; sheet < numbers.length; sheet++) {
				// Pages are placed from both ends inward: position c gets base + c and its mirror
				// position gets finalSize - base - c - 1. Example: module 4 and finalSize 8 give
				// [0,1,6,7], then [2,3,4,5], and base ends at 4, which is half of 8.
				int halfModule = module;
				if (sheet == (insertAt - 1))
					halfModule = module / 2;
				for (int c = 0; c < halfModule / 2; c++) {
					numbers[sheet][c] = base + c;
					numbers[sheet][halfModule - c - 1] = finalSize - base
							- c - 1;
				}
				base += halfModule / 2;
			}
			if ((base * 2) != finalSize) {
				dump();
				throw new FastTrackException("Internal error in renumbering SS: " + base + "!=" + finalSize);
			}
		} else if (assembly == "PERFECT_BOUND") {
			if (module != pagesPerOneSheet) {
				throw new TaskError("Unable to extend Perfect Bound Assembly, check page Numbers.");
			}
			numbers = new int[finalSheets][module];
			int base = 0;
			for (int sheet = 0; sheet < numbers.length; sheet++) {
				int halfModule = module;
				if (sheet == (insertAt - 1))
					halfModule = module / 2;
				// Each sheet is filled with consecutive pages, so base must end equal to
				// finalSize.
				for (int c = 0; c < halfModule; c++) {
					numbers[sheet][c] = base + c;
				}
				base += halfModule;

			}
			if (base != finalSize) {
				dump();
				throw new FastTrackException("Internal error in renumbering: " + base + "!=" + finalSize);
			}
		} else if (assembly == "CUT_AND_STACK") {
			if (module != pagesPerOneSheet) 
				throw new TaskError("Unable to extend Cut & Stack Assembly, check page Numbers.");
			numbers = new int[finalSheets][module];
			for (int sheet = 0; sheet < numbers.length; sheet++) {
				if (interleaved) {
					for (int c = 0; c < module; c++) {
						// Example: with 3 sheets and module 4, sheet 0 gets pages 0, 3, 6 and 9.
						numbers[sheet][c] = sheet + c * finalSheets;
					}
				} else {
					for (int c = 0; c < module / 2; c++) {
						// Pages go in pairs; with 3 sheets, sheet 0 gets pages 0, 1, 6 and 7.
						numbers[sheet][c * 2] = sheet * 2 + c * finalSheets * 2;
						numbers[sheet][c * 2 + 1] = sheet * 2 + 1 + c * finalSheets * 2;
					}
				}
			}
		} else {
			throw new FastTrackException("Illegal assembly mode " + String.valueOf(assembly));
		}

		// Extend sectionNumbers
		int[] delta = new int[module];
		// Section numbers continue in a straight line from sheet 0, using the step between sheets
		// 0 and 1, or a step of 1 when there is only one sheet. numberOfSections keeps the largest
		// value seen.
		for (int c = 0; c < module; c++) {
			if (firstSectionNumbers[c] > numberOfSections) {
				numberOfSections = firstSectionNumbers[c];
			}
			if (sectionNumbers.length > 1) {
				delta[c] = sectionNumbers[1][c] - firstSectionNumbers[c];
			} else {
				delta[c] = 1;
			}
		}
		sectionNumbers = new int[finalSheets][module];
		for (int sheet = 0; sheet < finalSheets; sheet++) {
			for (int c = 0; c < module; c++) {
				int v = firstSectionNumbers[c] + sheet * delta[c];
				if (v > numberOfSections) {
					numberOfSections = v;
				}
				sectionNumbers[sheet][c] = v;
			}
		}
		// The stored size can be larger than the requested size when it was rounded up to whole
		// sheets.
		this.finalSize = finalSize;
		System.out.println("To:");
		dump();
	}
}
