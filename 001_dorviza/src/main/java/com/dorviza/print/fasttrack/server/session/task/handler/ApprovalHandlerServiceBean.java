/*
 * Records approval and task activity for proof file sets in a job's task history, driven by
 * task-manager tickets and by pagelist approvals. Ticket inputs are mapped to proof file set ids
 * keyed as "cell.page", and XML inputs are first resolved to the file URL they derive from.
 * taskStarted and taskFinished create the history and attach those file sets; taskFinished then
 * walks the ticket's "Approvals" results through handleApprovalItem to add comments and statuses,
 * and handlePartialApproval does the same for each approval using its own inputs. The public
 * per-file-set entry points find or create a history and delegate to the two handleApprovalItemDo
 * overloads. Failures in ticket handling are rethrown through
 * FastTrackException.rollbackAndCreateException with the stored session context.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.HistoryElementUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.Approval;
import com.dorviza.print.fasttrack.server.lib.ApprovalInfo;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jboss.logging.Logger;

public class ApprovalHandlerServiceBean implements SessionBean {
	protected Logger logger = Logger
			.getLogger(ApprovalHandlerService.class.getName());
	/**
	 * Set by the container in setSessionContext and handed to rollbackAndCreateException when
	 * ticket handling fails.
	 */
	protected SessionContext iSessionContext = null;

	public BG_TURL getFileFromXml(BG_TURL url) {
		try {
			SAXReader xmlReader = new SAXReader();
			// External general and parameter entities and external DTD loading are switched off,
			// so parsing reads only the document itself.
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			xmlReader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			Document doc = xmlReader.read(BGTypesNativeProxy.url2local(url));
			Iterator rootIt = doc.getRootElement().elementIterator("RDF");
			while (rootIt.hasNext()) {
				Element rootEl = (Element) rootIt.next();
				Iterator elIt = rootEl.elementIterator("Description");
				while (elIt.hasNext()) {
					Element el = (Element) elIt.next();
					Iterator elIt2 = el.elementIterator("DerivedFrom");
					while (elIt2.hasNext()) {
						// el is reassigned at each nesting level, but every loop keeps its own
						// iterator, so the outer walks are not disturbed.
						el = (Element) elIt2.next();

						Iterator elIt3 = el.elementIterator("instanceID");
						while (elIt3.hasNext()) {
							el = (Element) elIt3.next();

							if ((el.getText() != null && el.getText()
									.startsWith("file://"))) {
								return new BG_TURL(el.getText());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Maps each proof file set of the inputs to the key "cellIdx.page", where cellIdx is the
	 * input's position and page is its page index in the proof file. For example, the third page
	 * (index 2) of the second input gives "1.2". A null or empty input list gives an empty table.
	 * When mDate is given, each set's proof set is also stamped as last modified.
	 */
	private Hashtable getProofFileSetIds(String jid, Vector inputs, Date mDate)
			throws Exception {
		Hashtable toIds = new Hashtable();

		if (inputs == null || inputs.isEmpty()) {
			return toIds;
		}

		Enumeration el = inputs.elements();
		int cellIdx = 0;
		while (el.hasMoreElements()) {
			BG_TURL inputFile = (BG_TURL) el.nextElement();
			// Both "xml" and ".xml" are accepted as the extension. An XML input with no resolvable
			// file URL is skipped without advancing cellIdx, so every later input moves down one
			// position.
			if (inputFile.Extension().equalsIgnoreCase("xml")
					|| inputFile.Extension().equalsIgnoreCase(".xml")) {
				BG_TURL myFile = getFileFromXml(inputFile);
				if (myFile != null) {
					inputFile = myFile;
				} else {
					continue;
				}
			}

			// Several file proxies can match the same job and URL. Their file sets all go under
			// this cell, and a later set with the same page index replaces the earlier id in the
			// table.
			Collection fileProxies = FileProxyUtil.getLocalHome()
					.findByJidUrl(jid, inputFile.toString());
			Iterator fpIt = fileProxies.iterator();
			while (fpIt.hasNext()) {
				FileProxy fp = (FileProxy) fpIt.next();
				Collection ts = fp.getTheProofFileSet();
				Iterator tsIt = ts.iterator();
				while (tsIt.hasNext()) {
					ProofFileSet fs = (ProofFileSet) tsIt.next();
					int pagenumber = fs.getPageIndexInProofFile();
					toIds.put(cellIdx + "." + pagenumber, fs.getId());
					if (mDate != null && fs.getTheProofSet() != null) {
						fs.getTheProofSet().setLastModified(mDate);
					}
				}
			}

			cellIdx++;
		}
		return toIds;
	}

	/**
	 * Creates the task history when the task starts, marked running and typed "Approval" or "Task"
	 * according to the RequestApproval parameter, then attaches the input file sets.
	 */
	public void taskStarted(String jid, AT_TTicket ticket)
			throws FastTrackException {
		try {
			boolean requiresApproval = false;
			// When present, the parameter must be a Boolean; otherwise the cast fails and the
			// event is rolled back.
			if (ticket.Parameters().containsKey("RequestApproval")
					&& ((Boolean) ticket.Parameters().get("RequestApproval"))
							.booleanValue()) {
				requiresApproval = true;
			}

			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal()
					.getTaskHistoryLocal(jid, ticket.TaskID());
			// An existing history for this job and task is left untouched.
			if (th != null) {
				return;
			}

			Hashtable floatName2FileSet = getProofFileSetIds(jid, ticket
					.Inputs(), new Date());
			// Tasks whose inputs map to no proof file set get no history.
			if (floatName2FileSet.isEmpty()) {
				return;
			}

			th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,
					ticket.TaskID(), requiresApproval ? "Approval" : "Task",
					FastTrackConstants.TASK_STATUS_RUNNING, ticket.UserName());

			LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, th,
					"ProofFileSet", floatName2FileSet.values(), false);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid,
					"Unable to handle approval event.", e,
					this.getSessionContext());
		}
	}

	/**
	 * Ensures a history exists, creating it with the ticket's execution status rather than
	 * running, then applies each entry of the "Approvals" result. Returns true on every path that
	 * does not throw.
	 */
	public boolean taskFinished(String jid, AT_TTicket ticket, boolean inPartial)
			throws FastTrackException {
		try {
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal()
					.getTaskHistoryLocal(jid, ticket.TaskID());

			boolean requiresApproval = false;
			if (ticket.Parameters().containsKey("RequestApproval")
					&& ((Boolean) ticket.Parameters().get("RequestApproval"))
							.booleanValue()) {
				requiresApproval = true;
			}
			// Computed even when the history already exists, because the approval items need the
			// cell.page ids; it also refreshes the last-modified dates.
			Hashtable floatName2FileSet = getProofFileSetIds(jid, ticket
					.Inputs(), new Date());
			if (th == null) {
				// Create taskhistory
				if (floatName2FileSet.isEmpty()) {
					return true;
				}
				th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,
						ticket.TaskID(), requiresApproval ? "Approval" : "Task",
						ticket.ExecutionStatus(), ticket.UserName());

				// Add files
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, th,
						"ProofFileSet", floatName2FileSet.values(), false);
			}

			if (!ticket.Results().containsKey("Approvals")) {
				return true;
			}

			Vector results = (Vector) ticket.Results().get("Approvals");

			// idx is the entry's position in Approvals and is used as the cell index, so the n-th
			// approval pairs with the n-th resolved input.
			int idx = 0;
			Enumeration el = results.elements();
			while (el.hasMoreElements()) {
				Hashtable approval = (Hashtable) el.nextElement();
				handleApprovalItem(jid, ticket.TaskID(), ticket.UserName(),
						ticket.ExecutionStatus(), th, approval, idx,
						floatName2FileSet, false);
				idx++;
			}

			return true;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid,
					"Unable to handle approval event.", e,
					this.getSessionContext());
		}
	}

	public void taskInit(String jid, AT_TTicket ticket, TM_TProxy proxy)
			throws FastTrackException {
	}

	/**
	 * Only the started and finished events are handled; synchronous execution always throws.
	 */
	public AT_TTicket taskExecute(String jid, FastTrackContext context,
			AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
		throw FastTrackException.createException(jid,
				"Synchronous execution not supported", null);
	}

	/**
	 * Applies a pagelist approval to one file set. It takes the first "Approval" history element
	 * of the file set, re-adds the set to that history with the existing flag set, then records
	 * comments and status. If no such element is found, next() throws.
	 */
	public void handlePagelistApproval(String fid, Approval approval)
			throws Exception {
		ProofFileSet fileset = ProofFileSetUtil.getLocalHome()
				.findByPrimaryKey(fid);
		if (fileset == null) {
			logger.warn("ProofFileSet with FID " + fid + " not found!");
			return;
		}

		HistoryElement he = (HistoryElement) HistoryElementUtil
				.getLocalHome().findByElementIdTaskName(fid, "Approval")
				.iterator().next();
		TaskHistory th = he.getTheTaskHistory();

		String jid = fileset.getJid();
		Vector fsList = new Vector();
		fsList.add(fid);
		LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, th,
				"ProofFileSet", fsList, true);

		handleApprovalItemDo(jid, fid, approval, th);
	}



	/**
	 * Sets an approval value on one file set. It reuses the history of the file set's task when
	 * one exists; otherwise it creates a "pagelist approval" history with approveValue as its
	 * status. alreadyExists tells addElementsLocal whether the history was found or just created.
	 */
	public void handleApprovalItem(String fid, int approveValue) throws Exception {
		ProofFileSet fileset = null;
		TaskHistory th = null;
		fileset = ProofFileSetUtil.getLocalHome().findByPrimaryKey(fid);
		if (fileset == null) {
			logger.warn("ProofFileSet with FID " + fid + " not found!");
			return;
		}

		String jid = fileset.getJid();
		String taskId = fileset.getTaskStatus().getTaskId();
		if (taskId != null) {
			th = LookupMgr.getTaskHistoryManagerLocal().getTaskHistoryLocal(
					jid, taskId);
		}
		Boolean alreadyExists = true;
		if (th == null) {
			// Create taskhistory
			BG_TUserInfo bgUser = BG_TUserInfo.FromString("WebCenteruser");
			th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,
					"pagelist approval", "Approval", approveValue, bgUser);
			alreadyExists = false;
		}
		Vector fsList = new Vector();
		fsList.add(fid);
		LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, th,
				"ProofFileSet", fsList, alreadyExists);
        handleApprovalItemDo(jid, fid, approveValue, th);
    }

    /**
     * Writes approveValue as the status of the file set in the given history.
     */
    private void handleApprovalItemDo(String jid, String fileSetId, int approveValue,  TaskHistory th) throws Exception {
        String comment = "Pagelist comment";
        if (fileSetId != null && comment !=null && comment.length()>0) {
          LookupMgr.getTaskHistoryManagerLocal().updateStatus(jid, th.getId() , fileSetId  , approveValue);

        }
    }

    /**
     * Adds each ApprovalInfo as a comment on the file set, authored under the reviewer's first and
     * last name and dated with the info's date, then sets the approval's approved value as the
     * status.
     */
    private void handleApprovalItemDo(String jid, String fileSetId, Approval approval,  TaskHistory th) throws Exception {
        if (fileSetId != null) {
            Iterator it2 = approval.getApprovalInfo().iterator();
            while (it2.hasNext()) {
                ApprovalInfo info = (ApprovalInfo) it2.next();
                String comm = info.getComment();
                String username = info.getUser().getFirstName() + " " + info.getUser().getLastName();
                BG_TUserInfo bgUser = new BG_TUserInfo(username, "WebCenter", "", "");
                LookupMgr.getTaskHistoryManagerLocal().addCommentToElement(jid, th.getId(), fileSetId, comm, bgUser, -1, -1, info.getDate());
            }


           LookupMgr.getTaskHistoryManagerLocal().updateStatus(jid, th.getId() , fileSetId  , approval.getApproved());

        }
    }


	/**
	 * Handles the partial set of information on the approval.
	 * 
	 * @param jid
	 *            The job ID
	 * @param ticket
	 *            The ticket
	 * @param results
	 *            The Vector of hashtables with approval data
	 * @throws FastTrackException
	 */
	public void handlePartialApproval(String jid, AT_TTicket ticket,
			Vector results) throws FastTrackException {
		try {
			TaskHistory th = LookupMgr.getTaskHistoryManagerLocal()
					.getTaskHistoryLocal(jid, ticket.TaskID());

			// alreadyExists is false only when this call created the history, and the same value
			// is passed for every approval in results.
			Boolean alreadyExists = true;
			if (th == null) {
				// Create taskhistory
				th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid,
						ticket.TaskID(), "Approval", ticket.ExecutionStatus(),
						ticket.UserName());

				alreadyExists = false;
			}
			Enumeration elements = results.elements();
			while (elements.hasMoreElements()) {
				Hashtable approval = (Hashtable) elements.nextElement();
				// Each partial approval carries its own Inputs, so its map starts at cell 0,
				// matching the cellIdx of 0 passed below.
				Hashtable floatName2FileSet = getProofFileSetIds(jid,
						(Vector) approval.get("Inputs"), new Date());
				// Add the files to the taskhistory
				LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid,
						th, "ProofFileSet", floatName2FileSet.values(),
						alreadyExists);

				handleApprovalItem(jid, ticket.TaskID(), ticket.UserName(),
						ticket.ExecutionStatus(), th, approval, 0,
						floatName2FileSet, true);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid,
					"Unable to handle partial approval event.", e,
					this.getSessionContext());
		}
	}

	/**
	 * Handles one approval.
	 * 
	 * @param jid
	 *            The job ID
	 * @param taskId
	 *            The task ID
	 * @param user
	 *            The username that did the task
	 * @param defaultStatus
	 *            The default status of this task
	 * @param th
	 *            The task history object that used to hold the comments and
	 *            status
	 * @param approvalItem
	 *            The data approval
	 * @param cellIdx
	 *            The position of the file to apply to
	 * @param floatName2FileSet
	 *            The file set ids keyed by position and page
	 * @throws Exception
	 */
	private void handleApprovalItem(String jid, String taskId,
			BG_TUserInfo user, int defaultStatus, TaskHistory th,
			Hashtable approvalItem, int cellIdx, Hashtable floatName2FileSet,
			boolean inPartial) throws Exception {
		// Info is a vector of pages, each a vector of items. pageIdx advances once per page,
		// whether or not any item on it carried approval data.
		Vector items = (Vector) approvalItem.get("Info");
		if (items == null) {
			return;
		}
		int pageIdx = 0;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			Iterator it2 = ((Vector) it.next()).iterator();
			while (it2.hasNext()) {
				Hashtable item = (Hashtable) it2.next();

				String comment = null;

				Hashtable approval = (Hashtable) item.get("Approval");
				if (approval == null) {
					// There's not always approval data..
					continue;
				}
				// Status text maps to codes: "Approved" gives 0, "Approved with changes" gives 1
				// and "Rejected" gives 3. Any other text keeps defaultStatus, except in partial
				// mode, where the item is skipped so that the page's next item is tried.
				String sStatus = (String) approval.get("Status");
				int status = defaultStatus;
				if ("Approved".equals(sStatus)) {
					status = 0;
				} else if ("Rejected".equals(sStatus)) {
					status = 3;
				} else if ("Approved with changes".equals(sStatus)) {
					status = 1;
				} else if (inPartial) {
					continue;
				}

				// Non-empty review comment texts are joined with newlines; for example, "Fix logo"
				// and "OK" give "Fix logo\nOK".
				Vector reviews = (Vector) approval.get("Reviews");
				if (reviews != null) {
					Iterator it3 = reviews.iterator();
					while (it3.hasNext()) {
						Hashtable review = (Hashtable) it3.next();
						Hashtable comments = (Hashtable) review.get("Comments");
						if (comments == null) {
							continue;
						}

						String approvalComment = (String) comments.get("Text");
						if (approvalComment == null
								|| approvalComment.length() == 0) {
							continue;
						}

						if (comment == null) {
							comment = approvalComment;
						} else {
							comment = comment + '\n' + approvalComment;
						}
					}
				}

				// The key uses the same cell.page format as getProofFileSetIds; for example, cell
				// 0 and the second page give "0.1".
				String fileSet = (String) floatName2FileSet.get(cellIdx + "."
						+ pageIdx);
				if (fileSet != null) {
					if (comment != null && comment.length() > 0) {
						LookupMgr.getTaskHistoryManagerLocal()
								.addCommentToElement(jid, th.getId(), fileSet,
										comment, user, -1, -1);
					}
					// Outside partial mode, the status is written only when it differs from
					// defaultStatus. For example, with an execution status of 0, an "Approved"
					// item leaves the status as it is, while "Rejected" (3) writes it.
					if (status != defaultStatus || inPartial) {
						// Set the status on the filename
						LookupMgr.getTaskHistoryManagerLocal().updateStatus(jid,
								th.getId(), fileSet, status);
					}
				} else {
					// Without a matching file set, the comment goes on the task history itself and
					// the status is dropped.
					if (comment != null && comment.length() > 0) {
						LookupMgr.getTaskHistoryManagerLocal().addCommentLocal(
								jid, th, comment, user, -1, -1);
					}
				}
				// only the first item carrying approval data is applied per page
				break;
			}
			pageIdx++;
		}
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void setSessionContext(SessionContext sc) {
		iSessionContext = sc;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
