/*
 * Keeps a folder and lists its immediate subdirectories as TProfilingFolder entries, each holding
 * the directory and its name. getDebugInfo reports the folder, or an empty table before setFolder
 * is called.
 */
package com.dorviza.server.load.utl;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LD_TProfilingHandler {

	private static Logger sLogger = LoggerFactory.getLogger(LD_TProfilingHandler.class);

	private File iFolder;

	public Hashtable getDebugInfo() {
		Hashtable ht = new Hashtable();

		if (iFolder != null) {
			ht.put("Folder", iFolder.toString());
		}
		return ht;
	}

	static class TProfilingFolder {
		File iFolder;
		String iNam;

		TProfilingFolder(File record) {
			iFolder = record;
			iNam = iFolder.getName();
		}
	}

	public void setFolder(File folder) {
		iFolder = folder;
	}

	File getFolder() {
		return iFolder;
	}

	ArrayList<TProfilingFolder> list() {
		ArrayList<TProfilingFolder> res = new ArrayList<TProfilingFolder>(50);
		if (iFolder != null) {
			File[] recordFolders = iFolder.listFiles(new TFileFilter());
			if (recordFolders != null) {
				// listFiles returns null if the folder cannot be read or is not a directory, which
				// gives an empty list. The loop walks backwards, so entries come out in the
				// reverse of listFiles order.
				for (int idx = recordFolders.length - 1; idx >= 0; idx--)
					res.add(new TProfilingFolder(recordFolders[idx]));
			}
		}
		return res;
	}

	private static class TFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	}

}
