package com.dorviza.wfs.bs.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_EException;

import java.io.StringReader;
import java.net.URI;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Client for the "WFETasks" service. Each call sends a timeout, a method name and an argument
 * array over BGM_TClient.
 */
public class WFE_TProxy
{
	/*** Data members */

	// The client connection to the workflow server
	private BGM_TClient		iServer;

	/*** Constructor */
	public WFE_TProxy (String aHostname) throws Exception
	{
		iServer = new BGM_TClient (aHostname, "WFETasks");
	}

	public void CancelConnection ()
	{
		if (iServer != null)
			iServer.CancelConnection ();
	}


	/**
	*	Clear the server caches
	*/
	public boolean ClearCaches (String aProxyKey)
	{
		boolean lRet = false;
		try	{

			// Any failure, including a reply that is not a Boolean, gives false.
			Object lres = iServer.RPC (10000, "ClearCaches", new Object[] {aProxyKey});
			lRet = ((Boolean) lres).booleanValue ();

		}
		catch (Throwable e)
		{
			e.printStackTrace ();
		}
		return lRet;
	}

	/**
	 * List all workflows visible by this server
	 *
	 * @param aExtFilter		extension filter "xml" or ".xml" for example
	 * @return					URI matching the extension
	 */
	public URI[] ListWFs (String aExtFilter, boolean UncompressedOnly) throws Exception
	{
		// Every element must be a URI string. One malformed entry throws URISyntaxException and
		// fails the whole call.
		Vector lWFs = (Vector) iServer.RPC (60000, "ListWFs", new Object[] {aExtFilter, UncompressedOnly ? Boolean.TRUE : Boolean.FALSE});
		URI[] lUris = new URI [lWFs.size ()];
		int i=0;
		for (Iterator it = lWFs.iterator();it.hasNext();)
			lUris [i++] = new URI ((String) it.next ());
		return (lUris);
	}

    /**
     * List the parameters with their default
     *
     *
     * @param aURI			URI of the workflow
     */
    public Object ListWFParams (String aProxyKey, URI aURI, boolean UncompressedOnly) throws Exception
    {
			return iServer.RPC (30000, "ListWFParams", new Object[] {aProxyKey, aURI.toString (), UncompressedOnly ? Boolean.TRUE : Boolean.FALSE});
    }


	/**
	 * List all workflows being run by this server.
	 *
	 * @param aExtFilter		extension filter "xml" or ".xml" for example
	 * @return					URI matching the extension
	 */

	public URI[] FetchWFs (String aExtFilter) throws Exception
	{
		Vector lWFs = (Vector) iServer.RPC (60000, "FetchWFs", new Object[] {aExtFilter});
		URI[] lUris = new URI [lWFs.size ()];
		int i=0;
		for (Iterator it = lWFs.iterator();it.hasNext();)
			lUris [i++] = new URI ((String) it.next ());
		return (lUris);
	}

	/**
	 * Get the Job log of an existing job.
	 *
	 * @param aJobId				job ID
	 * @return					array of lines, or null
	 */
	public String[] getJobLog (String aJobId) throws Exception
	{
		String[] lLogLines = null;
		Object lres = iServer.RPC (60000, "getJobLog", new Object[] {aJobId});

		// A reply that is null or not a Vector gives null, not an empty array.
		if ((lres != null) && (lres instanceof Vector))
  	{
  		Vector lv = (Vector) lres;
  		lLogLines = new String [ lv.size () ];
  		// Throws ArrayStoreException if the reply holds anything other than Strings.
  		lv.toArray (lLogLines);
  	}
		return (lLogLines);
	}


	/**
	 * Get the Job attribute of an existing job.
	 *
	 * @param aJobId				job ID
	 * @return					array of lines, or null
	 */
	public String[] getJobAtt (String aJobId) throws Exception
	{
		String[] lJobAttLines = null;
		Object lres = iServer.RPC (60000, "getJobAtt", new Object[] {aJobId});
		if ((lres != null)	&& (lres instanceof Vector))
  	{
  		Vector lv = (Vector) lres;
  		lJobAttLines = new String [ lv.size () ];
  		lv.toArray (lJobAttLines);
  	}
		return (lJobAttLines);
	}

	/**
	 * Execute a Job attribute exec of an existing job.
	 *
	 * @param aJobId				job ID
	 * @param aExecName				name of the exec attribute to run now
	 * @return					0 if successful, error code else
	 */
	public int execJobAtt (String aJobId, String aExecName) throws Exception
	{
		// The reply must be an Integer. A null reply throws NullPointerException.
		return (((Integer) iServer.RPC (60000, "execJobAtt", new Object[] {aJobId, aExecName})).intValue());
	}

	/**
	 * Re-activate a on-hold job.
	 *
	 * @param aJobId	job identifier
	 * @return			error code: 0 if ok, error code otherwise
	 */
	public int releaseJob (String aJobId) throws Exception
	{
		return (((Integer) iServer.RPC (60000, "releaseJob", new Object[] {aJobId})).intValue());
	}
	
	
	/**
	 * Change the log4j trace level of a logger on the server
	 *
	 * @param aLogger	logger name
	 * @param aLevel	#{ALL, DEBUG, INFO, WARN, ERROR, OFF}
	 */
	public void SetLog4jLvl (String aLogger,String aLevel) throws Exception
	{
		iServer.RPC (10000, "SetLog4jLvl", new Object[] {aLogger,aLevel});
		return;
	}	

	/**
	 * Handy method to transform a String representing an XML document
	 * int the right XML object type, ie a Document for XML DOM
	 *
	 * @param	aDocumentBuilder	server documentBuilder for XML
	 * @param	aXML				String of XML
	 * @return the corresponding DOM Document, or null
	 */
	public static Document String2XMLDocument(DocumentBuilder aDocumentBuilder, String aXML) throws Exception
	{
		Document result = null;
		// A null builder or null XML gives null without parsing.
		if (aDocumentBuilder != null && aXML != null)
		{
			Object lLock = null;
			StringReader lStringReader = null;
			try
			{
				lStringReader = new StringReader(aXML);
				lLock = aDocumentBuilder;
				// DocumentBuilder is not guaranteed thread-safe, so callers sharing one builder
				// parse one at a time.
				synchronized (lLock)
				{
					result = aDocumentBuilder.parse(new InputSource(lStringReader));
				}
			}
			finally
			{
				if (lStringReader != null)
				{
					try
					{
						// A failure on close is ignored, so it never hides a parse result or a
						// parse exception.
						lStringReader.close();
					}
					catch (Throwable e)
					{ // don't care
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get string to present to the user from an exception. SOAP-related exceptions
	 * are replaced by a translated generic message.
	 * 
	 * @param	aExc		the exception
	 * @return					message to send to the user
	 */
	public static String BuildErrMsg (Exception aExc)
	{
		String lMsg = aExc.getMessage ();
		// Falls back to toString() when the exception has no message.
		if (lMsg == null)
			lMsg = aExc.toString ();
		String lExcClass = aExc.getClass ().getName ();
		// A non-empty BG_EException subclass name takes the place of the Java class name.
		if (aExc instanceof BG_EException)
		{
			String lSubClass = ((BG_EException) aExc).GetSubClassName ();
			if (lSubClass != null && lSubClass.length () > 0)
				lExcClass = lSubClass ;
		}
		// The match is case-sensitive on "SOAP" anywhere in the class name, and it replaces the
		// original message.
		if (lExcClass.indexOf ("SOAP") >= 0) {
			// send specific error message
			lMsg = Loc.translate ("nex.exc.soap");
		}
		return lMsg;
	}	
}
