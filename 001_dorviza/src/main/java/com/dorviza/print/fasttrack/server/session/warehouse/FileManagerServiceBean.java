/*
 * Keeps a per-job table of file proxy records in step with the files on disk and with what the
 * file server reports about them: availability, modification time, smart id and file type. Proxies
 * are created or looked up by job and URL, and are re-checked once the configured validity
 * interval has passed. A re-check that finds a changed file marks the proxy out of date and, if
 * asked, passes the change on to related proofs, pages, ink tables, page assignments and
 * impositions. Removal walks the incoming file, layer, page and normalized file structure, and
 * deletes a proxy only once nothing refers to it. A few helpers create, fill or delete files
 * through the native URL-to-path mapping.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyLocalHome;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileLocalHome;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.lowagie.text.pdf.PdfPageLabels;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Stateless session bean whose public methods wrap most failures in
 * FastTrackException.rollbackAndCreateException, which receives the session context so the job's
 * work can be rolled back. A few lookups (file availability and file type) instead log the error
 * and return false or null.
 */
@SuppressWarnings("unchecked")
public class FileManagerServiceBean implements SessionBean
{
	/**
	 * Uses the FileManagerService class name as the logger name, so entries from this bean are
	 * filed under that name.
	 */
	protected Logger logger = Logger.getLogger(FileManagerService.class.getName());

	/**
	 * Set once in ejbCreate; every file server and job server call below goes through it, so none
	 * of them work before the bean is created.
	 */
	private ConfigurationServiceMBean iConfiguration = null;
	/**
	 * Only query reads this. With the value 3, a call gets up to four attempts in all, because the
	 * check runs after the attempt counter has been compared.
	 */
	public int MAX_NUMBER_OF_RETRIES = 3;

	/**
	 * Calls the file server's Query and retries right away on any exception. Trace with the limit
	 * of 3: attempts 1, 2 and 3 fail, each logs and increments; attempt 4 fails, 4 > 3, and the
	 * last exception is rethrown. Only askFtdForSize uses this retrying path; the other queries
	 * call the file server once.
	 */
	private Hashtable query(BG_TURL aURL, Hashtable aProperties)
			throws Exception
	{
		int number = 1;
		Hashtable ht = null;
		do
		{
			try
			{
				ht = iConfiguration.getFileServer().Query(aURL, aProperties);
				break;
			} catch (Exception e)
			{
				logger.warn("Retry #" + number + " to query file: " + aURL.LocalName() + " failed with message: " + e.getMessage());
				// The check comes after the warning, so the last failed attempt is logged before
				// its exception is thrown.
				if (number > MAX_NUMBER_OF_RETRIES)
					throw e;
				number++;
				logger.warn("Retrying.");
			}
		} while (true);

		return ht;

	}

	/**
	 * Re-checks every proxy of the job one at a time through the bean's local interface, so each
	 * update goes through the container rather than a direct call on this instance. A job with no
	 * proxies returns at once, without touching anything.
	 */
	public void checkFileProxies(String aJid) throws FastTrackException
	{
		try
		{
			// Raises the maximum update message delay for the length of the batch; the finally
			// block sets it back to 0 even when the loop throws.
			UpdateInfo.setMaxMessageDelay(20000);
			Set fileProxyIds = LookupMgr.getFileManagerLocal().getFileProxyIds(aJid);
			if (fileProxyIds == null || fileProxyIds.isEmpty())
				return;
			Iterator iter = fileProxyIds.iterator();
			while (iter.hasNext())
			{
				String id = (String) iter.next();
				try
				{
					long start = System.currentTimeMillis();
					LookupMgr.getFileManagerLocal().updateFileProxy(aJid, id);
					long elapsed = System.currentTimeMillis() - start;
					logger.trace("Updating file proxy done: " + id + " in " +
						elapsed + " ms");
					// Sleeps as long as the update took, which paces the loop. An update that took
					// 150 ms is followed by a 150 ms pause, so the batch runs at about half the
					// speed of the updates alone.
					Thread.sleep(elapsed);
				}
				catch (NoSuchObjectLocalException e)
				{
					// A proxy removed by other work during the loop shows up as an exception whose
					// message names its id; that proxy is skipped. Any other missing object is
					// rethrown and rolls back the whole check.
					if (e.getMessage().indexOf(id) >= 0)
					{
						logger.debug(e.getMessage(), e);
						continue;
					}
					else
						throw e;
				}
			}
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to check file proxies", e, getSessionContext());
		}
		finally
		{
			UpdateInfo.setMaxMessageDelay(0);
		}
	}

	/**
	 * Gathers the primary keys of all the job's proxies into a set, so that checkFileProxies can
	 * walk them without holding entity references.
	 */
	public Set getFileProxyIds(String aJid) throws FastTrackException
	{
		try
		{
			Set ret = new HashSet();
			Iterator iter = FileProxyUtil.getLocalHome().findByJid(aJid).iterator();
			while (iter.hasNext())
			{
				FileProxy proxy = (FileProxy)iter.next();
				ret.add(proxy.getId());
			}
			return ret;
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to retrieve file proxies", e, getSessionContext());
		}
	}
	
	/**
	 * Asks the job server which job the URL lies inside and takes the third element of the
	 * returned vector as the shard id. It returns null when the vector has two or fewer elements,
	 * or when the call throws; the failure is only logged.
	 */
	public String getshardIdFromUrl(BG_TURL anUrl)
	{
		try
		{
			Vector v = iConfiguration.getJobServer().InsideJob(anUrl, true);

			if (v != null && v instanceof Vector && v.size() > 2)
			{
				return (String) v.elementAt(2);
			}

		} catch (Exception e)
		{
			logger.warn("Unable to retrieve shard id from url " + anUrl, e);
		}
		return null;
	}
	
	/**
	 * Callers use this as the job id lookup; it returns exactly what getshardIdFromUrl returns,
	 * including null.
	 */
	public String getJobIdFromUrl(BG_TURL anUrl)
	{
		// the job id is the shard id, so get the shard id from the url
		return getshardIdFromUrl(anUrl);
	}

	/**
	 * Returns null without asking the file server when the extension contains "Imposition" or
	 * "jdf". A file that has no smart id gets the literal "XXX", and a failed query is logged and
	 * gives null. The query is made only once, without the retry loop.
	 */
	public String askFtdForSmartId(String aJid, BG_TURL anUrl)
	{
		try
		{
			if (anUrl.Extension().contains("Imposition"))
				return null;

			if (anUrl.Extension().contains("jdf"))
				return null;

			Hashtable properties = new Hashtable(1);
			properties.put("SmartIDStr", BG_TAnyNull.sInstance);
			Hashtable props = iConfiguration.getFileServer().Query(anUrl, properties);

			if (props.get("SmartIDStr") == null)
			{
				logger.warn("No SmartID found for: " + anUrl.LocalName() +	"using dummy XXX");

				return "XXX";
			}

			return (String)props.get("SmartIDStr");
		}
		catch (Exception e)
		{
			logger.warn("Unable to retrieve smart id from file '" + anUrl + "', reason: " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Asks for the "Template" property only for extensions that contain "imp" but not
	 * "Imposition". It gives null for a null URL, for any other extension and on any failure, so a
	 * null result does not say which of these happened.
	 */
	public BG_TURL askFtdForImpTemplate(String aJid, BG_TURL anUrl)
	{
		try
		{
			if( anUrl == null )
				return null;
			
			if (anUrl.Extension().contains("Imposition"))
				return null;
			
			if (!anUrl.Extension().contains("imp"))
				return null;

			Hashtable properties = new Hashtable();
			properties.put("Template", BG_TAnyNull.sInstance);
			
			Hashtable props = iConfiguration.getFileServer().Query(anUrl, properties);

			return (BG_TURL)props.get("Template");
		}
		catch (Exception e)
		{
			logger.info("Unable to retrieve imposition template from file '" + anUrl + "', reason: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Callers tell three outcomes apart: null means the extension was excluded up front, {null,
	 * null} means the query failed, and otherwise smart id and type come back in that order.
	 * Either element can still be null on success when the file server and the extension give
	 * nothing.
	 */
	public String[] askFtdForSmartIdAndFileType(String aJid, BG_TURL anUrl)
	{
		try
		{
			if (anUrl.Extension().contains("Imposition"))
				return null;

			if (anUrl.Extension().contains("jdf"))
				return null;

			Hashtable properties = new Hashtable(1);
			properties.put("SmartIDStr", BG_TAnyNull.sInstance);
			properties.put("Type", BG_TAnyNull.sInstance);
			Hashtable props = iConfiguration.getFileServer().Query(anUrl, properties);
			String smartId = (String)props.get("SmartIDStr");
			String type = (String)props.get("Type");
			// fall back on the extension if the file server reports no type
			if (type == null)
			{
				// Example: an extension ".pdf" becomes "PDF". The upper-casing happens before the
				// comparison with "jdf" below.
				type = anUrl.Extension();
				if (type != null)
				{
					type = type.toUpperCase();
					if (type.startsWith("."))
					{
						type = type.substring(1);
					}
				}
			}
			if (type.equals("jdf"))
			{
				return null;
			}
			return new String[] {smartId, type};
		}
		catch (Exception e)
		{
			logger.warn("Unable to retrieve smart id from file '" + anUrl + "', reason: " + e.getMessage());
		}
		return new String[] {null, null};
	}

	/**
	 * Goes through the retrying query and returns the vertical size first, then the horizontal
	 * size. Either value is null when the file server leaves that property out.
	 */
	public Double[] askFtdForSize(String aJid, BG_TURL anUrl) throws FastTrackException
	{
		try
		{
			Hashtable properties = new Hashtable(1);
			properties.put("VSize", BG_TAnyNull.sInstance);
			properties.put("HSize", BG_TAnyNull.sInstance);
			Hashtable props = query(anUrl, properties);
			return new Double[] { (Double)props.get("VSize"), (Double)props.get("HSize") };
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to query fileserver", e, getSessionContext());
		}
	}

	/**
	 * Loads the proxy by key and re-checks it, relations included.
	 */
	public void updateFileProxy(String aJid, String aFileProxyId) throws FastTrackException
	{
		try
		{
			updateFileProxyLocal(aJid, FileProxyUtil.getLocalHome().findByPrimaryKey(aFileProxyId));
		}
		catch (FinderException e)
		{
			// the proxy no longer exists, nothing to update
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	/**
	 * Re-checks every proxy of the job that is recorded under this exact URL string; a null URL
	 * does nothing.
	 */
	public void updateFileProxy(String aJid, BG_TURL aUrl) throws FastTrackException
	{
		try
		{
			if (aUrl == null)
				return;
			Collection proxies = FileProxyUtil.getLocalHome().findByJidUrl(aJid, aUrl.toString());
			Iterator iter = proxies.iterator();
			while (iter.hasNext())
			{
				updateFileProxyLocal(aJid, (FileProxy)iter.next());
			}
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	/**
	 * The default re-check also updates related proofs, pages and impositions.
	 */
	public void updateFileProxyLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		updateFileProxyLocal(aJid, aFileProxy, true);
	}
	
	/**
	 * Reads the PDF's own page labels from the locally mapped path first. If the path cannot be
	 * resolved or the labels cannot be read, it falls back on the "Ftd.PageName" array from the
	 * page manager's file server info. The result is null when both fail.
	 */
	private String[] getPageNames(String aJid, BG_TURL aPdfUrl) {
		
		ServerContext ctx = new ServerContext(aJid);
		String path = null;
		
		try {
			path = ctx.url2local(aPdfUrl);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
		
		String[] pageNames = null;
		
		if (path != null) {
			PdfReader reader = null;
			
			try
			{
				RandomAccessFileOrArray f = new RandomAccessFileOrArray(path);
				
				reader = new PdfReader(f, null);
				pageNames = PdfPageLabels.getPageLabels(reader);
			}
			catch (Exception e)
			{
				logger.warn("Failed to retrieve page labels for " + path + " falling back on file info.");
			}
			finally
			{
				// The reader is closed whether or not reading the labels succeeded.
				if (reader != null)
					reader.close();
			}
		}

		if (pageNames == null)
		{
			try
			{
				// use fileserver info to retrieve the page names
			    pageNames = (String[]) LookupMgr.getPageManagerLocal().getFtdPageInfo(aJid, aPdfUrl).get("Ftd.PageName");
				
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
			}
		}

		return pageNames;
	}

	/**
	 * Compares the proxy with the file on disk and stores the result in its flags. Imposition and
	 * jdf extensions are skipped entirely and keep their old flags and last check time. When
	 * aUpdateRelations is true, a changed smart id or modification time is passed on to the
	 * entities that depend on the file.
	 */
	public void updateFileProxyLocal(String aJid, FileProxy aFileProxy, boolean aUpdateRelations) throws FastTrackException
	{
		try
		{
			BG_TURL fileUrl = aFileProxy.getUrl() == null ? null : new BG_TURL(aFileProxy.getUrl());
			if (fileUrl != null && fileUrl.Extension().contains("imposition"))
				return;
			
			if (fileUrl != null && fileUrl.Extension().contains("jdf"))
				return;
			
			File localFile = fileUrl == null ? null : new File(BGTypesNativeProxy.url2local(fileUrl));
			// The last check time is stamped before any comparison, so updateIfNeededLocal counts
			// its validity interval from this call even when the work below throws.
			aFileProxy.setLastCheck(new Date());
			boolean timeStampInvalid = false;
			if (localFile != null && localFile.exists())
			{
				aFileProxy.setAvailable(true);
				long timeStamp = localFile.lastModified();
				// Allows up to 2 seconds of drift between the stored and the actual modification
				// time. Stored 12:00:00.000 with file 12:00:01.500 differs by 1500 ms and stays
				// valid; a difference of 2500 ms marks the time stamp invalid. A null stored time
				// is always invalid.
				boolean bool = aFileProxy.getTimeStamp() != null && Math.abs(aFileProxy.getTimeStamp().getTime() - timeStamp) < 2000;
				timeStampInvalid = !bool;
				aFileProxy.setTimeStampValid(bool);
				bool = false;
				// A proxy with no recorded smart id never has a valid smart id, so the file server
				// is not asked in that case.
				if (aFileProxy.getSmartId() != null)
				{
					String[] smidAndFiletype = askFtdForSmartIdAndFileType(aJid, fileUrl);
					// On a failed query the answer is {null, null}, so the smart id compares as
					// unequal and the stored file type is overwritten with null.
					bool = aFileProxy.getSmartId().equals(smidAndFiletype[0]);
					aFileProxy.setFileType(smidAndFiletype[1]);
				}
				aFileProxy.setSmartIdValid(bool);
				
				// The up-to-date flag is only lowered, never raised, here; a null flag stays null.
				if ((!bool || timeStampInvalid) && Boolean.TRUE.equals(aFileProxy.getUpToDate()))
				{
					aFileProxy.setUpToDate(Boolean.FALSE);
				}
			}
			else
			{
				if (Boolean.TRUE.equals(aFileProxy.getUpToDate()))
				{
					aFileProxy.setUpToDate(Boolean.FALSE);
				}
				// A missing file clears all three flags and drops the cached thumbnail, passing -1
				// as the last argument.
				aFileProxy.setAvailable(false);
				aFileProxy.setSmartIdValid(false);
				aFileProxy.setTimeStampValid(false);
				
				LookupMgr.getThumbnailProxyLocal().removeThumbnail(aFileProxy.getJid(), aFileProxy.getUrl(), -1);
			}
			if (aUpdateRelations)
			{
				// A changed smart id outdates only those proof file sets whose content the proof
				// status retriever no longer finds valid.
				if (!aFileProxy.getSmartIdValid() && !aFileProxy.getTheProofFileSet().isEmpty())
				{
					logger.debug("Proof file " + aFileProxy.getUrl() + " has changed, outdating related proofs ...");
					Iterator iter = aFileProxy.getTheProofFileSet().iterator();
					while (iter.hasNext())
					{
						ProofFileSet fs = (ProofFileSet)iter.next();
						if (!LookupMgr.getProofStatusRetrieverLocal().isContentValidLocal(aJid, fs))
						{
							LookupMgr.getProofManagerLocal().outdateProofFileSet(aJid, fs);
						}
					}
				}
				// A changed modification time on a normalized file rebuilds the structure that was
				// derived from it. The branches below depend on whether the page count still
				// matches.
				if (timeStampInvalid && aFileProxy.getTheNormalizedFile() != null)
				{
					logger.debug("Normalized file " + aFileProxy.getUrl() + " has changed, updating ink table ...");
					BG_TURL bgUrl = FastTrackToolBox.createUrl(aFileProxy.getUrl());
					new ServerContext(aJid);
					String[] pageNameList = getPageNames(aJid, bgUrl);
					// If the file now has a different number of pages than stored, the whole
					// incoming file structure is removed and pages are created again from the URL.
					// With a matching count, or with no page names, the existing pages are kept
					// and refreshed.
					if (pageNameList != null && aFileProxy.getTheNormalizedFile().getThePage().size() != pageNameList.length)
					{
						removeIncomingFileStructure(aJid, aFileProxy.getTheIncomingFile());
						LookupMgr.getPageManagerLocal().createPagesLocal(aJid, fileUrl, null, null, null, true, true);
					}
					else
					{
						// Refreshes the proxy's own fields from disk first, so that the file type
						// read on the next line is current.
						reCreateProxyLocal(aJid, aFileProxy);
						String type = aFileProxy.getFileType();
						Set pageSlotLayers = new HashSet();
						// imposition mode that fits the file type; mode 0 fits any type
						int mode = type != null && type.toUpperCase().startsWith("PDF") ? 2 : 1;
						Iterator iter = aFileProxy.getTheNormalizedFile().getThePage().iterator();
						while (iter.hasNext())
						{
							Page thePage = (Page)iter.next();
							LookupMgr.getPageManagerLocal().invalidateRelatedProofs(aJid, thePage);
							// Iterates over the collection returned by CMR.RWCopy rather than over
							// the live relation, because setThePage(null) below detaches
							// assignments from this page while the loop runs.
							Iterator pages = CMR.RWCopy(thePage.getThePageAssignment()).iterator();
							while (pages.hasNext())
							{
								PageAssignment pageAssignement = (PageAssignment)pages.next();
								Iterator slots = pageAssignement.getThePageSlotLayer().iterator();
								while (slots.hasNext())
								{
									PageSlotLayer s = (PageSlotLayer)slots.next();
									// Example: a PDF file gives mode 2. A slot layer whose
									// imposition has mode 1 does not fit, so the whole assignment
									// is cleared and all of its slot layers are collected; modes 0
									// and 2 leave it in place. The break stops at the first slot
									// layer that does not fit.
									int imposeMode = s.getTheImpositionLayer().getTheImposition().getMode();
									if (imposeMode != 0 && imposeMode != mode)
									{
										pageAssignement.setThePage(null);
										pageAssignement.setBlank(false);
										pageSlotLayers.addAll(pageAssignement.getThePageSlotLayer());
										break;
									}
								}
							}
							thePage.notifyUpdate();
						}
						// Plate outdating and the delivered separations update run only when at
						// least one assignment was cleared.
						if (!pageSlotLayers.isEmpty())
						{
							LookupMgr.getPlateManagerLocal().outdateAssignmentLocal(aJid, pageSlotLayers);
							LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsAsyncLocal(aJid, pageSlotLayers);
						}
						LookupMgr.getPageManagerLocal().updateInkTableLocal(aJid, aFileProxy.getTheNormalizedFile());
						LookupMgr.getPageManagerLocal().outdatePageApprovalLocal(aJid, aFileProxy.getTheNormalizedFile());
						// This runs only in the branch where the page count is unchanged. Every
						// proof of the job that has an imposition smart id and an imposition proxy
						// at this same URL is turned from an impose proof into a content proof.
						if (!aFileProxy.getSmartIdValid() && aFileProxy.getTheImposition() != null)
						{
							logger.debug("Imposition " + aFileProxy.getUrl() + " has changed, changing related impose proofs to content proofs ...");
							iter = ProofSetUtil.getLocalHome().findByJid(aJid).iterator();
							while (iter.hasNext())
							{
								ProofSet proof = (ProofSet)iter.next();
								if (proof.getImpSmartId() == null || proof.getImpFileProxy() == null)
									continue;
								if (fileUrl.equals(new BG_TURL(proof.getImpFileProxy().getUrl())))
								{
									LookupMgr.getProofManagerLocal().changeImposeToContentProofsLocal(aJid, proof);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	/**
	 * Loads the proxy by key and re-checks it only if its last check is too old; the boolean
	 * result is not returned.
	 */
	public void updateIfNeeded(String aJid, String aFileProxyId) throws FastTrackException
	{
		try
		{
			updateIfNeededLocal(aJid, FileProxyUtil.getLocalHome().findByPrimaryKey(aFileProxyId));
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	/**
	 * Returns true when it ran a full re-check, relations included, and false when the proxy was
	 * checked recently enough. Example with the default interval of 30000 ms: a check 10 s ago
	 * gives false; one 45 s ago re-checks and gives true. A proxy that was never checked is always
	 * re-checked.
	 */
	public boolean updateIfNeededLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			if (aFileProxy.getLastCheck() == null)
			{
				updateFileProxyLocal(aJid, aFileProxy);
				return true;
			}
			if ((new Date()).getTime() - aFileProxy.getLastCheck().getTime() < iConfiguration.getPropertyInt("FileProxy.ValidityInterval", 30000))
				return false;
			updateFileProxyLocal(aJid, aFileProxy);
			return true;
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	/**
	 * Runs the same refresh as isSmartIdValidLocal for a proxy given by key; the validity result
	 * is not passed back.
	 */
	public void isSmartIdValid(String aJid, String aFileProxyId) throws FastTrackException
	{
		try
		{
			isSmartIdValidLocal(aJid, FileProxyUtil.getLocalHome().findByPrimaryKey(aFileProxyId));
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	/**
	 * Refreshes the proxy first if its check has expired, so the flag returned reflects a recent
	 * comparison.
	 */
	public boolean isSmartIdValidLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			updateIfNeededLocal(aJid, aFileProxy);
			return aFileProxy.getSmartIdValid();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to check file proxy", e, getSessionContext());
		}
	}
	
	/**
	 * Gives the stored smart id only while it still matches the file; otherwise null. A stale
	 * proxy is refreshed first.
	 */
	public String getSmartIdLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			updateIfNeededLocal(aJid, aFileProxy);
			if( aFileProxy.getSmartIdValid() == false )
				return null;
			
			return aFileProxy.getSmartId();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to retrieve smart id", e, getSessionContext());
		}
	}

	/**
	 * Runs the same refresh as isTimeStampValidLocal for a proxy given by key; the validity result
	 * is not passed back.
	 */
	public void isTimeStampValid(String aJid, String aFileProxyId) throws FastTrackException
	{
		try
		{
			isTimeStampValidLocal(aJid, FileProxyUtil.getLocalHome().findByPrimaryKey(aFileProxyId));
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to update file proxy", e, getSessionContext());
		}
	}

	public boolean isTimeStampValidLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			updateIfNeededLocal(aJid, aFileProxy);
			return aFileProxy.getTimeStampValid();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to check file proxy", e, getSessionContext());
		}
	}

	/**
	 * Loads the proxy by key and rebuilds all of its fields from the file, without touching
	 * related entities.
	 */
	public void reCreateProxy(String aJid, String aFileProxyId) throws FastTrackException
	{
		try
		{
			reCreateProxyLocal(aJid, FileProxyUtil.getLocalHome().findByPrimaryKey(aFileProxyId));
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to recreate a file proxy", e, getSessionContext());
		}
	}

	/**
	 * Reuses the job's proxy for this URL, or creates one, then creates the incoming file on it
	 * and returns the new entity's id.
	 */
	public String createIncomingFile(String aJid, String anUseCaseId, BG_TURL anUrl) throws FastTrackException
	{
		try
		{
			return IncomingFileUtil.getLocalHome().create(aJid, anUseCaseId, getFileProxyLocal(aJid, anUrl)).getId();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to create an incoming file '" + anUrl + "'.", e, getSessionContext());
		}
	}

	/**
	 * Overwrites every stored field from the current file, unlike updateFileProxyLocal, which only
	 * compares. As a result both validity flags come out true whenever the file exists and the
	 * file server answers. It leaves the up-to-date flag and all relations untouched, and it drops
	 * the cached thumbnail.
	 */
	public void reCreateProxyLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			if (aFileProxy.getUrl() == null)
				return;
			BG_TURL fileUrl = new BG_TURL(aFileProxy.getUrl());
			File localFile = new File(BGTypesNativeProxy.url2local(fileUrl));
			String smartId = null;
			String fileType = null;
			// -1 marks "no time stamp" and becomes a null date below.
			long timeStamp = -1;
			aFileProxy.setLastCheck(new Date());
			boolean available = localFile.exists();
			if( available )
			{
				timeStamp = localFile.lastModified();
				String[] smidAndFiletype = askFtdForSmartIdAndFileType(aJid, fileUrl);
				// As in createFileProxy, imposition and jdf files get a null answer and are recorded
				// as unavailable, with their type taken from the extension.
				if (smidAndFiletype == null)
				{
					available = false;
				}
				else
				{
					smartId = smidAndFiletype[0];
					fileType = smidAndFiletype[1];
				}
			}
			if (!available)
			{
				fileType = fileUrl.Extension();
				if (fileType != null)
				{
					fileType = fileType.toUpperCase();
					if (fileType.startsWith("."))
					{
						fileType = fileType.substring(1);
					}
				}
			}
			// A missing file gives available false, a null time stamp, both validity flags false
			// and a type taken from the extension.
			aFileProxy.setAvailable(available);
			aFileProxy.setTimeStamp(timeStamp >= 0 ? new Date(timeStamp) : null);
			aFileProxy.setTimeStampValid(available && timeStamp >= 0);
			aFileProxy.setSmartId(smartId);
			aFileProxy.setSmartIdValid(available && smartId != null);
			aFileProxy.setFileType(fileType);

			LookupMgr.getThumbnailProxyLocal().removeThumbnail(aFileProxy.getJid(), aFileProxy.getUrl(), -1);

		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to recreate a file proxy", e, getSessionContext());
		}
	}

	/**
	 * Builds a new proxy with the same rules as reCreateProxyLocal, but creates the entity instead
	 * of updating one. It does not check for an existing proxy at this URL; getFileProxyLocal does
	 * that.
	 */
	public FileProxy createFileProxy(String aJid, BG_TURL aUrl) throws FastTrackException
	{
		try
		{
			File localFile = new File(BGTypesNativeProxy.url2local(aUrl));
			String smartId = null;
			String fileType = null;
			long timeStamp = -1;
			boolean available = localFile.exists();
			Date lastCheck = new Date();
			if (available)
			{
				timeStamp = localFile.lastModified();
				String[] smidAndFiletype = askFtdForSmartIdAndFileType(aJid, aUrl);
				if (smidAndFiletype == null)
				{
					available = false;
				}
				else
				{
					smartId = smidAndFiletype[0];
					fileType = smidAndFiletype[1];
				}
			}
			if (!available)
			{
				fileType = aUrl.Extension();
				if (fileType != null)
				{
					fileType = fileType.toUpperCase();
					if (fileType.startsWith("."))
					{
						fileType = fileType.substring(1);
					}
				}
			}
			// The final argument is passed as null.
			FileProxy fileProxy = FileProxyUtil.getLocalHome().create(
				aJid,
				aUrl.toString(),
				(timeStamp >= 0 ? new Date(timeStamp) : null),
				smartId,
				available,
				available && timeStamp >= 0,
				available && smartId != null,
				lastCheck,
				fileType,
				null);

			return fileProxy;
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to create a proxy for the file '" + aUrl + "'.", e, getSessionContext());
		}
	}

	public FileProxy getFileProxyLocal(String aJid, BG_TURL aUrl) throws FastTrackException
	{
		return getFileProxyLocal(aJid, aUrl, false);
	}

	/**
	 * Returns the first proxy stored for this job and URL string, rebuilt first if aReCreate is
	 * set, and creates one when none exists. A URL whose path contains "tmpgrs" skips the lookup
	 * and always gets a new proxy, so repeated calls for it create one proxy each time.
	 */
	public FileProxy getFileProxyLocal(String aJid, BG_TURL aUrl, boolean aReCreate) throws FastTrackException
	{
		try
		{
			if (!aUrl.GetPath().contains("tmpgrs")) {
				Iterator iter = FileProxyUtil.getLocalHome().findByJidUrl(aJid, aUrl.toString()).iterator();
				if (iter.hasNext())
				{
					FileProxy proxy = (FileProxy)iter.next();
					if (aReCreate)
					{
						reCreateProxyLocal(aJid, proxy);
					}
					return proxy;
				}
			}
			return createFileProxy(aJid, aUrl);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to create a proxy for the file '" + aUrl + "'.", e, getSessionContext());
		}
	}

	/**
	 * Returns, in a new collection of the same class as the input, the URLs from the input that
	 * already have a proxy in this job. The input's class must have a public no-argument
	 * constructor for newInstance to work. The URLs are looked up in batches of 16 through a
	 * finder with fixed parameters.
	 */
	public Collection matchFileProxyUrls(String aJid, Collection thePdfReferences) throws FastTrackException
	{
		try
		{
			FileProxyLocalHome proxyHome = FileProxyUtil.getLocalHome();
			Collection col = (Collection)thePdfReferences.getClass().newInstance();
			final int chunkSize = 16;
			Vector v = new Vector(chunkSize);
			Iterator iter = thePdfReferences.iterator();
			do
			{
				// collect the urls in chunks, a chunk is looked up at once
				if (iter.hasNext())
				{
					v.addElement(iter.next());
					if (v.size() != chunkSize)
						continue;
				}
				// Reached with an empty batch only after the input is exhausted: either the input
				// was empty, or its size was an exact multiple of 16.
				if (v.size() == 0)
					return col;
				String url = ((BG_TURL)v.get(0)).toString();
				Iterator iter2;
				// A batch with fewer than 16 URLs is padded with copies of its first URL, so the
				// fixed 16-parameter finder can be used. Example: 20 URLs give one full batch of
				// 16, then 4 URLs plus 12 copies of the first of those 4. A batch of exactly one
				// URL uses the single-URL finder instead.
				if (v.size() > 1)
				{
					while (v.size() < chunkSize)
						v.addElement(v.get(0));

					iter2 = proxyHome.findByJidUrls(
						aJid,
						url,
						((BG_TURL)v.get(1)).toString(),
						((BG_TURL)v.get(2)).toString(),
						((BG_TURL)v.get(3)).toString(),
						((BG_TURL)v.get(4)).toString(),
						((BG_TURL)v.get(5)).toString(),
						((BG_TURL)v.get(6)).toString(),
						((BG_TURL)v.get(7)).toString(),
						((BG_TURL)v.get(8)).toString(),
						((BG_TURL)v.get(9)).toString(),
						((BG_TURL)v.get(10)).toString(),
						((BG_TURL)v.get(11)).toString(),
						((BG_TURL)v.get(12)).toString(),
						((BG_TURL)v.get(13)).toString(),
						((BG_TURL)v.get(14)).toString(),
						((BG_TURL)v.get(15)).toString()).iterator();
					while (iter2.hasNext())
					{
						FileProxy proxy = (FileProxy)iter2.next();
						col.add(new BG_TURL(proxy.getUrl()));
					}
				}
				else
				{
					iter2 = proxyHome.findByJidUrl(aJid, url).iterator();
					while (iter2.hasNext())
					{
						FileProxy proxy = (FileProxy)iter2.next();
						col.add(new BG_TURL(proxy.getUrl()));
					}
				}
				v.clear();
			} while (true);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "FileProxy lookup failed", e, getSessionContext());
		}
	}

	/**
	 * Resolves the incoming file for the URL through FileLib and returns its id, or null when
	 * there is none.
	 */
	public String getIncomingFile(String aJid, BG_TURL anUrl) throws FastTrackException
	{
		try
		{
			ServerContext ctx = new ServerContext(aJid);
			IncomingFile file = FileLib.getIncomingFile(ctx, anUrl);
			if (file == null)
				return null;
			return file.getId();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Incoming file lookup failed", e, getSessionContext());
		}
	}

	/**
	 * Resolves the normalized file for the URL through FileLib and returns its id, or null when
	 * there is none.
	 */
	public String getNormalizedFile(String aJid, BG_TURL anUrl) throws FastTrackException
	{
		try
		{
			ServerContext ctx = new ServerContext(aJid);
			NormalizedFile file = FileLib.getNormalizedFile(ctx, anUrl);
			if (file == null)
				return null;
			return file.getId();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Normalized file lookup failed", e, getSessionContext());
		}
	}

	/**
	 * Removes a file proxy when it is no longer used.
	 */

	public void removeFileProxyLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			// A proxy still linked to an incoming file, a normalized file or an imposition is left
			// in place. Callers therefore clear their own link before calling, as the removal
			// methods below do.
			if (aFileProxy.getTheIncomingFile() != null || aFileProxy.getTheNormalizedFile() != null || aFileProxy.getTheImposition() != null)
				return;
			
			LookupMgr.getThumbnailProxyLocal().removeThumbnail(aFileProxy.getJid(), aFileProxy.getUrl(), -1);
			aFileProxy.remove();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to remove file proxy.", e, getSessionContext());
		}

	}

	/**
	 * Takes down an incoming file with everything derived from it: its proxy, its layers and
	 * pages, each page's normalized file with its inks and proxy, and the file itself. Pages are
	 * freed from their assignments first. The slot layers touched along the way are collected and
	 * passed to the delivered separations update at the end.
	 */
	public void removeIncomingFileStructure(String aJid, IncomingFile anIncomingFile) throws FastTrackException
	{
		try
		{
			FileProxy iffileProxy = anIncomingFile.getTheFileProxy();
			if (iffileProxy != null)
			{
				// Clears the link first so that removeFileProxyLocal's guard lets this proxy go,
				// provided no normalized file or imposition still holds it.
				iffileProxy.setTheIncomingFile(null);
				removeFileProxyLocal(aJid, iffileProxy);
			}
			Set pageSlotLayers = new HashSet();
			// Both loops use CMR.RWCopy collections, because removing each page and layer changes
			// the relations being walked.
			Iterator layers = CMR.RWCopy(anIncomingFile.getTheLayer()).iterator();
			while (layers.hasNext())
			{
				Layer layer = (Layer)layers.next();
				Iterator pages = CMR.RWCopy(layer.getThePage()).iterator();
				while (pages.hasNext())
				{
					Page page = (Page)pages.next();
					LookupMgr.getPageManagerLocal().invalidateRelatedProofs(aJid, page);
					NormalizedFile normalizedFile = page.getTheNormalizedFile();
					if (normalizedFile != null)
					{
						// The inks are copied into an array before removal, so that removing them
						// does not disturb the collection being iterated.
						Object[] theInk = normalizedFile.getTheInk().toArray();
						for (int i = 0; i < theInk.length; i++)
						{
							((Ink)theInk[i]).remove();
						}
						FileProxy fileProxy = normalizedFile.getTheFileProxy();
						if (fileProxy != null)
						{
							fileProxy.setTheNormalizedFile(null);
							removeFileProxyLocal(aJid, fileProxy);
						}
						normalizedFile.remove();
					}
					Iterator pageAssignments = page.getThePageAssignment().iterator();
					while (pageAssignments.hasNext())
					{
						PageAssignment pageAssignment = (PageAssignment)pageAssignments.next();
						// Assignments of a removed page get blank set to false; their slot layers
						// are notified and collected for the separations update.
						pageAssignment.setBlank(false);
						Iterator theSlotLayers = pageAssignment.getThePageSlotLayer().iterator();
						while (theSlotLayers.hasNext())
						{
							PageSlotLayer slotLayer = (PageSlotLayer)theSlotLayers.next();
							slotLayer.notifyUpdate();
							pageSlotLayers.add(slotLayer);
						}
					}
					page.remove();
				}
				layer.remove();
			}
			anIncomingFile.remove();
			LookupMgr.getUseCaseManagerLocal().updateDeliveredSeparationsLocal(aJid, pageSlotLayers);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to remove an incoming file.", e, getSessionContext());
		}
	}
	/**
	 * Removes several incoming files while the job is held by the serialization toolbox. Each file
	 * goes through the bean's local interface, not a direct call.
	 */
	public void removeIncomingFileStructure(String aJid, Collection theIncomingFileIds) throws FastTrackException
	{
		boolean blocked = false;
		try
		{
			IncomingFileLocalHome incomingFileHome = IncomingFileUtil.getLocalHome();
			FileManagerServiceLocal fileManagerOrdinal = LookupMgr.getFileManagerLocal();
			
			UpdateInfo.setMaxMessageDelay(1000);
			// Records whether the block succeeded, so the finally block only unblocks a job that
			// this call actually blocked.
			blocked = LookupMgr.getSerializationToolBoxLocal().block(aJid);
			Iterator iter = theIncomingFileIds.iterator();
			while( iter.hasNext() )
			{
				IncomingFile theFile = incomingFileHome.findByPrimaryKey((String)iter.next());
				fileManagerOrdinal.removeIncomingFileStructure(aJid, theFile);
			}
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to remove an incoming file.", e, getSessionContext());
		}
		finally
		{
			UpdateInfo.setMaxMessageDelay(0);
			if (blocked)
				SerializationToolBoxServiceBean.unblockEx(aJid);
		}
	}

	/**
	 * Removes a normalized file with its inks, pages and proxy, and removes a page's layer once
	 * that layer has no pages left. Unlike the incoming file variant, it does not run the
	 * delivered separations update; it returns the touched slot layers so the caller can do that.
	 */
	public Set removeNormalizedFileLocal(String aJid, NormalizedFile aNormalizedFile) throws FastTrackException
	{
		try
		{
			Set pageSlotLayers = new HashSet();
			Object[] theInk = aNormalizedFile.getTheInk().toArray();
			for (int i = 0; i < theInk.length; i++)
			{
				((Ink)theInk[i]).remove();
			}
			Iterator pages = CMR.RWCopy(aNormalizedFile.getThePage()).iterator();
			while (pages.hasNext())
			{
				Page page = (Page)pages.next();
				LookupMgr.getPageManagerLocal().invalidateRelatedProofs(aJid, page);
				Iterator pageAssignments = page.getThePageAssignment().iterator();
				while (pageAssignments.hasNext())
				{
					PageAssignment pageAssignment = (PageAssignment)pageAssignments.next();
					pageAssignment.setBlank(false);
					Iterator theSlotLayers = pageAssignment.getThePageSlotLayer().iterator();
					while (theSlotLayers.hasNext())
					{
						PageSlotLayer slotLayer = (PageSlotLayer)theSlotLayers.next();
						slotLayer.notifyUpdate();
						pageSlotLayers.add(slotLayer);
					}
				}
				// The layer is read before the page is removed, because afterwards the page can no
				// longer be asked for it.
				Layer layer = page.getTheLayer();
				page.remove();
				if (layer != null && layer.getThePage().isEmpty())
					layer.remove();
			}
			FileProxy fileProxy = aNormalizedFile.getTheFileProxy();
			if (fileProxy != null)
			{
				fileProxy.setTheNormalizedFile(null);
				removeFileProxyLocal(aJid, fileProxy);
			}
			aNormalizedFile.remove();
			return pageSlotLayers;
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to remove a normalized file.", e, getSessionContext());
		}
	}

	/**
	 * Resolves a file name to a URL within the job's context via FileLib.
	 */
	public BG_TURL getUrl(String aJid, String aFileName) throws FastTrackException
	{
		try
		{
			ServerContext ctx = new ServerContext(aJid);
			return FileLib.getUrl(ctx, aFileName);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to find a file.", e, getSessionContext());
		}
	}

	/**
	 * Looks up the proxy by file name through FileLib; it may return null.
	 */
	public FileProxy getFileProxyLocal(String aJid, String aFileName) throws FastTrackException
	{
		try
		{
			ServerContext ctx = new ServerContext(aJid);
			return FileLib.getFileProxy(ctx, aFileName);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to find a file.", e, getSessionContext());
		}
	}

	/**
	 * Returns null instead of failing when no proxy exists for the name.
	 */
	public String getFileProxyId(String aJid, String aFileName) throws FastTrackException
	{
		try
		{
			FileProxy fileProxy = getFileProxyLocal(aJid, aFileName);
			return fileProxy == null ? null : fileProxy.getId();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to find a file.", e, getSessionContext());
		}
	}

	/**
	 * With no proxy for the URL it checks the disk directly; otherwise it refreshes the first
	 * matching proxy if its check has expired and reports the stored availability. Errors go to
	 * the job's log and give false, with no rollback.
	 */
	public boolean isFileAvailable(String aJid, BG_TURL aUrl) throws FastTrackException
	{
		try
		{
			Collection collection = FileProxyUtil.getLocalHome().findByJidUrl(aJid, aUrl.toString());
			if (collection.isEmpty())
			{
				return (new File(BGTypesNativeProxy.url2local(aUrl))).exists();
			}
			FileProxy filePoxy = (FileProxy)collection.iterator().next();
			updateIfNeededLocal(aJid, filePoxy);
			return filePoxy.getAvailable();
		}
		catch (Exception e)
		{
			Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error("Unable to check existance of the file " + aUrl, e);
		}
		return false;
	}

	public String getFileType(String aJid, BG_TURL aUrl) throws FastTrackException
	{
		try
		{
			// An unavailable file gets its type from the extension, with the dot stripped before
			// upper-casing: ".tif" becomes "TIF". A null extension gives null.
			if (!isFileAvailable(aJid, aUrl))
			{
				return aUrl.Extension() == null ? null : (aUrl.Extension().startsWith(".") ? aUrl.Extension().substring(1) : aUrl.Extension()).toUpperCase();
			}
			Hashtable ht = new Hashtable(1);
			ht.put("Type", BG_TAnyNull.sInstance);
			// Queried once, without the retry loop; if the file server gives no "Type", the
			// extension rule applies.
			Hashtable props = iConfiguration.getFileServer().Query(aUrl, ht);
			String fileType = (String)props.get("Type");
			if (fileType != null)
				return fileType;
			return aUrl.Extension() == null ? null : (aUrl.Extension().startsWith(".") ? aUrl.Extension().substring(1) : aUrl.Extension()).toUpperCase();
		}
		catch (Exception e)
		{
			Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error("Unable to retrieve file type of the file " + aUrl, e);
		}
		return null;
	}

	/**
	 * Prefers the type stored on the proxy and asks again only when none is stored; the newly
	 * found type is not saved back to the proxy.
	 */
	public String getFileTypeLocal(String aJid, FileProxy aFileProxy) throws FastTrackException
	{
		try
		{
			if (aFileProxy.getFileType() != null)
				return aFileProxy.getFileType();
			if( aFileProxy.getUrl() == null )
				return null;
				
			return getFileType(aJid, new BG_TURL(aFileProxy.getUrl()));
		}
		catch (Exception e)
		{
			Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error("Unable to retrieve file type of the file " + aFileProxy.getUrl(), e);
		}
		return null;
	}

	/**
	 * Loads the proxy by key and uses its stored type or the lookup; failures are logged and give
	 * null.
	 */
	public String getFileType(String aJid, String aFileProxyId) throws FastTrackException
	{
		try
		{
			return getFileTypeLocal(aJid, FileProxyUtil.getLocalHome().findByPrimaryKey(aFileProxyId));
		}
		catch (Exception e)
		{
			Logger.getLogger(JobLogEvent.getLoggerName(aJid)).error("Unable to retrieve file type of the file " + aFileProxyId, e);
		}
		return null;
	}

	/**
	 * Creates parent directories as needed and writes the content only when the file did not exist
	 * before; in that case it returns true. An existing file is left unchanged and gives false.
	 */
	public boolean createDummyFileIfNotExists(String aJid, BG_TURL anUrl, String content) throws FastTrackException
	{
		try
		{
			File argFile = new File(BGTypesNativeProxy.url2local(anUrl));
			// mkdirs will be called if not already exists
			argFile.getParentFile().mkdirs();
			argFile.getParentFile().setWritable(true);
			// return false if file already exists
			if (!argFile.createNewFile())
			{
				return false;
			}
			FileWriter outStream = new FileWriter(argFile);
			BufferedWriter writer = new BufferedWriter(outStream);
			try
			{
				writer.write(content);
				writer.close();
				return true;
			}
			catch (Exception e)
			{
				writer.close();
				// This exception is caught by the outer handler below, which logs it and wraps it
				// once more.
				throw FastTrackException.rollbackAndCreateException(aJid, "Unable to write into file.", e, getSessionContext());
			}
		}
		catch (Exception e)
		{
			logger.error("failed to create dummy file:" + anUrl.toString());
			logger.error(e.getMessage(), e);
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to create a file.", e, getSessionContext());
		}
	}
	
	public boolean createDummyFileIfNotExists(String aJid, BG_TURL anUrl) throws FastTrackException
	{
		return createDummyFileIfNotExists(aJid, anUrl, "dummy");
	}
	
	/**
	 * Writes a small HTML page whose meta refresh points at the Uri's URL, at the Uri's dummy file
	 * location. The context's shard id is used as the job id.
	 */
	public boolean createDummyFileIfNotExists( FastTrackContext aContext, Uri aUri) throws FastTrackException
	{
		try
		{
			BG_TURL anUrl = aUri.getDummyFileUrl(aContext);
			
			StringBuffer buffer = new StringBuffer(1000);
			buffer.append("<body>");
		    buffer.append("<meta HTTP-EQUIV=\"REFRESH\" content=\"0; url=");
		    buffer.append(aUri.getUrl(aContext));
		    buffer.append("\"</body>");		    
			return createDummyFileIfNotExists(aContext.getShardId(), anUrl, buffer.toString());
		}
		catch( Exception e )
		{
			logger.error(e.getMessage(), e);
			throw new FastTrackException(e.getMessage());
		}
	}

	/**
	 * Returns true only when this call created the file; an existing file gives false and is not
	 * modified.
	 */
	public boolean createEmptyFileIfNotExists(String aJid, BG_TURL anUrl) throws FastTrackException
	{
		try
		{
			File argFile = new File(BGTypesNativeProxy.url2local(anUrl));
			// mkdirs will be called if not already exists
			argFile.getParentFile().mkdirs();
			argFile.getParentFile().setWritable(true);
			// return false if file already exists
			return argFile.createNewFile();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to create a file.", e, getSessionContext());
		}
	}

	/**
	 * Returns false when nothing exists at the mapped path, and otherwise the result of
	 * File.delete.
	 */
	public boolean deleteFile(String aJid, BG_TURL anUrl) throws FastTrackException
	{
		try
		{
			File argFile = new File(BGTypesNativeProxy.url2local(anUrl));
			if (!argFile.exists())
			{
				return false;
			}
			return argFile.delete();
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to delete a file.", e, getSessionContext());
		}
	}

	/**
	 * Removes every proxy of the job directly, without the relation guard or thumbnail cleanup
	 * that removeFileProxyLocal applies.
	 */
	public void removeAllFileProxies(String aJid) throws FastTrackException
	{
		try
		{
			Iterator iter = FileProxyUtil.getLocalHome().findByJid(aJid).iterator();
			while (iter.hasNext())
			{
				FileProxy proxy = (FileProxy)iter.next();
				proxy.remove();
			}
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(aJid, "Unable to remove all file proxies for a job", e, getSessionContext());
		}
	}

	/**
	 * A failed configuration lookup becomes a CreateException, so the bean instance is never
	 * created and iConfiguration is never left null in use.
	 */
	public void ejbCreate() throws CreateException
	{
		try
		{
			iConfiguration = ConfigurationService.getService();
		}
		catch (Exception e)
		{
			throw new CreateException(e.getMessage());
		}
	}

	public void ejbPostCreate() throws CreateException
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbActivate()
	{
	}

	/**
	 * Stored by the container through setSessionContext and passed to every
	 * rollbackAndCreateException call.
	 */
	protected SessionContext iSessionContext = null;

	public void setSessionContext(SessionContext context)
	{
		iSessionContext = context;
	}
	
	protected SessionContext getSessionContext()
	{
		return iSessionContext;
	}

}
