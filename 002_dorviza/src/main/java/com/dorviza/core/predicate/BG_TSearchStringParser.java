/*
 * Breaks a search string into pieces in a single pass over its characters, tracking two flags:
 * whether a quoted section is open, and whether the previous character was an unpaired backslash.
 * split returns a flat list of pieces split on semicolons. split2 also splits on whitespace and
 * returns one group of pieces per semicolon-separated clause. Both methods apply the same quote
 * and escape rules and keep no state between calls.
 */
package com.dorviza.core.predicate;

import java.util.ArrayList;

/**
 * Splits search strings into substrings separated by semicolons. Semicolons inside
 * double-quoted substrings are kept. A backslash escapes a double quote or a backslash.
 * Substrings outside quotes are trimmed and discarded when empty.
 * split2 additionally splits on whitespace and groups the parts between semicolons.
 *
 */
/*package*/ class BG_TSearchStringParser {

	public static ArrayList<String> split(String searchString) {
		ArrayList<String> subStrings = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		boolean parsingQuotedString = false;
		boolean wasBackslash = false;
		for (int i = 0; i < searchString.length(); ++i) {
			char c = searchString.charAt(i);
			if (c == '"') {
				if (wasBackslash) {
					// An escaped quote replaces the backslash already appended, so \" gives a
					// literal quote and does not open or close a quoted section.
					builder.deleteCharAt(builder.length() - 1);
					builder.append(c);
				}
				else {
					if (parsingQuotedString) {
						// The quoted text is added untrimmed and even when empty, so "" gives an
						// empty piece.
						subStrings.add(builder.toString());
						builder.setLength(0);						
						parsingQuotedString = false;
					}
					else {
						// not quoted before.
						String s = builder.toString().trim();
						// Unquoted text just before an opening quote becomes its own piece, e.g.
						// ab"c;d" gives ab and c;d.
						if (!s.isEmpty())
							subStrings.add(s);
						builder.setLength(0);
						parsingQuotedString = true;
					}
				}
			}
			else if (c == ';') {
				if (parsingQuotedString) {
					builder.append(c);
				}
				else {
					String s = builder.toString().trim();
					if (!s.isEmpty())
						subStrings.add(s);
					builder.setLength(0);
				}
			}
			else if (c == '\\') {
				if (wasBackslash) {
					// This second backslash of a pair removes the first, so \\ gives one
					// backslash; the flag is then cleared below, so a following quote still opens
					// or closes quoting.
					builder.deleteCharAt(builder.length() - 1);
					builder.append(c);
				}
				else {
					// A lone backslash is kept, so a\b stays a\b.
					builder.append(c);
				}
			}
			else {
				builder.append(c);
			}
			
			// backslash is not a backslash when it escapes a backslash.
			if (c == '\\') {
				if (wasBackslash)
					wasBackslash = false;
				else
					wasBackslash = true;
			}
			else {
				wasBackslash = false;
			}
		}
		// Text left in an unclosed quote is kept with its spaces, e.g. a;"x  gives a and "x "
		// without the quote.
		if (builder.length() > 0) {
			String s = builder.toString();
			if (!parsingQuotedString)
				s = s.trim();
			if (!s.isEmpty())
				subStrings.add(s);
		}
		return subStrings;
	}

	public static ArrayList<ArrayList<String>> split2(String searchString) {
		ArrayList<ArrayList<String>> subStringLists = new ArrayList<ArrayList<String>>();
		ArrayList<String> subStrings = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		boolean parsingQuotedString = false;
		boolean wasBackslash = false;
		for (int i = 0; i < searchString.length(); ++i) {
			char c = searchString.charAt(i);
			// Outside quotes, whitespace ends a piece, so a b;c gives [[a, b], [c]].
			if (Character.isWhitespace(c)) {
				if (parsingQuotedString) {
					builder.append(c);
				}
				else {
					String s = builder.toString().trim();
					if (!s.isEmpty())
						subStrings.add(s);
					builder.setLength(0);
				}
			}
			else if (c == '"') {
				if (wasBackslash) {
					builder.deleteCharAt(builder.length() - 1);
					builder.append(c);
				}
				else {
					if (parsingQuotedString) {
						subStrings.add(builder.toString());
						builder.setLength(0);						
						parsingQuotedString = false;
					}
					else {
						// not quoted before.
						String s = builder.toString().trim();
						if (!s.isEmpty())
							subStrings.add(s);
						builder.setLength(0);
						parsingQuotedString = true;
					}
				}
			}
			else if (c == ';') {
				if (parsingQuotedString) {
					builder.append(c);
				}
				else {
					String s = builder.toString().trim();
					if (!s.isEmpty())
						subStrings.add(s);
					builder.setLength(0);	
					
					// Clauses with no pieces, as in ;;, add no empty group.
					if (!subStrings.isEmpty()) {
						subStringLists.add(subStrings);
						subStrings = new ArrayList<String>();
					}
				}
			}
			else if (c == '\\') {
				if (wasBackslash) {
					builder.deleteCharAt(builder.length() - 1);
					builder.append(c);
				}
				else {
					builder.append(c);
				}
			}
			else {
				builder.append(c);
			}
			
			// backslash is not a backslash when it escapes a backslash.
			if (c == '\\') {
				if (wasBackslash)
					wasBackslash = false;
				else
					wasBackslash = true;
			}
			else {
				wasBackslash = false;
			}
		}
		if (builder.length() > 0) {
			String s = builder.toString();
			if (!parsingQuotedString)
				s = s.trim();
			subStrings.add(s);
		}
		
		// A trailing semicolon leaves this list empty, so no empty final group is added.
		if (!subStrings.isEmpty()) {
			subStringLists.add(subStrings);
		}
		return subStringLists;
	}

}
