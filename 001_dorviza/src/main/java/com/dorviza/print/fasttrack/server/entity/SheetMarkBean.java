/*
 * Defines a persistent sheet mark entity: many abstract placement, size, colour and text fields
 * plus single-valued relations to a file proxy, transform matrix, imposition layer, collate
 * definition and bar code. Creation takes two steps: ejbCreate copies every plain argument into
 * its field and assigns a fresh id, and ejbPostCreate sets the relations when they are given and
 * reports the creation. Lifecycle callbacks report creation, store and removal to UpdateInfo under
 * the mark's jid with the tag SheetMark, through notify methods that subclasses may replace.
 */
package com.dorviza.print.fasttrack.server.entity;

import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SheetMarkBean implements SheetMark, EntityBean {

	/**
	 * Container context, set by setEntityContext and cleared to null by unsetEntityContext.
	 */
	private EntityContext iEntityContext;

	/**
	 * String key that ejbCreate fills with a UID string; each notify method reads it along with
	 * the jid.
	 */
	public abstract String getId();
	public abstract void setId(String id);

	/**
	 * Key under which each UpdateInfo call for this mark is filed.
	 */
	public abstract String getJid();
	public abstract void setJid(String jid);

	/**
	 * The three indexes are stored as given; ejbCreate checks no range, so negative or repeated
	 * values are kept.
	 */
	public abstract int getMarkIndex();
	public abstract void setMarkIndex(int markIndex);

	public abstract int getPageIndex();
	public abstract void setPageIndex(int pageIndex);

	public abstract int getObjectIndex();
	public abstract void setObjectIndex(int objectIndex);

	public abstract String getType();
	public abstract void setType(String type);

	/**
	 * Stored as a plain int; this class does not read its bits.
	 */
	public abstract int getBitField();
	public abstract void setBitField(int bitField);

	/**
	 * The setter's parameter is named d, and ejbCreate passes its own d argument here; the stored
	 * field is offset.
	 */
	public abstract double getOffset();
	public abstract void setOffset(double d);

	public abstract double getWeight();
	public abstract void setWeight(double weight);

	public abstract double getLength();
	public abstract void setLength(double length);

	/**
	 * Colours, sizes, insets, alignment and the other text attributes are strings stored verbatim,
	 * with no parsing or unit conversion here, so a null argument is kept as null.
	 */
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

	/**
	 * The relations are set only by the longer ejbPostCreate; the shorter create form never
	 * touches them.
	 */
	public abstract FileProxy getTheFileProxy();
	public abstract void setTheFileProxy(FileProxy fileProxy);

	public abstract TransformMatrix getTheTransformMatrix();
	public abstract void setTheTransformMatrix(
			TransformMatrix theTransformMatrix);

	public abstract ImpositionLayer getTheImpositionLayer();
	public abstract void setTheImpositionLayer(ImpositionLayer theImpositionLayer);

	public abstract CollateDefinition getTheCollateDefinition();
	public abstract void setTheCollateDefinition(CollateDefinition theCollateDefinition);

	public abstract BarCode getTheBarCode();
	public abstract void setTheBarCode(BarCode theBarCode);
	
	/**
	 * Copies each argument one to one into its field in parameter order, with d going to offset.
	 * Returns null because the container reads the key from the id field, which is set last to a
	 * new UID string.
	 */
	public String ejbCreate(String jid, int markIndex, int pageIndex, int objectIndex, String type, 
			int bitField, double d, double weight, double length, String foreGroundColor, 
			String backGroundColor, String content, String offsetV, String offsetH, String anchor,
			String orientation, String referenceRectangle, String fontSize, String insetLeft, 
			String insetBottom, String insetRight, String insetTop, String vSize, String hSize, 
			String vSizeMode, String hSizeMode, String horizontalAlignment, String clipOn, String part, 
			String foreGroundIntensity, String backGroundIntensity, String textOrientation) throws CreateException 
	{
		setJid(jid);
		setMarkIndex(markIndex);
		setPageIndex(pageIndex);
		setObjectIndex(objectIndex);
		setType(type);
		setBitField(bitField);
		setOffset(d);
		setWeight(weight);
		setLength(length);
		setForeGroundColor(foreGroundColor);
		setBackGroundColor(backGroundColor);
		setContent(content);
		setOffsetV(offsetV);
		setOffsetH(offsetH);
		setAnchor(anchor);
		setOrientation(orientation);
		setReferenceRectangle(referenceRectangle);
		setFontSize(fontSize);
		setInsetLeft(insetLeft);
		setInsetBottom(insetBottom);
		setInsetRight(insetRight);
		setInsetTop(insetTop);
		setVSize(vSize);
		setHSize(hSize);
		setVSizeMode(vSizeMode);
		setHSizeMode(hSizeMode);
		setHorizontalAlignment(horizontalAlignment);
		setClipOn(clipOn);
		setPart(part);
		setForeGroundIntensity(foreGroundIntensity);
		setBackGroundIntensity(backGroundIntensity);
		setTextOrientation(textOrientation);
		
		// Set after the other fields; the id depends on none of them.
		setId(new UID().toString());

		return null;
	}

	/**
	 * Runs once the entity exists, so the jid and id are readable when notifyCreate reports the
	 * creation; the arguments are not used again.
	 */
	public void ejbPostCreate(String jid, int markIndex, int pageIndex, int objectIndex, String type, 
			int bitField, double d, double weight, double length, String foreGroundColor, 
			String backGroundColor, String content, String offsetV, String offsetH, String anchor,
			String orientation, String referenceRectangle, String fontSize, String insetLeft, 
			String insetBottom, String insetRight, String insetTop, String vSize, String hSize, 
			String vSizeMode, String hSizeMode, String horizontalAlignment, String clipOn, String part, 
			String foreGroundIntensity, String backGroundIntensity, String textOrientation)
	throws CreateException {
		notifyCreate();
	}

	/**
	 * Stores the same fields as the shorter form; the five relation arguments are not used here
	 * and are applied in the matching ejbPostCreate.
	 */
	public String ejbCreate(String jid, int markIndex, int pageIndex, int objectIndex, String type, 
			int bitField, double d, double weight, double length, String foreGroundColor, 
			String backGroundColor, String content, String offsetV, String offsetH, String anchor,
			String orientation, String referenceRectangle, String fontSize, String insetLeft, 
			String insetBottom, String insetRight, String insetTop, String vSize, String hSize, 
			String vSizeMode, String hSizeMode, String horizontalAlignment, String clipOn, String part, 
			String foreGroundIntensity, String backGroundIntensity, String textOrientation, FileProxy fileProxy,
			TransformMatrix transformMatrix, ImpositionLayer impositionLayer, CollateDefinition collateDefinition, BarCode barCode)
			throws CreateException {
		
		setJid(jid);
		setMarkIndex(markIndex);
		setPageIndex(pageIndex);
		setObjectIndex(objectIndex);
		setType(type);
		setBitField(bitField);
		setOffset(d);
		setWeight(weight);
		setLength(length);
		setForeGroundColor(foreGroundColor);
		setBackGroundColor(backGroundColor);
		setContent(content);
		setOffsetV(offsetV);
		setOffsetH(offsetH);
		setAnchor(anchor);
		setOrientation(orientation);
		setReferenceRectangle(referenceRectangle);
		setFontSize(fontSize);
		setInsetLeft(insetLeft);
		setInsetBottom(insetBottom);
		setInsetRight(insetRight);
		setInsetTop(insetTop);
		setVSize(vSize);
		setHSize(hSize);
		setVSizeMode(vSizeMode);
		setHSizeMode(hSizeMode);
		setHorizontalAlignment(horizontalAlignment);
		setClipOn(clipOn);
		setPart(part);
		setForeGroundIntensity(foreGroundIntensity);
		setBackGroundIntensity(backGroundIntensity);
		setTextOrientation(textOrientation);
		
		setId(new UID().toString());

		return null;
	}

	public void ejbPostCreate(String jid, int markIndex, int pageIndex, int objectIndex, String type, 
			int bitField, double d, double weight, double length, String foreGroundColor, 
			String backGroundColor, String content, String offsetV, String offsetH, String anchor,
			String orientation, String referenceRectangle, String fontSize, String insetLeft, 
			String insetBottom, String insetRight, String insetTop, String vSize, String hSize, 
			String vSizeMode, String hSizeMode, String horizontalAlignment, String clipOn, String part, 
			String foreGroundIntensity, String backGroundIntensity, String textOrientation, FileProxy fileProxy,
			TransformMatrix transformMatrix, ImpositionLayer impositionLayer, CollateDefinition collateDefinition, BarCode barCode)
			throws CreateException {
		
		// relations can only be set once the entity exists
		setTheFileProxy(fileProxy);
		// The relations are set in declaration order; null arguments are passed on as given.
		setTheTransformMatrix(transformMatrix);
		setTheImpositionLayer(impositionLayer);
		setTheCollateDefinition(collateDefinition);
		setTheBarCode(barCode);
		// Reported last, after all five relations are in place.
		notifyCreate();
	}

	public void setEntityContext(EntityContext iEntityContext) {
		this.iEntityContext = iEntityContext;
	}

	public void unsetEntityContext(){
		this.iEntityContext = null;
	}

	/**
	 * Reports the removal while the id and jid can still be read.
	 */
	public void ejbRemove() throws RemoveException {
		this.notifyRemove();
	}

	public void ejbLoad() {
	}

	/**
	 * Each container store goes through notifyUpdate; the call is dispatched dynamically, so an
	 * override of notifyUpdate decides what is reported.
	 */
	public void ejbStore() {
		this.notifyUpdate();
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * Adds a value object built from this bean and the created id under the jid, then the create
	 * entry; notifyUpdate does the same without the created id.
	 */
	public void notifyCreate() {
		UpdateInfo.addUpdatedElement(getJid(), new SheetMarkValueObject(this));
		UpdateInfo.addCreatedId(getJid(), getId());
		this.notifyInfoCreate();
	}

	public void notifyUpdate() {
		UpdateInfo.addUpdatedElement(getJid(), new SheetMarkValueObject(this));
		this.notifyInfoUpdate();
	}

	/**
	 * Removal reports the id with the SheetMark tag but no value object.
	 */
	public void notifyRemove() {
		UpdateInfo.addRemovedId(getJid(), getId(), "SheetMark");
		this.notifyInfoRemove();
	}

	/**
	 * Each notifyInfo method files one entry keyed by jid, the SheetMark tag and the id, as the
	 * last step of the matching notify method.
	 */
	public void notifyInfoCreate() {
		UpdateInfo.addCreate(getJid(), "SheetMark", getId());
	}

	public void notifyInfoUpdate() {
		UpdateInfo.addUpdate(getJid(), "SheetMark", getId());
	}

	public void notifyInfoRemove() {
		UpdateInfo.addRemove(getJid(), "SheetMark", getId());
	}
}
