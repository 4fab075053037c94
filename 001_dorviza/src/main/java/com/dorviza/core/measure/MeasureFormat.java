package com.dorviza.core.measure;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public abstract class MeasureFormat extends Format {

	public static final int UNIT_FIELD = 2;

	/**
	 * A new formatter is built on every call.
	 */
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
		public StringBuffer format(Object arg0, StringBuffer arg1,
				FieldPosition arg2) {
			if (arg0 instanceof Measure) {
				Measure m = (Measure) arg0;
				arg1 = mNumberFormat.format(Double.valueOf(m.getValue()),
						arg1, arg2);
				// Scalar units print as the bare number.
				if (!m.getUnit().isScalar()) {
					arg1 = mUnitFormat.format(m.getUnit(), arg1, arg2);
				}
			}

			return arg1;
		}

		@Override
		public Object parseObject(String arg0, ParsePosition arg1) {
			Object number = mNumberFormat.parseObject(arg0, arg1);
			if (number instanceof Number) {
				// Position just after the number, so a failed unit parse can rewind past the
				// skipped whitespace.
				int index = arg1.getIndex();
				parseWhitespace(arg0, arg1);
				Object unit = mUnitFormat.parseObject(arg0, arg1);
				if (unit instanceof Unit) {
					return new Measure(((Number) number).doubleValue(),
							(Unit) unit);
				} else {
					// No unit: restore the position after the number
					arg1.setErrorIndex(-1);
					arg1.setIndex(index);
					// A number with no unit becomes a scalar measure.
					return new Measure(((Number) number).doubleValue(), new Unit());
				}
			} else {
				// The position is left as the number format set it, which makes
				// Format.parseObject(String) throw ParseException.
				return null;
			}
		}

		private void parseWhitespace(String arg0, ParsePosition arg1) {
			int index = arg1.getIndex();
			while (index < arg0.length()) {
				char ch = arg0.charAt(index);
				// Only spaces and tabs
				if(ch == ' ' || ch == '\t'){
					index++;
				} else {
					break;
				}
			}
			arg1.setIndex(index);
		}

	}
}
