/*
 * Builds one nested predicate (name contains "plate" AND NOT width below 10 mm) and sends it
 * through the packed binary streams and the human-readable text streams, comparing printed forms
 * after each. The copy read back from text is then evaluated against a map item, using an
 * evaluator whose dictionary looks fields up by key. Malformed text must raise a syntax error.
 */
package com.dorviza.core.predicate;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.barco.bg.core.server.bgtypes.BG_TInputStream;
import com.barco.bg.core.server.bgtypes.BG_TOutputStream;
import com.dorviza.core.measure.Measure;
import com.dorviza.core.measure.Unit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BG_TPredicateTest
{
	/** a predicate packs, writes as text, reads back from both and evaluates; bad text is a syntax error */
	@Test
	public void roundTripAndEvaluate() throws Exception
	{
		// The NOT wraps a one-element array, so any width under 10 mm makes the whole AND false.
		BG_IPredicate p = new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.AND, new BG_IPredicate[] {
				new BG_TComparisonPredicate("name", new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, "plate")),
				new BG_TCompoundPredicate(BG_TCompoundPredicate.Operator.NOT, new BG_IPredicate[] {
						new BG_TComparisonPredicate("width", new BG_TMeasureRule(BG_TMeasureRule.Operator.LESS_THAN,
								new Measure(10, Unit.getMillimeterUnit()))) }) });

		ByteArrayOutputStream bin = new ByteArrayOutputStream();
		new BG_TOutputStream(bin).WriteObject(p);
		Object packed = new BG_TInputStream(new ByteArrayInputStream(bin.toByteArray())).ReadObject();
		// Each round trip is judged by printed form, not by object identity.
		assertEquals(p.toString(), packed.toString());

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		new BG_THumanReadableOutputStream(text).WriteObject(p);
		BG_IPredicate read = (BG_IPredicate) new BG_THumanReadableInputStream(new ByteArrayInputStream(text.toByteArray())).ReadObject();
		assertEquals(p.toString(), read.toString());

		BG_TPredicateEvaluator<Map<String, Object>> evaluator = new BG_TPredicateEvaluator<Map<String, Object>>();
		// Map::get turns each field name in a comparison predicate into a key of the item map.
		evaluator.setDictionary(Map::get);
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", "big plate");
		// One inch is 25.4 mm, which is not below 10 mm, so the NOT holds, and together with a
		// name containing "plate" the AND is true; this needs the measure rule to compare across
		// units.
		item.put("width", new Measure(1, Unit.getInchUnit()));
		assertTrue(evaluator.evaluate(item, read));
		// 5 mm is below 10 mm, so the NOT is false and the AND fails.
		item.put("width", new Measure(5, Unit.getMillimeterUnit()));
		assertFalse(evaluator.evaluate(item, read));

		try {
			// The text names the compound predicate class, but its body is not a form the reader
			// accepts.
			new BG_THumanReadableInputStream(new ByteArrayInputStream("obj com.dorviza.core.predicate.BG_TCompoundPredicate { \"AND\" int x }".getBytes())).ReadObject();
			fail("bad text accepted");
		} catch (BG_EHRSyntaxError e) {
			// reported
		}
	}
}
