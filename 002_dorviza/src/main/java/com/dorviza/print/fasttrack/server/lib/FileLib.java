/*
 * Resolves job entities to their file proxies and URLs, and URLs back to the entities linked to
 * them, all through lookups on the FastTrackContext. getFileProxy and getUrl take an id whose
 * entity type is not known and try each entity kind in a fixed order. They move on whenever a
 * lookup throws FinderException, so the first kind that finds the id wins. The URL-based getters
 * search file proxies by the context's job id and the URL text. getFileInks asks a file server
 * proxy for a file's inks and numbers them.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TAnyNull;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackRuntimeException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FileLib
{
	protected static Logger logger = Logger.getLogger(FileLib.class.getName());

	/**
	 * The lookup order is IncomingFile, NormalizedFile, Imposition, ProofFileSet, ProofSet,
	 * RippedPlate, and then a bare FileProxy with that id; if none matches, it returns null. For a
	 * ProofSet the proxy from getImpFileProxy is returned. A NamingException at any step is
	 * rethrown as FastTrackRuntimeException.
	 */
	public static FileProxy getFileProxy(FastTrackContext pContext, String pEntityId)
	{
		FileProxy proxy = null;
		try
		{
			try
			{
				proxy = pContext.getIncomingFileElement(pEntityId).getTheFileProxy();
			}
			catch(FinderException e1)
			{
				try
				{
					proxy = pContext.getNormalizedFileElement(pEntityId).getTheFileProxy();
				}
				catch(FinderException e2)
				{
					try
					{
						proxy = pContext.getImpositionElement(pEntityId).getTheFileProxy();
					}
					catch(FinderException e3)
					{
						try
						{
							proxy = pContext.getProofFileSetElement(pEntityId).getTheFileProxy();
						}
						catch(FinderException e4)
						{
							try
							{
								proxy = pContext.getProofSetElement(pEntityId).getImpFileProxy();
							}
							catch(FinderException e5)
							{
								try
								{
									proxy = pContext.getRippedPlateElement(pEntityId).getTheFileProxy();
								}
								catch(FinderException e6)
								{
									try
									{
										proxy = pContext.getFileProxyElement(pEntityId);
									}
									catch(FinderException e7)
									{
										proxy = null;		
									}
								}
							}
						}
						
					}
				}
			}
		}
		catch(NamingException e)
		{
			throw new FastTrackRuntimeException(e);
		}
		return proxy;
	}


	/**
	 * Uses the same lookup order as getFileProxy but converts the proxy's URL with
	 * FastTrackToolBox.createUrl. A found entity with no proxy, or a proxy with no URL, gives
	 * null, and the search does not go on to later entity kinds in that case.
	 */
	public static BG_TURL getUrl(FastTrackContext pContext, String pEntityId)
	{
		BG_TURL url = null;
		try
		{
			try
			{
				IncomingFile f = pContext.getIncomingFileElement(pEntityId);
				url = null == f.getTheFileProxy() || null == f.getTheFileProxy().getUrl() ? null : FastTrackToolBox.createUrl(f.getTheFileProxy().getUrl());
			}
			catch(FinderException e1)
			{
				try
				{
					NormalizedFile f = pContext.getNormalizedFileElement(pEntityId);
					url = null == f.getTheFileProxy() || null == f.getTheFileProxy().getUrl() ? null : FastTrackToolBox.createUrl(f.getTheFileProxy().getUrl());
				}
				catch(FinderException e2)
				{
					try
					{
						Imposition f = pContext.getImpositionElement(pEntityId);
						url = null == f.getTheFileProxy() || null == f.getTheFileProxy().getUrl() ? null : FastTrackToolBox.createUrl(f.getTheFileProxy().getUrl());
					}
					catch(FinderException e3)
					{
						try
						{
							ProofFileSet f = pContext.getProofFileSetElement(pEntityId);
							url = null == f.getTheFileProxy() || null == f.getTheFileProxy().getUrl() ? null : FastTrackToolBox.createUrl(f.getTheFileProxy().getUrl());
						}
						catch(FinderException e4)
						{
							try
							{
								ProofSet f = pContext.getProofSetElement(pEntityId);
								url = null == f.getImpFileProxy() || null == f.getImpFileProxy().getUrl() ? null : FastTrackToolBox.createUrl(f.getImpFileProxy().getUrl());
							}
							catch(FinderException e5)
							{
								try
								{
									RippedPlate f = pContext.getRippedPlateElement(pEntityId);
									url = null == f.getTheFileProxy() || null == f.getTheFileProxy().getUrl() ? null : FastTrackToolBox.createUrl(f.getTheFileProxy().getUrl());
								}
								catch(FinderException e6)
								{
									try
									{
										FileProxy f = pContext.getFileProxyElement(pEntityId);
										url = null == f.getUrl() ? null : FastTrackToolBox.createUrl(f.getUrl());
									}
									catch(FinderException e7)
									{
										url = null;		
									}
								}
							}
						}
						
					}
				}
			}
		}
		catch(NamingException e)
		{
			throw new FastTrackRuntimeException(e);
		}
		return url;
	}
	
	/**
	 * Takes the first file proxy registered for this job under the URL's string form and returns
	 * its incoming file, or null when no proxy matches. pUrl must be non-null because toString is
	 * called on it.
	 */
	public static IncomingFile getIncomingFile(FastTrackContext pContext, BG_TURL pUrl)
	{
		IncomingFile file = null;
		Iterator iter = pContext.findFileProxyByJidUrlEx(pContext.getJobId(),pUrl.toString()).iterator();
		if (iter.hasNext())
		{
			file = ((FileProxy)iter.next()).getTheIncomingFile();
		}
		return file;
	}

	/**
	 * Works like getIncomingFile but returns the first matching proxy's normalized file.
	 */
	public static NormalizedFile getNormalizedFile(FastTrackContext pContext, BG_TURL pUrl)
	{
		NormalizedFile file = null;
		Iterator iter = pContext.findFileProxyByJidUrlEx(pContext.getJobId(),pUrl.toString()).iterator();
		if (iter.hasNext())
		{
			file = ((FileProxy)iter.next()).getTheNormalizedFile();
		}
		return file;
	}

	/**
	 * Works like getIncomingFile but returns the first matching proxy's imposition.
	 */
	public static Imposition getImposition(FastTrackContext pContext, BG_TURL pUrl)
	{
		Imposition imp = null;
		Iterator iter = pContext.findFileProxyByJidUrlEx(pContext.getJobId(),pUrl.toString()).iterator();
		if (iter.hasNext())
		{
			imp = ((FileProxy)iter.next()).getTheImposition();
		}
		return imp;
	}

	/**
	 * returns the inks of a file
	 *   
	 * @param pUrl The Url of the file
	 * @param pProxy The file server proxy used to query the file
	 * @return A vector containing the inks.
	 */
	public static Vector getFileInks(BG_TURL pUrl, FS_TProxy pProxy)  throws Exception
	{
		Vector result = null;
		// The request table names the wanted property, Inks, with a null placeholder value. The
		// reply maps that key to a Vector of per-ink Hashtables.
		Hashtable check = new Hashtable();
		check.put("Inks",BG_TAnyNull.sInstance);
		result = (Vector)pProxy.Query(pUrl,check).get("Inks");
		for (int i = 0 ; i < result.size() ; i++)
		{
			// Each ink dictionary is tagged in place with InkNr set to its position (the third ink
			// gets 2) before CommonLib.dict2inks converts the list.
			Hashtable ht = (Hashtable)result.get(i);
			ht.put("InkNr",new BG_TUInt32(i));
		}
		return CommonLib.dict2inks(result);
	}
	
	
	/**
	 * Starts an external reader process for the given path or URL, opening it at page 1, and
	 * returns without waiting for the process to end.
	 */
	public static void showPDF(String pUrl) throws Exception
	{
		Runtime.getRuntime().exec("\"c:\\program files\\adobe\\reader 8.0\\reader\\AcroRd32\" /A \"page=1\" "+pUrl);
	}

}
