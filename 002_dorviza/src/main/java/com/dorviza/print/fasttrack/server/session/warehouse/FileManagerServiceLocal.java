/*
 * Local view of the file manager: it carries the remote operations without RemoteException and
 * adds Local-suffixed methods that take FileProxy, IncomingFile or NormalizedFile entities
 * directly rather than ids or URLs. Several void checks of the remote view gain boolean
 * entity-based counterparts here.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBLocalObject;

public interface FileManagerServiceLocal extends EJBLocalObject
{
	/**
	 * Signatures mirror FileManagerService with RemoteException dropped.
	 */
	void checkFileProxies(String jobId) throws FastTrackException;

	Set getFileProxyIds(String jobId) throws FastTrackException;

	/**
	 * The URL and askFtd helpers here declare no checked exceptions; askFtdForSize alone still
	 * throws FastTrackException.
	 */
	String getshardIdFromUrl(BG_TURL url);

	String getJobIdFromUrl(BG_TURL url);

	String askFtdForSmartId(String jid, BG_TURL fileproxyId);

	BG_TURL askFtdForImpTemplate(String jid, BG_TURL smartId);

	String[] askFtdForSmartIdAndFileType(String jid, BG_TURL fileproxyId);

	Double[] askFtdForSize(String jobId, BG_TURL url) throws FastTrackException;

	void updateFileProxy(String jobId, String fileProxyId) throws FastTrackException;

	void updateFileProxy(String jobId, BG_TURL fileProxyId) throws FastTrackException;

	void updateFileProxyLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	/**
	 * Overload adding a boolean force flag to the entity-based update.
	 */
	void updateFileProxyLocal(String jobId, FileProxy fileProxy, boolean force) throws FastTrackException;

	void updateIfNeeded(String jobId, String fileProxyId) throws FastTrackException;

	/**
	 * Unlike the void updateIfNeeded, the entity form returns a boolean, as do isSmartIdValidLocal
	 * and isTimeStampValidLocal against their void id-based forms.
	 */
	boolean updateIfNeededLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	void isSmartIdValid(String jobId, String fileProxyId) throws FastTrackException;

	boolean isSmartIdValidLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	String getSmartIdLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	void isTimeStampValid(String jobId, String fileProxyId) throws FastTrackException;

	boolean isTimeStampValidLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	void reCreateProxy(String jobId, String shardId) throws FastTrackException;

	void reCreateProxyLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	FileProxy createFileProxy(String jobId, BG_TURL url) throws FastTrackException;

	/**
	 * Three getFileProxyLocal overloads find a proxy by BG_TURL, by BG_TURL with a create flag, or
	 * by string id.
	 */
	FileProxy getFileProxyLocal(String jobId, BG_TURL url) throws FastTrackException;

	FileProxy getFileProxyLocal(String jobId, BG_TURL url, boolean create) throws FastTrackException;

	Collection matchFileProxyUrls(String jobId, Collection urls) throws FastTrackException;

	String getIncomingFile(String jobId, BG_TURL IncomingFileProxyId) throws FastTrackException;

	String getNormalizedFile(String jobId, BG_TURL IncomingFileProxyId) throws FastTrackException;

	void removeFileProxyLocal(String jobId, FileProxy fp) throws FastTrackException;

	/**
	 * Overloads remove by a single IncomingFile entity or by a collection of file proxy ids; the
	 * remote interface exposes only the collection form.
	 */
	void removeIncomingFileStructure(String jobId, IncomingFile incomingFile) throws FastTrackException;

	void removeIncomingFileStructure(String jobId, Collection fileProxyIds) throws FastTrackException;

	/**
	 * Returns a raw Set whose element type is not declared.
	 */
	Set removeNormalizedFileLocal(String jobId, NormalizedFile normalizedFile) throws FastTrackException;

	BG_TURL getUrl(String jobId, String fileProxyId) throws FastTrackException;

	FileProxy getFileProxyLocal(String jobId, String fileProxyId) throws FastTrackException;

	String getFileProxyId(String jobId, String fileProxyUrl) throws FastTrackException;

	boolean isFileAvailable(String jobId, BG_TURL fileProxyId) throws FastTrackException;

	String getFileType(String jobId, BG_TURL fileProxyId) throws FastTrackException;

	String getFileTypeLocal(String jobId, FileProxy fileProxy) throws FastTrackException;

	String getFileType(String jobId, String fileProxyId) throws FastTrackException;

	boolean createDummyFileIfNotExists(String jobId, BG_TURL url, String type) throws FastTrackException;

	boolean createDummyFileIfNotExists(String jobId, BG_TURL url) throws FastTrackException;

	/**
	 * Only this overload takes a FastTrackContext and a Uri instead of a job id and BG_TURL.
	 */
	boolean createDummyFileIfNotExists(FastTrackContext ictx, Uri uri) throws FastTrackException;

	boolean createEmptyFileIfNotExists(String jobId, BG_TURL url) throws FastTrackException;

	boolean deleteFile(String jobId, BG_TURL fp) throws FastTrackException;

	void removeAllFileProxies(String jobId) throws FastTrackException;
}
