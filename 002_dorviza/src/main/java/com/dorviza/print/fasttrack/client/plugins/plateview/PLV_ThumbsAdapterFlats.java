package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;

/**
 * Adapter between flat thumbnails and parent tables
 */
public class PLV_ThumbsAdapterFlats extends BV_TableAdapter {

	private boolean iFollowParentSelection = true;

	//================================================================================================
    //
    // Prepare and refresh
    //
    //================================================================================================

	public PLV_ThumbsAdapterFlats(BV_Table aParentTable) {
		// expect more than one selection
		super(aParentTable, null, true);
	}
	
	/**
	 * Set if thumbnails will follow table selection
	 * 
	 * @param aValue
	 */
	public void setFollowParentSelection(boolean aValue){
		// Turning following back on forces a resync, so selection changes made while it was off
		// are picked up.
		if(!iFollowParentSelection && aValue){
			// resumed following - request to update in any case
			iFollowParentSelection = true;
			getWorker().resync();			
		}
		else{
			iFollowParentSelection = aValue;
		}
	}
	
	public boolean getFollowParentSelection(){
		return iFollowParentSelection;
	}
	
	/**
	 * Get current sheet side and layer
	 * @param theLayers - output list of layers
	 * @return
	 */
	public SheetSide getCurrentSheetSide(HashSet<ImpositionLayer> theLayers){
		SheetSide resultSheetSide = null;
		theLayers.clear();
		
        // Only the first parent table's selection is used.
        BV_Table parentTable = iParentTables.elements().nextElement();
        int[] indexes = parentTable.getSelectedRows();

        if (indexes.length == 0){
            return null;
        }

        BV_TableAdapter aTableAdapter = (BV_TableAdapter) parentTable.getModel();
        // create a list of layers, they need to be same on all sheets
        for(int i = 0; i < indexes.length; i++){
            // Selected view rows are mapped through getIndexes to model rows before lookup.
            ValueObject modelValueObj = aTableAdapter.getModelObject(aTableAdapter.getIndexes()[indexes[i]]);
            HashSet<ImpositionLayer> theRowLayers = new HashSet<ImpositionLayer>();
            SheetSide theSheetSide;
            
            if(modelValueObj instanceof Plate){
            	Plate aPlate = (Plate)modelValueObj;
            	// A plate realized by another plate is replaced by that plate's sheet side and
            	// separations.
            	if(aPlate.getRealizedBy() != null) aPlate = aPlate.getRealizedBy();
            	theSheetSide = aPlate.getTheSheetSide();
            	for(Iterator it = aPlate.getTheSeparation().iterator(); it.hasNext(); ){
            		theRowLayers.add(((Separation)it.next()).getTheImpositionLayer());
            	}
            }
            else{
            	Separation aSeparation = (Separation)modelValueObj;
            	theSheetSide = aSeparation.getTheSheetSide();
                theRowLayers.add(aSeparation.getTheImpositionLayer());
            }
            // current sheet side must be unique
            if(resultSheetSide == null){
            	resultSheetSide = theSheetSide;
            }
            else if(!resultSheetSide.equals(theSheetSide)){
            	// Rows on different sheet sides give no thumbnail. theLayers may already hold
            	// layers when null is returned.
            	return null;
            }
            // truely update layers
            if(theLayers.isEmpty()){
                theLayers.addAll(theRowLayers);
            }
            // all layers need to be shared to produce a thumbnail
            else if(!theLayers.equals(theRowLayers)){
            	return null;
            }
        }
        
        return resultSheetSide;
	}
	
	
	//================================================================================================
    //
    // Overriden behaviours
    //
    //================================================================================================
	
	/*
	 * Check if any of the thumnails cares about this new thumbnail
	 */
	public void thumbnailArrived(Thumbnail aNewThumbnail){
		// Each thumb checks its own cache, and only matching thumbs rebuild under the model read
		// lock.
		super.thumbnailArrived(aNewThumbnail);
		for(int i = 0; i < getThumbCount(); i++){
			
			PLV_ThumbFlat thumb = (PLV_ThumbFlat) getThumbAt(i);
			if(thumb.isUpdatedBy(aNewThumbnail)){
				thumb.updateThumb();
			}
		}
	}
	
    /*
     * It is possible to show multiple selection items in this thumbnail.
     */
    public void valueChanged(ListSelectionEvent e) {
    	// Selection changes are ignored while not following, until setFollowParentSelection(true).
    	if(!iFollowParentSelection){
    		return;
    	}
    	getWorker().resync();
    }

    /*
     * Thumbnail needs to be generated from the query result
     */
    protected Vector<Object []> createCache(JM_Client lModel) {
    	
    	// The cache holds at most one entry, keyed by the sheet side id. It is empty when the
    	// selection is mixed.
    	Vector<Object []> lCache = new Vector<Object[]>();

    	HashSet<ImpositionLayer> theLayers = new HashSet<ImpositionLayer>();
    	SheetSide theSide = getCurrentSheetSide(theLayers);
    	
        if(theSide == null){
        	return lCache;
        }

        // The sheet side must come first, because PLV_ThumbFlat reads element 0 as the sheet side
        // and the rest as layers. Layer order follows the HashSet.
        Collection keyParts = new Vector();
        keyParts.add(theSide);
        keyParts.addAll(theLayers);
        lCache.add(new Object[]{theSide.getId(), new PLV_ThumbFlat(keyParts, lModel)});

        return lCache;
    }
	
}
