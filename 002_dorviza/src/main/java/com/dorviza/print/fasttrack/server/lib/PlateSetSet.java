/*
 * Sorts plates into PlateSets keyed by sheet side id joined with imposition layer name, adding a
 * plate once for each of its separations, and returns the sets in layer, sheet and side order.
 * Both addPlates variants end in addPlate, which also pulls in the plate that realizes each plate.
 * getPlateSets hands out the live table, and addVariant writes into it directly.
 */
package com.dorviza.print.fasttrack.server.lib;

import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class PlateSetSet {
    protected static Logger logger = Logger.getLogger(PlateSet.class.getName());
	private Hashtable sheetSideSets = new Hashtable();

	public PlateSetSet() {
	}
	
	public void addPlates(Collection plates)
	{
		Iterator iter = plates.iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			addPlate(plate);
		}
	}
	
	/**
	 * A failed lookup throws out of the loop, and plates added before it stay in their sets.
	 */
	public void addPlates(FastTrackContext context, Collection plateIds) throws FinderException, NamingException
	{
		Iterator iter = plateIds.iterator();
		while (iter.hasNext()) {
			String plateId = (String) iter.next();
			Plate plate = context.getPlateElement(plateId);
			addPlate(plate);
		}
	}

	public void addPlate(Plate plate) {
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			SheetSide ss = separation.getTheSheetSide();
			ImpositionLayer il = separation.getTheImpositionLayer();
			// A plate whose separations sit on two sheet sides is added to both sets, once per
			// separation.
			String key = ss.getId()+il.getLayerName();
			if (!sheetSideSets.containsKey(key))
			{
				sheetSideSets.put(key,new PlateSet(ss,il));
			}
			((PlateSet)sheetSideSets.get(key)).addPlate(plate,separation);
			logger.debug("added plate to:"+sheetSideSets.get(key).toString());
		}
		// The recursion follows the realized-by chain until a plate has none, adding each plate on
		// the chain as well.
		Plate realizedby = plate.getRealizedBy();
		if (null!=realizedby)
		{
			addPlate(realizedby);
		}
			
		
	}
	
	public List getSheetSideVariants()
	{
		ArrayList a = new ArrayList(sheetSideSets.values());
		
		Collections.sort(a,new Comparator(){
			public int compare(Object o1, Object o2) {
				PlateSet s1 = (PlateSet)o1;
				PlateSet s2 = (PlateSet)o2;
				SheetSide ss1 = s1.getSheetSide();
				SheetSide ss2 = s2.getSheetSide();
				// Layer index weighs most, then sheet index, and the side is subtracted. On layer
				// 0, sheet 2 side 1 gives 5 and sorts before side 0 at 6.
				int v1 = (-ss1.getSide() + ss1.getTheSheet().getSheetIndex() *3 + s1.getImpositionLayer().getLayerIndex() *100000) ;
				int v2 = (-ss2.getSide() + ss2.getTheSheet().getSheetIndex() *3 + s2.getImpositionLayer().getLayerIndex() *100000) ;
				return v1-v2;}}
		);
		return a;
	}

	/**
	 * Replaces any set already stored under the same key.
	 */
	public void addVariant(String key, PlateSet variant) {
		this.sheetSideSets.put(key,variant);
	}
	
	public Hashtable getPlateSets() {
		return sheetSideSets;
	}

}// end
