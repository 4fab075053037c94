/*
 * Puts "reassignment allowed" and the rule ALWAYS into a table, takes the ticket parameters back
 * out, and parses them again to check that both values survive the round trip.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** The assign-pages options written back as ticket parameters read back the same. */
public class AssignPDFPagesTicketParametersTest {

	@Test
	public void ticketParametersReadBackTheSameReassignment() {
		Hashtable p = new Hashtable();
		// Allowed is given as the string "1", and the parsed object must report it as true.
		p.put(AssignPDFPagesTicketParameters.pageReassignmentAllowedKey, "1");
		p.put(AssignPDFPagesTicketParameters.pageReassignmentRuleKey, AssignPDFPagesTicketParameters.ALWAYS);
		Hashtable written = new AssignPDFPagesTicketParameters(p, null).getTicketParameters();
		AssignPDFPagesTicketParameters back = new AssignPDFPagesTicketParameters(written, null);
		assertTrue(back.isPageReassignmentAllowed());
		assertEquals(AssignPDFPagesTicketParameters.ALWAYS, back.getPageReassignmentRule());
	}
}
