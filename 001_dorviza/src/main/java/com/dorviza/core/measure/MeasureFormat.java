/*
 * Prints a Measure as its number followed by its unit and reads that form back. Each half is
 * delegated to a number Format and a UnitFormat. getInstance builds a fresh SimpleMeasureFormat on
 * every call.
 */
package com.dorviza.core.measure;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public abstract class MeasureFormat extends Format {

	public static final int UNIT_FIELD = 2;

	public static MeasureFormat getInstance() {
		return new SimpleMeasureFormat(DoubleFormat.getDoubleInstance(),
				UnitFormat.getInstance());

	}

	private static class SimpleMeasureFormat extends MeasureFormat {
		
		private Format mNumberFormat;
		private UnitFormat mUnitFormat;
		
		public SimpleMeasureFormat(Format numberFormat, UnitFormat unitFormat) {
			mNumberFormat = numberFormat;
			mUnitFormat = unitFormat;
		}

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo,
				FieldPosition pos) {
			// Objects that are not a Measure append nothing. A scalar unit prints only the number.
			if (obj instanceof Measure) {
				Measure m = (Measure) obj;
				toAppendTo = mNumberFormat.format(Double.valueOf(m.getValue()),
						toAppendTo, pos);
				if (!m.getUnit().isScalar()) {
					toAppendTo = mUnitFormat.format(m.getUnit(), toAppendTo, pos);
				}
			}

			return toAppendTo;
		}

		/**
		 * Reads a number, then spaces or tabs, then a unit. A missing unit still succeeds and
		 * yields a scalar measure.
		 */
		@Override
		public Object parseObject(String source, ParsePosition pos) {
			Object number = mNumberFormat.parseObject(source, pos);
			if (number instanceof Number) {
				int index = pos.getIndex();
				parseWhitespace(source, pos);
				Object unit = mUnitFormat.parseObject(source, pos);
				if (unit instanceof Unit) {
					return new Measure(((Number) number).doubleValue(),
							(Unit) unit);
				} else {
					// No unit: restore the position after the number
					pos.setErrorIndex(-1);
					// The saved index comes before the skipped blanks, so in "5 " the space stays
					// unread. Clearing the error index makes the parse count as a success.
					pos.setIndex(index);
					return new Measure(((Number) number).doubleValue(), new Unit());
				}
			} else {
				// Without a number there is no measure; the position is left as the number format
				// left it.
				return null;
			}
		}

		private void parseWhitespace(String source, ParsePosition pos) {
			int index = pos.getIndex();
			while (index < source.length()) {
				char ch = source.charAt(index);
				// Only spaces and tabs
				if(ch == ' ' || ch == '\t'){
					index++;
				} else {
					break;
				}
			}
			pos.setIndex(index);
		}

	}
}
