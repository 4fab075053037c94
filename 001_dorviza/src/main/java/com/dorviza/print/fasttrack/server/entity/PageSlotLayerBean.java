/*
 * Defines a page slot layer entity with container-managed persistence. Its only fields are id, jid
 * and pid; it links by relationship to a page assignment, a page slot, an imposition layer, two
 * cached statuses and two other layers. One create path sets just jid and pid; the other also
 * takes every linked entity and attaches them in ejbPostCreate. Create, store and remove callbacks
 * report to UpdateInfo under the jid with the "PageSlotLayer" tag. Create and update reports
 * include a PageSlotLayerValueObject snapshot.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the bean class for the PageSlotLayerBean enterprise bean.
 *
 */
public abstract class PageSlotLayerBean implements PageSlotLayer, EntityBean {

	//===========================================================================================================================
	// Fields
	//===========================================================================================================================

	// Primary key
	public abstract String getId();

	/**
	 * Primary key; each create path sets it to a fresh UID string, and it is not changed
	 * afterwards.
	 */
	public abstract void setId(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// jid
	public abstract String getJid();

	public abstract void setJid(String value);

	// --------------------------------------------------------------------------------------------------------------------------
	// pid
	public abstract String getPid();

	public abstract void setPid(String value);

	//===========================================================================================================================
	// Relationships
	//===========================================================================================================================

	public abstract com.dorviza.print.fasttrack.server.entity.PageAssignment getThePageAssignment();

	public abstract void setThePageAssignment(com.dorviza.print.fasttrack.server.entity.PageAssignment value);

	public abstract com.dorviza.print.fasttrack.server.entity.PageSlot getThePageSlot();

	public abstract void setThePageSlot(com.dorviza.print.fasttrack.server.entity.PageSlot value);

	public abstract Collection getTheProofPage();

	public abstract void setTheProofPage(Collection value);

	public abstract com.dorviza.print.fasttrack.server.entity.ImpositionLayer getTheImpositionLayer();

	public abstract void setTheImpositionLayer(com.dorviza.print.fasttrack.server.entity.ImpositionLayer value);

	/**
	 * The approval and task statuses are separate relations; the second create path stores
	 * whatever it is given for each, including null.
	 */
	public abstract com.dorviza.print.fasttrack.server.entity.CachedStatus getApprovalStatus();

	public abstract void setApprovalStatus(com.dorviza.print.fasttrack.server.entity.CachedStatus value);

	public abstract com.dorviza.print.fasttrack.server.entity.CachedStatus getTaskStatus();

	public abstract void setTaskStatus(com.dorviza.print.fasttrack.server.entity.CachedStatus value);

	/**
	 * realizedBy and plannedBy each refer to another PageSlotLayer; the second create path fills
	 * them from its realization and planned arguments.
	 */
	public abstract com.dorviza.print.fasttrack.server.entity.PageSlotLayer getRealizedBy();

	public abstract void setRealizedBy(com.dorviza.print.fasttrack.server.entity.PageSlotLayer value);

	public abstract com.dorviza.print.fasttrack.server.entity.PageSlotLayer getPlannedBy();

	public abstract void setPlannedBy(com.dorviza.print.fasttrack.server.entity.PageSlotLayer value);

	//===========================================================================================================================
	// Business methods
	//===========================================================================================================================

	public String ejbCreate(String jid, String pid) throws CreateException {
		setJid(jid);
		setPid(pid);
		// A fresh UID is made on each call, so identical jid and pid values still produce separate
		// layers.
		setId(new UID().toString());
		// A container-managed ejbCreate returns null, and the container takes the key from the id
		// field.
		return null;
	}

	public void ejbPostCreate(String jid, String pid) throws CreateException {
		notifyCreate();
	}

	public String ejbCreate(String jid, String pid, PageAssignment pageAssignment, PageSlot pageSlot, ImpositionLayer impositionLayer,
			CachedStatus approvalCachedStatus, CachedStatus taskAssignmentCachedStatus, PageSlotLayer realization, PageSlotLayer planned)
			throws CreateException {
		// Only the plain fields are set here; the seven related entities are taken up in
		// ejbPostCreate.
		setJid(jid);
		setPid(pid);
		setId(new UID().toString());
		return null;
	}

	public void ejbPostCreate(String jid, String pid, PageAssignment pageAssignment, PageSlot pageSlot, ImpositionLayer impositionLayer,
			CachedStatus approvalCachedStatus, CachedStatus taskAssignmentCachedStatus, PageSlotLayer realization, PageSlotLayer planned)
			throws CreateException {
		// relationships can only be set once the entity exists
		setThePageAssignment(pageAssignment);
		// Each argument goes to its matching relation: taskAssignmentCachedStatus becomes
		// taskStatus, realization becomes realizedBy and planned becomes plannedBy.
		setThePageSlot(pageSlot);
		setTheImpositionLayer(impositionLayer);
		setApprovalStatus(approvalCachedStatus);
		setTaskStatus(taskAssignmentCachedStatus);
		setRealizedBy(realization);
		setPlannedBy(planned);
		// Called only after all seven links are set, so notifyCreate sees the finished entity.
		notifyCreate();
	}

	private EntityContext iEntityContext;

	public void setEntityContext(EntityContext sessionContext) {
		iEntityContext = sessionContext;
	}

	public void unsetEntityContext() {
		iEntityContext = null;
	}

	public void ejbRemove() throws RemoveException {
		// Reported before deletion, while jid and id are still readable; the linked statuses are
		// not removed here.
		notifyRemove();
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
		// Each container store reports an update with a new snapshot.
		notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void notifyCreate() {
		UpdateInfo
				.addUpdatedElement(getJid(), new com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		notifyInfoCreate();
	}

	public void notifyUpdate() {
		UpdateInfo
				.addUpdatedElement(getJid(), new com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject(this));
		notifyInfoUpdate();
	}

	public void notifyRemove() {
		// On removal only the id and the "PageSlotLayer" tag are recorded, with no snapshot.
		UpdateInfo.addRemovedId(getJid(), getId(), "PageSlotLayer");
		notifyInfoRemove();
	}

	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "PageSlotLayer", getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "PageSlotLayer", getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "PageSlotLayer", getId());
	}
}
