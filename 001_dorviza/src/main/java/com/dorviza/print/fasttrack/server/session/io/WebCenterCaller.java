/*
 * Sends a document registration to an upload servlet under a given base URL as a multipart
 * form-data POST and returns the servlet's text reply. Callers configure an instance through the
 * Set methods, which store values in instance fields and return int status codes instead of
 * throwing. PostRequest then opens the connection, writes one form part per field, expanding each
 * value through the FastTrackContext, ends the body with the boundary terminator and reads the
 * reply into one string. PostRequest does not call AddFileParameter; the data file is sent only by
 * its path in the datafileUNC field.
 */
package com.dorviza.print.fasttrack.server.session.io;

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

import org.jboss.logging.Logger;

public class WebCenterCaller
{
    private static Logger logger = Logger.getLogger(WebCenterCaller.class.getName());
    
	/**
	 * Used both in the Content-Type header from ContentTypeString and between the form parts; the
	 * two must match for the server to split the body.
	 */
	private final static String BOUNDARY= "---------------------------7d31732a30332";
	private final static String SERVLETNAME="UploadDocumentServlet";
	/**
	 * Java charset alias for UTF-8, used by every getBytes call here.
	 */
	private final static String sEnc="UTF8";

	/**
	 * Status codes returned by the Set and Add methods; FILE_NOT_FOUND also reports missing
	 * project information.
	 */
	private static final int OK=0;               
	private static final int FILE_NOT_FOUND=-1;
	private static final int IO_EXCEPTION=-2;

	/**
	 * These four fields belong to each instance; the constructor and SetUserInformation set them
	 * for this caller only.
	 */
	private String WebServerURL=null;
	private String login=null;
	private String password=null;
	private String company=null;
	private String project=null;
	private String folder=null;
	private boolean createproject=true;
	/**
	 * With this default the form says "true" for startapprovalcycle unless SetApproval(false) was
	 * called.
	 */
	private boolean startapproval=true;
	private String documentname=null;
	private String datafilespec=null;
	private String checkincomment=null;
	private String  documentDescription=null;
	private String templateName=null;
	private String sourceID=null;
	private boolean createnewdocversion=true;
	private FastTrackContext context;
	private String approvalDueDate;
	/**
	 * Unboxed when PostRequest writes the ispdfforproofing field.
	 */
	private Boolean isPDFProofing=false;
	/**
	 * Rejects a null or empty base URL and appends "/UploadDocumentServlet", so a base of "base"
	 * posts to "base/UploadDocumentServlet".
	 */
	public WebCenterCaller(String theWebServerURL, FastTrackContext theContext) throws Exception
	{
		if ( theWebServerURL==null || theWebServerURL.length()<=0 ) 
		{
		    throw new Exception("Invalid Webserver URL");
		}
		WebServerURL=new String(theWebServerURL+"/"+SERVLETNAME);
		context = theContext;
	}

	public int SetSourceID(String sourceid) 
	{
		sourceID=sourceid;
		return OK;
	}

	public int SetUserInformation(String theLogin,String thePassword,String theCompany) 
	{
		// Each argument must be non-null, since new String(String) throws NullPointerException on
		// null.
		login=new String(theLogin);
		password=new String(thePassword);
		company=new String(theCompany);
		return OK;
	}

	public int SetApproval(Boolean startapproval)
	{
	    this.startapproval = startapproval;
	    return OK;
	}
	
	public int SetisPDFProofing(Boolean isPDFProofing)
	{
	    this.isPDFProofing = isPDFProofing;
	    return OK;
	}
	
	public int SetApprovalDueDate(String approvalDueDate)
	{
	    this.approvalDueDate = approvalDueDate;
	    return OK;
	}
	
	/**
	 * Returns FILE_NOT_FOUND and leaves the stored values unchanged when the project or folder is
	 * null.
	 */
	public int SetProjectInformation(String theProject,String theFolder,boolean thecreateproject)
	{
		if (theProject==null  || theFolder==null ) 
		{
		    return FILE_NOT_FOUND;
		}
		else 
		{
			project=new String(theProject);
			folder=new String(theFolder);
			createproject=thecreateproject;
		}
		return OK;
	}
	/**
	 * The data file type is only checked for being non-empty and is not stored.
	 */
	public int SetDocumentInformation(String theDocumentName,String theDataFileSpec,String theDatafileType,String theCheckinComment,boolean thecreatenewdocversion,String theDocumentDescription)
	{              
		if ( theDataFileSpec==null || theDataFileSpec.length()==0 || theDatafileType==null || theDatafileType.length()==0 ) 
		{
		    return FILE_NOT_FOUND;
		}
		else 
		{
			datafilespec=new String(theDataFileSpec);
			
			// without a document name, the file name is taken from the file path
			if ( theDocumentName!=null ) 
			{
			    documentname=new String(theDocumentName);
			}
			else 
			{
				// Only a backslash separates path parts, e.g. "c:\temp\a.pdf" gives pos 7 and the
				// name "a.pdf"; a backslash at index 0 keeps the whole path. An empty name is not
				// null and is kept as it is.
				int pos=datafilespec.lastIndexOf("\\");
				if ( pos>0 ) 
				{
				    documentname=datafilespec.substring(pos+1,datafilespec.length());
				}
				else 
				{
				    documentname=new String(datafilespec);
				}
			}
			
			if ( theCheckinComment!=null ) 
			{
			    checkincomment=new String(theCheckinComment);
			}
			else 
			{
			    checkincomment=new String("");
			}
			createnewdocversion=thecreatenewdocversion;

			documentDescription=theDocumentDescription;
		}
		return OK;
	}
	/**
	 * Ignores its argument and always returns OK; SetPreviewSpec below does the same.
	 */
	public int SetMetaDataSpec(String theMetaDataSpec)
	{
		return OK;
	}
	public int SetPreviewSpec(String thePreviewSpec)
	{
		return OK;
	}
	public int SetTemplateName(String theTemplateName)
	{
		templateName=theTemplateName;
		return OK;
	}
	
	/**
	 * Every form value passes through this, so the context decides the text that is sent.
	 */
	private String evaluate(String expression)
	{
	    return context.resolve(expression);
	}
	
	/**
	 * Writes one part: boundary line, disposition and content type headers, a blank line, the
	 * expanded value and a line end. The trace log shows "****" in place of the value when the
	 * field name is "password".
	 */
	public void AddFormParameter(OutputStream out,String name,String value) throws IOException
	{
	    StringBuffer body = new StringBuffer();
        value = evaluate(value);
	    
	    body.append("--" + BOUNDARY);
		body.append("\n");
		body.append("Content-Disposition: form-data; name=\""+name+"\"\n");
		body.append("Content-Type: text/plain; charset=\"UTF8\"\n");  
		body.append("\r\n");  
		body.append(value);  
		body.append("\r\n");  
		out.write(body.toString().getBytes(sEnc));
		logger.trace(name + " set to " + ("password".equals(name) ? "****" : value));
	}
	
	/**
	 * Streams the file byte by byte into a part named by theFileSpec. writeBytes writes only the
	 * low byte of each header character. Returns IO_EXCEPTION after printing the message when
	 * opening, reading or writing fails.
	 */
	public int AddFileParameter(String name,String theFileSpec,String filecontenttype,DataOutputStream out)
	{
		if ( theFileSpec==null || theFileSpec.length()<=0 ) 
		{
			System.out.println("Invalid filespec");
			return FILE_NOT_FOUND;
		}
		else 
		{
			try 
			{
				FileInputStream fin=new FileInputStream(theFileSpec);
				DataInputStream din = new DataInputStream(fin); 
				out.writeBytes("--" + BOUNDARY);
				out.writeBytes("\n");
				out.writeBytes("Content-Disposition: form-data; name=\""+name+"\"; filename=\""+theFileSpec+"\"\n");
				out.writeBytes("Content-Type: "+filecontenttype+"\n");  
				out.writeBytes("\r\n");  
				
				// copy the file until its end is reached
				try	
				{
					// The EOFException from readByte is the loop's only exit; the input is
					// closed on every path.
					while( true )
					{
						out.write(din.readByte());
					}
				}
				catch(EOFException  e) 
				{	
					out.writeBytes("\r\n");
				}
				finally
				{
					din.close();
				}
			}
			catch (IOException iox)
			{
				System.out.println("IO exception occured: "+iox.toString());
				return IO_EXCEPTION;
			}
		}
		return OK;
	}
	/**
	 * Closing delimiter of the multipart body: the boundary with two dashes before and after.
	 */
	public String EndTransmission()
	{
		return "--" + BOUNDARY+"--";
	}
	
	/**
	 * Replaces only the data file path; a document name derived earlier from another path stays as
	 * it was.
	 */
	public String PostRequest(String theDataFileSpec) throws Exception
	{
		datafilespec=theDataFileSpec;

		return PostRequest();
	}
	/**
	 * Fields go out in a fixed order; approvalduedate is sent only when approval is on and a date
	 * is set, and docdescription only when non-null. The reply is returned as text, never parsed.
	 */
	public String PostRequest() throws Exception
	{
		String request;
		URL url=new URL(WebServerURL);
		logger.info("Posting to WCR:" + WebServerURL);
		OutputStream out=null;
		logger.info("Opening HTTP connection to WebCenter");
		HttpURLConnection uc_post = (HttpURLConnection)url.openConnection();
		uc_post.setDoOutput(true);
		uc_post.setDoInput(true);
		uc_post.setUseCaches(false);
		uc_post.setDefaultUseCaches(false);
		uc_post.setRequestMethod("POST");
		// Headers must be set before getOutputStream, which fixes the request.
		uc_post.setRequestProperty("Content-Type", ContentTypeString());
		uc_post.setRequestProperty( "Content-Transfer-Encoding", "binary" );
		out = uc_post.getOutputStream();
		AddFormParameter(out,"login", login);
		AddFormParameter(out,"password", password);
		AddFormParameter(out,"company", company);
		AddFormParameter(out,"project", project);
		if(startapproval)
		{
			AddFormParameter(out,"startapprovalcycle", "true");
			if(approvalDueDate != null)
			{
				AddFormParameter(out,"approvalduedate", approvalDueDate);
			}
		}
		else
			AddFormParameter(out,"startapprovalcycle", "false");
		if ( createproject)
		{
		    AddFormParameter(out,"createproject", "true");
		}
		else 
		{
		    AddFormParameter(out,"createproject", "false");
		}
		AddFormParameter(out,"folder", folder);
		AddFormParameter(out,"documentname", documentname);
		AddFormParameter(out,"datafileUNC", datafilespec);
		if(documentDescription != null)
		{
			AddFormParameter(out,"docdescription", documentDescription);
		}
		
		AddFormParameter(out,"comment", checkincomment);//Comment to be used for the checkin event
		AddFormParameter(out,"sourceid", sourceID);
		AddFormParameter(out,"projecttemplate", templateName); // Name to be used for the project template for creating the project
		if ( createnewdocversion) 
		{
		    AddFormParameter(out,"createnewdocversion", "true");
		}
		else 
		{
		    AddFormParameter(out,"createnewdocversion", "false");
		}
		if(isPDFProofing)
		{
		    AddFormParameter(out,"ispdfforproofing", "true");
		}
		else 
		{
		    AddFormParameter(out,"ispdfforproofing", "false");
		}
		
		logger.info("Ending the tramsmission to WebCenter");
		out.write(EndTransmission().getBytes(sEnc));
		
		// The body is flushed and closed before getInputStream, which completes the request and
		// waits for the reply.
		out.flush();
		out.close();
		logger.info("Waiting for the response from WebCenter");
		BufferedReader sock_reader=null;
		StringBuffer contents = new StringBuffer();
		try
		{
			sock_reader=new BufferedReader(new InputStreamReader(uc_post.getInputStream()));
			logger.info("Reading from buffer");			  
			String line;
			
			// readLine drops line breaks and lines are joined without separators, e.g. "OK" and
			// "42" become "OK42".
			while ((null != (line = sock_reader.readLine())))
			{
			    contents.append(line);
			}
		}
		finally
		{
			if (sock_reader != null)
			{
				sock_reader.close();
				logger.info("Reader Closed");
			}
			// Runs even when reading fails, so the connection is released on every path after the
			// reply is opened.
			uc_post.disconnect();
			logger.info("Connection to WebCenter Closed");
		}
		request = contents.toString();
		// An empty reply and the servlet's intranet answer both come back with an "ERROR:" prefix.
		if(request.length() == 0)
		    request = "ERROR:no return value received from WebCenter";
		
		// this answer of the servlet is reported as an error
		if(request.equalsIgnoreCase("BackStageOnSameIntranet==false"))
		    request = "ERROR:" + request;
		return request;
	}

	public String ContentTypeString()
	{
		// Header value naming the same boundary the body uses.
		return new String("MULTIPART/FORM-DATA;boundary="+BOUNDARY);
	}
	/**
	 * Runs one upload with fixed sample values and a null context, printing the reply or the
	 * exception text.
	 */
	public static void main(String args[])
	{
		try
		{
			System.out.println("AccessUploadDocumentServlet init");
			WebCenterCaller cli = new WebCenterCaller("http://203.0.113.10:9080/ProjectCenter",null);
			String mypdf=new String("c:\\temp\\P4568.pdf");
			String mymetadataspec=new String("c:\\temp\\P4568.xml");
			String mypreviewspec=new String("c:\\temp\\P4568.jpg");
			cli.SetUserInformation("ADMIN","","");
			cli.SetProjectInformation("BackStage Project","",true);
			cli.SetDocumentInformation("",mypdf,"00001_0000000004","Testing the Registration Servlet",true,
				"a doc description");
			cli.SetMetaDataSpec(mymetadataspec);
			cli.SetPreviewSpec(mypreviewspec);
			String returnMessage = cli.PostRequest();
			System.out.print(returnMessage);
		}
		catch(Exception e)
		{
			System.out.println("Exception occured : "+e.toString());
		}
	}
}
