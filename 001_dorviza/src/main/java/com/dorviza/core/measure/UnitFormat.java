package com.dorviza.core.measure;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes and reads units by their symbols (see {@link UnitFormatSymbols}). A unit without a symbol
 * of its own is written as a product of symbols with powers, such as "mm^2" or "g/m^2", which is
 * also what is read: symbol[^power] joined by '*' and '/', grouping to the left.
 */
public class UnitFormat extends Format {

	private static final long serialVersionUID = 1L;

	private final UnitFormatSymbols mSymbols;

	/**
	 * A new format on every call, with the UCUM symbols.
	 */
	public static UnitFormat getInstance() {
		return new UnitFormat(UnitFormatSymbols.getUCUMInstance());
	}

	public UnitFormat(UnitFormatSymbols symbols) {
		mSymbols = symbols;
	}

	/**
	 * Appends the symbol of a Unit; after text that does not end in whitespace a space separates
	 * it, so a number and its unit read "10 mm". The scalar unit appends nothing.
	 */
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof Unit) {
			String text = toText((Unit) obj);
			if (text.length() > 0) {
				if (toAppendTo.length() > 0 && !Character.isWhitespace(toAppendTo.charAt(toAppendTo.length() - 1))) {
					toAppendTo.append(' ');
				}
				int begin = toAppendTo.length();
				toAppendTo.append(text);
				if (pos != null && pos.getField() == MeasureFormat.UNIT_FIELD) {
					pos.setBeginIndex(begin);
					pos.setEndIndex(toAppendTo.length());
				}
			}
		}
		return toAppendTo;
	}

	private String toText(Unit unit) {
		if (unit.isScalar()) {
			return "";
		}
		String symbol = mSymbols.getSymbol(unit);
		if (symbol != null) {
			return symbol;
		}
		int[] dimension = unit.getDimension();
		String[] terms = new String[dimension.length];
		if (findTerms(dimension, 0, 1d, unit.getScale(), terms)) {
			StringBuilder num = new StringBuilder();
			StringBuilder den = new StringBuilder();
			for (int d = 0; d < dimension.length; d++) {
				if (dimension[d] > 0) {
					num.append(num.length() > 0 ? "*" : "").append(terms[d]).append(dimension[d] > 1 ? "^" + dimension[d] : "");
				}
			}
			for (int d = 0; d < dimension.length; d++) {
				if (dimension[d] < 0) {
					if (num.length() > 0) {
						den.append('/').append(terms[d]).append(dimension[d] < -1 ? "^" + (-dimension[d]) : "");
					} else {
						den.append(den.length() > 0 ? "*" : "").append(terms[d]).append("^" + dimension[d]);
					}
				}
			}
			return num.toString() + den.toString();
		}
		throw new IllegalArgumentException("No symbols make the unit " + Arrays.toString(dimension) + " scale " + unit.getScale());
	}

	/**
	 * Picks, from dimension d on, a symbol per used dimension so that the product of their scales
	 * raised to the exponents is the unit's scale.
	 */
	private boolean findTerms(int[] dimension, int d, double scale, double wanted, String[] terms) {
		if (d == dimension.length) {
			return Math.abs(scale - wanted) <= Math.abs(wanted) * 1e-9;
		}
		if (dimension[d] == 0) {
			return findTerms(dimension, d + 1, scale, wanted, terms);
		}
		for (String symbol : mSymbols.getSymbols()) {
			Unit unit = mSymbols.getUnit(symbol);
			int[] single = unit.getDimension();
			int[] base = new int[single.length];
			base[d] = 1;
			if (Arrays.equals(single, base) && symbol.equals(mSymbols.getSymbol(unit))) {
				terms[d] = symbol;
				if (findTerms(dimension, d + 1, scale * Math.pow(unit.getScale(), dimension[d]), wanted, terms)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads a unit from pos on; on failure the error index is set, the index is left alone and
	 * null returned.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int start = pos.getIndex();
		String[] symbols = mSymbols.getSymbols();
		// Longest symbols first, so they win over their prefixes
		Arrays.sort(symbols, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		int[] index = { start };
		Unit unit = parseTerm(source, index, symbols);
		if (unit == null) {
			pos.setErrorIndex(start);
			return null;
		}
		for (;;) {
			int i = skipSpaces(source, index[0]);
			if (i >= source.length() || (source.charAt(i) != '*' && source.charAt(i) != '/')) {
				break;
			}
			int[] next = { skipSpaces(source, i + 1) };
			Unit term = parseTerm(source, next, symbols);
			if (term == null) {
				break;
			}
			unit = source.charAt(i) == '*' ? unit.multiply(term) : unit.divide(term);
			index[0] = next[0];
		}
		pos.setIndex(index[0]);
		return unit;
	}

	private static int skipSpaces(String source, int i) {
		while (i < source.length() && (source.charAt(i) == ' ' || source.charAt(i) == '\t')) {
			i++;
		}
		return i;
	}

	/**
	 * A symbol with an optional integer power, such as "mm" or "m^-2"; null where no symbol starts
	 * at index[0].
	 */
	private Unit parseTerm(String source, int[] index, String[] symbols) {
		int i = index[0];
		for (String symbol : symbols) {
			if (source.regionMatches(true, i, symbol, 0, symbol.length())) {
				Unit unit = mSymbols.getUnit(source.substring(i, i + symbol.length()));
				int end = i + symbol.length();
				if (end < source.length() && source.charAt(end) == '^') {
					int j = end + 1;
					if (j < source.length() && source.charAt(j) == '-') {
						j++;
					}
					int digitsStart = j;
					while (j < source.length() && Character.isDigit(source.charAt(j))) {
						j++;
					}
					if (j > digitsStart) {
						unit = unit.pow(Integer.parseInt(source.substring(end + 1, j)));
						end = j;
					}
				}
				index[0] = end;
				return unit;
			}
		}
		return null;
	}
}
