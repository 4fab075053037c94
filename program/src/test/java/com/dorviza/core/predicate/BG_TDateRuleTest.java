package com.dorviza.core.predicate;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BG_TDateRuleTest
{
	/** the rule's own self-test: a 2011 date is neither today, this week/month/year nor within the last 2 days */
	@Test
	public void mainChecks()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			BG_TDateRule.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		for (String line : new String[] { "is NOT Today", "is NOT this week", "is NOT this month", "is NOT this year",
				"is NOT within last 2 days" }) {
			assertTrue(line, text.contains(line));
		}
	}
}
