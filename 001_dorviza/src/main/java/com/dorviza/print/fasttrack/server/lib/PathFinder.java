/*
 * Resolves a file reference into a BG_TURL that points at an existing file under a configured root
 * folder. find(String) normalises the input, splits it into segments and tries ever longer
 * trailing parts of it under the root, starting with the last segment. Each try goes through
 * exists, which caches hits and misses for the life of the instance, then existsDo, which prefixes
 * the root, percent-escapes the string and hands it to JDFFileSpecURL2File. That static method
 * tries several ways of turning the string into a BG_TURL and a local file, and keeps the first
 * that exists. createPlaceHolder builds a URL under the root from the last path segment without
 * checking that it exists.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashSet;
import java.util.Hashtable;

import org.jboss.logging.Logger;

public class PathFinder
{
	static private Logger logger = Logger.getLogger(PathFinder.class.getName());
	String root;
	/**
	 * Maps a root-relative, unescaped path to the BG_TURL found for it; it is filled only by
	 * exists and never cleared.
	 */
	Hashtable found = new Hashtable();
	/**
	 * Root-relative paths already known to have no file, so repeated misses skip the file system;
	 * it is never cleared, so a file created after a miss stays unfound for this instance.
	 */
	HashSet deadends = new HashSet();

	/**
	 * Tries up to five conversions in order, each only while no existing file has been found: a
	 * plain java URI, the BG_TURL constructor, BG_TURL.FromString2, BG_TURL from the parsed URI's
	 * text, and BG_TURL from FromHex. Each failure is logged at debug level and the next is tried;
	 * the BG_TURL of the first existing file is returned, otherwise null.
	 */
	public static BG_TURL JDFFileSpecURL2File(String inFile)
	{
		java.io.File result = null;
		String author = null;
		URI uri = null;
		BG_TURL grUrlJDFFile = null;
		try
		{
			uri = new URI(inFile);
			author = uri.getAuthority();
			String query = uri.getQuery();
			String fragment = uri.getFragment();
			// File(URI) rejects URIs with an authority, query or fragment, so such input goes
			// straight to the BG_TURL attempts.
			if (author==null && query==null && fragment==null)
			{
				File firstTry = TestFile(new File(uri));
				if (firstTry!=null)
				{
					grUrlJDFFile = new BG_TURL(inFile);
					result = firstTry;
				}
			}
		}
		catch (Throwable ee) 
		{
			logger.debug("JDF URL problem(A1):"+inFile);
		}				
		if (result==null)
		{
			try
			{
				grUrlJDFFile = new BG_TURL(inFile);
				result = TestFile(new File(BGTypesNativeProxy.url2local( grUrlJDFFile)));
			}
			catch (Throwable ee) 
			{
				logger.debug("JDF URL problem(A2):"+inFile);
			}				
		}
		if (result==null)
		{
			try
			{
				grUrlJDFFile = BG_TURL.FromString2(inFile);
				result = TestFile(new File(BGTypesNativeProxy.url2local( grUrlJDFFile)));
			}
			catch (Throwable ee) 
			{
				logger.debug("JDF URL problem(A2.2):"+inFile);
			}				
		}
		if (result==null)
		{
			// uri stays null when inFile did not parse as a URI, and then this attempt is skipped.
			if (uri!=null)
			{
				try
				{
					grUrlJDFFile = new BG_TURL(uri.toString() );
					result =  TestFile(new File(BGTypesNativeProxy.url2local( grUrlJDFFile)));				
				}
				catch (Throwable ee) 
				{
					logger.debug("JDF URL problem(A3):"+inFile);
				}				
			}
		}
		if (result==null)
		{
			try
			{
				grUrlJDFFile = new BG_TURL(BG_TURL.FromHex(inFile, true));
				result =  TestFile( new File(BGTypesNativeProxy.url2local( grUrlJDFFile)));
			}
			catch (Throwable ee) 
			{
				logger.debug("JDF URL problem(A4):"+inFile);
			}				
		}
		if (result!=null && result.exists())
			return grUrlJDFFile;
		return null;
	}
	
	/**
	 * Resolves inFile against the URI of childFileReference, so a file /data/job/a.jdf and
	 * "pages/p1.pdf" give /data/job/pages/p1.pdf; returns it only if it exists, and null otherwise
	 * or on any error.
	 */
	private File TestFileRelativeURI(File childFileReference, String inFile) 
	{
		File tryThis = null;
		try
		{
			java.net.URI tryURIThis = childFileReference.toURI().resolve(inFile);
			tryThis = new File(tryURIThis);
			tryThis = TestFile(tryThis);
		}
		catch (Throwable ee) 
		{
			logger.debug("BSPageImporter:JDF URL problem(B1)"+inFile);
		}		
		return tryThis;
	}
	
	private static File TestFile(File childFileReference) 
	{
		File result = null;
		if (childFileReference!=null && childFileReference.exists())
			result = childFileReference;
		return result;
	}				

	
	
	/**
	 * A root such as "C:\jobs" gets "/" appended and its backslashes converted, giving "C:/jobs/",
	 * so root-relative paths can be appended directly.
	 */
	public PathFinder(String aRoot) throws UnsupportedEncodingException {
		if (!aRoot.endsWith("/") && !aRoot.endsWith("\\"))
		{
			aRoot = aRoot+"/";
		}
		root = aRoot.replace("\\", "/");
	}
	
      /**
       * Characters not listed are copied unchanged, so "/" and ":" keep a path's structure: "a
       * b#1" becomes "a%20b%231". Because "%" is itself escaped, already escaped input is escaped
       * again, so "%20" becomes "%2520".
       */
      public static String escape(String s) 
      {     	  

          if (s == null || s.length() == 0) 
              return "";
          StringBuffer b = new StringBuffer(s.length());
          /* Percent-escapes characters that are unsafe in URLs */
          for (int i = 0; i < s.length(); i++) 
          {
              char c = s.charAt(i);
              switch (c) 
              {
                  case ' ': b.append("%20"); break;
                  case '"': b.append("%22"); break;
                  case '#': b.append("%23"); break;
                  case '$': b.append("%24"); break;
                  case '%': b.append("%25"); break;
                  case '&': b.append("%26"); break;
                  case '+': b.append("%2B"); break;
                  case ',': b.append("%2C"); break;
                  case ';': b.append("%3B"); break;
                  case '<': b.append("%3C"); break;
                  case '=': b.append("%3D"); break;
                  case '>': b.append("%3E"); break;
                  case '?': b.append("%3F"); break;
                  case '[': b.append("%5B"); break;
                  case ']': b.append("%5D"); break;
                  case '^': b.append("%5E"); break;
                  case '{': b.append("%7B"); break;
                  case '|': b.append("%7C"); break;
                  case '}': b.append("%7D"); break;
                  case '~': b.append("%7E"); break;
                  case '\u00b0': b.append("%B0"); break;
                  default:
                      b.append(c);
                  break;
              }
          }
          return b.toString();
      }


	private BG_TURL existsDo(String path) 
	{
		BG_TURL found = null;
		try {
			// The root is prefixed before escaping, so characters in the root are escaped too.
			path = root + path;
			logger.trace("looking up: "+path);
			path = escape(path);
			logger.trace("escaped: "+path);
			found = JDFFileSpecURL2File(path);		    
		}
		catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return found;
	}

	public String getRoot() {
		return root;
	}

	/**
	 * Cache keys are the unescaped root-relative paths passed in by find.
	 */
	private BG_TURL exists(String path) 
	{
		if (found.containsKey(path))
		{
			logger.trace("Hit exists: "+path);
			return (BG_TURL) found.get(path);
		}
		if (deadends.contains(path))
		{
			logger.trace("Hit non existing: "+path);
			return null;
		}
		BG_TURL aFound = existsDo(path);
		if (aFound!=null)
		{
			found.put(path,aFound);
			return aFound;
		}
		deadends.add(path);
		return null;
	}

	/**
	 * Starts at the last segment and adds one segment to the left per step, returning the first
	 * hit. For segments "", "x", "job", "a.pdf" it tries "a.pdf", "job/a.pdf", "x/job/a.pdf", then
	 * "/x/job/a.pdf". An empty array gives null.
	 */
	private BG_TURL find(String[] path) 
	{
		String right= "";
		for (int i = path.length-1; i>=0; i--)
		{
			String current = path[i];
			current = current+right;
			BG_TURL exists = exists(current);
			if (exists!=null)
			{
				return exists; 
			}
			right = "/"+current;
		}
		return null;
	}

	public BG_TURL find(String path) throws UnsupportedEncodingException 
	{
		// Every "file:" is removed and only "%20" is decoded, since escape later encodes spaces
		// again; "file:/C:/in/job%201/a.pdf" becomes "/C:/in/job 1/a.pdf".
		String path1 = path.replace("file:", "").replace("\\", "/").replace("%20", " ");
		BG_TURL found = find (path1.split("/"));
		logger.info("Searching "+ path1+ " found "+found);
		return found;		
	}
	
	public BG_TURL createPlaceHolder(String path) throws Exception
	{		
		// "cid:abc/p1.pdf" leaves the last segment "p1.pdf", giving the escaped root plus
		// "p1.pdf". Input made only of slashes splits into an empty array and throws.
		String[] pathx = path.replace("\\", "/").replace("cid:", "").split("/");	
		String placeHolder = pathx[pathx.length-1];
		String full = root + placeHolder;
		logger.info("PlaceHolder url created"+full);
		return new BG_TURL (PathFinder.escape(full));
	}

}
