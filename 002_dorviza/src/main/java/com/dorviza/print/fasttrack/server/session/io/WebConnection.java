/*
 * Connects FastTrack jobs to remote approval sites configured under "Remote Approval
 * Sites/Instances/", keeping one WebConnection per site in a static table keyed by site name.
 * createWebConnections fills that table at startup. The static uploadJDF reads the site name from
 * the ticket, reuses a cached connection or builds a new one, and then calls the instance
 * uploadJDF. That method creates a WebCenterCaller, fills it from the ticket through parseTicket
 * and posts the JDF. Building a connection reads the site configuration and registers a listener
 * for the site's web address.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.utl.UTL_TDateSelector;
import com.barco.bg.print.publish.utils.ConfigInstance;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.services.BGTypesNative;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.wcrwf.WebCenterNamingProviderInfo;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import org.jboss.logging.Logger;

import sun.misc.BASE64Encoder;

public class WebConnection {
	
	private static Logger logger = Logger.getLogger(WebConnection.class.getName());
	/**
	 * Maps site name to WebConnection; createWebConnections stores only sites whose class is
	 * "WebCenter", while uploadJDF caches whatever site a ticket names.
	 */
	private static Hashtable instances = new Hashtable();
	private String connectionID;
	/**
	 * Evaluated before the constructor body runs, so a failure in getServerName propagates out of
	 * the constructor.
	 */
	private String connectionName = getServerName() + "_FastTrack";
	private String webSite;
	private String username;
	private String password;

	public String getSiteClass() {
		return siteClass;
	}

	private String siteClass;
	
	/**
	 * Combines the ticket's ApprovalDueDate sub-table with the job's due date. Every failure,
	 * including the FastTrackExceptions thrown here, is caught and logged, so the method returns
	 * null instead of throwing and parseTicket then sends no due date.
	 */
	private Date calculateApprovalDueDate(Hashtable theHash, FastTrackContext fastTrackContext) {				
		Date approvalDueDate = null;
		try {
			Hashtable approvalParameters = (Hashtable) theHash.get("ApprovalDueDate");
			if (approvalParameters == null) {
				logger.warn("Could not find approval info in ticket");
			} else {				
				Date jobDueDate = fastTrackContext.getJobServerProxy().GetJob(fastTrackContext.getJobId()).getDueDate();			
				approvalDueDate = UTL_TDateSelector.DateSelectorPanel4Value2Date(jobDueDate, approvalParameters);
				// A null job due date gets its own message so it can be told apart from a failed
				// calculation.
				if (approvalDueDate == null && jobDueDate == null)
					throw new FastTrackException("Job due date could not be retrieved");
				else if (approvalDueDate == null)
					throw new FastTrackException("Approval due date could not be calculated");
			}
		} catch (Throwable e) {
			logger.warn("Could not parse approval info in ticket");
			logger.warn(e.getMessage(),e);
		}

		return approvalDueDate;
	}
	
	private void addListener() throws Exception {		
		WebCenterNamingProviderInfo providerInfo = WebCenterNamingProviderInfo.create(webSite);				
		WebListener.addListener(providerInfo);		
	}

	/**
	 * webSite must be set from the site configuration before addListener, which builds the
	 * listener's provider info from it.
	 */
	public WebConnection(String siteName) throws Exception {
		connectionID = connectionName;
		ConfigInstance config = readSiteInfo(siteName);
		webSite = config.getWebSite();
		siteClass = config.getSiteClass();

		addListener();
	}

	public static void createWebConnections() {
		BG_TTree connections = null;
		try {			
			connections = (BG_TTree) ConfigurationService.getService().getConfigServer().Get("Remote Approval Sites/Instances/");
		} catch (Exception e) {
			logger.warn("failed to read webcenter configurations.");
			logger.warn(e.getMessage(),e);
			// no config info, nothing to do
			return;
		}

		if (connections == null)			
			return;

		String[] sites = connections.GetChildrenList();

		for (int i=0; i < sites.length; i++) {
			String siteName = sites[i];
			try {				
				WebConnection newConnection = new WebConnection(siteName);
				// A null site class throws here and is caught below, so that site is logged and
				// skipped.
				if (newConnection.siteClass.equals("WebCenter"))
					instances.put(siteName, newConnection);
			} catch (Throwable e) {
				logger.warn("failed to create webconnection for:" + siteName);
				logger.warn(e.getMessage(),e);
			}
		}
	}

	/**
	 * Runs on every upload. The password is reset to "" first so a ticket without UserName sends
	 * an empty password rather than the previous ticket's. SmartPassword is used when
	 * UseSmartPassword is true, otherwise Password; only a non-empty value is Base64-encoded.
	 */
	public synchronized void parseTicket(AT_TTicket theTicket, WebCenterCaller theCaller, FastTrackContext fastTrackContext) throws Exception {
		Hashtable theHash = theTicket.Parameters();
		Hashtable theDestination = null;

		password = "";
		username = (String)theHash.get("UserName");
		if (username != null && username.length() > 0) {
			Boolean useSmartPassword = false;
			if (theHash.containsKey("UseSmartPassword"))
				useSmartPassword = (Boolean)theHash.get("UseSmartPassword");
			String pw = null;
			if (useSmartPassword)
				pw = (String)theHash.get("SmartPassword");
			else
				pw = (String)theHash.get("Password");

			if (pw != null && pw.length() > 0)
				password = base64Encode(pw);
		}

		// Callers reach this through uploadJDF, where SiteName has already required a
		// DeliveryContact entry.
		theDestination = (Hashtable)theHash.get("DeliveryContact");

		String strProjectName = (String)theDestination.get("Project");
		String strFolderName = (String)theDestination.get("Folder");
		String projectTemplate = (String)theDestination.get("ProjectTemplate");
		Boolean requestPdfProofing = false;
		if (theHash.containsKey("isPDFProofing"))
			requestPdfProofing = (Boolean)theHash.get("isPDFProofing");
		
		theCaller.SetUserInformation(username, password, "");
		theCaller.SetProjectInformation(strProjectName, strFolderName, true);
		theCaller.SetDocumentInformation((String)theHash.get("DocumentName"), "no spec", "JDF", "A pagelist from FastTrack", true, (String)theHash.get("DocumentDescription"));
		Boolean requestApproval = (Boolean)theHash.get("RequestApproval");
		// A ticket without RequestApproval is sent as not requesting approval.
		if (requestApproval == null)			
			requestApproval = false;	
		theCaller.SetApproval(requestApproval);
		theCaller.SetTemplateName(projectTemplate);
		theCaller.SetisPDFProofing(requestPdfProofing);
		
		Date approvalDueDate = calculateApprovalDueDate(theHash,fastTrackContext);
		// Sent as epoch milliseconds; a date 1000 ms after the epoch becomes "1000".
		if (approvalDueDate != null)
			theCaller.SetApprovalDueDate(Long.toString(approvalDueDate.getTime()));
	}

	private static String getServerName() throws Exception {
		return ConfigurationService.getService().getBackStageServer();
	}

	/**
	 * Encodes the UTF-8 bytes, so "abc" becomes "YWJj"; if encoding throws IOException the value
	 * is returned unchanged.
	 */
	protected static String base64Encode(String value) {		
		try {
			value = new BASE64Encoder().encode(value.getBytes("UTF8"));
		} catch (IOException e) {
			// fall back to the plain value
		}
		
		return value;
	}

	private static ConfigInstance readSiteInfo(String siteName) throws Exception	{
		return ConfigInstance.readFromCFS(ConfigurationService.getService().getConfigServer(), siteName);
	}

	/**
	 * The site name comes from the "Engine" entry of DeliveryContact; a missing or empty name
	 * stops the upload before any connection is looked up.
	 */
	private static String SiteName(AT_TTicket ticket) throws Exception {
		Hashtable hash = ticket.Parameters();
		Hashtable dargs = (Hashtable)hash.get("DeliveryContact");
		if (dargs == null)
			throw new Exception("Ticket does not contain DeliveryContact");

		String siteName = (String)dargs.get("Engine");
		if (siteName == null || siteName.length() <= 0)
			throw new Exception("Invalid approval site " + siteName);

		return siteName;
	}

	private void uploadJDF(String JobId, AT_TTicket Ticket, BG_TURL JDF, FastTrackContext fastTrackContext) throws Exception {
		WebCenterCaller theUploadCaller = new WebCenterCaller(webSite, fastTrackContext);
		theUploadCaller.SetSourceID(connectionID);
		parseTicket(Ticket, theUploadCaller, fastTrackContext);

		String jdfDir = BGTypesNative.getService().url2local(JDF.toString(), true);
		String pRet = theUploadCaller.PostRequest(jdfDir);
		logger.info(pRet);

		// The reply is checked case-insensitively, so a reply containing "Error" also fails the
		// upload.
		if (pRet.toUpperCase().contains("ERROR"))			
			throw new Exception(pRet);
	}

	public static void uploadJDF(String JobId, FastTrackContext fastTrackContext, BG_TURL JDF, AT_TTicket Ticket) throws Exception {
		String siteName = SiteName(Ticket);
		try {
			WebConnection instance = null;
			if (instances.containsKey(siteName))	{
				instance = (WebConnection)instances.get(siteName);
				instance.uploadJDF(JobId, Ticket, JDF, fastTrackContext);
			} 
			else {
				// A new connection is cached only after its first upload succeeds; if the
				// constructor or upload throws, the table is unchanged and the next ticket for
				// that site tries again.
				instance = new WebConnection(siteName);
				instance.uploadJDF(JobId, Ticket, JDF, fastTrackContext);
				instances.put(siteName, instance);
			}
		} catch (Exception e) {			
			logger.error("message: " + e.getMessage());
			logger.error(e.getMessage(),e);
			logger.error("Could not upload ##" + JDF.toString2() + "## to WCR site " + siteName + ".");
			throw e;
		}
	}
}
