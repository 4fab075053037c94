/*
 * Runs the repository calls against a WebCenter site. Each public method first makes sure a
 * signed-in WCSession exists (requireSession). Reads go through the shared WebCenterJSPCaller: the
 * method sets the project, document or version on it and then makes the request. Writes post
 * through a new WebCenterRegisterClient built from the session's URL and sign-in. Document lists
 * come back as XML and become document Parts, each carrying a WCRPart (IDs and site URL) and a
 * BSPart named after the document. Upload answers are checked for errors, and any new document
 * version ID is written back into the part. The public methods are synchronized on the caller, so
 * one caller's setter-then-request steps do not interleave.
 */
package com.dorviza.enterprise.WCCaller;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.enterprise.RepositoryCaller.RepositoryCaller;
import com.dorviza.enterprise.exception.WCRException;
import com.dorviza.enterprise.product.part.BSPart;
import com.dorviza.enterprise.product.part.Part;
import com.dorviza.enterprise.product.part.WCRPart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The WebCenter repository: reads through the site's JSP pages (WebCenterJSPCaller) and writes
 * through its upload servlet (WebCenterRegisterClient), both within the WCSession. Without an
 * active session one is opened on the site configured under "Remote Approval Sites".
 */
public class WCCaller extends RepositoryCaller
{
	private static Logger logger = LoggerFactory.getLogger(WCCaller.class);

	/**
	 * Config server path of the WebCenter site settings; setting() appends Website, UserName or
	 * Password to it.
	 */
	static final String SITE_CFS_KEY = "Remote Approval Sites/Instances/WebCenter1/";
	/**
	 * Sent as the source ID with both kinds of post, the upload and the approval-state post.
	 */
	private static final String sSourceID = "FastTrack_ProductView";

	public WCCaller()
	{
	}

	public synchronized Part[] getDocuments(Part project) throws Exception
	{
		requireSession();
		WebCenterJSPCaller jsp = WebCenterJSPCaller.getInstance();
		// The project must be set on the JSP caller before getDocumentList, which reads the list
		// for the project set here.
		jsp.setProject(project.getName());
		String xml = jsp.getDocumentList();
		NodeList docs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("document");
		Part[] parts = new Part[docs.getLength()];
		for (int i = 0; i < parts.length; i++) {
			Element doc = (Element) docs.item(i);
			Part part = new Part(Part.DOCUMENTTYPE);
			part.setName(text(doc, "name"));
			part.setProject(project.getName());
			part.setAttr(Part.FOLDER, text(doc, "folder"));
			part.setAttr(Part.DATE, text(doc, "date"));
			part.setAttr(Part.OWNER, text(doc, "owner"));
			part.setAttr(Part.VERSION, text(doc, "version"));
			part.setAttr(Part.APPROVALCYCLE, text(doc, "approvalcycle"));
			part.setAttr(Part.APPROVALINFO, text(doc, "approvalinfo"));
			part.setAttr(Part.VIEWER, Boolean.valueOf(text(doc, "viewable")));
			part.setApprovalState(text(doc, "approvalstate"));
			WCRPart wc = new WCRPart();
			wc.setName(part.getName());
			wc.setUID(text(doc, "docversionid"));
			wc.setDocID(text(doc, "docid"));
			// The WCRPart keeps the current session's site URL next to the document and version
			// IDs.
			wc.setURL(WCSession.getInstance().getRepositoryUrl());
			part.setWC(wc);
			// The BSPart only gets the name; BSPart.fillinStatus later derives the local file from
			// the job folder and this name.
			BSPart bs = new BSPart();
			bs.setName(part.getName());
			part.setBS(bs);
			parts[i] = part;
		}
		return parts;
	}

	/**
	 * Looked up by document version ID when the part has one, otherwise by name in its project.
	 */
	public synchronized boolean exists(Part part) throws Exception
	{
		// The project is looked up through a bare project part carrying the part's project name.
		// An unknown project means the document cannot exist, so that exception gives false
		// instead of propagating.
		Part project = new Part(Part.PROJECTTYPE);
		project.setName(part.getProject());
		Part[] docs;
		try {
			docs = getDocuments(project);
		}
		catch (com.dorviza.enterprise.exception.WCRProjectNotFoundException ex) {
			return false;
		}
		// With a version ID the match is by ID only. Without one, or without a WCRPart, the match
		// is by exact name and the first listed document of that name wins.
		String uid = part.getWC() == null ? null : part.getWC().getVersionID();
		for (Part doc : docs) {
			if (uid != null ? uid.equals(doc.getWC().getVersionID()) : doc.getName().equals(part.getName())) {
				// A match copies the repository's version and document IDs into the caller's
				// WCRPart, so later push, thumbnail and download calls can use them.
				if (part.getWC() != null) {
					part.getWC().setUID(doc.getWC().getVersionID());
					part.getWC().setDocID(doc.getWC().getDocID());
				}
				return true;
			}
		}
		return false;
	}

	public synchronized void create(Part part) throws Exception
	{
		// create differs from a new-version upload only in asking the servlet to create the
		// project.
		upload(part, true);
	}

	/**
	 * An "uploaded" part sends its file as a new version and starts the approval cycle; any other
	 * approval state stops the cycle of the part's version with that state as comment.
	 */
	public synchronized void push(Part part) throws Exception
	{
		if ("uploaded".equals(part.getApprovalState())) {
			upload(part, false);
			return;
		}
		requireSession();
		WCSession session = WCSession.getInstance();
		WebCenterRegisterClient client = new WebCenterRegisterClient(session.getRepositoryUrl());
		client.setSourceID(sSourceID);
		client.setUserInformation(session.getLogin(), session.getPassword());
		// No file is named here, unlike upload; the post carries the state and the version ID from
		// the part's WCRPart.
		client.setProjectInformation(part.getProject(), null, null, false, null, false);
		client.setDocumentInformation(part.getName(), null, null, null, part.getApprovalState(), false, true);
		client.setApprovalParams(part.getWC().getVersionID(), null, false);
		// check throws a WCRException when the answer is missing, is not XML or reports an error.
		check(client.post());
	}

	private void upload(Part part, boolean createProject) throws Exception
	{
		requireSession();
		WCSession session = WCSession.getInstance();
		// The file to send is the local path of the part's backstage URL; a part without one posts
		// with no file.
		String file = part.getBS() == null || part.getBS().getURL() == null ? null : part.getBS().getURL().LocalName();
		WebCenterRegisterClient client = new WebCenterRegisterClient(session.getRepositoryUrl());
		client.setSourceID(sSourceID);
		client.setUserInformation(session.getLogin(), session.getPassword());
		client.setProjectInformation(part.getProject(), null, null, createProject, null, true);
		client.setDocumentInformation(part.getName(), file, null, null, part.getApprovalState(), true, true);
		// Only an uploaded part sets the approval parameters with the start flag.
		if ("uploaded".equals(part.getApprovalState()))
			client.setApprovalParams(null, null, true);
		String response = check(client.post());
		// The new version ID is cut from the answer text with WCSession.element; when the tag is
		// absent the part keeps its old ID.
		String uid = WCSession.element(response, "documentversionid");
		if (uid != null)
			part.getWC().setUID(uid);
	}

	public synchronized ImageIcon getThumbnail(Part part) throws Exception
	{
		requireSession();
		WebCenterJSPCaller jsp = WebCenterJSPCaller.getInstance();
		// Thumbnails are requested by document ID, while Part.getThumbnail caches them by version
		// ID.
		jsp.setDocID(part.getWC().getDocID());
		return jsp.getThumbnail();
	}

	public synchronized File[] download(Part part) throws Exception
	{
		requireSession();
		// A selection (a part with children) downloads each child; a single part downloads itself.
		// Files go into a fresh temporary directory per call, each named after its part.
		Part[] parts = part.getChildren() != null && part.getChildren().length > 0 ? part.getChildren() : new Part[] { part };
		File dir = Files.createTempDirectory("wcdownload").toFile();
		Vector<File> files = new Vector<File>();
		for (Part p : parts) {
			WebCenterJSPCaller jsp = WebCenterJSPCaller.getInstance();
			jsp.setDocVersionID(p.getWC().getVersionID());
			File file = new File(dir, p.getName());
			jsp.getDocument(file);
			files.add(file);
		}
		return files.toArray(new File[files.size()]);
	}

	public synchronized void openViewer(Part part) throws Exception
	{
		requireSession();
		WebCenterJSPCaller jsp = WebCenterJSPCaller.getInstance();
		jsp.setProject(part.getProject());
		// A selection opens the viewer on all its children's names, otherwise on the one
		// document's name.
		Part[] parts = part.getChildren();
		if (parts != null && parts.length > 0) {
			String[] names = new String[parts.length];
			for (int i = 0; i < parts.length; i++)
				names[i] = parts[i].getName();
			jsp.setDocumentNames(names);
		}
		else
			jsp.setDocumentName(part.getName());
		jsp.openViewer();
	}

	public synchronized void openProject(String project) throws Exception
	{
		requireSession();
		WebCenterJSPCaller jsp = WebCenterJSPCaller.getInstance();
		jsp.setProject(project);
		jsp.openProject();
	}

	/**
	 * Opens a session on the configured site when none is active (the backstage bridge has no
	 * product view that signed in); without a configured site the last session is opened again.
	 */
	private void requireSession() throws Exception
	{
		WCSession session = WCSession.getInstance();
		if (session != null && WCSession.ACTIVE.equals(session.getStatus()))
			return;
		// The configured site is used when its Website is set or no session has existed yet;
		// otherwise the last session's site and sign-in are tried again. For example, with no
		// session and no settings, startSession gets a null URL and ends FAILED, and the throw
		// below reports it.
		if (session == null || setting("Website") != null) {
			WCSession.startSession(setting("Website"), setting("UserName"), setting("Password"));
		}
		else
			WCSession.startSession(session.getRepositoryUrl(), session.getLogin(), session.getPassword());
		// startSession reports failures through the status rather than throwing, so the status is
		// checked here and the sign-in exception is passed on as the cause.
		session = WCSession.getInstance();
		if (!WCSession.ACTIVE.equals(session.getStatus()))
			throw new WCRException("No WebCenter session on " + session.getRepositoryUrl(), session.getException());
	}

	/** The site setting, or null when it is not set. */
	private static String setting(String key)
	{
		try {
			// A missing key, a failing config server or a non-string value (a failed cast) all
			// read as not set.
			return (String) Finder.getConfigServer().Get(SITE_CFS_KEY + key);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/** The servlet's answer, or a WCRException when it reports an error or the post failed. */
	private static String check(String response) throws WCRException
	{
		logger.debug(response);
		// A null answer, or one not starting with '<' after trimming, is taken as a failed post.
		if (response == null || !response.trim().startsWith("<"))
			throw new WCRException("WebCenter upload failed: " + response, null);
		WCRException.requireNoError(response);
		return response;
	}

	private static String text(Element parent, String tag)
	{
		// Searches all descendants, so a tag nested deeper than directly under the document also
		// matches; only the first match counts.
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}
}
