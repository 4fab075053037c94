/*
 * Saves and loads view descriptions as misc settings on the job server, in the "SHUTTLE" group
 * under the key "group/name". Views are serialized with the human-readable object streams. Both
 * methods use the static proxy, so setJobProxy must be called first.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.barco.bg.core.server.elm.job.J_TProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Offers static methods to store and retrieve views from the job server.
 */
public class SH_TViewsManager {
	// Static variables
	// ----------------
	private static J_TProxy sJobProxy;

	// Class specific methods
	// ----------------------
	public static void setJobProxy(J_TProxy pJobProxy) {
		// Shared by all callers; a later call replaces the proxy for every later save and
		// retrieve.
		sJobProxy = pJobProxy;
	}

	public static void saveView(String pViewGroup, String pViewName, Vector<Hashtable<String, Object>> pViewInfo) throws Exception {
		// Example: group "tasks" and name "mine" give the key "tasks/mine", the same key
		// retrieveView builds.
		String keyName = pViewGroup + "/" + pViewName;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BG_THumanReadableOutputStream writer = new BG_THumanReadableOutputStream(baos);
		writer.WriteObject(pViewInfo);
		byte[] bytes = baos.toByteArray();
		// Serialization and storage errors propagate to the caller, unlike retrieveView.
		sJobProxy.StoreMiscSetting("SHUTTLE", keyName, bytes);
	}

	public static Vector<Hashtable<String, Object>> retrieveView(String pViewGroup, String pViewName) {
		Vector<Hashtable<String, Object>> viewInfo = null;
		String keyName = pViewGroup + "/" + pViewName;
		try {
			byte[] bytes = sJobProxy.RetrieveMiscSetting("SHUTTLE", keyName);
			// No stored setting yields null.
			if (bytes == null) return viewInfo;

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BG_THumanReadableInputStream reader = new BG_THumanReadableInputStream(bais);
			// The unchecked cast assumes the bytes were written by saveView.
			viewInfo = (Vector<Hashtable<String, Object>>) reader.ReadObject();
			return viewInfo;
		} catch (Exception e) {
			// Read or deserialization failures are printed and reported as null, the same result
			// as a missing view.
			e.printStackTrace();
		}

		return null;
	}
}
