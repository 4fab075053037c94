/*
 * Holds export options read from a raw ticket Hashtable on top of the base parameters: plate and
 * proof flags, a flat name and a flats-per-file count. The constructor copies each key that is
 * present, and getTicketParameters writes them back under the same keys, so a round trip keeps
 * them.
 */
package com.dorviza.print.fasttrack.server.interfaces.ticketparameters;

import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

public class ExportTicketParameters extends BaseTicketParameters {
	boolean createPlates = false;
	boolean createProofs = false;
	/**
	 * Never read from or written to the ticket Hashtable; it changes only through setLayer.
	 */
	Integer layer = null;
	/**
	 * Default used when FLAT_NAME is absent; getFlatName passes it through resolve on every call,
	 * with no caching.
	 */
	String flatName = "FlatLabel";
	Integer flatsPerFile = 0;
	
	public static final String CreatePlatesKey = "CREATE_PLATES";
	public static final String CreateProofsKey = "CREATE_PROOFS";
	public static final String FlatNameKey = "FLAT_NAME";
	public static final String FlatsPerFileKey = "FLATS_PER_FILE";
	public static final String ApplyColorMappingsKey = "APPLY_COLOR_MAPPINGS";
	
	
	
	public Integer getLayer() {
		return layer;
	}

	public void setLayer(Integer layer) {
		this.layer = layer;
	}

	public String getFlatName() {
		return resolve(flatName);
	}

	public void setFlatName(String flatName) {
		this.flatName = flatName;
	}

	public Integer getFlatsPerFile() {
		return flatsPerFile;
	}

	public void setFlatsPerFile(Integer flatsPerFile) {
		this.flatsPerFile = flatsPerFile;
	}

	public boolean getCreatePlates() {
		return createPlates;
	}

	public void setCreatePlates(boolean createPlates) {
		this.createPlates = createPlates;
	}

	public boolean getCreateProofs() {
		return createProofs;
	}

	public void setCreateProofs(boolean createProofs) {
		this.createProofs = createProofs;
	}

	public ExportTicketParameters(Hashtable ticketParameters, FastTrackContext context) {
		super(ticketParameters, context);
		if(ticketParameters.containsKey(CreatePlatesKey)) {
			// Values are cast directly, so a key holding another type, such as the string "true",
			// throws ClassCastException; Hashtable forbids null values, so unboxing here never
			// meets null.
			createPlates = (Boolean)ticketParameters.get(CreatePlatesKey);
		}
		if(ticketParameters.containsKey(CreateProofsKey)) {
			createProofs = (Boolean)ticketParameters.get(CreateProofsKey);
		}
		if(ticketParameters.containsKey(FlatNameKey)) {
			flatName= (String)ticketParameters.get(FlatNameKey);
		}
		if(ticketParameters.containsKey(FlatsPerFileKey)) {
			flatsPerFile= (Integer)ticketParameters.get(FlatsPerFileKey);
		}
		// Runs after the base constructor, so any value it set in outputNameUnResolved is
		// discarded.
		outputNameUnResolved=null;
	}

	@Override
	public Hashtable getTicketParameters() {
		Hashtable result = super.getTicketParameters();
		result.put(CreatePlatesKey,createPlates);
		result.put(CreateProofsKey,createProofs);
		result.put(FlatsPerFileKey,flatsPerFile);
		result.put(FlatNameKey,flatName);
		return result;
	}

}
