package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.util.Iterator;
import java.util.Vector;

/**
 * Supplies thumbs for the proof file sets of the proof set selected in PRV_TableProofSets.
 */
public class PRV_ThumbsAdapterProofFileSets extends BV_TableAdapter {

	public PRV_ThumbsAdapterProofFileSets(BV_Table aTableData) {
		super(aTableData, null, true);
	}

	public ProofSetValueObject getParentProofSet() {
		return (ProofSetValueObject) getParentValueObj(PRV_TableProofSets.class);
	}

	@Override
	public void thumbnailArrived(Thumbnail aThumbnail){
		// The parent handles the thumbnail first; this only refreshes the matching thumb.
		super.thumbnailArrived(aThumbnail);
		JM_Client model = getJobModel();
		if (model == null) {
			JM_Log.debug("JobModel is not set for this = " + this);
			return;
		}
		// A failure while looking up or refreshing is logged, not rethrown, and the read lock is
		// released in every case.
		try {
			// Lock the JobModel for reading
			model.lockRead();
			String aId = aThumbnail.getElementId();
			ValueObject vObj = model.getElement(aId,model.getElementType(aId));
			
			// Thumbnails for other element types are ignored, and so are ids that resolve to null.
			if(!(vObj instanceof ProofFileSetValueObject)) {//it's some other possible kind. We ignore it
				return;
			}
			//Else we update the thumb of this proof file set, if it is shown
			int sel = getIndexByPrimaryKey(vObj);
			// -1 means this proof file set has no thumb in the current view.
			if (sel != -1) {
				getThumbAt(sel).updateThumb();
			}
		} catch(Exception ex) {
			JM_Log.error(ex.getMessage(), ex);
		} finally {
			model.unlockRead();
		}
	}


	/**
	 * Return a collection of thumbs for the proof file sets of the parent proof set,
	 * each paired with the id of its proof file set.
	 * @return A vector of Thumbnails
	 */
	@Override
	protected Vector<Object[]> createCache(JM_Client aJobModel) {
		Vector<Object[]> lThumbs = new Vector<Object[]>();

		// With no parent proof set, the cache is empty. Each entry is [id, thumb], ordered by
		// proof name.
		ProofSetValueObject pfset = getParentProofSet();
		if (pfset != null) {
			Iterator iter = pfset.getTheProofFileSet_().sort(JM_ClientMaster.sProofFileSetByProofName).iterator();
			while (iter.hasNext()) {
				ProofFileSetValueObject pfs = (ProofFileSetValueObject) iter.next();
				PRV_ThumbProofFileSet pThumb = new PRV_ThumbProofFileSet(pfs, aJobModel);
				lThumbs.add(new Object[] {pfs.getId(),pThumb});
			}
		}
		return lThumbs;
	}
}
