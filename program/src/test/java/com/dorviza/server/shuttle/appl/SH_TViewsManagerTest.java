package com.dorviza.server.shuttle.appl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** A user's saved view (one entry per window) is read back as saved; a user without one gets none. */
public class SH_TViewsManagerTest
{
	@Test
	public void viewRoundTrip() throws Exception
	{
		SH_TViewsManager.setJobProxy(new J_TProxy(Finder.getHost()));
		Hashtable<String, Object> lWindow = new Hashtable<String, Object>();
		lWindow.put("PosX", 40);
		lWindow.put("ViewTaskMonitor", Boolean.TRUE);
		Vector<Hashtable<String, Object>> lView = new Vector<Hashtable<String, Object>>();
		lView.add(lWindow);
		lView.add(new Hashtable<String, Object>(lWindow));
		SH_TViewsManager.saveView(SH_TApplication.MISC_SETTINGS_VIEWS_PATH, "dora", lView);
		assertEquals(lView, SH_TViewsManager.retrieveView(SH_TApplication.MISC_SETTINGS_VIEWS_PATH, "dora"));
		assertNull(SH_TViewsManager.retrieveView(SH_TApplication.MISC_SETTINGS_VIEWS_PATH, "nobody"));
	}
}
