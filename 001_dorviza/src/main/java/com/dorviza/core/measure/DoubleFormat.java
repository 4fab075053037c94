package com.dorviza.core.measure;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

/**
 * The number format of measures: plain decimals without grouping and without trailing zeros.
 * Parsing accepts both '.' and ',' as the decimal separator, as MeasureParser's tokenizer does, and
 * always gives a Double.
 */
public class DoubleFormat extends DecimalFormat {

	private static final long serialVersionUID = 1L;

	/**
	 * A new format on every call, with the decimal separator of the default locale.
	 */
	public static DoubleFormat getDoubleInstance() {
		return new DoubleFormat(DecimalFormatSymbols.getInstance());
	}

	public DoubleFormat(DecimalFormatSymbols symbols) {
		super("0.##########", symbols);
		setGroupingUsed(false);
	}

	/**
	 * Reads an optional sign, digits and an optional fraction after '.' or ','; at least one digit
	 * is needed. On failure the error index is set and null returned.
	 */
	@Override
	public Number parse(String text, ParsePosition pos) {
		int start = pos.getIndex();
		int i = start;
		StringBuilder number = new StringBuilder();
		if (i < text.length() && (text.charAt(i) == '-' || text.charAt(i) == '+')) {
			number.append(text.charAt(i));
			i++;
		}
		int digits = 0;
		while (i < text.length() && Character.isDigit(text.charAt(i))) {
			number.append(text.charAt(i));
			i++;
			digits++;
		}
		if (i < text.length() && (text.charAt(i) == '.' || text.charAt(i) == ',')
				&& i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
			number.append('.');
			i++;
			while (i < text.length() && Character.isDigit(text.charAt(i))) {
				number.append(text.charAt(i));
				i++;
				digits++;
			}
		} else if (digits > 0 && i < text.length() && (text.charAt(i) == '.' || text.charAt(i) == ',')) {
			// "12." reads as 12
			i++;
		}
		if (digits == 0) {
			pos.setErrorIndex(start);
			return null;
		}
		pos.setIndex(i);
		return Double.valueOf(number.toString());
	}
}
