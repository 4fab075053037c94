/*
 * Declares the local EJB view of a sheet slot: id, jid, object index and creep values, links to
 * one sheet side, transform matrix, imposition layer, section and page slot, and create, update
 * and remove notification hooks.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

/**
 * SheetSlotValueObject implements this as a locked snapshot whose five relation setters always
 * throw.
 */
public interface SheetSlot extends EJBLocalObject {
	public String getId();
	public void setId(String id);
	public String getJid();
	public void setJid(String jid);
	public int getObjectIndex();
	public void setObjectIndex(int objectIndex);
	public double getCreep();
	public void setCreep(double creep);
	public com.dorviza.print.fasttrack.server.entity.SheetSide getTheSheetSide();
	public void setTheSheetSide(com.dorviza.print.fasttrack.server.entity.SheetSide sheetSide);
	public com.dorviza.print.fasttrack.server.entity.TransformMatrix getTheTransformMatrix();
	public void setTheTransformMatrix(com.dorviza.print.fasttrack.server.entity.TransformMatrix transformMatrix);
	public com.dorviza.print.fasttrack.server.entity.ImpositionLayer getTheImpositionLayer();
	public void setTheImpositionLayer(com.dorviza.print.fasttrack.server.entity.ImpositionLayer impositionLayer);
	public com.dorviza.print.fasttrack.server.entity.Section getTheSection();
	public void setTheSection(com.dorviza.print.fasttrack.server.entity.Section section);
	public com.dorviza.print.fasttrack.server.entity.PageSlot getThePageSlot();
	public void setThePageSlot(com.dorviza.print.fasttrack.server.entity.PageSlot pageSlot);
	void notifyCreate();
	void notifyUpdate();
	void notifyRemove();
	void notifyInfoCreate();
	void notifyInfoUpdate();
	void notifyInfoRemove();

}
