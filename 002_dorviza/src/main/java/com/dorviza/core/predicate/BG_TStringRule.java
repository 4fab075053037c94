/*
 * Holds a text-matching rule made of an operator and a search string, and evaluates it against
 * String values. On the first evaluate call, the nested SearchStringParser parses the search
 * string, and the result is compiled into a cached array of case-insensitive regex groups. A value
 * matches when every pattern of at least one group matches the whole value. CONTAINS parses the
 * string into groups of whitespace-separated words, while BEGINS_WITH, ENDS_WITH and IS treat
 * ';'-separated words as alternatives in one pattern, and EMPTY needs no patterns. The static
 * toSearchString helpers build search strings in the syntax the parser reads, and four methods
 * write and read the operator and string in packed or human-readable form.
 */
package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BG_TStringRule extends BG_IRule {
	private static final long serialVersionUID = -9166353194208736876L;

	public enum Operator {
		CONTAINS, BEGINS_WITH, ENDS_WITH, IS, EMPTY
	}

	private Operator mOperator;
	private String mString;

	/**
	 * Compiled patterns for mString, built lazily by evaluate and reused on later calls. Each
	 * outer entry is an alternative group, and every pattern inside a group must match. The field
	 * stays null until the first evaluate with a non-EMPTY operator.
	 */
	private Pattern[][] mPatterns;

	/**
	 * Joins words into a ';'-separated search string in the form split parses. Each word is
	 * escaped, quoted if it holds a space or ';', and skipped if it is empty. For example {"a b",
	 * "c"} gives "\"a b\"; c".
	 */
	public static String toSearchString(String[] words) {
		StringBuilder result = new StringBuilder();

		boolean first = true;
		for(String word : words) {
			word = escape(word);

			if(word.contains(" ") || word.contains(";")) {
				word = quote(word);
			}

			if(!word.isEmpty()) {
				if(!first) {
					result.append("; ");
				}

				result.append(word);

				first = false;
			}
		}

		return result.toString();
	}

	/**
	 * Builds the grouped syntax read by split2. Groups are joined by "; " and the non-empty words
	 * inside a group by a single space, with the same escaping and quoting as toSearchString. For
	 * example {{"red", "apple"}, {"pear"}} gives "red apple; pear".
	 */
	public static String toSearchString2(String[][] groups) {
		StringBuilder result = new StringBuilder();

		boolean first = true;
		for(String[] group : groups) {

			if(!first) {
				result.append("; ");
			}

			first = false;

			boolean firstWord = true;
			for(String word : group) {
				word = escape(word);

				if(word.contains(" ") || word.contains(";")) {
					word = quote(word);
				}

				if(!word.isEmpty()) {
					if(!firstWord) {
						result.append(" ");
					}

					result.append(word);

					firstWord = false;
				}
			}
		}

		return result.toString();
	}

	public static ArrayList<String> split(String string) {
		return SearchStringParser.split(string);
	}

	public static ArrayList<ArrayList<String>> split2(String string) {
		return SearchStringParser.split2(string);
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again. The parser undoes both, turning "\\" back into one backslash and "\""
	 * into a literal quote.
	 */
	public static String escape(String word) {
		word = word.replace("\\", "\\\\");
		word = word.replace("\"", "\\\"");

		return word;
	}

	/**
	 * Returns null for null input. Otherwise it escapes the word and wraps it in quotes when it
	 * holds ';' or a space, the same form toSearchString uses for each word.
	 */
	public static String escape(String word, Operator operator) {
		if(word == null) {
			return null;
		}

		word = escape(word);

		if(word.contains(";") || word.contains(" ")) {
			word = quote(word);
		}

		return word;
	}

	private static String quote(String word) {
		return "\"" + word + "\"";
	}

	public BG_TStringRule() {
		this(Operator.CONTAINS, "");
	}

	public BG_TStringRule(Operator operator, String string) {
		mOperator = operator;
		mString = string;
	}

	public Operator getOperator() {
		return mOperator;
	}

	public String getString() {
		return mString;
	}

	public BG_TStringRule withOperator(Operator operator) {
		return new BG_TStringRule(operator, mString);
	}

	public BG_TStringRule withString(String string) {
		return new BG_TStringRule(mOperator, string);
	}

	/**
	 * The four text operators need a non-empty string. A non-empty string falls through into the
	 * EMPTY case and returns true, while EMPTY itself needs no string.
	 */
	@Override
	public boolean canEvaluate() {
		switch(mOperator) {
		case CONTAINS:
		case BEGINS_WITH:
		case ENDS_WITH:
		case IS:
			if(mString == null || mString.length() == 0) {
				return false;
			}
		case EMPTY:
			return true;
		default:
			throw new IllegalStateException("I Thought there were no other operators");
		}
	}

	/**
	 * Non-String input, null included, matches only EMPTY. When patterns are first built for the
	 * other operators, a null or empty mString throws BG_TCannotEvaluateException, the same case
	 * in which canEvaluate returns false.
	 */
	@Override
	public boolean evaluate(Object object) {
		if(!(object instanceof String)) {
			if(mOperator.equals(Operator.EMPTY)) {
				return true;
			}
			return false;
		}

		switch(mOperator) {
		case CONTAINS:
			if(mPatterns == null) {
				if(mString == null || mString.length() == 0) {
					throw new BG_TCannotEvaluateException();
				}

				// groups are alternatives; all words within a group must match
				ArrayList<ArrayList<String>> wordLists = split2(mString);

				// A search string with no words after parsing, such as ";" or only spaces, yields
				// one group whose single pattern matches any text, multi-line text included.
				if(wordLists.isEmpty()) {
					mPatterns = new Pattern[1][];

					Pattern[] groupPatterns = new Pattern[1];
					groupPatterns[0] = Pattern.compile("(?s).*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

					mPatterns[0] = groupPatterns;
				} else if(wordLists.size() == 1) {
					ArrayList<String> words = wordLists.get(0);

					Pattern[] groupPatterns = new Pattern[words.size()];

					for(int i = 0; i < groupPatterns.length; i++) {
						String regex = getRegex(mOperator, words.get(i));

						groupPatterns[i] = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
					}

					mPatterns = new Pattern[1][];
					mPatterns[0] = groupPatterns;
				} else {
					mPatterns = new Pattern[wordLists.size()][];
					for(int k = 0; k < wordLists.size(); k++) {
						ArrayList<String> words = wordLists.get(k);

						Pattern[] groupPatterns = new Pattern[words.size()];

						for(int i = 0; i < groupPatterns.length; i++) {
							String regex = getRegex(mOperator, words.get(i));

							groupPatterns[i] = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
						}

						mPatterns[k] = groupPatterns;
					}
				}
			}
			break;
		case BEGINS_WITH:
		case ENDS_WITH:
		case IS:
			if(mPatterns == null) {
				if(mString == null || mString.length() == 0) {
					throw new BG_TCannotEvaluateException();
				}

				String regex = null;

				// These operators split on ';' only, so spaces stay inside words. Each word
				// becomes one alternative of a single combined regex; for example "ab; cd" with
				// BEGINS_WITH matches text starting with ab or with cd.
				ArrayList<String> words = split(mString);

				if(words.isEmpty()) {
					regex = "(?s).*";
				} else if(words.size() == 1) {
					regex = getRegex(mOperator, words.get(0));
				} else {
					// Each alternative gets its own parentheses so that '|' separates whole
					// alternatives rather than just their neighbouring characters.
					boolean first = true;
					for(String word : words) {
						if(first) {
							regex = "(" + getRegex(mOperator, word) + ")";

							first = false;
						} else {
							regex += "|(" + getRegex(mOperator, word) + ")";
						}
					}
				}

				mPatterns = new Pattern[1][];
				Pattern[] groupPatterns = new Pattern[1];
				groupPatterns[0] = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				mPatterns[0] = groupPatterns;
			}
			break;
		// EMPTY never compiles patterns and returns here, true only for a zero-length string.
		case EMPTY:
			String string = (String) object;

			if(string == null || string.length() == 0) {
				return true;
			}

			return false;
		default:
			break;
		}

		// Groups are ORed and patterns within a group are ANDed. matches() tests the whole value,
		// so partial matching comes only from the ".*" that getRegex adds.
		for(Pattern[] group : mPatterns) {
			boolean match = true;
			for(Pattern pattern : group) {
				Matcher matcher = pattern.matcher((String) object);

				if(!matcher.matches()) {
					match = false;
					break;
				}
			}

			if(match) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Writes the operator name, then the string. BG_UnPack reads them in the same order and maps
	 * the name back with Operator.valueOf, which throws IllegalArgumentException for an unknown
	 * name.
	 */
	public void BG_Pack(BG_IOutputStream out) throws IOException {
		out.WriteObject(mOperator.name());
		out.WriteObject(mString);
	}

	public void BG_UnPack(BG_IInputStream in) throws IOException {
		String string = (String) in.ReadObject();
		mOperator = Operator.valueOf(string);

		mString = (String) in.ReadObject();
	}

	/**
	 * The string is written only for operators that use it. BG_ReadFrom reads it under the same
	 * condition, so both methods must keep the same case lists.
	 */
	public void BG_WriteTo(PrintWriter out) throws IOException {
		BG_THumanReadableOutputStream readableOut = new BG_THumanReadableOutputStream(out);

		readableOut.WriteObject(mOperator.name(), false);

		switch(mOperator) {
		case CONTAINS:
		case BEGINS_WITH:
		case ENDS_WITH:
		case IS:
			readableOut.WriteObject(mString, false);
			break;
		case EMPTY:
			break;
		}
	}

	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError {
		BG_THumanReadableInputStream readableIn = new BG_THumanReadableInputStream(in);

		String opString = (String) readableIn.ReadObject();
		mOperator = Operator.valueOf(opString);

		switch(mOperator) {
		case CONTAINS:
		case BEGINS_WITH:
		case ENDS_WITH:
		case IS:
			mString = (String) readableIn.ReadObject();
			break;
		case EMPTY:
			break;
		}
	}

	/**
	 * Gives the operator and the string separated by a space, for example "CONTAINS foo".
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append(mOperator);

		result.append(" ");

		result.append(mString);

		return result.toString();
	}

	/**
	 * Pattern.quote makes the word match literally, so characters such as '.' or '*' have no regex
	 * meaning. The ".*" on either side sets where the word may sit, and "(?s)" lets '.' also match
	 * line terminators. For example, BEGINS_WITH "ab" gives "(?s)\Qab\E.*".
	 */
	private String getRegex(Operator operator, String string) {
		String regex = null;

		switch(operator) {
		case CONTAINS:
			regex = ".*" + Pattern.quote(string) + ".*";
			break;
		case BEGINS_WITH:
			regex = Pattern.quote(string) + ".*";
			break;
		case ENDS_WITH:
			regex = ".*" + Pattern.quote(string);
			break;
		case IS:
			regex = Pattern.quote(string);
			break;
		case EMPTY:
			break;
		}

		regex = "(?s)" + regex;

		return regex;
	}

	/**
	 * Both methods scan the string one char at a time, using a builder for the current word, an
	 * inQuotes flag, and a previousEscape flag that tells whether the last character was an
	 * unpaired backslash.
	 */
	private static class SearchStringParser {
		// Splits on ';' outside quotes; '"' delimits quoted words, '\' escapes '"' and '\'.
		public static ArrayList<String> split(String string) {
			ArrayList<String> words = new ArrayList<String>();

			StringBuilder builder = new StringBuilder();
			boolean previousEscape = false;
			boolean inQuotes = false;
			for(int k = 0; k < string.length(); k++) {
				char c = string.charAt(k);

				// An escaped quote replaces the backslash already in the builder. Otherwise a
				// quote either closes the current quoted word, which is added as is even when
				// empty, or flushes any text before it and opens a quoted word.
				if(c == '"') {
					if(previousEscape) {
						builder.deleteCharAt(builder.length() - 1);
						builder.append(c);
					} else {
						if(inQuotes) {
							words.add(builder.toString());

							builder.setLength(0);
							inQuotes = false;
						} else {
							String word = builder.toString().trim();
							if(!word.isEmpty()) {
								words.add(word);
							}

							builder.setLength(0);
							inQuotes = true;
						}
					}
				} else if(c == ';') {
					if(inQuotes) {
						builder.append(c);
					} else {
						String word = builder.toString().trim();
						if(!word.isEmpty()) {
							words.add(word);
						}

						builder.setLength(0);
					}
				} else if(c == '\\') {
					if(previousEscape) {
						builder.deleteCharAt(builder.length() - 1);
						builder.append(c);
					} else {
						builder.append(c);
					}
				} else {
					builder.append(c);
				}

				// The flag toggles on each backslash, so after an even run of backslashes the next
				// quote is not escaped. Any other character clears the flag.
				if(c == '\\') {
					if(previousEscape) {
						previousEscape = false;
					} else {
						previousEscape = true;
					}
				} else {
					previousEscape = false;
				}
			}

			// Text left at the end is a last word. If a quote was never closed the word keeps its
			// spaces; otherwise it is trimmed and dropped when empty.
			if(builder.length() > 0) {
				String word = builder.toString();

				if(!inQuotes) {
					word = word.trim();
				}

				if(!word.isEmpty()) {
					words.add(word);
				}
			}

			return words;
		}

		// Like split, but groups are separated by ';' and words within a group by whitespace.
		public static ArrayList<ArrayList<String>> split2(String string) {
			ArrayList<ArrayList<String>> wordLists = new ArrayList<ArrayList<String>>();
			ArrayList<String> words = new ArrayList<String>();

			StringBuilder builder = new StringBuilder();
			boolean previousEscape = false;
			boolean inQuotes = false;
			for(int k = 0; k < string.length(); k++) {
				char c = string.charAt(k);

				// Outside quotes any whitespace ends the current word, so whitespace enters the
				// builder only inside quotes.
				if(Character.isWhitespace(c)) {
					if(inQuotes) {
						builder.append(c);
					} else {
						String word = builder.toString().trim();
						if(!word.isEmpty()) {
							words.add(word);
						}

						builder.setLength(0);
					}
				} else if(c == '"') {
					if(previousEscape) {
						builder.deleteCharAt(builder.length() - 1);
						builder.append(c);
					} else {
						if(inQuotes) {
							words.add(builder.toString());

							builder.setLength(0);
							inQuotes = false;
						} else {
							String word = builder.toString().trim();
							if(!word.isEmpty()) {
								words.add(word);
							}

							builder.setLength(0);
							inQuotes = true;
						}
					}
				} else if(c == ';') {
					if(inQuotes) {
						builder.append(c);
					} else {
						String word = builder.toString().trim();
						if(!word.isEmpty()) {
							words.add(word);
						}

						builder.setLength(0);

						// ';' closes the current group, and an empty group, such as the one
						// between ";;", is not added.
						if(!words.isEmpty()) {
							wordLists.add(words);
							words = new ArrayList<String>();
						}
					}
				} else if(c == '\\') {
					if(previousEscape) {
						builder.deleteCharAt(builder.length() - 1);
						builder.append(c);
					} else {
						builder.append(c);
					}
				} else {
					builder.append(c);
				}

				if(c == '\\') {
					if(previousEscape) {
						previousEscape = false;
					} else {
						previousEscape = true;
					}
				} else {
					previousEscape = false;
				}
			}

			if(builder.length() > 0) {
				String word = builder.toString();

				if(!inQuotes) {
					word = word.trim();
				}

				words.add(word);
			}

			// The last group is added only if it holds words, so empty input, or input made only
			// of separators, gives an empty list.
			if(!words.isEmpty()) {
				wordLists.add(words);
			}

			return wordLists;
		}
	}
}
