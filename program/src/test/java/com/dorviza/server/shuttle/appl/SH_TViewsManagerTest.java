/*
 * Exercises two parts of the Shuttle application. The first is saving and reading back a per-user
 * view through SH_TViewsManager, which is given a job proxy first. The second is the print stream
 * nested in SH_TLogger, reached by reflection and fed a logger proxy that records each logged
 * message.
 */
package com.dorviza.server.shuttle.appl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.junit.Test;

/** A user's saved view (one entry per window) is read back as saved; a user without one gets none. */
public class SH_TViewsManagerTest
{
	@Test
	public void viewRoundTrip() throws Exception
	{
		// The job proxy is handed to the views manager through its static setter before saveView
		// and retrieveView are called.
		SH_TViewsManager.setJobProxy(new J_TProxy(Finder.getHost()));
		Hashtable<String, Object> lWindow = new Hashtable<String, Object>();
		lWindow.put("PosX", 40);
		lWindow.put("ViewTaskMonitor", Boolean.TRUE);
		Vector<Hashtable<String, Object>> lView = new Vector<Hashtable<String, Object>>();
		lView.add(lWindow);
		// The second window is a copy, so the view holds two equal but distinct tables; Vector
		// equality compares element by element, so the retrieved view must match both.
		lView.add(new Hashtable<String, Object>(lWindow));
		SH_TViewsManager.saveView(SH_TApplication.MISC_SETTINGS_VIEWS_PATH, "dora", lView);
		assertEquals(lView, SH_TViewsManager.retrieveView(SH_TApplication.MISC_SETTINGS_VIEWS_PATH, "dora"));
		// A user name that was never saved must give null, not an empty view.
		assertNull(SH_TViewsManager.retrieveView(SH_TApplication.MISC_SETTINGS_VIEWS_PATH, "nobody"));
	}

	/** Text printed through the Shuttle's System.out redirect, accents included, is logged as printed, one entry per line. */
	@Test
	public void printedLineIsLoggedAsPrinted() throws Exception
	{
		Vector<Object> lLogged = new Vector<Object>();
		// A dynamic proxy implements the logger interface: every call returns null, and calls
		// named log keep their second argument, the message that follows the level.
		Logger lLogger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class }, (pProxy, pMethod, pArgs) -> {
			if ("log".equals(pMethod.getName()))
				lLogged.add(pArgs[1]);
			return null;
		});
		// The nested class is looked up by its binary name, and its constructor is made accessible
		// so the test can call it whatever its access.
		Constructor<?> lNew = Class.forName(SH_TLogger.class.getName() + "$LogPrintStream").getDeclaredConstructor(Logger.class, Level.class);
		lNew.setAccessible(true);
		PrintStream lOut = (PrintStream) lNew.newInstance(lLogger, Level.INFO);
		lOut.print("Caf\u00e9 cr\u00e8me");
		lOut.println();
		lOut.print(42);
		lOut.println();
		// Each print followed by println must give exactly one log entry; the int 42 arrives as
		// the text "42", and the accented characters come through unchanged.
		assertEquals(Arrays.asList("Caf\u00e9 cr\u00e8me", "42"), lLogged);
	}
}
