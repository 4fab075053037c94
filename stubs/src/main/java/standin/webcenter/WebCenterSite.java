// Stand-in for a WebCenter site (the outside web server): sign-in sessions, projects, documents and versions, upload servlet and approval state over HTTP, kept in memory.
package standin.webcenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Pages served under /WebCenter: OpenSession.jsp, sessionalive.jsp, CloseSession.jsp,
 * GetDocumentList.jsp, docgetthumbdata.jsp, DownloadDocument.jsp, getdocumentxmpdata.jsp,
 * CreateProject.jsp, OpenViewer.jsp, projdetails.jsp, projectdetailsdocs.jsp and the
 * UploadDocumentServlet (multipart form). A page is called with ";jsessionid=ID" after its name or
 * with username and base64 password parameters, in the query or the page's multipart form. Errors answer &lt;error&gt;&lt;code&gt;..&lt;/code&gt;&lt;message&gt;..&lt;/message&gt;&lt;/error&gt;
 * (011: project not found). Starting an approval cycle puts a version in approval
 * (00001_0000000002); stopping it sets the state sent as comment: OK (00001_0000000003),
 * Warning (00001_0000000005), Rejected (00001_0000000001), other (00001_0000000004).
 */
public class WebCenterSite
{
	public static final String CONTEXT = "/WebCenter";

	public static class Version
	{
		public String iID;
		public int iNumber;
		public byte[] iData;
		public String iDate;
		public String iComment;
	}

	public static class Document
	{
		public String iID;
		public String iName;
		public String iFolder = "";
		public String iOwner;
		public String iDescription;
		public String iSourceID;
		public String iApprovalState = "";
		public String iApprovalInfo = "";
		public boolean iForProofing;
		public final List<Version> iVersions = new ArrayList<Version>();

		public Version Latest()
		{
			return iVersions.get(iVersions.size() - 1);
		}
	}

	private final HttpServer iServer;
	private final Map<String, String> iUsers = new HashMap<String, String>();
	private final Map<String, String> iSessions = new HashMap<String, String>();
	private final Map<String, List<Document>> iProjects = new LinkedHashMap<String, List<Document>>();
	private final List<Map<String, String>> iReceived = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private WebCenterSite(int pPort) throws IOException
	{
		iServer = HttpServer.create(new InetSocketAddress(pPort), 0);
		iServer.createContext(CONTEXT + "/", this::Handle);
		iServer.start();
	}

	/** starts a site on the port (0: any free port) */
	public static WebCenterSite Start(int pPort) throws IOException
	{
		return new WebCenterSite(pPort);
	}

	public void Stop()
	{
		iServer.stop(0);
	}

	public int GetPort()
	{
		return iServer.getAddress().getPort();
	}

	/** the site URL as the config setting gives it, on this machine's name */
	public String GetUrl(String pHost)
	{
		return "http://" + pHost + ":" + GetPort() + CONTEXT;
	}

	/** a user allowed to sign in; while no user is added every sign-in is accepted */
	public synchronized void AddUser(String pLogin, String pPassword)
	{
		iUsers.put(pLogin, pPassword);
	}

	public synchronized List<Document> GetDocuments(String pProject)
	{
		List<Document> lDocs = iProjects.get(pProject);
		return lDocs == null ? null : new ArrayList<Document>(lDocs);
	}

	/** every upload form received, in order */
	public List<Map<String, String>> GetReceived()
	{
		return iReceived;
	}

	private void Handle(HttpExchange pExchange) throws IOException
	{
		String lPage = pExchange.getRequestURI().getRawPath().substring(CONTEXT.length() + 1);
		String lSession = null;
		int lSemi = lPage.indexOf(";jsessionid=");
		if (lSemi >= 0) {
			lSession = URLDecoder.decode(lPage.substring(lSemi + 12), "UTF-8");
			lPage = lPage.substring(0, lSemi);
		}
		Map<String, String> lParams = Query(pExchange.getRequestURI().getRawQuery());
		byte[] lBody = pExchange.getRequestBody().readAllBytes();
		String lContentType = pExchange.getRequestHeaders().getFirst("Content-Type");
		if (lContentType != null && lContentType.toLowerCase().contains("boundary="))
			Multipart(lBody, lContentType).forEach((lKey, lValue) -> { if (lValue instanceof String) lParams.putIfAbsent(lKey, (String) lValue); });
		byte[] lAnswer;
		String lType = "text/xml; charset=UTF-8";
		try {
			synchronized (this) {
				if (lPage.equals("UploadDocumentServlet")) {
					lAnswer = Upload(Multipart(lBody, pExchange.getRequestHeaders().getFirst("Content-Type"))).getBytes(StandardCharsets.UTF_8);
				} else {
					String lUser = lSession != null ? iSessions.get(lSession) : SignIn(lParams.get("username"), lParams.get("password"), true);
					if (lPage.equals("OpenSession.jsp")) {
						if (lUser == null)
							throw new SiteError("001", "Login failed");
						String lId = UUID.randomUUID().toString();
						iSessions.put(lId, lUser);
						lAnswer = Utf8("<session><sessionid>" + lId + "</sessionid><user>" + Xml(lUser) + "</user></session>");
					} else if (lUser == null) {
						throw new SiteError("002", "No valid session");
					} else if (lPage.equals("sessionalive.jsp")) {
						lAnswer = Utf8("<session><status>alive</status></session>");
					} else if (lPage.equals("CloseSession.jsp")) {
						iSessions.remove(lSession);
						lAnswer = Utf8("<session><status>closed</status></session>");
					} else if (lPage.equals("GetDocumentList.jsp")) {
						lAnswer = Utf8(DocumentList(lParams.get("projectName")));
					} else if (lPage.equals("CreateProject.jsp")) {
						iProjects.putIfAbsent(lParams.get("ProjectName"), new ArrayList<Document>());
						lAnswer = Utf8("<project><name>" + Xml(lParams.get("ProjectName")) + "</name></project>");
					} else if (lPage.equals("docgetthumbdata.jsp")) {
						lAnswer = Thumbnail(FindDocument(lParams.get("docid"), null));
						lType = "image/png";
					} else if (lPage.equals("DownloadDocument.jsp")) {
						lAnswer = FindVersion(lParams.get("docversionid")).iData;
						lType = "application/octet-stream";
					} else if (lPage.equals("getdocumentxmpdata.jsp")) {
						Document lDoc = FindDocument(null, lParams.get("documentVersionID"));
						lAnswer = Utf8("<xmpdata><name>" + Xml(lDoc.iName) + "</name><description>" + Xml(lDoc.iDescription) + "</description></xmpdata>");
					} else if (lPage.equals("OpenViewer.jsp") || lPage.equals("projdetails.jsp") || lPage.equals("projectdetailsdocs.jsp")) {
						lAnswer = Utf8(Page(lParams.get("projectName")));
						lType = "text/html; charset=UTF-8";
					} else {
						pExchange.sendResponseHeaders(404, -1);
						pExchange.close();
						return;
					}
				}
			}
		} catch (SiteError e) {
			lAnswer = Utf8("<error><code>" + e.iCode + "</code><message>" + Xml(e.getMessage()) + "</message></error>");
		} catch (NeedFile e) {
			lAnswer = Utf8("BackStageOnSameIntranet==false");
		}
		pExchange.getResponseHeaders().set("Content-Type", lType);
		pExchange.sendResponseHeaders(200, lAnswer.length);
		OutputStream lOut = pExchange.getResponseBody();
		lOut.write(lAnswer);
		lOut.close();
	}

	/** the user signing in, or null; the password may come as sent or base64 encoded */
	private String SignIn(String pLogin, String pPassword, boolean pEncoded)
	{
		if (pLogin == null)
			return null;
		if (iUsers.isEmpty())
			return pLogin;
		String lKnown = iUsers.get(pLogin);
		if (lKnown == null || pPassword == null)
			return null;
		if (!pEncoded && lKnown.equals(pPassword))
			return pLogin;
		try {
			if (lKnown.equals(new String(Base64.getDecoder().decode(pPassword), StandardCharsets.UTF_8)))
				return pLogin;
		} catch (IllegalArgumentException e) {
			// not base64
		}
		return null;
	}

	private String DocumentList(String pProject) throws SiteError
	{
		List<Document> lDocs = iProjects.get(pProject);
		if (lDocs == null)
			throw new SiteError("011", "Project " + pProject + " not found");
		StringBuilder lXml = new StringBuilder("<documentlist><project>" + Xml(pProject) + "</project>");
		for (Document lDoc : lDocs) {
			Version lVersion = lDoc.Latest();
			String lType = lDoc.iName.substring(lDoc.iName.lastIndexOf('.') + 1).toLowerCase();
			lXml.append("<document><name>").append(Xml(lDoc.iName)).append("</name><docid>").append(lDoc.iID)
				.append("</docid><docversionid>").append(lVersion.iID).append("</docversionid><version>").append(lVersion.iNumber)
				.append("</version><folder>").append(Xml(lDoc.iFolder)).append("</folder><owner>").append(Xml(lDoc.iOwner))
				.append("</owner><date>").append(lVersion.iDate).append("</date><filetype>").append(Xml(lType))
				.append("</filetype><viewable>").append(lDoc.iForProofing || lType.equals("pdf")).append("</viewable><approvalstate>")
				.append(Xml(lDoc.iApprovalState)).append("</approvalstate><approvalcycle>").append(Xml(lDoc.iApprovalState))
				.append("</approvalcycle><approvalinfo>").append(lDoc.iApprovalInfo).append("</approvalinfo></document>");
		}
		return lXml.append("</documentlist>").toString();
	}

	/** the UploadDocumentServlet: new document, new version, and approval cycle start/stop */
	private String Upload(Map<String, Object> pForm) throws SiteError, NeedFile
	{
		Map<String, String> lKept = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> lEntry : pForm.entrySet())
			lKept.put(lEntry.getKey(), lEntry.getValue() instanceof byte[] ? "<" + ((byte[]) lEntry.getValue()).length + " bytes>" : (String) lEntry.getValue());
		iReceived.add(lKept);
		String lUser = SignIn(Str(pForm, "login"), Str(pForm, "password"), false);
		if (lUser == null)
			throw new SiteError("001", "Login failed");
		String lProject = Str(pForm, "project");
		List<Document> lDocs = iProjects.get(lProject);
		if (lDocs == null) {
			if (!"true".equals(Str(pForm, "createproject")))
				throw new SiteError("011", "Project " + lProject + " not found");
			lDocs = new ArrayList<Document>();
			iProjects.put(lProject, lDocs);
		}
		byte[] lData = (byte[]) pForm.get("datafile");
		String lUNC = Str(pForm, "datafileUNC");
		if (lData == null && lUNC != null) {
			File lFile = new File(lUNC);
			if (!lFile.isFile())
				throw new NeedFile();
			try {
				lData = Files.readAllBytes(lFile.toPath());
			} catch (IOException e) {
				throw new NeedFile();
			}
		}
		String lName = Str(pForm, "documentname");
		String lVersionID = Str(pForm, "documentversionID");
		Document lDoc = null;
		for (Document lCandidate : lDocs)
			if (lCandidate.iName.equals(lName) || lVersionID != null && lCandidate.iVersions.stream().anyMatch(v -> v.iID.equals(lVersionID)))
				lDoc = lCandidate;
		if (lData != null) {
			if (lDoc == null) {
				lDoc = new Document();
				lDoc.iID = UUID.randomUUID().toString();
				lDoc.iName = lName != null ? lName : new File(lUNC == null ? "document" : lUNC).getName();
				lDoc.iFolder = Str(pForm, "folder") == null ? "" : Str(pForm, "folder");
				lDoc.iOwner = lUser;
				lDocs.add(lDoc);
			}
			if (lDoc.iVersions.isEmpty() || !"false".equals(Str(pForm, "createnewdocversion"))) {
				Version lVersion = new Version();
				lVersion.iID = UUID.randomUUID().toString();
				lVersion.iNumber = lDoc.iVersions.size() + 1;
				lDoc.iVersions.add(lVersion);
			}
			Version lLatest = lDoc.Latest();
			lLatest.iData = lData;
			lLatest.iDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			lLatest.iComment = Str(pForm, "comment");
			lDoc.iDescription = Str(pForm, "docdescription");
			lDoc.iSourceID = Str(pForm, "sourceid");
			lDoc.iForProofing = "true".equals(Str(pForm, "ispdfforproofing"));
		}
		if (lDoc == null)
			throw new SiteError("012", "Document " + (lName != null ? lName : lVersionID) + " not found");
		if ("true".equals(Str(pForm, "startapprovalcycle"))) {
			lDoc.iApprovalState = "In approval";
			lDoc.iApprovalInfo = "00001_0000000002";
		} else if ("true".equals(Str(pForm, "stopapprovalcycle"))) {
			String lState = Str(pForm, "comment") == null ? "" : Str(pForm, "comment");
			lDoc.iApprovalState = lState;
			lDoc.iApprovalInfo = lState.equals("OK") ? "00001_0000000003" : lState.equals("Warning") ? "00001_0000000005"
					: lState.equals("Rejected") ? "00001_0000000001" : "00001_0000000004";
		}
		return "<upload><documentid>" + lDoc.iID + "</documentid><documentversionid>" + lDoc.Latest().iID
				+ "</documentversionid><version>" + lDoc.Latest().iNumber + "</version></upload>";
	}

	private Document FindDocument(String pDocID, String pVersionID) throws SiteError
	{
		for (List<Document> lDocs : iProjects.values())
			for (Document lDoc : lDocs)
				if (lDoc.iID.equals(pDocID) || lDoc.iVersions.stream().anyMatch(v -> v.iID.equals(pVersionID)))
					return lDoc;
		throw new SiteError("012", "Document not found");
	}

	private Version FindVersion(String pVersionID) throws SiteError
	{
		for (Version lVersion : FindDocument(null, pVersionID).iVersions)
			if (lVersion.iID.equals(pVersionID))
				return lVersion;
		throw new SiteError("012", "Version not found");
	}

	/** the document's image scaled to 128 pixels high, or a card with its name and type */
	private byte[] Thumbnail(Document pDoc) throws IOException
	{
		BufferedImage lImage = null;
		try {
			lImage = ImageIO.read(new ByteArrayInputStream(pDoc.Latest().iData));
		} catch (IOException e) {
			// not an image
		}
		BufferedImage lThumb = new BufferedImage(lImage == null ? 96 : Math.max(1, lImage.getWidth() * 128 / lImage.getHeight()), 128, BufferedImage.TYPE_INT_RGB);
		Graphics2D lG = lThumb.createGraphics();
		lG.setColor(Color.WHITE);
		lG.fillRect(0, 0, lThumb.getWidth(), 128);
		if (lImage != null) {
			lG.drawImage(lImage, 0, 0, lThumb.getWidth(), 128, null);
		} else {
			lG.setColor(Color.DARK_GRAY);
			lG.drawRect(0, 0, lThumb.getWidth() - 1, 127);
			lG.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
			lG.drawString(pDoc.iName.substring(pDoc.iName.lastIndexOf('.') + 1).toUpperCase(), 10, 60);
			lG.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
			lG.drawString(pDoc.iName, 4, 90);
		}
		lG.dispose();
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		ImageIO.write(lThumb, "png", lOut);
		return lOut.toByteArray();
	}

	private String Page(String pProject)
	{
		StringBuilder lHtml = new StringBuilder("<html><body><h1>" + Xml(pProject) + "</h1><ul>");
		List<Document> lDocs = iProjects.get(pProject);
		if (lDocs != null)
			for (Document lDoc : lDocs)
				lHtml.append("<li>").append(Xml(lDoc.iName)).append(" v").append(lDoc.Latest().iNumber).append(" ").append(Xml(lDoc.iApprovalState)).append("</li>");
		return lHtml.append("</ul></body></html>").toString();
	}

	/** the parts of the form: text values as strings, file parts as bytes; split on the boundary its Content-Type names */
	private static Map<String, Object> Multipart(byte[] pBody, String pContentType)
	{
		Map<String, Object> lForm = new LinkedHashMap<String, Object>();
		byte[] lDelimiter = ("--" + pContentType.substring(pContentType.toLowerCase().indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> lStarts = new ArrayList<Integer>();
		for (int i = 0; i + lDelimiter.length <= pBody.length; i++) {
			int j = 0;
			while (j < lDelimiter.length && pBody[i + j] == lDelimiter[j])
				j++;
			if (j == lDelimiter.length) {
				lStarts.add(i);
				i += j - 1;
			}
		}
		for (int k = 0; k + 1 < lStarts.size(); k++) {
			int lFrom = lStarts.get(k) + lDelimiter.length;
			int lTo = lStarts.get(k + 1);
			String lHead = new String(pBody, lFrom, Math.min(lTo - lFrom, 1000), StandardCharsets.UTF_8);
			int lHeadEnd = lHead.indexOf("\n\r\n") + 3;
			int lName = lHead.indexOf("name=\"");
			if (lName < 0 || lHeadEnd < 3)
				continue;
			String lKey = lHead.substring(lName + 6, lHead.indexOf('"', lName + 6));
			int lDataStart = lFrom + lHead.substring(0, lHeadEnd).getBytes(StandardCharsets.UTF_8).length;
			int lDataEnd = lTo;
			if (lDataEnd - 2 >= lDataStart && pBody[lDataEnd - 2] == '\r' && pBody[lDataEnd - 1] == '\n')
				lDataEnd -= 2;
			byte[] lData = java.util.Arrays.copyOfRange(pBody, lDataStart, Math.max(lDataStart, lDataEnd));
			if (lHead.substring(0, lHeadEnd).contains("filename=\""))
				lForm.put(lKey, lData);
			else
				lForm.put(lKey, new String(lData, StandardCharsets.UTF_8));
		}
		return lForm;
	}

	private static Map<String, String> Query(String pQuery) throws IOException
	{
		Map<String, String> lParams = new HashMap<String, String>();
		if (pQuery == null)
			return lParams;
		for (String lPair : pQuery.split("&")) {
			int lEq = lPair.indexOf('=');
			if (lEq > 0)
				lParams.put(URLDecoder.decode(lPair.substring(0, lEq), "UTF-8"), URLDecoder.decode(lPair.substring(lEq + 1), "UTF-8"));
		}
		return lParams;
	}

	private static String Str(Map<String, Object> pForm, String pKey)
	{
		Object lValue = pForm.get(pKey);
		return lValue instanceof String ? (String) lValue : null;
	}

	private static byte[] Utf8(String pText)
	{
		return pText.getBytes(StandardCharsets.UTF_8);
	}

	private static String Xml(String pText)
	{
		return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static class SiteError extends Exception
	{
		final String iCode;

		SiteError(String pCode, String pMessage)
		{
			super(pMessage);
			iCode = pCode;
		}
	}

	private static class NeedFile extends Exception
	{
	}
}
