/*
 * Uploads a job's JDF page list to a remote approval site and keeps one cached connection per
 * configured site. createWebConnections reads every site under "Remote Approval Sites/Instances/"
 * and caches those whose site class is "WebCenter"; each constructor also registers a WebListener
 * for the site's host and port. The static uploadJDF finds the site name in the ticket, reuses or
 * creates the connection, and calls the instance uploadJDF. That method builds a WebCenterCaller,
 * fills it from the ticket through parseTicket, and posts the local file of the approval URL.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.utl.UTL_TDateSelector;
import com.barco.bg.print.publish.utils.ConfigInstance;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.services.BGTypesNative;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.utl.crypto.secdc;
import com.dorviza.wcrwf.WebCenterNamingProviderInfo;

import java.io.IOException;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

import org.jboss.logging.Logger;

public class WebConnection
{
  private static Logger logger = Logger.getLogger(WebConnection.class.getName());
  
  private String connectionID;
  /**
   * Field initializers run before the constructor body, so this name exists when the constructor
   * copies it into connectionID; an exception from getServerName aborts the construction.
   */
  private String connectionName = getServerName() + "_FastTrack";
  
  /**
   * Site name to WebConnection, shared by all static calls; filled both by createWebConnections
   * and by the static uploadJDF.
   */
  private static Hashtable instances = new Hashtable();
  
  
  
  private String webSite;
  private String username;
  /**
   * Holds the base64 form of the ticket's password, or "" when the ticket gives none; parseTicket
   * resets it on every call.
   */
  private String password;
  private String siteClass;
  


  public String getSiteClass()
  {
    return siteClass;
  }

  
	/**
	 * Returns the job's due date shifted by the ticket's "ApprovalDueDate" selector table, or null
	 * when the table is missing or anything fails, so callers must treat null as "no due date".
	 */
	private Date calculateApprovalDueDate(Hashtable params, FastTrackContext context)
	{
		try
		{
			Hashtable apParam = (Hashtable)params.get("ApprovalDueDate");
			if (apParam == null)
			{
				logger.warn("Could not find approval info in ticket");
				return null;
			}
			// The job's own due date is the base that the selector values are applied to.
			Date jobDate = context.getJobServerProxy().GetJob(context.getJobId()).getDueDate(); 
			Date plusDate = UTL_TDateSelector.DateSelectorPanel4Value2Date(jobDate, apParam);
			if (plusDate == null) 
			{
				// A null job date is reported separately from a failed calculation so the logged
				// message shows which step failed.
				if (jobDate == null) throw new FastTrackException("Job due date could not be retrieved");
				throw new FastTrackException("Approval due date could not be calculated");
			}
			return plusDate;
		}
		catch (Throwable e) { logger.warn("Could not parse approval info in ticket"); logger.warn(e.getMessage(), e);}
		return null;
	}

  

  private void addListener() throws Exception
  {
    // WebListener keeps one listener per host and port, so several sites on the same server share
    // a single listener.
    WebListener.addListener(WebCenterNamingProviderInfo.create(webSite));
  }
  
  /**
   * Reads the site's configuration and then registers its listener; if either step throws, no
   * connection is created.
   */
  public WebConnection(String siteName) throws Exception 
  {
    connectionID = connectionName;
    ConfigInstance conf = readSiteInfo(siteName);
    webSite =  conf.getWebSite();
    siteClass =  conf.getSiteClass();
    addListener();
  }
  
  public static void createWebConnections()
  {
    BG_TTree siteTree = null;
    try
    {
        siteTree = (BG_TTree)ConfigurationService.getService().getConfigServer().Get("Remote Approval Sites/Instances/");
    } catch (Exception e) 
    {
      logger.warn("failed to read webcenter configurations.");
      logger.warn(e.getMessage(), e);
      return;
    }
    // No configured sites means nothing to create; a read error has already returned above after
    // logging.
    if (siteTree == null) 
    {
    	return;
    }
    String[] siteNames = siteTree.GetChildrenList();
    for (int i=0; i<siteNames.length; i++)
    {
        String site = siteNames[i];
        try
        {
          WebConnection conn = new WebConnection(site);
          // Only sites of class "WebCenter" are cached, although the constructor has already
          // registered a listener for any site; a null site class throws here and is handled by
          // the catch below.
          if(conn.siteClass.equals("WebCenter"))
                  instances.put(site, conn);
        }
        catch (Throwable t)
        {
          // A failing site is logged and skipped, so the remaining sites are still created.
          logger.warn("failed to create webconnection for:"+site);
          logger.warn(t.getMessage(), t);
        }
    }
  } 
  
  
  /**
   * Copies the ticket's user, project, document, approval and proofing settings into the caller.
   * It is synchronized because username and password are instance fields that are written here and
   * then passed to the caller, and one cached connection can serve several uploads.
   */
  public synchronized void parseTicket(AT_TTicket ticket, WebCenterCaller command, FastTrackContext context)    throws Exception
  {
    Hashtable params = ticket.Parameters();

	// Reset first so a ticket without credentials never sends the password of an earlier ticket.
	password = "";
    username = (String)params.get("UserName");
    // Without a user name the password stays "", and a null user name is passed on as it is.
    if (username != null && username.length() > 0)
    {
      Boolean smartpassword = false;
      // UseSmartPassword defaults to false when the key is absent.
      if (params.containsKey("UseSmartPassword"))
        smartpassword = (Boolean)params.get("UseSmartPassword");
      String rawpass = null;
      if(smartpassword)
    	  rawpass = (String)params.get("SmartPassword");
      else
      {
    	  Object password = params.get("Password");
    	  // A data block holds the password in encrypted form and is decoded with secdc; any other
    	  // value is taken as a plain string.
    	  if (password instanceof BG_TDataBlock)
    		  rawpass = secdc.decrypt(((BG_TDataBlock)password).GetData());
    	  else
    		  rawpass = (String)password;
      }
      
      // The password is sent base64 encoded, e.g. "abc" becomes "YWJj".
      if (rawpass != null && rawpass.length() > 0)
      {
        password = base64Encode(rawpass);
      }
    }
    // DeliveryContact must be present; the static uploadJDF checks this through SiteName first,
    // while a missing table here throws a NullPointerException.
    Hashtable delivery_contact = (Hashtable)params.get("DeliveryContact");
    String path = (String)delivery_contact.get("Project");
    String filename = (String)delivery_contact.get("Folder");
    String template = (String)delivery_contact.get("ProjectTemplate");
    Boolean isPDFProofing = false;
    if (params.containsKey("isPDFProofing"))
    	isPDFProofing = (Boolean)params.get("isPDFProofing");
    
    command.SetUserInformation(username, password, "");
    command.SetProjectInformation(path, filename, true);
    command.SetDocumentInformation((String)params.get("DocumentName"), 
                                             "no spec", 
                                             "JDF", 
                                             "A pagelist from FastTrack", 
                                             true, 
                                             (String)params.get("DocumentDescription"));
    // An absent "RequestApproval" flag means no approval is requested.
    Boolean approve = (Boolean)params.get("RequestApproval");
    if (approve == null) 
    {
    	approve = false;
    }
    command.SetApproval(approve);
    command.SetTemplateName(template);
    command.SetisPDFProofing(isPDFProofing);

    // The due date is only set when calculateApprovalDueDate returns one.
    Date approvalDueDate = calculateApprovalDueDate(params, context);
    if (approvalDueDate != null)
    {
    	// Sent as milliseconds since the epoch in decimal, e.g. a date one second after the epoch
    	// gives "1000".
    	String due  = Long.toString(approvalDueDate.getTime());
    	command.SetApprovalDueDate(due);
    }	
  }
  
  private static String getServerName() throws Exception
  {
    return ConfigurationService.getService().getBackStageServer();
  }
  
  /**
   * Encodes the UTF-8 bytes of str; if that encoding cannot be used, the unencoded string is
   * returned instead.
   */
  protected static String base64Encode(String str) {
    String encoded = "";

    try {
      encoded = Base64.getEncoder().encodeToString(str.getBytes("UTF8"));
    } catch (IOException e) {
      encoded = str;
    }

    return encoded;
  }
  
  private static ConfigInstance readSiteInfo(String siteName) throws Exception
  {
    // Looks up the named site's configuration on the configuration server.
    return ConfigInstance.readFromCFS(ConfigurationService.getService().getConfigServer(), siteName);
  }
  
 
  /**
   * Reads the site name from the "Engine" entry of the ticket's DeliveryContact table; a missing
   * table, or a missing or empty name, throws.
   */
  private static String SiteName(AT_TTicket t) throws Exception
  {
    Hashtable params = t.Parameters();
    Hashtable delivery_contact = (Hashtable)params.get("DeliveryContact");
    if (delivery_contact == null) throw new Exception("Ticket does not contain DeliveryContact");
    String name = (String)delivery_contact.get("Engine");
    if (name == null || name.length() == 0) throw new Exception("Invalid approval site " + name);
    return name;
  }
  
  
  // instance methods:  
   
  private void uploadJDF(String fileUrl, AT_TTicket ticket, BG_TURL approvalUrl, FastTrackContext context)  throws Exception
  {
    // A new caller is built for each upload with the site's web address; parseTicket must run
    // before PostRequest so that the request carries the ticket's data.
    WebCenterCaller command = new WebCenterCaller(webSite, context);
    command.SetSourceID(connectionID);
    parseTicket(ticket, command, context);
    
    // The approval URL is turned into a local path and that file is posted.
    String local = BGTypesNative.getService().url2local(approvalUrl.toString(), true);
    String response = command.PostRequest(local);
    logger.info(response);
    // Any response that contains "error" in any letter case, e.g. "Error: no project", is raised
    // as an exception carrying the whole response text.
    if (response.toUpperCase().contains("ERROR"))
    	throw new Exception(response);
}
 
  
  
  // static methods:
  public static void uploadJDF(String fileUrl, FastTrackContext context, BG_TURL approvalUrl, AT_TTicket ticket) throws Exception
  {
	// The site name is resolved outside the try, so a ticket without a valid site throws without
	// the upload log lines below.
	String siteName = SiteName(ticket);  
    try 
	{
          WebConnection conn = null;
          // A connection that is already cached is reused.
          if (instances.containsKey(siteName))
          {
            conn = (WebConnection)instances.get(siteName);
            conn.uploadJDF(fileUrl, ticket, approvalUrl, context);
          } 
          else
          {
            // A new connection is cached only after its first upload succeeds, so a failed upload
            // leaves nothing cached and the next call reads the site configuration again; unlike
            // createWebConnections, no site-class check is made here.
            conn = new WebConnection(siteName);
            conn.uploadJDF(fileUrl, ticket, approvalUrl, context);
            instances.put(siteName, conn);
          }
	} catch (Exception e)
	{
	  // The failure is logged with the approval URL and site, then rethrown unchanged to the
	  // caller.
	  logger.error("message: " + e.getMessage());
	  logger.error(e.getMessage(), e);
	  logger.error("Could not upload ##" + approvalUrl.toString2() + "## to WCR site " + siteName + ".");
	  throw e;
    }  
  }
}
