/*
 * Session bean for proof upkeep on ProofSet, ProofFileSet and ProofPage entities: marking a file
 * set outdated, turning imposition proofs into content proofs, bulk status updates, renaming, page
 * counts and removal. Removal is done by ProofManager.removeProof, which deletes a proof's task
 * history, pages and file sets, and the file proxies that are not linked elsewhere.
 * Status-changing methods finish by asking the status retriever from ejbCreate to recompute
 * status. Each failure is wrapped by FastTrackException.rollbackAndCreateException with the stored
 * session context.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class ProofManagerServiceBean implements SessionBean {

	protected Logger logger = Logger.getLogger(ProofManagerService.class.getName());

	/**
	 * Status retriever service set in ejbCreate; outdateProofFileSet, updateStatus and
	 * pushCacheStatusLocal call it, so they depend on ejbCreate having succeeded.
	 */
	private StatusRetrieverServiceMBean iStatusRetriever = null;

	/** The instance of the session context */
	protected SessionContext iSessionContext = null;

	/**
	 * Marks a proof file set as outdated: every proof page loses its page, page slot layer and
	 * smart id, the set gets an approval-error status stamped with the current time, and any
	 * parent proof set gets the same time as its modification date.
	 */
	public void outdateProofFileSet(String jid, ProofFileSet aPFS) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			Iterator lIt = aPFS.getTheProofPage().iterator();
			while (lIt.hasNext()) {
				ProofPage lPP = (ProofPage) lIt.next();
				lPP.setThePage(null);				
				lPP.setThePageSlotLayer(null);
				lPP.setSmartId(null);
			}

			Date lNow = new Date();
			// status code for an outdated proof
			aPFS.setStatus(FastTrackConstants.STATUS_APPROVAL_ERROR);
			aPFS.setStatusComment("Proof is outdated.");
			aPFS.setStatusDate(lNow);
			if (aPFS.getTheProofSet() != null)
				aPFS.getTheProofSet().setLastModified(lNow);

			// Asks for the file set's status to be recomputed; this runs last, after every field
			// above is set.
			iStatusRetriever.askStatus(jid, "ProofFileSet", aPFS.getId());

		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to outdate a proof.", aEx, getSessionContext());
		}

	}

	/**
	 * Turns an imposition proof into a content proof by dropping the imposition file proxy and
	 * smart id, then relinking each proof page from its page slot layer to the page assigned
	 * there. A null proof is ignored, and proof pages without a slot layer are left as they are.
	 */
	public void changeImposeToContentProofsLocal(String jid, ProofSet aProof) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			if (aProof == null)
				return;

			if (aProof.getImpFileProxy() != null)
				aProof.setImpFileProxy(null);
			aProof.setImpSmartId(null); // must reset this!
			Iterator iter = aProof.getTheProofFileSet().iterator();
			while (iter.hasNext()) {
				ProofFileSet lPFS = (ProofFileSet) iter.next();
				Iterator lIt2 = lPFS.getTheProofPage().iterator();
				while (lIt2.hasNext()) {
					ProofPage lPP = (ProofPage) lIt2.next();
					PageSlotLayer lPSL = lPP.getThePageSlotLayer();
					if (lPSL != null) {
						PageAssignment lPA = lPSL.getThePageAssignment();
						// When the slot layer is realized by another layer, that layer's page
						// assignment replaces the slot's own; if no assignment is found, the proof
						// page's page becomes null.
						if (lPSL.getRealizedBy() != null) {
							lPA = lPSL.getRealizedBy().getThePageAssignment();
						}
						// map the proof page directly to the page; the page slot layer link is dropped.
						lPP.setThePage(lPA == null ? null : lPA.getThePage());
						lPP.setThePageSlotLayer(null);
					}
				}
			}
		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to change proof type.", aEx, getSessionContext());
		}

	}

	public void updateStatus(String jid, String aId, int status, String aComment, String aUserId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		LinkedList lL = new LinkedList();
		lL.add(aId);
		updateStatus(jid, lL, status, aComment, aUserId);
	}

	/**
	 * Sets status, comment, user and date on each ProofFileSet id in the list, all with one shared
	 * timestamp; an unknown id makes findByPrimaryKey fail, so the call ends in the wrapped
	 * exception.
	 */
	public void updateStatus(String jid, Collection aList, int status, String aComment, String aUserId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		Iterator lIt;
		try {
			ProofFileSet lPFS;
			Date lDate = new Date();
			for (lIt = aList.iterator(); lIt.hasNext();) {
				String lId = (String) lIt.next();
				lPFS = ProofFileSetUtil.getLocalHome().findByPrimaryKey(lId);
				lPFS.setStatus(status);
				lPFS.setStatusComment(aComment);
				lPFS.setStatusDate(lDate);
				lPFS.setStatusUserId(aUserId);

				if (lPFS.getTheProofSet() != null)
					lPFS.getTheProofSet().setLastModified(lDate);
			}
			// One status request for the whole list, made after the loop; an empty list still
			// reaches this call.
			iStatusRetriever.askStatus(jid, "ProofFileSet", aList);

		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a proof file set.", aEx, getSessionContext());
		}
	}

	/**
	 * Removes each proof set of the job in turn through ProofManager.removeProof; the first
	 * failure stops the loop.
	 */
	public void removeAllProofs(String jid) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			Iterator it = ProofSetUtil.getLocalHome().findByJid(jid).iterator();

			while (it.hasNext()) {
				ProofSet lPS = (ProofSet) it.next();
				ProofManager.removeProof(jid, lPS);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove proofs for job " + jid + ".", e, getSessionContext());
		}
	}

	public void removeProof(String jid, String aProofId) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			ProofSet lPS = ProofSetUtil.getLocalHome().findByPrimaryKey(aProofId);
			ProofManager.removeProof(jid, lPS);
		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a proof.", aEx, getSessionContext());
		}
	}

	public void removeProofLocal(String jid, ProofSet aPS) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			ProofManager.removeProof(jid, aPS);
		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove a proof.", aEx, getSessionContext());
		}
	}

	/**
	 * Counts proof pages and divides by the colorant count when it is above one, using integer
	 * division: 7 pages with 2 colorants store 3, while 0 or 1 colorants keep the raw count.
	 */
	public int setProofFileSetNrPages(String jid, ProofFileSet aPFS, int aNrColorants) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		int lNrPages;
		try {
			lNrPages = aPFS.getTheProofPage().size();
		if (aNrColorants > 1) {
			lNrPages /= aNrColorants;
		}
		aPFS.setNrPages(new Integer(lNrPages));
		return lNrPages;
		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to set nrPages for ProofFileSet.", aEx, getSessionContext());
		}
	}

	public void setProofName(String jid, String aId, String aName) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			ProofSet lPS = ProofSetUtil.getLocalHome().findByPrimaryKey(aId);
			if (lPS == null)
				return;
			lPS.setProofName(aName);
		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a proof name.", aEx, getSessionContext());
		}
	}

	/**
	 * Requests status recomputation for every page and page slot layer linked from the file set's
	 * proof pages; a proof page with both links triggers two requests.
	 */
	public void pushCacheStatusLocal(String jid, ProofFileSet aPFS) throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
		try {
			Iterator lIt = aPFS.getTheProofPage().iterator();
			while (lIt.hasNext()) {
				ProofPage lPP = (ProofPage) lIt.next();
				if (lPP.getThePage() != null)
					iStatusRetriever.askStatus(jid, "Page", lPP.getThePage().getId());
				if (lPP.getThePageSlotLayer() != null)
					iStatusRetriever.askStatus(jid, "PageSlotLayer", lPP.getThePageSlotLayer().getId());
			}

		} catch (Exception aEx) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to update a proof status.", aEx, getSessionContext());
		}

	}

	public void ejbCreate() throws CreateException {
		try {
			iStatusRetriever = StatusRetrieverService.getService();
		} catch (Exception ex) {
			throw new CreateException(ex.getMessage());
		}

	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {

	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void setSessionContext(SessionContext aContext) {
		this.iSessionContext = aContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
