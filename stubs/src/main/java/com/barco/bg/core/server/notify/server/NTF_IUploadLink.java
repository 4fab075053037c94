// Stand-in for the notify server's upload link (NTF_IUploadLink): pushes local files and folders to a destination folder and reports each step to its monitor.
package com.barco.bg.core.server.notify.server;

import java.io.File;
import java.util.Observer;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public interface NTF_IUploadLink
{
	Integer sStateConnected = 1;
	Integer sStateUploading = 2;
	Integer sStateUploaded = 3;
	Integer sStateDirUploading = 4;
	Integer sStateDirUploaded = 5;
	Integer sStateMkdired = 6;
	Integer sStateClosing = 7;
	Integer sStateClosed = 8;
	Integer sStateCompleted = 9;
	Integer sErrUnConnectable = 100;
	Integer sErrUplSrvExc = 101;
	Integer sErrSourceUnAccessible = 102;
	Integer sErrUplNoLock = 103;
	Integer sErrUploading = 104;
	Integer sErrClosing = 105;
	Integer sErrIsClosed = 106;

	void SetUserId(String pUserId);

	/** Copies the file (a folder with its contents) into pDestFolder; answers the number of files pushed. Progress goes to the monitor as Object[] {state, file[, text]}. */
	int PushFile(File pFile, BG_TURL pDestFolder);

	Observer GetMonitor();

	void Cancel();

	void Close();
}
