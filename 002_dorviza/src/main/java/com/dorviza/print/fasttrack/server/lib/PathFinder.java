/*
 * Resolves a file name against a root directory by trying ever longer trailing parts of its path
 * and returning a BG_TURL for the first one that exists on disk. find(String) normalizes and
 * splits the name. The private find builds candidates from the tail, and exists answers from two
 * per-instance caches before calling existsDo. existsDo prefixes root, percent-escapes the result
 * and hands it to JDFFileSpecURL2File, which tries several URL-to-file conversions.
 * createPlaceHolder builds a URL under root from the last name segment alone.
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

public class PathFinder {
	String root;
	/**
	 * Maps each sub-path that resolved to its URL; deadends holds sub-paths that did not, so
	 * neither is probed again.
	 */
	Hashtable found=new Hashtable();
	HashSet deadends=new HashSet();
	private static Logger logger = Logger.getLogger(PathFinder.class.getName());

	
	/**
	 * Tries up to four conversions in order, stopping at the first whose file exists: a direct
	 * file URI, the string as a BG_TURL, the parsed URI's string form as a BG_TURL, then the
	 * FromHex form. Each failure is logged at debug and swallowed.
	 */
	public static BG_TURL JDFFileSpecURL2File(String JDFFileSpecURL) {
	   	File urf=null;
		URI pathuri = null;
		BG_TURL url=null;
		try {
			pathuri = new URI(JDFFileSpecURL);
			String host = pathuri.getAuthority();
	        String query = pathuri.getQuery();
	        String ref = pathuri.getFragment();
	        // new File(URI) rejects URIs with an authority, query or fragment, so only plain URIs
	        // take this route.
	        if ((host == null) && (query == null) && (ref == null))
	        {
	           urf=TestFile(new File(pathuri));
	           if (urf!=null) url=new BG_TURL(JDFFileSpecURL);
	        }
		} catch (Throwable e) {
			logger.debug("JDF URL problem(A1):"+JDFFileSpecURL);
		}
        if (urf==null) {
			try {
	        	url=new BG_TURL(JDFFileSpecURL);
	        	urf=TestFile(new File( BGTypesNativeProxy.url2local(url)));
			} catch (Throwable e) {
				logger.debug("JDF URL problem(A2):"+JDFFileSpecURL);
			}
		}
		// Runs only when the string parsed as a URI in the first step.
		if ((urf==null) && (pathuri!=null))
		{
			try {
				url=new BG_TURL(pathuri.toString());
				urf=TestFile(new File( BGTypesNativeProxy.url2local(url)));
			} catch (Throwable e) {
				logger.debug("JDF URL problem(A3):"+JDFFileSpecURL);
			}
		}
		if (urf==null)
		{
			try {
				url=new BG_TURL(BG_TURL.FromHex(JDFFileSpecURL, true));
				urf=TestFile(new File(BGTypesNativeProxy.url2local(url)));
			} catch (Throwable e) {
				logger.debug("JDF URL problem(A4):"+JDFFileSpecURL);
			}
		}	
		if (urf==null) return null;
				
		// urf is only non-null when TestFile saw the file, so this checks existence again at
		// return time.
		return (urf.exists()  ? url : null);
	}
	private  File TestFileRelativeURI(File rParent,String JDFFileSpecURL)
	{
		File urf=null;
		try {
			URI pathuri=rParent.toURI().resolve(JDFFileSpecURL);
			urf=TestFile(new File(pathuri));
		} catch (Throwable e) {
			logger.debug("BSPageImporter:JDF URL problem(B1)"+JDFFileSpecURL);
		}
		return urf;
	}
	/**
	 * Returns the file only when it is non-null and exists, otherwise null.
	 */
	private static File TestFile(File testFile)
	{
		File rc=null;
		if((testFile!=null)&&(testFile.exists())) rc=testFile;
		return rc;
	}
	
	
	/**
	 * Root always ends in a slash and uses forward slashes, e.g. "C:\data" becomes "C:/data/", so
	 * sub-paths can be appended directly.
	 */
	public PathFinder(String rootLoc) throws UnsupportedEncodingException {
		if (!(rootLoc.endsWith("/")||(rootLoc.endsWith("\\")))){
			rootLoc+="/";
		}
		root=rootLoc.replace("\\","/");
		
	}
	
	

	/**
	 * Percent-encodes only the listed characters; '/' and ':' pass through unchanged. For example
	 * "a b%.ps" becomes "a%20b%25.ps". Null or empty input gives "".
	 */
	public static String escape(String text) {
        if (text == null || text.length() == 0)
            return("");

        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case ' ':
                buffer.append("%20");
                break;
 
            case '#':
                buffer.append("%23");
                break;
            case '$':
                buffer.append("%24");
                break;
            case '&':
                buffer.append("%26");
                break;
            // Char code 176 is written as its hex value, %B0.
            case 176:
            	buffer.append("%B0");	
            	break;
            case '+':
                buffer.append("%2B");
                break;
            case '~':
                buffer.append("%7E");
                break;
            case '^':
                buffer.append("%5E");
                break;
            case '=':
                buffer.append("%3D");
                break;
            case '?':
                buffer.append("%3F");
                break;
            case '"':
                buffer.append("%22");
                break;
            case '[':
                buffer.append("%5B");
                break;
            case ']':
                buffer.append("%5D");
                break;
            case '{':
            	buffer.append("%7B");
                break;
            case '}':
            	buffer.append("%7D");
                break;
            case '|':
            	buffer.append("%7C");
                break;
            case '<':
            	buffer.append("%3C");
                break;
            case '>':
            	buffer.append("%3E");
                break;
            case ';':
            	buffer.append("%3B");
                break;
            case '%':
            	buffer.append("%25");
                break;
            case ',':
            	buffer.append("%2C");
                break;
            
            default:
                buffer.append(ch);
            }
        }

        return buffer.toString();
    }
	
	/**
	 * Exceptions are printed and turned into null, which exists records as a dead end.
	 */
	private BG_TURL existsDo(String subPath){
		try {
			String postScriptExptfilename=root+subPath;
			logger.trace("looking up: "+postScriptExptfilename);
			String url=escape(postScriptExptfilename);
			logger.trace("escaped: "+url);
			return JDFFileSpecURL2File(url);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	public String getRoot(){
		return root;
	}
	
	/**
	 * Results are cached per instance, so a file created or removed after its first lookup is not
	 * seen again.
	 */
	private BG_TURL exists(String subPath){
		if (found.containsKey(subPath)){
			logger.trace("Hit exists: "+subPath);
			return (BG_TURL) found.get(subPath);
		} else if (deadends.contains(subPath)){
			logger.trace("Hit non existing: "+subPath);
			return null;
		} 
		BG_TURL u=existsDo(subPath);
		if (u!=null){
			found.put(subPath,u);
			return u;
		} else {
			deadends.add(subPath);
			return null;
		}
	}
	
	/**
	 * Parts ["x","jobs","a.pdf"] are tried as "a.pdf", then "jobs/a.pdf", then "x/jobs/a.pdf",
	 * each under root. The shortest existing match wins.
	 */
	private BG_TURL find(String[] remainingparts){
		String path="";
		for (int i=remainingparts.length-1;i>=0;i--){
			String test=remainingparts[i]+path;
			BG_TURL u=exists(test);
			if (u!=null){
				return u;  			//Found
			} else {
				path="/"+test;
			}
		}
		return null; // Not found
	}
	
	public BG_TURL find(String filetofind) throws UnsupportedEncodingException{
		// Only %20 is decoded, to a space, because existsDo escapes the name again before
		// resolving it.
		String cleaned=filetofind.replace("file:","").replace("\\","/").replace("%20"," ");
		String[] remainingparts=cleaned.split("/");
		BG_TURL rc=find(remainingparts);
		logger.info("Searching "+cleaned+" found "+rc);
		return rc;
	}
	
	public BG_TURL createPlaceHolder(String filename) throws Exception{
		filename=filename.replace("\\","/").replace("cid:","");
		String[] remainingparts=filename.split("/");
		// Directories are dropped, so "cid:img/logo.png" becomes root plus "logo.png". Whether the
		// file exists is not checked.
		String finalFileName=root+remainingparts[remainingparts.length-1];
		logger.info("PlaceHolder url created"+finalFileName);
		return new BG_TURL(escape(finalFileName));
		
	}
}
