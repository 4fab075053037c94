/*
 * Binds the sheet mark entity to container-managed persistence by forwarding each lifecycle
 * callback to the inherited code and redeclaring the plain fields abstract for the container to
 * implement. Because the parent SheetMarkBeanImpl replaces every notify method with an empty one,
 * the store and remove callbacks here reach SheetMarkBean's code but report nothing to UpdateInfo.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SheetMarkBeanCMP extends SheetMarkBeanImpl implements
		EntityBean {

	/**
	 * Forwards to SheetMarkBean's empty ejbLoad.
	 */
	public void ejbLoad() {
		super.ejbLoad();
	}

	/**
	 * Reaches SheetMarkBean.ejbStore, whose notifyUpdate call lands on the empty override in
	 * SheetMarkBeanImpl.
	 */
	public void ejbStore() {
		super.ejbStore();
	}

	public void ejbActivate() {
		super.ejbActivate();
	}

	public void ejbPassivate() {
		super.ejbPassivate();
	}

	/**
	 * Stores the context in SheetMarkBean's private field, which this class cannot read directly.
	 */
	public void setEntityContext(EntityContext context) {
		super.setEntityContext(context);
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	/**
	 * Calls notifyRemove, which the parent class turns into a no-op, so the removal is not
	 * reported.
	 */
	public void ejbRemove() throws RemoveException {
		super.ejbRemove();
	}

	/**
	 * The redeclared accessors match the plain fields of SheetMarkBean; the five relation
	 * accessors stay abstract from there.
	 */
	public abstract String getId();
	public abstract void setId(String id);

	public abstract String getJid();
	public abstract void setJid(String jid);

	public abstract int getMarkIndex();
	public abstract void setMarkIndex(int markIndex);

	public abstract int getPageIndex();
	public abstract void setPageIndex(int pageIndex);

	public abstract int getObjectIndex();
	public abstract void setObjectIndex(int objectIndex);

	public abstract String getType();
	public abstract void setType(String type);

	public abstract int getBitField();
	public abstract void setBitField(int bitField);

	/**
	 * setOffset keeps the parameter name d, as in the parent.
	 */
	public abstract double getOffset();
	public abstract void setOffset(double d);

	public abstract double getWeight();
	public abstract void setWeight(double weight);

	public abstract double getLength();
	public abstract void setLength(double length);

	public abstract String getForeGroundColor();
	public abstract void setForeGroundColor(String foreGroundColor);

	public abstract String getBackGroundColor();
	public abstract void setBackGroundColor(String backGroundColor);

	public abstract String getContent();
	public abstract void setContent(String content);

	public abstract String getOffsetV();
	public abstract void setOffsetV(String offsetV);

	public abstract String getOffsetH();
	public abstract void setOffsetH(String offsetH);

	public abstract String getAnchor();
	public abstract void setAnchor(String anchor);

	public abstract String getOrientation();
	public abstract void setOrientation(String orientation);

	public abstract String getReferenceRectangle();
	public abstract void setReferenceRectangle(String referenceRectangle);

	public abstract String getFontSize();
	public abstract void setFontSize(String fontSize);

	public abstract String getInsetLeft();
	public abstract void setInsetLeft(String insetLeft);

	public abstract String getInsetBottom();
	public abstract void setInsetBottom(String insetBottom);

	public abstract String getInsetRight();
	public abstract void setInsetRight(String insetRight);

	public abstract String getInsetTop();
	public abstract void setInsetTop(String insetTop);

	public abstract String getVSize();
	public abstract void setVSize(String size);

	public abstract String getHSize();
	public abstract void setHSize(String size);

	public abstract String getVSizeMode();
	public abstract void setVSizeMode(String sizeMode);

	public abstract String getHSizeMode();
	public abstract void setHSizeMode(String sizeMode);

	public abstract String getHorizontalAlignment();
	public abstract void setHorizontalAlignment(String horizontalAlignment);

	public abstract String getClipOn();
	public abstract void setClipOn(String clipOn);

	public abstract String getPart();
	public abstract void setPart(String part);

	public abstract String getForeGroundIntensity();
	public abstract void setForeGroundIntensity(String foreGroundIntensity);

	public abstract String getBackGroundIntensity();
	public abstract void setBackGroundIntensity(String backGroundIntensity);

	public abstract String getTextOrientation();
	public abstract void setTextOrientation(String textOrientation);
}
