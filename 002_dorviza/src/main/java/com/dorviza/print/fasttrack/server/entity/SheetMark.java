/*
 * Local EJB interface for a sheet mark entity, used by callers in the same JVM and obtained
 * through SheetMarkLocalHome, which SheetMarkUtil looks up. It exposes scalar attributes as
 * getter/setter pairs, single links to five other local entities, and six notification hooks. As
 * an EJBLocalObject it also inherits remove, getPrimaryKey and isIdentical.
 */
package com.dorviza.print.fasttrack.server.entity;

import javax.ejb.EJBLocalObject;

public interface SheetMark extends EJBLocalObject
{
    String getId();
    void setId(String id);
    String getJid();
    void setJid(String jid);
    /**
     * markIndex, pageIndex, objectIndex and bitField are primitive ints, so unlike the String
     * attributes they cannot hold null.
     */
    int getMarkIndex();
    void setMarkIndex(int markIndex);
    int getPageIndex();
    void setPageIndex(int pageIndex);
    int getObjectIndex();
    void setObjectIndex(int objectIndex);
    String getType();
    void setType(String type);
    int getBitField();
    void setBitField(int bitField);
    /**
     * Offset, weight and length are typed double, while offsetV, offsetH, the insets and the sizes
     * are Strings and get no numeric type checking here.
     */
    double getOffset();
    void setOffset(double offset);
    double getWeight();
    void setWeight(double weight);
    double getLength();
    void setLength(double length);
    String getForeGroundColor();
    void setForeGroundColor(String foreGroundColor);
    String getBackGroundColor();
    void setBackGroundColor(String backGroundColor);
    String getContent();
    void setContent(String content);
    String getOffsetV();
    void setOffsetV(String offsetV);
    String getOffsetH();
    void setOffsetH(String offsetH);
    String getAnchor();
    void setAnchor(String anchor);
    String getOrientation();
    void setOrientation(String orientation);
    String getReferenceRectangle();
    void setReferenceRectangle(String referenceRectangle);
    String getFontSize();
    void setFontSize(String fontSize);
    String getInsetLeft();
    void setInsetLeft(String insetLeft);
    String getInsetBottom();
    void setInsetBottom(String insetBottom);
    String getInsetRight();
    void setInsetRight(String insetRight);
    String getInsetTop();
    void setInsetTop(String insetTop);
    String getVSize();
    void setVSize(String vSize);
    String getHSize();
    void setHSize(String hSize);
    String getVSizeMode();
    void setVSizeMode(String vSizeMode);
    String getHSizeMode();
    void setHSizeMode(String hSizeMode);
    String getHorizontalAlignment();
    void setHorizontalAlignment(String horizontalAlignment);
    String getClipOn();
    void setClipOn(String clipOn);
    String getPart();
    void setPart(String part);
    String getForeGroundIntensity();
    void setForeGroundIntensity(String foreGroundIntensity);
    String getBackGroundIntensity();
    void setBackGroundIntensity(String backGroundIntensity);
    String getTextOrientation();
    void setTextOrientation(String textOrientation);
    /**
     * Each relationship accessor takes and returns another local entity interface rather than a
     * key, so related objects must live in the same JVM.
     */
    FileProxy getTheFileProxy();
    void setTheFileProxy(FileProxy theFileProxy);
    TransformMatrix getTheTransformMatrix();
    void setTheTransformMatrix(TransformMatrix theTransformMatrix);
    ImpositionLayer getTheImpositionLayer();
    void setTheImpositionLayer(ImpositionLayer theImpositionLayer);
    CollateDefinition getTheCollateDefinition();
    void setTheCollateDefinition(CollateDefinition theCollateDefinition);
    BarCode getTheBarCode();
    void setTheBarCode(BarCode theBarCode);

    /**
     * The hooks form two create/update/remove triples, one plain and one Info; none takes
     * arguments or returns a value, so any effect is a side effect.
     */
    void notifyCreate();
    void notifyUpdate();
    void notifyRemove();
    void notifyInfoCreate();
    void notifyInfoUpdate();
    void notifyInfoRemove();
}
