package com.dorviza.print.fasttrack.client.plugins.plateview;

import static org.junit.Assert.*;

import org.junit.Test;

/** The plate view without a licence: its View menu's details item is left out, as the page view's is. */
public class PLV_MainPanelTest {

	@Test
	public void unlicensedViewHasNoDetailsItem() {
		assertNull(new PLV_MainPanel().getMenuItemViewDetails());
	}
}
