package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.templatenames.T_TCFS;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a configuration string and parameters to establish an HTTP connection and Post a file to a Servlet. 
 */
public class WebCenterCaller {

	/**
	 * Builds a multipart/form-data POST of user, project and document fields for the upload
	 * servlet and returns the response text.
	 */
	private static org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(WebCenterCaller.class.getName());

	//Constants for the format of the MIME protocol
	private static final String BOUNDARY = "---------------------------7d31732a30332";

	private static final String SERVLETNAME = "UploadDocumentServlet";
	private static final String sEnc = "UTF8";

	/**
	 * Return codes of the setters and AddFileParameter. FILE_NOT_FOUND also means missing project
	 * or document information.
	 */
	private static final int OK = 0;
	private static final int FILE_NOT_FOUND = -1;
	private static final int IO_EXCEPTION = -2;

	private T_TName smartNameResolver;
				
	/**
	 * The URL and user fields belong to each instance; the constructor and SetUserInformation
	 * set them for this caller only.
	 */
	private String WebServerURL = null;
	private String login = null;
	private String password = null;
	private String company = null;

	private String project = null;
	private String folder = null;
	private boolean createproject = true;
	private boolean startapproval = true;
	private String documentname = null;
	private String datafilespec = null;
	private String checkincomment = null;
	private String documentDescription = null;
	
	private String templateName = null;

	private String sourceID = null;
	private boolean createnewdocversion = true;
	private FastTrackContext context;

	private String approvalDueDate;

	private Boolean isPDFProofing = false;


	
	/**
	* Initialize the WebCenterCaller with the Servlet URL. It's the only
	* mandatory variable that has to be set.
	* 
	* This method will fail is the webserverUrl string is not set.
	*  
	* @param webserverURL  The URL or IP address of the WebServer where the Servlet is hooked up
	* @param context The server context
	* 
	*/
	public WebCenterCaller(String webserverURL, FastTrackContext context) throws Exception {

		// A null or empty URL throws. Otherwise the servlet name is appended, so "base" becomes
		// "base/UploadDocumentServlet", and context must not be null. Four template sets are
		// loaded into the resolver for the current server tree.
		if (webserverURL != null && webserverURL.length() > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(webserverURL);
			buffer.append("/");
			buffer.append(SERVLETNAME);
			WebServerURL = new String(buffer.toString());
			this.context = context;

			//Initialize the smartNameResolver object.
			smartNameResolver = new T_TName();
			CFS_TProxy cfsProxy = this.context.getCfsProxy();
			String serverName = cfsProxy.GetServerTreeName().toLowerCase();
			T_TCFS.FillTempl(smartNameResolver, cfsProxy, serverName, "TaskTemplateNames", "PublishPagelist", null);
			T_TCFS.FillTempl(smartNameResolver, cfsProxy, serverName, "TaskUserTemplateNames", "PublishPagelist", null);
			T_TCFS.FillTempl(smartNameResolver, cfsProxy, serverName, "TemplateNames", "global", null);
			T_TCFS.FillTempl(smartNameResolver, cfsProxy, serverName, "TemplateNames", "user", null);
			smartNameResolver.SetUserLookupHandler(this.context);

		}
		else
			throw new Exception("Invalid Webserver URL");
	}

	/**
	* Set the Source GUID in the method. This is the unique identifier which is
	* know in the source application 
	* 
	* @param sourceGUID	Unique identifier in the source application
	* @return 0
	*/
	public int SetSourceID(String sourceGUID) {
		this.sourceID = sourceGUID;
		return 0;
	}
	
	/** 
	* Set the user information.
	*
	* @param theEmail the login used in webcenter
	* @param Thepassword the password of the user
	* @param Thecompany	The companyname that is used to identify the company
	* @return 0
	*/
	public int SetUserInformation(String theEmail, String Thepassword, String Thecompany) {

			// All three values must not be null. They are stored in this caller's fields.
			login = new String(theEmail);

		password = new String(Thepassword);
		company = new String(Thecompany);
		return 0;
	}

	/** 
	* Set whether an approval cycle has to be started.
	*
	*@param	approval	When approval is true an approval cycle is started
	* 
	* @return 0
	*/
	public int SetApproval(java.lang.Boolean approval) {
		// approval must not be null.
		this.startapproval = approval.booleanValue();

		return 0;

	}

	public int SetisPDFProofing(java.lang.Boolean ispdfproofing) {
		// Must not be null, because PostRequest unboxes it.
		this.isPDFProofing = ispdfproofing;

		return 0;

	}

	/**
	 * Set the approval duedate string. This string has to be in a format that
	 * webcenter can understand. It is only sent if approval is true.
	 *
	 *@param duedate	the approval due date
	 * 
	 * @return 0
	 */
	public int SetApprovalDueDate(String duedate) {
		this.approvalDueDate = duedate;
		return 0;

	}

	public int SetProjectInformation(java.lang.String projectName, java.lang.String folderName, boolean createproject) {
		// Both names are needed; otherwise FILE_NOT_FOUND is returned and the earlier values stay.
		if (projectName != null && folderName != null) {
			project = new String(projectName);
			folder = new String(folderName);
			this.createproject = createproject;
			return 0;
		}
		else
			return FILE_NOT_FOUND;
	}

	public int SetDocumentInformation(
		String documentName,
		String fileSpec,
		String previewSpec,
		String checkinText,
		boolean createnewdocversionval,
		String theDocumentDescription) {

		// Both specs must be non-empty, though previewSpec is not stored. When either is missing,
		// nothing changes and FILE_NOT_FOUND is returned.
		if (fileSpec != null && fileSpec.length() != 0 && previewSpec != null && previewSpec.length() != 0) {
			datafilespec = new String(fileSpec);
			if (documentName != null) {
				documentname = new String(documentName);
			}
			else {
				// Without a document name, the part after the last backslash is used:
				// "dir\file.pdf" gives "file.pdf". A backslash only at index 0 keeps the whole
				// spec. An empty name is kept as given.
				int posbackslash = datafilespec.lastIndexOf("\\");
				if (posbackslash > 0) {
					documentname = datafilespec.substring(posbackslash + 1, datafilespec.length());
				}
				else
					documentname = new String(datafilespec);
			}
			if (checkinText != null) {
				checkincomment = new String(checkinText);
			}
			else {
				// A missing check-in text is sent as an empty comment.
				checkincomment = new String("");
			}
			createnewdocversion = createnewdocversionval;

			documentDescription = theDocumentDescription;

			return 0;
		}
		else
			return FILE_NOT_FOUND;
	}

	/** Set the name of the xml file to be posted to the webserver. This call is ignored. */
	public int SetMetaDataSpec(String metaDataSpec) {

		return 0;
	}

	/** Set the name of the preview file to be posted to the webserver. This call is ignored. */
	public int SetPreviewSpec(String previewSpec) {

		return 0;
	}

	public int SetTemplateName(String templateName) {

		this.templateName = templateName;

		return 0;
	}

	/**
	 * Call the template name solver to resolve a string that is using macros.
	 * @param inString contains macros the should be resolved
	 * @return the resolved string
	 */
	private String evaluate(String inString) {
		return this.smartNameResolver.Resolve(inString);
	}

	public void AddFormParameter(OutputStream outputStream, String name, String value) throws IOException {

		StringBuffer buffer = new StringBuffer();

		// Every value goes through the name resolver, including the password and the fixed "true"
		// and "false" values.
		String notBackStageValue = evaluate(value);

		buffer.append("--" + BOUNDARY);
		buffer.append("\n");
		buffer.append("Content-Disposition: form-data; name=\"" + name + "\"\n");
		buffer.append("Content-Type: text/plain; charset=\"" + sEnc + "\"\n");
		buffer.append("\r\n");
		buffer.append(notBackStageValue);
		buffer.append("\r\n");
		outputStream.write(buffer.toString().getBytes(sEnc));

		// the password value is not logged
		logger.trace(name + " set to " + ("password".equals(name) ? "****" : notBackStageValue));
	}

	public int AddFileParameter(
		java.lang.String name,
		java.lang.String filename,
		java.lang.String contentType,
		DataOutputStream requestStream) {

		if (filename != null && filename.length() > 0) {
			try {
				FileInputStream fis = new FileInputStream(filename);
				DataInputStream is = new DataInputStream(fis);
				requestStream.writeBytes("--" + BOUNDARY);
				requestStream.writeBytes("\n");
				requestStream.writeBytes(
					"Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\n");
				requestStream.writeBytes("Content-Type: " + contentType + "\n");
				requestStream.writeBytes("\r\n");

				byte buff;

				try {
					// The loop ends only through EOFException, which closes the input and ends the
					// part with CRLF. Any other IOException gives IO_EXCEPTION.
					while (true) {
						buff = is.readByte();
						requestStream.write(buff);
					}
				}
				catch (EOFException e) {
					is.close();
					requestStream.writeBytes("\r\n");
				}

				return OK;
			}
			catch (IOException e2) {
				System.out.println("IO exception occured: " + e2.toString());
				return IO_EXCEPTION;
			}
		}
		else {
			System.out.println("Invalid filespec");
			return FILE_NOT_FOUND;
		}
	}

	public String EndTransmission() {
		// Closing delimiter: the boundary with "--" on both sides.
		String result = "--" + BOUNDARY + "--";
		return result;
	}

	public String PostRequest(String fileSpec) throws Exception {
		// Only the data file changes. The document name set earlier in SetDocumentInformation
		// stays.
		this.datafilespec = fileSpec;
		return PostRequest();
	}

	/**
	 * Sends one multipart body in UTF-8 with its fields in a fixed order. approvalduedate goes out
	 * only when approval is on and a date is set, and docdescription only when one is set.
	 * Response lines are joined without line breaks. An empty response, and the flag text compared
	 * below in any case, come back prefixed "ERROR:". Any other text is returned as is.
	 */
	public String PostRequest() throws Exception {
		URL url = new URL(WebServerURL);
		logger.info("Posting to WCR:"+WebServerURL);

		String result = null;

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setDefaultUseCaches(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", this.ContentTypeString());
		connection.setRequestProperty("Content-Transfer-Encoding", "binary");

		OutputStream outputStream = connection.getOutputStream();

		AddFormParameter(outputStream, "login", login);
		AddFormParameter(outputStream, "password", password);

		AddFormParameter(outputStream, "company", company);
		AddFormParameter(outputStream, "project", project);
		if (startapproval) {
			AddFormParameter(outputStream, "startapprovalcycle", "true");
			if (approvalDueDate != null) {
				AddFormParameter(outputStream, "approvalduedate", approvalDueDate);
			}
		}
		else
			AddFormParameter(outputStream, "startapprovalcycle", "false");

		if (createproject) {
			AddFormParameter(outputStream, "createproject", "true");
		}
		else
			AddFormParameter(outputStream, "createproject", "false");

		AddFormParameter(outputStream, "folder", folder);

		AddFormParameter(outputStream, "documentname", documentname);
		AddFormParameter(outputStream, "datafileUNC", datafilespec);

		if (this.documentDescription != null) { // not mandatory so only set it if it has been
			AddFormParameter(outputStream, "docdescription", this.documentDescription);
		}

		AddFormParameter(outputStream, "comment", checkincomment);
		AddFormParameter(outputStream, "sourceid", sourceID);
		AddFormParameter(outputStream, "projecttemplate", templateName);
		if (createnewdocversion) {
			AddFormParameter(outputStream, "createnewdocversion", "true");
		}
		else
			AddFormParameter(outputStream, "createnewdocversion", "false");

		if (isPDFProofing) {
			AddFormParameter(outputStream, "ispdfforproofing", "true");
		}
		else
			AddFormParameter(outputStream, "ispdfforproofing", "false");

		String endtxt = this.EndTransmission();
		outputStream.write(endtxt.getBytes(sEnc));
		outputStream.flush();
		outputStream.close();

		// Get response from the input stream
		BufferedReader responseStreamReader =
			new BufferedReader(new InputStreamReader(connection.getInputStream()));

		String line;
		StringBuffer stringBuffer = new StringBuffer();

		while (null != ((line = responseStreamReader.readLine()))) {
			stringBuffer.append(line);
		}
		responseStreamReader.close();
		connection.disconnect();
		result = stringBuffer.toString();
		if (result.length() == 0)
			result = "ERROR:no return value received from WebCenter";
		if (result.equalsIgnoreCase("BackStageOnSameIntranet==false")) {
			result = "ERROR:"+result;
		}
		
		return result;
	}

	public String ContentTypeString() {
		String result = null;
		// This boundary must match the one that opens each part.
		result = new String("MULTIPART/FORM-DATA;boundary=" + BOUNDARY);
		return result;
	}


	//************   Just for testing ******************
	
	

	public static void main(String[] args) {
		try {

			System.out.println("AccessUploadDocumentServlet init");

			WebCenterCaller peh = new WebCenterCaller("http://203.0.113.10:9080/ProjectCenter", null);

			String pdfspec = new String("c:\\temp\\P4568.pdf");
			String xmlspec = new String("c:\\temp\\P4568.xml");
			String previewspec = new String("c:\\temp\\P4568.jpg");

			peh.SetUserInformation("ADMIN", "", "");
			peh.SetProjectInformation("BackStage Project", "", true);
			peh.SetDocumentInformation("", pdfspec, "00001_0000000004", "Testing the Registration Servlet", true, "a doc description");
			peh.SetMetaDataSpec(xmlspec);
			peh.SetPreviewSpec(previewspec);
			String result = peh.PostRequest();
			System.out.print(result);

		}
		catch (Exception e) {
			System.out.println("Exception occured : " + e.toString());
		}

	}
}
