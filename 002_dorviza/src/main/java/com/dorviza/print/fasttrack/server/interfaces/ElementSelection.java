package com.dorviza.print.fasttrack.server.interfaces;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.session.warehouse.EntityConvertorServiceUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds element ids grouped by type. iElementIds[i] holds the ids for iElementType[i], so both
 * arrays must have the same length.
 */
public class ElementSelection implements Serializable {
    String iShardId = null;
    String[] iElementType = null;
    Collection[] iElementIds = null;
    Collection iFileSelection = null;

    public ElementSelection(String aJobId, Collection aElementIds, String aElementType) {
        iShardId = aJobId;
        iElementIds = new Collection[]{aElementIds};
        iElementType = new String[]{aElementType};
    }

    public ElementSelection(String aJobId, Collection[] aElementIds, String[] aElementType) {
        iShardId = aJobId;
        iElementIds = aElementIds;
        iElementType = aElementType;
    }

    public String getJobId() {
        // iShardId holds either a job id or an SWFT id, told apart by length only: 36 characters
        // for a job id, 53 for an SWFT id. Any other length makes both getters return null.
        if (iShardId.length() == 36) return iShardId;
        return null;
    }

    public String getSWFTId() {
        if (iShardId.length() == 53) return iShardId;
        return null;
    }

    /**
     * The single-type accessors and toString look at the first type only.
     */
    public Collection getElementIds() {
        return iElementIds[0];
    }

    public String getElementType() {
        return iElementType[0];
    }

    public Collection getElementsOfType(String aNewType) throws Exception {
        return getElementsOfType(null, aNewType, null);
    }

    public Collection getElementsOfType(FastTrackContext aContext, String aNewType) throws Exception {
        return getElementsOfType(aContext, aNewType, null);
    }

    public Collection getFileSelection() {
        return iFileSelection;
    }

    public void setFileSelection(Vector aFileSelection) {
        iFileSelection = aFileSelection;
    }

    /**
     * Get new set of elements of one type or type equivalents.
     * Typically types elements that have the same id for example orders-> order and units->deliveryunit
     */
    public Collection getElementsOfType(String aNewType, Hashtable aParameters) throws Exception {
        return getElementsOfType(null, aNewType, aParameters);
    }

    /**
     * A stored type equal to aNewType is returned as is, without conversion. Otherwise the ids are
     * converted locally when the context belongs to this shard, and through EntityConvertorService
     * in all other cases.
     */
    public Collection getElementsOfType(FastTrackContext aContext, String aNewType, Hashtable aParameters) throws Exception {
        for (int i = 0; i < iElementType.length; i++) {
            if (aNewType.equals(iElementType[i])) return iElementIds[i];
        }
        // No entry of the requested type, do the conversion
        if (aContext != null && iShardId != null && iShardId.equals(aContext.getShardId()))
            return EntityConvertorLib.convert(aContext, iElementIds, iElementType, aNewType, aParameters);
        else return EntityConvertorServiceUtil.getHome().create().convert(iShardId, iElementIds, iElementType, aNewType, aParameters);
    }

    public boolean hasElementsOfType(String aType) {
        for (int i = 0; i < iElementType.length; i++) {
            if (aType.equals(iElementType[i])) return true;
        }
        return false;
    }

    /**
     * Check if this selection does contain a certain element (ID)
     * CAUTION: only works on the original elements types contained in the selection.
     *
     * @param aId Element id to check.
     * @return false if the element cannot be found.
     */
    public boolean contains(String aId) {
        // Checks only the stored ids, never ids of converted types.
        for (int i = 0; i < iElementType.length; i++) {
            if (iElementIds[i].contains(aId)) return true;
        }
        return false;
    }

    public String toString() {
        return "ElementSelection{type=" + iElementType[0] + ", ids=" + FastTrackToolBox.toString(iElementIds[0]) + ", fileSelection=" + FastTrackToolBox.toString(iFileSelection) + "}";
    }

}
