/*
 * Remote view of the file manager: per-job operations that check, list, update, validate,
 * re-create, match and remove file proxies, plus helpers that ask for smart ids, templates, sizes
 * and file types and that create, test or delete files at a BG_TURL. Most methods take the job id
 * first and declare FastTrackException besides RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface FileManagerService extends EJBObject
{
	void checkFileProxies(String jobId)throws FastTrackException, RemoteException;
	
	Set getFileProxyIds(String jobId)throws FastTrackException, RemoteException;
	
	/**
	 * These two derive an id from a URL alone, without a job id, and declare only RemoteException.
	 */
	String getshardIdFromUrl(BG_TURL url )throws RemoteException;  
	
	String getJobIdFromUrl(BG_TURL url )throws RemoteException;  
	
	/**
	 * The askFtd methods declare only RemoteException, except askFtdForSize, which also throws
	 * FastTrackException.
	 */
	String askFtdForSmartId(String jobId, BG_TURL url)throws RemoteException;
	
	BG_TURL askFtdForImpTemplate(String jobId, BG_TURL smartId)throws RemoteException;
	
	/**
	 * Returns both values in one String array, one remote round trip rather than two.
	 */
	String[] askFtdForSmartIdAndFileType(String jobId, BG_TURL fileProxyId)throws RemoteException;
	
	Double[] askFtdForSize(String jobId, BG_TURL url)throws FastTrackException, RemoteException;
	
	/**
	 * Overloads identify the proxy either by id string or by BG_TURL.
	 */
	void updateFileProxy(String jobId, String fileProxyId)throws FastTrackException, RemoteException;
	
	void updateFileProxy(String jobId, BG_TURL url)throws FastTrackException, RemoteException;
	
	void updateIfNeeded(String jobId, String fileProxyId)throws FastTrackException, RemoteException;
	
	/**
	 * Void checks return nothing, so any outcome reaches the caller only as a FastTrackException
	 * or a side effect.
	 */
	void isSmartIdValid(String jobId, String fileProxyId)throws FastTrackException, RemoteException;

	void isTimeStampValid(String jobId, String fileProxyId)throws FastTrackException, RemoteException;
	
	void reCreateProxy(String jobId, String fileProxyId)throws FastTrackException, RemoteException;

	String createIncomingFile(String jobId, String normalizedSmartId, BG_TURL url)throws FastTrackException, RemoteException;
	
	Collection matchFileProxyUrls(String jobId, Collection urls)throws FastTrackException, RemoteException;
	
	String getIncomingFile(String jobId, BG_TURL incomingFileProxyId)throws FastTrackException, RemoteException;
	
	String getNormalizedFile(String jobId, BG_TURL normalizedFileProxyId)throws FastTrackException, RemoteException;
	
	void removeIncomingFileStructure(String jobId, Collection fileProxyIds)throws FastTrackException, RemoteException;
	
	BG_TURL getUrl(String jobId, String fileProxyId)throws FastTrackException, RemoteException;
	
	String getFileProxyId(String jobId, String fileProxyUrl)throws FastTrackException, RemoteException;
	
	boolean isFileAvailable(String jobId, BG_TURL fileProxyId)throws FastTrackException, RemoteException;
	
	String getFileType(String jobId, BG_TURL url )throws FastTrackException, RemoteException;
	
	String getFileType(String jobId, String fileProxyId )throws FastTrackException, RemoteException;
	
	/**
	 * The overloads take an explicit file type, no type, or a FastTrackContext with a Uri in place
	 * of job id and BG_TURL; each returns a boolean.
	 */
	boolean createDummyFileIfNotExists(String jobId, BG_TURL url, String fileType)throws FastTrackException, RemoteException;
	
	boolean createDummyFileIfNotExists(String jobId, BG_TURL url)throws FastTrackException, RemoteException;
   
	boolean createDummyFileIfNotExists(FastTrackContext ictx, Uri uri)throws FastTrackException, RemoteException;
	
	boolean createEmptyFileIfNotExists(String jobId, BG_TURL url )throws FastTrackException, RemoteException;
	
	boolean deleteFile(String jobId, BG_TURL url)throws FastTrackException, RemoteException;

	void removeAllFileProxies(String jobId) throws FastTrackException, RemoteException;
}
