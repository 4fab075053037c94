/*
 * Flattens proof entities into Hashtable maps keyed by "Entity.Field" strings. Optional fields are
 * added only when present, and URLs go through FastTrackToolBox. A page map can take in its
 * proof-file-set map, which in deep mode takes in its proof-set map. Every key carries its entity
 * prefix, so merged maps do not overwrite each other. getAllProofsInfo instead nests one file-set
 * map per file set under a single key. A file set also gets a status, the cached one or a waiting
 * default. For an imposition it gets a folio list taken from its pages after sorting them by
 * position.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ProofLib {



    public static Hashtable getProofFileSetInfo(FastTrackContext context, ProofFileSet pfs, boolean deep) {
        Hashtable info = new Hashtable();
        info.put("ProofFileSet.Id", pfs.getId());
        info.put("ProofFileSet.PageIndexInProofFile", new Integer(pfs.getPageIndexInProofFile()));
        info.put("ProofFileSet.PageIndexInThumbFile", new Integer(pfs.getPageIndexInThumbnailFile()));
        if (pfs.getPid() != null)
            info.put("ProofFileSet.PID", pfs.getPid());
        if (pfs.getDescriptionProxy() != null && pfs.getDescriptionProxy().getUrl() != null)
            FastTrackToolBox.infoPutUrl(info, "ProofFileSet.DescriptionUrl", pfs.getDescriptionProxy().getUrl());

        if (pfs.getThumbNailProxy() != null && pfs.getThumbNailProxy().getUrl() != null)
            FastTrackToolBox.infoPutUrl(info, "ProofFileSet.ThumbNailUrl", pfs.getThumbNailProxy().getUrl());

        if (pfs.getTheFileProxy() != null && pfs.getTheFileProxy().getUrl() != null)
            FastTrackToolBox.infoPutUrl(info, "ProofFileSet.Url", pfs.getTheFileProxy().getUrl());

        // Without its own thumbnail, the proof file itself serves as the thumbnail, so the thumb
        // page index is overwritten with the proof-file page index to point into that file.
        if (pfs.getThumbNailProxy() == null && pfs.getTheFileProxy() != null && pfs.getTheFileProxy().getUrl() != null) {
            FastTrackToolBox.infoPutUrl(info, "ProofFileSet.ThumbNailUrl", pfs.getTheFileProxy().getUrl());
            info.put("ProofFileSet.PageIndexInThumbFile", new Integer(pfs.getPageIndexInProofFile()));
        }
        if (pfs.getVSize() != null)
            info.put("ProofFileSet.VSize", pfs.getVSize());
        if (pfs.getHSize() != null)
            info.put("ProofFileSet.HSize", pfs.getHSize());

        // Merging is only done in deep mode; getAllProofsInfo passes false so each nested map does
        // not repeat the proof-set keys.
        if (deep && pfs.getTheProofSet() != null)
            info.putAll(getProofSetInfo(context, pfs.getTheProofSet()));

        // Use the cached status if there is one.
        Status status = CommonLib.getCachedStatus(context, pfs);
        // With no cached status the file set is reported as waiting for retrieval, not with its
        // stored entity status.
        if (status == null) {
            status = new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL);
            info.put("ProofFileSet.Status", status);
        } else {
            info.put("ProofFileSet.Status", status);
        }
        info.put("ProofFileSet.NrPages", pfs.getNrPages());
        if (pfs.getTheProofSet().getImpSmartId() != null) {
            // The pages are copied into a new Vector so that sorting does not reorder the entity's
            // own collection.
            Vector sortedProofPages = new Vector(pfs.getTheProofPage());
            Collections.sort(sortedProofPages, new ProofPageComparator());
            Vector prefixedFolios = new Vector();
            for (Enumeration e = sortedProofPages.elements(); e.hasMoreElements();) {
                ProofPage pp = (ProofPage)e.nextElement();
                PageSlotLayer psl = pp.getThePageSlotLayer();
                // Pages lacking a slot layer or slot are skipped, so the folio list can be shorter
                // than the page count.
                if (psl == null)
                    continue;
                PageSlot slot = psl.getThePageSlot();
                if (slot == null)
                    continue;
                // Prefix, folio and suffix are joined with no separator and any null part is left
                // out; for example, prefix "A", folio "12" and no suffix give "A12".
                StringBuffer folio = new StringBuffer();
                if (slot.getFolioPrefix() != null)
                    folio.append(slot.getFolioPrefix());
                if (slot.getFolio() != null)
                    folio.append(slot.getFolio());
                if (slot.getFolioSufix() != null)
                    folio.append(slot.getFolioSufix());
                prefixedFolios.add(folio.toString());
            }
            // The key is left out entirely rather than stored as an empty list.
            if (!prefixedFolios.isEmpty())
                info.put("ProofFileSet.Folios", prefixedFolios);
        }
        return info;
    }

        public static Hashtable getProofSetInfo(FastTrackContext context, ProofSet ps) {
            Hashtable info = new Hashtable();
            info.put("ProofSet.Id", ps.getId());
            if (ps.getPid() != null)
                info.put("ProofSet.PID", ps.getPid());
            if (ps.getProofName() != null)
                info.put("ProofSet.Name", ps.getProofName());
            if (ps.getImpFileProxy() != null && ps.getImpFileProxy().getUrl() != null)
                FastTrackToolBox.infoPutUrl(info, "ProofSet.ImpURL", ps.getImpFileProxy().getUrl());
            if (ps.getImpSmartId() != null)
                info.put("ProofSet.ImpSmartId", ps.getImpSmartId());
            // Type 2 marks an imposition and 1 marks anything else.
            info.put("ProofSet.Type",(isImposition(context, ps) ?
                    new Integer(2) : new Integer(1)));
            if (ps.getLastModified() != null)
                info.put("ProofSet.LastModified", ps.getLastModified());
            return info;
        }

        public static Hashtable getProofPageInfo(FastTrackContext context,ProofPage pp, boolean deep) {
            Hashtable info = new Hashtable();
            info.put("ProofPage.Id", pp.getId());
            if (pp.getPid() != null)
                info.put("ProofPage.PID", pp.getPid());
            if (pp.getSmartId() != null && pp.getSmartId().length() > 0)
                info.put("ProofPage.SmartId", pp.getSmartId());
            // A page's status is not looked up; it is always the waiting default.
            info.put("ProofPage.Status", new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL));
            info.put("ProofPage.VCenter", new Double(pp.getVerticalCenter()));
            info.put("ProofPage.HCenter", new Double(pp.getHorizontalCenter()));
            if (pp.getThePage() != null)
                info.put("Page.Id", pp.getThePage().getId());
            if (pp.getThePageSlotLayer() != null)
                info.put("PageSlotLayer.Id", pp.getThePageSlotLayer().getId());
            // The deep flag is passed on, so a deep page lookup also includes its proof-set
            // fields.
            if (deep && pp.getTheProofFileSet() != null)
                info.putAll(getProofFileSetInfo(context, pp.getTheProofFileSet(), deep));
            return info;
        }

        public static boolean isImposition(FastTrackContext context, ProofSet ps) {
            // Both the imposition smart id and the imposition file proxy are required; either one
            // alone gives false.
            return ((ps.getImpSmartId() != null) && (ps.getImpFileProxy() != null));
        }

        public static Status getProperStatus(FastTrackContext context, ProofFileSet pfs) {
            // Built from the status, date and comment stored on the entity, unlike the cache
            // lookup used in getProofFileSetInfo.
            return new MultipleStatus(pfs.getStatus(), pfs.getStatusDate(), pfs.getStatusComment());
        }
        
        public static Hashtable getAllProofsInfo(FastTrackContext context,
    			ProofSet inProofSet) {
    		Hashtable infos = ProofLib.getProofSetInfo(context, inProofSet);
    		
	    	Hashtable oneToN = new Hashtable();
			// The inner table is put in before it is filled; Hashtable stores the reference, so
			// later entries show up in the result.
			infos.put("Global.ProofSet2ProofFileSets", oneToN);
			
	    	Collection proofFileSets = inProofSet.getTheProofFileSet();
	    	Iterator iter = proofFileSets.iterator();
	    	while (iter.hasNext()) {
	    		ProofFileSet set = (ProofFileSet) iter.next();
				Hashtable pfsInfos = ProofLib.getProofFileSetInfo(context, set, false);
				// Keyed by file-set id; a repeated id would keep only the last map.
				oneToN.put(set.getId(), pfsInfos);
			}
	    	return infos;
	}

        /**
         * Orders pages by vertical center, then horizontal center, then slot page index. Pages
         * with identical centers compare equal when either one lacks a slot layer. For example,
         * equal centers with page indices 3 and 5 sort the first page before the second.
         */
        private static class ProofPageComparator implements Comparator {
            public int compare(Object o1, Object o2) {
                ProofPage pp1 = (ProofPage)o1;
                ProofPage pp2 = (ProofPage)o2;
                int verticalResult = new Double(pp1.getVerticalCenter()).compareTo(new Double(pp2.getVerticalCenter()));
                if (verticalResult != 0)
                    return verticalResult;
                int horizontalResult = new Double(pp1.getHorizontalCenter()).compareTo(new Double(pp2.getHorizontalCenter()));
                if (horizontalResult != 0)
                    return horizontalResult;
                PageSlotLayer psl1 = pp1.getThePageSlotLayer();
                PageSlotLayer psl2 = pp2.getThePageSlotLayer();
                if (psl1 == null || psl2 == null)
                    return 0;
                return new Integer(psl1.getThePageSlot().getPageIndex()).compareTo(new Integer(psl2.getThePageSlot().getPageIndex()));
            }
        }
}
