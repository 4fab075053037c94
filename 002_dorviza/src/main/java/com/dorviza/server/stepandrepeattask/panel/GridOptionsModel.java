/*
 * Exposes one element of the full model's "Grids" option, a Vector of hashtables, as a flat
 * TGF_IOptions. selectGrid looks up the element at an index and keeps a reference to that
 * hashtable; update repeats the lookup for the same index. Writes go directly into the hashtable
 * and are then announced as property changes on the full model, while reads return string forms.
 * The public-parameters view is built once, and only when the model is publishable.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModelAdapter;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;

import java.util.Hashtable;
import java.util.Vector;

public class GridOptionsModel implements TGF_IOptions {

	public static final String GRID_OPTION_PREFIX = "Grids/0/";
	
	private TGF_TAbstractOptionsModel iFullModel;
	private boolean iPublishable;
	private TGFS_TPublicParametersModelAdapter iPublicParamsAdapter;
	private int iSelectedGridIdx;
	private Hashtable<String, Object> iSelectedGrid;
	
	public GridOptionsModel(TGF_TAbstractOptionsModel aModel, boolean aPublishable) {
		super();
		
		iFullModel = aModel;
		iPublishable = aPublishable;
		
		selectGrid(0);
	}

	public int getNrOfGrids() {
		Vector<Hashtable<String, Object>> grids = (Vector<Hashtable<String, Object>>)iFullModel.getOption("Grids");
		return grids.size();
	}
	
	public void selectGrid(int aSelectedGridIdx) {
		iSelectedGridIdx = aSelectedGridIdx;
		
		Vector<Hashtable<String, Object>> grids = (Vector<Hashtable<String, Object>>)iFullModel.getOption("Grids");
		// A negative index, a missing Grids option or an index past the end leaves nothing
		// selected. For example, with 2 grids, selectGrid(2) gives null, after which getOption and
		// setOption return null and setOption writes nothing.
		if ((iSelectedGridIdx >= 0) && (grids != null) && (grids.size() > iSelectedGridIdx)) {
			iSelectedGrid = grids.elementAt(iSelectedGridIdx);
		}
		else {
			iSelectedGrid = null;
		}
	}
	
	/**
	 * Repeats the lookup for the same index, so the model follows a Grids vector that has since
	 * been replaced or resized.
	 */
	public void update() {
		selectGrid(iSelectedGridIdx);
	}
	
	@Override
	public Object setOption(String aId, Object aValue) {
		if (iSelectedGrid != null) {
			Object old = iSelectedGrid.put(aId, aValue);
			// The hashtable is changed in place without going through the full model's setter, so
			// this event is what tells the full model's listeners, under the key
			// GRID_OPTION_PREFIX plus the id.
			iFullModel.firePropertyChange(GRID_OPTION_PREFIX + aId, old, aValue);
			return old;
		}
		return null;
	}

	@Override
	public Object getOption(String aId) {
		if (iSelectedGrid != null) {
			Object o = iSelectedGrid.get(aId);
			// Stored values are returned as strings, so an Integer 3 comes back as "3"; a missing
			// entry stays null.
			return o == null ? null : String.valueOf(o);
		}
		return null;
	}

	@Override
	public TGFS_TPublicParametersModel getPublicParametersModel() {
		if (iPublishable) {
			if (iPublicParamsAdapter == null) {
				// Created on first use and then reused, with parameter names scoped under the
				// prefix "Grids[0]/".
				iPublicParamsAdapter = new TGFS_TPublicParametersModelAdapter(iFullModel.getPublicParametersModel(), "Grids[" + 0 + "]/");
			}
			return iPublicParamsAdapter;
		}
		else {
			return null;
		}
	}

}
