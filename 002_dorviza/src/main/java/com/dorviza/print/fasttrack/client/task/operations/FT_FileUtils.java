/*
 * Static helpers for file operations that ask the file server about a URL or call the file manager
 * service. Every helper catches its own exceptions and reports failure as false or null, so
 * callers never see a throw.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;

import java.util.Hashtable;

public class FT_FileUtils {
    /**
     * Reports true whenever the Info query returns without throwing. The value it returns is not
     * examined.
     */
    public static boolean fileExists(BG_TURL url) {
        try {
            Hashtable lstJobInfo = new Hashtable(1);
            lstJobInfo.put("Info", "");
            Hashtable result = Finder.getFileServer().Query(url, lstJobInfo);
            result.get("Info");
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null both when the query throws and when the result holds no Info entry.
     */
    public static BG_TFileInfo getFileInfo(BG_TURL url) {
        try {
            Hashtable lstJobInfo = new Hashtable(1);
            lstJobInfo.put("Info", "");
            Hashtable result = Finder.getFileServer().Query(url, lstJobInfo);
            return (BG_TFileInfo) result.get("Info");
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Asks the file server for the Type property and logs any failure. The method still falls
     * through to the extension guess.
     */
    public static String getFileType(BG_TURL file) {
        String fileType = null;

        try {
            Hashtable lstJobInfo = new Hashtable();
            lstJobInfo.put("Type", BG_TAnyNull.sInstance);

            FS_TProxy fileProxy = Finder.getFileServer();
            Hashtable result = fileProxy.Query(file, lstJobInfo);
            fileType = (String) result.get("Type");
        }
        catch (Exception ex) {
            JM_Log.error("getFileType(" + file + ") failed", ex);
        }

        // If file type is null, try to guess it from its extension
        if (fileType == null) {
            // The extension is upper-cased and any leading dot removed, so ".pdf" and "pdf" both
            // give "PDF". The result is null only if there is no extension either.
            fileType = file.Extension();
            if (fileType != null) {
                fileType = fileType.toUpperCase();
                if (fileType.startsWith(".")) {
                    fileType = fileType.substring(1);
                }
            }
        }

        return fileType;
    }

    /**
     * Returns the service's own answer, or false when the service cannot be reached or the call
     * throws.
     */
    public static boolean createIfNotExists(String iSessionId, BG_TURL iUrl) {
        try {
            return FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(iSessionId, iUrl);
        } catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * As with createIfNotExists, false can mean either that the service said no or that the call
     * failed.
     */
    public static boolean deleteFile(String iSessionId, BG_TURL iUrl) {
        try {
            return FileManagerServiceUtil.getHome().create().deleteFile(iSessionId, iUrl);
        } catch (Exception e) {
            JM_Log.error(e.getMessage(), e);
            return false;
        }
    }
}
