package com.dorviza.print.fasttrack.server.entity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.ejb.EntityBean;

/**
 * Bean implementation class for Enterprise Bean: FileProxy
 */
public abstract class FileProxyBeanImpl extends FileProxyBean implements EntityBean {
	
	/**
	 * Snapshot of the last loaded or stored state. It is null until the first ejbLoad or ejbStore,
	 * for example right after creation.
	 */
	private FileProxyValueObject iOld;
	
	public void ejbLoad() {
		super.ejbLoad();
		// Taken after loading, so it holds the persisted state.
		iOld = new FileProxyValueObject(this);
	}
	
	public void ejbStore() {
		super.ejbStore();
		// Refreshed only after super.ejbStore has compared against the previous snapshot. Swapping
		// these lines would make every comparison equal.
		iOld = new FileProxyValueObject(this);
	}
	
	public void notifyInfoCreate() {
		//Do not send INFO
	}
	
	private byte[] binary(Object pObject) throws Exception {
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		ObjectOutputStream aOut = new ObjectOutputStream(aBytes);
		aOut.writeObject(pObject);
		// close flushes the stream, so toByteArray returns the complete serialized object.
		aOut.close();
		return aBytes.toByteArray();
	}
	
	public void notifyUpdate() {
		// Skip the update when nothing but the last check date has changed
		if (iOld != null) {
			// lastCheck is copied into the snapshot, so a change to that field alone gives
			// identical bytes. The snapshot is locked again afterwards.
			iOld.unlock();
			iOld.setLastCheck(getLastCheck());
			iOld.lock();
			try {
				// Any serialization failure falls through, and the update is reported.
				if (Arrays.equals(binary(iOld), binary(new FileProxyValueObject(this)))) {
					return;
				}
			} catch (Exception e) {
			}
		}
		// Reached when there is no snapshot, when a field other than lastCheck changed, or when
		// the comparison failed.
		super.notifyUpdate();
	}
	
	public void notifyInfoUpdate() {
		// Do not send INFO for this element itself, only for the related entities
		if (getTheImposition() != null) {
			getTheImposition().notifyInfoUpdate();
		}
		if (getTheIncomingFile() != null) {
			getTheIncomingFile().notifyInfoUpdate();
		}
		if (getTheNormalizedFile() != null) {
			getTheNormalizedFile().notifyInfoUpdate();
		}
		if ((getTheProofFileSet() != null) && (!getTheProofFileSet().isEmpty())) {
			for (Iterator it = getTheProofFileSet().iterator(); it.hasNext(); ) {
				((ProofFileSet)it.next()).notifyInfoUpdate();
			}
		}
	}
	
	public void notifyInfoRemove() {
		//Do not send INFO
	}
}
