/*
 * Checks the measure parser and formatter together: a sum of units, formatting, lenient parsing,
 * the text round trip of the gram per square metre unit, and rejection of incomplete input.
 */
package com.dorviza.core.measure;

import static org.junit.Assert.*;

import org.codehaus.jparsec.error.ParserException;
import org.junit.Test;

public class MeasureParserTest
{
	/** expressions with units parse, format reads back, and a bad measure is reported */
	@Test
	public void parseAndFormat()
	{
		Measure m = MeasureParser.getInstance(Unit.getMillimeterUnit()).parse("2 in + 3 pt");
		assertEquals(Unit.getInchUnit(), m.getUnit());
		// 3 pt is 3/72 inch, so the sum in inches is 2 + 3/72.
		assertEquals(2d + 3d / 72d, m.getValue(), 1e-9);

		assertEquals("10 mm", MeasureFormat.getInstance().format(new Measure(10, Unit.getMillimeterUnit())));
		assertEquals(new Measure(2.5, Unit.getMillimeterUnit()), Measure.valueOf("2,5 MM"));
		Unit gsm = Unit.getGramPerSquareMeterUnit();
		assertEquals("g/m^2", gsm.toString());
		assertEquals(gsm, Unit.valueOf(gsm.toString()));

		try {
			MeasureParser.getInstance(Unit.getMillimeterUnit()).parse("2 in +");
			fail("bad measure accepted");
		} catch (ParserException e) {
			// reported
		}
		// A unit without a number gives null rather than throwing.
		assertNull(Measure.valueOf("mm"));
	}
}
