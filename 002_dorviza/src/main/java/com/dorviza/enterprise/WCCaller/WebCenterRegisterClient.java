/*
 * Sends one multipart POST to UploadDocumentServlet under the given server URL, carrying login,
 * project, document and approval settings and, in one mode, the document file itself. Callers fill
 * the fields through the setters and then call post, which first sends with the test backdoor flag
 * set. In that mode chunked streaming is skipped and the data file is passed only as a path in
 * datafileUNC. If the server answers exactly BackStageOnSameIntranet==false, ignoring case, post
 * repeats the request and uploads the file bytes in chunked mode.
 */
package com.dorviza.enterprise.WCCaller;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WebCenterRegisterClient
{
	private static Logger logger = LoggerFactory.getLogger(WebCenterRegisterClient.class);	
	/**
	 * Chunk size of 131072 bytes for setChunkedStreamingMode, held as an Integer so it can go
	 * straight into Method.invoke.
	 */
	private static final Integer sChunkedTransferSize = 128 * 1024;
	/**
	 * 64 KiB buffer for copying the data file into the request body.
	 */
	private static final int sBUFFER_SIZE = 64 * 1024;
	private static final String sBOUNDARY = "---------------------------7d31732a30332";
	private static final String sContentType = "MULTIPART/FORM-DATA;boundary=" + sBOUNDARY;
	private static final String sEndTransmission = "-----------------------------7d31732a30332--";
	
	private static final String sSERVLETNAME = "UploadDocumentServlet";
	private static final String sEncoding = "UTF8";
    
	private String iWebServerURL;
	
	private String iLogin;
	private String iPassword;
	private boolean iTestBackdoor;
	
	private String iProject;
	private String iProjectComment;
	private String iFolder;
	private boolean iCreateProject;
	private boolean iUpdateProject;
	private String iTemplate;
	private String iDocumentName;
	private String iDataFilespec;
	private String iViewsLocation;
	private String iCheckinComment;
	private String iDocumentDescription;
	private boolean iCreateNewDocVersion;	
	private boolean iIsPDFForProofing;
	
	private String iDocVersionIDApproval;
	private java.util.Date iApprovalDueDate;
	private boolean iStartApproval;
	private boolean iStopApproval;
	
	private String iSourceID;
	
	/**
	 * Defaults ask the server to create and update the project and create a new document version;
	 * neither approval flag is sent as true until setApprovalParams is called.
	 */
	WebCenterRegisterClient(String serverUrl)
	{
		iWebServerURL = serverUrl + "/" + sSERVLETNAME;
		iTestBackdoor = false;
		iCreateProject = true;
		iUpdateProject = true;
		iCreateNewDocVersion = true;
		
		iStartApproval = false;
		iStopApproval = false;
	}

	void setSourceID(String aSourceID) {
		iSourceID = aSourceID;
	}
	
	void setUserInformation(String aLogin, String aPassword)
	{
		iLogin = aLogin;
		iPassword = aPassword;
	}
	
	void setTestBackdoor(boolean aValue)
	{
		iTestBackdoor = aValue;
	}
	
	void setProjectInformation(String aProject, String aProjectComment, String aFolder, boolean aCreateProject, String aTemplate, boolean aUpdateProject)
	{
		iProject = aProject;
		iProjectComment = aProjectComment;
		iFolder = aFolder;
		iCreateProject = aCreateProject;
		iUpdateProject = aUpdateProject;
		iTemplate = aTemplate;
	}
	
	void setDocumentInformation(String aDocumentName, String aDataFilespec, String aViewsLocation, String aDocumentDescription, String aCheckinComment, boolean aCreateNewDocVersion, boolean aIsPDFForProofing)
	{
		iDocumentName = aDocumentName;
		iDataFilespec = aDataFilespec;
		iCheckinComment = aCheckinComment;
		iDocumentDescription = aDocumentDescription;
		iCreateNewDocVersion = aCreateNewDocVersion;
		iViewsLocation = aViewsLocation;	
		iIsPDFForProofing = aIsPDFForProofing;
	}

	/**
	 * Stop is always the negation of start, so after this call exactly one of startapprovalcycle
	 * and stopapprovalcycle is sent as true.
	 */
	void setApprovalParams(String aDocVersionIDApproval, java.util.Date aApprovalDueDate, boolean aStartApproval)
	{
		iDocVersionIDApproval = aDocVersionIDApproval; 
		iApprovalDueDate = aApprovalDueDate;
		iStartApproval = aStartApproval;
		iStopApproval = !aStartApproval;
	}
	
	/**
	 * Writes one text part: delimiter line, disposition and content type headers, blank line,
	 * value and CRLF. A null name or value writes nothing, which leaves unset fields out of the
	 * request. WebCenterJSPCaller also uses it for its password part.
	 */
	static void addFormParameter(OutputStream out, String name, String value) throws Exception
	{
		if (value == null || name == null)
			return;
		StringBuffer sb = new StringBuffer();
		// Write the boundary.
		sb.append("-----------------------------7d31732a30332" );
		sb.append("\n" );
		// Write the filename attribute.
		sb.append("Content-Disposition: form-data; name=\"" + name + "\"" + "\n" );
		sb.append("Content-Type: text/plain; charset=\"" + sEncoding + "\"" + "\n" );
		sb.append("\r\n" );

		sb.append(value);
		sb.append("\r\n" );

		// Write the bytes to the stream.
		byte[] writeBytes = sb.toString().getBytes(sEncoding );
		out.write(writeBytes);		
	}
	
	private void addFormParameter(OutputStream out, String name, boolean value) throws Exception
	{
		String strValue = "false";
		if (value)
			strValue = "true";
		addFormParameter(out, name, strValue);
	}
		
	/**
	 * Turns on chunked streaming through reflection so the body is sent as written instead of
	 * buffered to learn its length. getMethod throws rather than returning null when the method is
	 * absent, and any failure is only logged while the upload continues in default mode.
	 */
	private void prepareForBigUpload(HttpURLConnection connection)
	{
		try {
		    Method method = connection.getClass().getMethod("setChunkedStreamingMode", int.class);
		    if (method != null) {
		    	logger.info("Transfering data in ChunkedStreamingMode");
		    	method.invoke(connection, sChunkedTransferSize);
		    }
		} 
		catch (Exception ex) {
			logger.error("Error while setting ChunkedStreamingMode", ex);
		}
	}
		
	/**
	 * The filename attribute carries filespec as given, full path included. A missing file throws
	 * from FileInputStream before any of this part is written.
	 */
	private void addFileParameter(String parameterName, String filespec, String mimeType, OutputStream out) throws Exception
	{
		logger.debug("Start sending bytes of " + filespec);
	    try (FileInputStream fs = new FileInputStream(filespec)) {

			// Set up the file upload fields.
			StringBuffer sb = new StringBuffer(80);
			sb.append("-----------------------------7d31732a30332" );
			sb.append("\n" );
			// Write the filename attribute.
			sb.append("Content-Disposition: form-data; name=\"" + parameterName + "\"; filename=\"" + filespec + "\"" + "\n" );
			sb.append("Content-Type: " + mimeType + "\n" );
			sb.append("\r\n" );

			byte[] writeBytes = sb.toString().getBytes(sEncoding );
			out.write(writeBytes);

			// The loop runs until read returns -1; a zero-length read just goes round again.
			int length = 0;
			byte[] buffer = new byte[sBUFFER_SIZE];
			//Read from the stream all the time
			while (length >= 0) {
				// Read from the stream.
				length = fs.read(buffer);

				// Write to the stream.
				if (length > 0) {
					out.write(buffer, 0, length);
				}
			}
			// CR LF ends the file part so the next delimiter starts on its own line.
			out.write(13);
			out.write(10);
			out.flush();
	    }
		logger.debug("Stop sending bytes of " + filespec);
	}
					
	/**
	 * Never throws: any failure is logged and its toString text is returned as the response, so
	 * callers get error text where a server reply would be. Streams are closed and the connection
	 * disconnected in finally on every path.
	 */
	private String doPost()
	{
		HttpURLConnection        aServletConnection = null;
		OutputStream out = null;
		BufferedReader rd = null;
	    try {
			URL            aServletURL = new URL(iWebServerURL);

			// Create a new connection object.
			aServletConnection = (HttpURLConnection) aServletURL.openConnection();
			aServletConnection.setDoOutput(true);
			aServletConnection.setDoInput(true);
			aServletConnection.setUseCaches(false);
			aServletConnection.setDefaultUseCaches(false);
			// Specify the content type.
			aServletConnection.setRequestMethod("POST");
			aServletConnection.setRequestProperty("Content-Type", sContentType);
			aServletConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
			// Skipped in backdoor mode, where no file bytes are sent.
			if (!iTestBackdoor)
				prepareForBigUpload(aServletConnection);

			out = aServletConnection.getOutputStream();
			
			addFormParameter(out, "login", iLogin);
			addFormParameter(out, "password", iPassword);
			
			addFormParameter(out, "project", iProject);
			addFormParameter(out, "projectcomment", iProjectComment);			
			addFormParameter(out, "projecttemplate", iTemplate);
			addFormParameter(out, "createproject", iCreateProject);
			addFormParameter(out, "updateproject", iUpdateProject);
			addFormParameter(out, "folder", iFolder);
			
			addFormParameter(out, "documentname", iDocumentName);
		
			addFormParameter(out, "sourceid", iSourceID);
			
			// Datafile
			if (iDataFilespec != null && !iTestBackdoor) {
  		        // Reached only outside backdoor mode with a data file; otherwise the else branch
  		        // sends just the path as datafileUNC, or nothing when it is null.
  		        String ext = "";
				// The text after the last dot becomes the MIME subtype, e.g. 'D:\jobs\Label.PDF'
				// gives 'application/pdf'; with no dot, or a dot only at index 0, ext stays empty
				// and the type is 'application/'.
				int pointpos = iDataFilespec.lastIndexOf(".");
				if (pointpos > 0)
				    ext = iDataFilespec.substring(pointpos + 1, iDataFilespec.length());				
				ext = ext.toLowerCase();
				String mimeType = "application/" + ext;
				addFileParameter("datafile", iDataFilespec, mimeType, out);
			}
			else 
				addFormParameter(out, "datafileUNC", iDataFilespec);
			
			addFormParameter(out, "viewslocation", iViewsLocation);
			addFormParameter(out, "comment", iCheckinComment);
			addFormParameter(out, "docdescription", iDocumentDescription);
			addFormParameter(out, "createnewdocversion", iCreateNewDocVersion);
			addFormParameter(out, "ispdfforproofing", iIsPDFForProofing);

			addFormParameter(out, "startapprovalcycle", iStartApproval);
			addFormParameter(out, "stopapprovalcycle", iStopApproval);				
			addFormParameter(out, "documentversionID", iDocVersionIDApproval);
			// convert date to milliseconds
			if (iApprovalDueDate != null) {
				// Sent as milliseconds since the epoch, as returned by Date.getTime.
				addFormParameter(out, "approvalduedate", Long.toString(iApprovalDueDate.getTime()));
			}
			// Write the terminating boundary.
			byte[] writeBytes = sEndTransmission.getBytes(sEncoding);
			out.write(writeBytes);
			out.flush();
			out.close();

			// Read the response from the server
			rd = new BufferedReader(new InputStreamReader(aServletConnection.getInputStream()));
			// The reader above is given no charset, so the reply is decoded with the platform
			// default, and its lines are joined with no separator.
			StringBuffer buf = new StringBuffer();
			String sLine = null;
			while (null != (sLine = rd.readLine())) {
				buf.append(sLine);
			}
			rd.close();			
			String response = buf.toString();
			logger.debug("Response received from WebCenter:" + response);
			return response;
	    }
	    catch (Exception ex) {
	    	logger.error("Exception while posting", ex);
	    	return ex.toString();
	    }
	    finally {
	    	try { if (rd != null) rd.close(); } catch (Exception e) { }
	    	try { if (out != null) out.close(); } catch (Exception e) { }
	    	if (aServletConnection != null)
	    		aServletConnection.disconnect();
	    }
	}
	
	/**
	 * Always starts with the backdoor flag set; the second attempt happens only on that exact
	 * reply, and the flag stays false afterwards. Any other reply, error text from doPost
	 * included, is returned from the first attempt.
	 */
	String post()
	{
		setTestBackdoor(true);
		String response = doPost();
        logger.debug(response);
        
        if (response != null && response.compareToIgnoreCase("BackStageOnSameIntranet==false")==0) {
			setTestBackdoor(false);
			response = doPost();
	        logger.debug(response);
		}
        return response;
	}
}
