/*
 * Builds URLs for WebCenter JSP pages and sends multipart POST requests to them. The replies come
 * back as text, as a thumbnail icon or as a downloaded file, or the built URL is opened in a
 * browser. A caller first sets project, document name or names and document or version ids on the
 * single shared instance, then calls an action method that reads those fields. Each request runs
 * getUrl, then getConnection, then getInputStream, which writes the password form part when no
 * active session is used and the closing boundary, then reads the reply. getBuffer and get turn
 * that reply into logged, timed text.
 */
package com.dorviza.enterprise.WCCaller;

import com.barco.bg.core.server.ui.general.BGUtilities;
import com.dorviza.enterprise.exception.WCRException;
import com.dorviza.enterprise.exception.WCRNotFoundException;
import com.dorviza.utl.mime.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WebCenterJSPCaller
{
	private static Logger logger = LoggerFactory.getLogger(WebCenterJSPCaller.class);	
	/**
	 * Boundary declared in the Content-Type header; sEndTransmission and the part delimiters
	 * written by WebCenterRegisterClient.addFormParameter must be this value prefixed with two
	 * dashes (the end marker also followed by two), so all of them change together.
	 */
	private static final String sBOUNDARY = "---------------------------7d31732a30332";
	private static final String sContentType = "MULTIPART/FORM-DATA;boundary=" + sBOUNDARY;
	private static final String sEndTransmission = "-----------------------------7d31732a30332--";
	private static final String sEncoding = "UTF8";
		
	// Input variables	
	private String iProject;
	private String iProjectComment;
	private String iTemplate;
	private String iDocumentName;
	private String[] iDocumentNames;
	private String iDocId;
	private String iDocVersionId;

	/**
	 * Created lazily by getInstance; its project and document fields persist between calls, so
	 * values set for one request stay until a setter overwrites them.
	 */
	private static WebCenterJSPCaller sInstance = null;	
	
	public static WebCenterJSPCaller getInstance() 
	{
		if (sInstance == null) {
		    // Before the first instance exists, the JVM-wide URL handler package property is set
		    // and the SunJSSE provider is added again; both affect every later connection in the
		    // process, not only this class.
		    System.setProperty("java.protocol.handler.pkgs","sun.net.ssl.internal.www.protocol");
		    java.security.Security.addProvider(java.security.Security.getProvider("SunJSSE"));
			sInstance = new WebCenterJSPCaller();
		}
		return sInstance;		
	}

	/**
	 * Selects one document for openViewer and clears any list from setDocumentNames, so at most
	 * one of the two fields is non-null after either setter.
	 */
	public void setDocumentName(String aDocumentName)
	{
		iDocumentName = aDocumentName;
		iDocumentNames = null;
	}
	
	public void setDocumentNames(String[] aDocumentNames)
	{
		iDocumentNames = aDocumentNames;
		iDocumentName = null;
	}


	
	public void setProject(String aProject)
	{
		iProject = aProject;
	}
		
	void setDocID(String aDocID)
	{
		iDocId = aDocID;
	}

	public void setDocVersionID(String aDocVersionID)
	{
		iDocVersionId = aDocVersionID;
	}
	
	void setProjectInformation(String aProject, String aProjectComment, String aTemplate)
	{
		iProject = aProject;
		iProjectComment = aProjectComment;
		iTemplate = aTemplate;
	}

	void setDocumentInformation(String aDocumentName, String aDataFilespec, String aViewsLocation, String aDocumentDescription, String aCheckinComment, boolean aCreateNewDocVersion, boolean aIsPDFForProofing)
	{
		iDocumentName = aDocumentName;
		iDocumentNames = null;
	}

	/**
	 * Returns the repository URL for page ending in '?' or '&', so callers append query parameters
	 * directly. With checkForActiveSession and an ACTIVE session the server session is reused
	 * through ;jsessionid=; otherwise the login and time zone offset are sent and the password
	 * travels in the form body. Throws WCRException when WCSession has no instance.
	 */
	public static String getUrl(String page, boolean checkForActiveSession) throws WCRException, UnsupportedEncodingException  
	{
		WCSession session = WCSession.getInstance();
		if (session == null)
			throw new WCRException("No active WCR session");
		StringBuilder builder = new StringBuilder();	
		builder.append(session.getRepositoryUrl());
		builder.append("/");
		builder.append(page);
		if (checkForActiveSession && WCSession.ACTIVE.equals(session.getStatus())) {
			builder.append(";jsessionid=");
			builder.append(escape(session.getSessionID()));
			builder.append("?");
		}
		else {
			// getRawOffset ignores daylight saving; dividing milliseconds by 60000 gives minutes,
			// e.g. UTC+1 gives 3600000 / 60000 = 60 and UTC-5 gives -300.
			int rawOffset = new GregorianCalendar().getTimeZone().getRawOffset() / 60000; // minutes
			builder.append("?");
			builder.append("username=");
			builder.append(URLEncoder.encode(session.getLogin(), sEncoding));
			builder.append("&timezoneOffset=");
			builder.append(String.valueOf(rawOffset));
			builder.append("&");
		}
		return builder.toString();
	}
	
	/**
	 * Adds Basic proxy credentials from the http.proxyUser and http.proxyPassword system
	 * properties; no header is added when the user property is absent or empty.
	 */
	private void setProxy(HttpURLConnection aConnection) throws IOException
	{		
		String login = System.getProperty("http.proxyUser");
		if (login != null && !login.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append(login);	
			String password = System.getProperty("http.proxyPassword");		
			if (password != null && password.length() > 0) {
				// Without a password only the login is encoded, with no colon; with user 'u' and
				// password 'p' the encoded text is 'u:p'.
				builder.append(":");
				builder.append(password);
			}
			String proxyCredentials = builder.toString();
			String encodedCredentials = base64(proxyCredentials);
			// The scheme can be overridden through http.proxyAuth and must carry its own trailing
			// space, since it is joined directly to the encoded credentials.
			String proxyAuth = System.getProperty("http.proxyAuth", "Basic ");
			aConnection.setRequestProperty("Proxy-Authorization", proxyAuth + encodedCredentials);
		}
	}

	/**
	 * Every request setting is made here, before getOutputStream connects; HttpURLConnection
	 * rejects such changes once connected.
	 */
	private void setUpConnection(HttpURLConnection aConnection) throws IOException 
	{
		aConnection.setDoOutput(true);
		aConnection.setDoInput(true);
		aConnection.setUseCaches(false);
		aConnection.setDefaultUseCaches(false);
		// Specify the content type.
		aConnection.setRequestMethod("POST");
		aConnection.setRequestProperty("Content-Type", sContentType);
		aConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
		// Allows 10 s to connect and 120 s of silence while reading the reply.
		aConnection.setConnectTimeout(10000);
		aConnection.setReadTimeout(120000);
		setProxy(aConnection);
	}
		
	private HttpURLConnection getConnection(String url) throws IOException
	{
		URL            anURL       = new URL(url);
		HttpURLConnection connection = (HttpURLConnection)  anURL.openConnection();		
		setUpConnection(connection);
		return connection;
	}

	/**
	 * params is appended raw after the prefix from getUrl, so it must already be URL-encoded and
	 * must not start with '?' or '&'.
	 */
	private HttpURLConnection getConnection(String page, String params, Boolean checkForActiveSession) throws Exception
	{
		String url = getUrl(page, checkForActiveSession);
		url += params;
		return getConnection(url);
	}

	private InputStream getInputStream(String page, String params, Boolean checkForActiveSession) throws Exception
	{
		HttpURLConnection connection = getConnection(page, params, checkForActiveSession);

		// Opening the output stream connects; the body is written in full and closed before the
		// reply is requested.
		OutputStream out = connection.getOutputStream();
		// Without the session the password goes in the form, out of the url.
		if (!checkForActiveSession || !WCSession.ACTIVE.equals(WCSession.getInstance().getStatus()))
			WebCenterRegisterClient.addFormParameter(out, "password", base64(WCSession.getInstance().getPassword()));
		// Write the terminating boundary.
		byte[] writeBytes = sEndTransmission.getBytes(sEncoding);
		out.write(writeBytes);
		out.flush();
		out.close();
		// Any failure to get the reply stream, an HTTP error status included, is rethrown as
		// WCRNotFoundException carrying the repository URL and the cause.
		try {
			// Read the response from the server
			return connection.getInputStream();
		}
		catch (Exception ex) {
			String url = WCSession.getInstance().getRepositoryUrl();
			throw new WCRNotFoundException(url, ex);
		}		
	}
	
	private BufferedReader getReader(String page, String params, Boolean checkForActiveSession) throws Exception
	{
		InputStream inputStream = getInputStream(page, params, checkForActiveSession);
		return new BufferedReader(new InputStreamReader(inputStream, sEncoding));
	}

	/**
	 * Reads the whole reply as UTF-8; readLine drops line terminators, so lines are joined with no
	 * separator. The elapsed time is logged in finally, so failed calls are timed too.
	 */
	private StringBuffer getBuffer(String page, String params, Boolean checkForActiveSession) throws Exception
	{
		long startTime = System.currentTimeMillis();
		try {
			StringBuffer buf = new StringBuffer();
			try (BufferedReader rd = getReader(page, params, checkForActiveSession)) {
				String sLine = null;
				while (null != (sLine = rd.readLine())) {
					buf.append(sLine);
				}
			}
			return buf;
		}
		finally {
			long diff = System.currentTimeMillis() - startTime;
			logger.info("time:" + diff + " - WebCenterJSPCaller - " + page + ((params == null || params.isEmpty()) ? "" :" - " + params));
		}
	}

	private String get(String page, String params, Boolean checkForActiveSession) throws Exception 
	{
		String response = getBuffer(page, params, checkForActiveSession).toString();
		logger.debug("Response received from WebCenter:" + response);
		return response;
	}
	
	/**
	 * Always tries the active session and passes the reply to WCRException.requireNoError before
	 * returning it; callers of the three-argument get skip that step.
	 */
	private String get(String page, String params) throws Exception 
	{
		String response = get(page, params, true);
		WCRException.requireNoError(response);
		return response;
	}
	
	public String getDocumentList() throws Exception
	{
		String page = "GetDocumentList.jsp";
		StringBuilder params = new StringBuilder();
		params.append("projectName=");
		params.append(escape(iProject));
		return get(page, params.toString());
	}

	/**
	 * Reads all thumbnail bytes into memory through readStream and builds the icon from them; the
	 * stream is closed before the timing is logged.
	 */
	public ImageIcon getThumbnail() throws Exception 
	{
		long startTime = System.currentTimeMillis();
		String page = "docgetthumbdata.jsp";
		StringBuilder params = new StringBuilder();
		params.append("docid=");
		params.append(escape(iDocId));
		try {
			try (InputStream stream = getInputStream(page, params.toString(), true)) {
				return new ImageIcon(readStream(stream));
			}
		}
		finally {
			long diff = System.currentTimeMillis() - startTime;
			logger.info("time:" + diff + " - WebCenterJSPCaller - " + page + " - " + params);
		}
	}

	/**
	 * Streams the version set by setDocVersionID into file, overwriting it. It passes false, so
	 * the username and form password path is used even when a session is active.
	 */
	public void getDocument(File file) throws Exception 
	{
		long startTime = System.currentTimeMillis();
		String page = "DownloadDocument.jsp";
		StringBuilder params = new StringBuilder();
		params.append("directdownload=1");
		params.append("&docversionid=");
		params.append(escape(iDocVersionId));
		try (
			InputStream stream = getInputStream(page, params.toString(), false);
			FileOutputStream out = new FileOutputStream(file);
		) {
			int BUFF_SIZE = 100000;
			byte[] buffer = new byte[BUFF_SIZE];
			int count = stream.read(buffer, 0, BUFF_SIZE);
			int totalCount = 0;
			// Copies until read returns 0 or -1; a 250000-byte reply is written as 100000, 100000
			// and 50000 bytes.
			while (count > 0) {
				totalCount += count;
				out.write(buffer, 0, count);
				count = stream.read(buffer, 0, BUFF_SIZE);
			}
			logger.debug("Number of bytes read:" + totalCount);
		}
		finally {
			long diff = System.currentTimeMillis() - startTime;
			logger.info("time:" + diff + " - WebCenterJSPCaller - " + page + " - " + params);
		}
	}
	
	public String getXMPData() throws Exception  
	{
		String page = "getdocumentxmpdata.jsp";
		StringBuilder params = new StringBuilder();
		params.append("documentVersionID=");
		params.append(escape(iDocVersionId));
		return get(page, params.toString());
	}
	
	/**
	 * Uses the three-argument get, so the reply is returned without the requireNoError check.
	 */
	public String createProject() throws Exception
	{
		String page = "CreateProject.jsp";
		StringBuilder params = new StringBuilder();
		params.append("ProjectName=");
		params.append(escape(iProject));
		params.append("&ProjectDescription=");
		params.append(escape(iProjectComment));
		params.append("&ProjectTemplateName=");
		params.append(escape(iTemplate));
		return get(page, params.toString(), true);
	}

	/**
	 * Builds a browser URL on the active session and opens it; launch failures are only logged,
	 * while exceptions from getUrl or escape still propagate.
	 */
	public void openViewer() throws Exception
	{
		String page = "OpenViewer.jsp";
		String url = getUrl(page, true);
		StringBuilder builder = new StringBuilder();
		builder.append("projectName=");
		builder.append(escape(iProject));				
		if (iDocumentName != null) {	
			builder.append("&DocumentName=");
			builder.append(escape(iDocumentName));
		}
		// Each listed name repeats the DocumentName parameter, e.g. names 'a' and 'b c' give
		// '&DocumentName=a&DocumentName=b+c'.
		if (iDocumentNames != null) {
			for (int i=0; i<iDocumentNames.length; i++) {
				builder.append("&DocumentName=");
				builder.append(escape(iDocumentNames[i]));
			}
		}
		url += builder.toString();
		try {
			boolean opened = BGUtilities.OpenURL(url);
			// the url carries session credentials, so only the page is reported
			if (!opened)
				throw new Exception("Could not launch url: " + page);
		}
		catch (Exception ex) {
			logger.error("CouldNotOpenURL" + page + ex.getMessage(), ex);	
		}
	}

	public void openProject() throws Exception
	{
		String page = "projdetails.jsp";
		String url = getUrl(page, true);
		StringBuilder builder = new StringBuilder();
		builder.append("projectName=");
		builder.append(escape(iProject));
		url += builder.toString();
		try {
			boolean opened = BGUtilities.OpenURL(url);
			// the url carries session credentials, so only the page is reported
			if (!opened)
				throw new Exception("Could not launch url:" + page);
		}
		catch (Exception ex) {
			logger.error("CouldNotOpenURL" + page + ex.getMessage(), ex);	
		}	
	}		
	
	/**
	 * Passes false, so the login, time zone offset and form password are sent instead of a
	 * jsessionid.
	 */
	public String getSessionXML() throws Exception
	{
		String page = "OpenSession.jsp";
		String params = "";
		return get(page, params, false);		
	}

	public String keepAlive() throws Exception
	{
		String page = "sessionalive.jsp";
		String params = "";
		// call must execute even though session is terminated.
		return get(page, params, true);			
	}

	public String closeSession() throws Exception
	{
		String page = "CloseSession.jsp";
		String params = "";
		// call must execute even though session is terminated.
		return get(page, params, true);		
	}

	/**
	 * Form-encodes as UTF-8; spaces become '+', so 'My Project' becomes 'My+Project'.
	 */
	private static final String escape(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value, sEncoding);	
	}

	/**
	 * Encodes the UTF-8 bytes of s; used for the proxy credentials and the form password.
	 */
	public static String base64(String s) throws UnsupportedEncodingException
	{
		return Base64.encodeBytes(s.getBytes(sEncoding));
	}

	/**
	 * Reads the stream to its end into one array. Bytes go into 30000-byte chunks; a chunk that
	 * fills completely starts another, and a partly filled one ends the read.
	 */
	private static byte[] readStream(InputStream inputStream) throws IOException 
	{
		Vector<byte[]> vector = new Vector<byte[]>();
		int count = 0;
		while (true) {
			byte[] buffer = new byte[30000];
			vector.add(buffer);
			int offset = 0;
			while (true) {
				int numRead = inputStream.read(buffer, offset, buffer.length - offset);
				if (numRead == -1)
					break;
				offset += numRead;
				count += numRead;
				if (offset == buffer.length)
					break;
			}
			if (offset < buffer.length)
				break;
		}
		byte[] result = new byte[count];
		int offset = 0;
		for (byte[] buffer : vector) {
			// With 65000 bytes the chunks hold 30000, 30000 and 5000, and the copies take
			// min(30000, 65000), min(30000, 35000) and 5000. With exactly 60000 bytes a third,
			// empty chunk exists and copies min(30000, 0) = 0 bytes.
			int numRead = Math.min(buffer.length, count);
			System.arraycopy(buffer, 0, result, offset, numRead);
			offset += numRead;
			count -= numRead;
		}
		return result;
	}
	
}
