/*
 * Checks that loading shorter data into the table clears a selection whose row no longer exists.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import static org.junit.Assert.*;

import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The separations table of the separation dialogs. */
public class FT_SeparationSelectionTableTest {

	/**
	 * Builds one Hashtable per ink, with Separation.Id set to "sep" plus the ink and
	 * Separation.Ink set to a process ink.
	 */
	private static Vector separations(String... pInks) {
		Vector v = new Vector();
		for (String ink : pInks) {
			Hashtable h = new Hashtable();
			h.put("Separation.Id", "sep" + ink);
			h.put("Separation.Ink", new UnifiedInk(ink, "process"));
			v.add(h);
		}
		return v;
	}

	@Test
	public void newDataWithFewerRowsDropsTheSelection() {
		FT_SeparationSelectionTable table = new FT_SeparationSelectionTable(false, true, false);
		table.setData(separations("C", "M", "Y"));
		// Row 2 is the third row, and the data set next has only row 0.
		table.getSelectionModel().setSelectionInterval(2, 2);
		table.setData(separations("K"));
		assertTrue(table.selectedSeparationIds().isEmpty());
	}
}
