/*
 * Declares the local EJB view of a page slot: identifiers, comment, spread and page index, folio
 * text with prefix and suffix, trim sizes, and four-sided margin, bleed and art values, each of
 * the last three groups paired with an int mode. It also exposes a link to a reader spread and
 * collections of page slot layers, sheet marks and sheet slots. Create, update and remove
 * notification hooks come in two families.
 */
package com.dorviza.print.fasttrack.server.entity;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface PageSlot extends EJBLocalObject
{
    String getId();

    void setId(String v);
    String getJid();

    void setJid(String v);
    String getComment();

    void setComment(String v);
    int getSpreadIndex();

    void setSpreadIndex(int v);
    String getFolio();

    void setFolio(String v);
    int getPageIndex();

    void setPageIndex(int v);
    double getVTrim();

    void setVTrim(double v);
    double getHTrim();

    void setHTrim(double v);
    String getFolioPrefix();

    void setFolioPrefix(String v);
    String getFolioSufix();

    void setFolioSufix(String v);
    double getTopMargin();

    void setTopMargin(double v);
    double getBottomMargin();

    void setBottomMargin(double v);
    double getLeftMargin();

    void setLeftMargin(double v);
    double getRightMargin();

    void setRightMargin(double v);
    double getTopBleed();

    void setTopBleed(double v);
    double getBottomBleed();

    void setBottomBleed(double v);
    double getLeftBleed();

    void setLeftBleed(double v);
    double getRightBleed();

    void setRightBleed(double v);
    double getTopArt();

    void setTopArt(double v);
    double getBottomArt();

    void setBottomArt(double v);
    double getLeftArt();

    void setLeftArt(double v);
    double getRightArt();

    void setRightArt(double v);
    int getMarginBoxMode();

    void setMarginBoxMode(int v);
    int getBleedBoxMode();

    void setBleedBoxMode(int v);
    int getArtBoxMode();

    void setArtBoxMode(int v);
    /**
     * Collection links are raw collections, and this interface does not fix their element types.
     */
    Collection getThePageSlotLayer();

    void setThePageSlotLayer(Collection v);

    Collection getTheSheetMark();

    void setTheSheetMark(Collection v);

    Collection getTheSheetSlot();

    void setTheSheetSlot(Collection v);

    ReaderSpread getTheReaderSpread();

    void setTheReaderSpread(ReaderSpread v);

    /**
     * The plain and Info notification variants are declared separately, and what each one triggers
     * is left to the implementation.
     */
    void notifyCreate();
    void notifyUpdate();
    void notifyRemove();
    void notifyInfoCreate();
    void notifyInfoUpdate();
    void notifyInfoRemove();

}
