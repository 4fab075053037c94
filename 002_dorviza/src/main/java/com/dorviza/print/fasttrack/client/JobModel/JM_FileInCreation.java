/*
 * Represents an incoming file sent for creation but not yet received. It is recognised when an
 * incoming file's proxy URL equals the stored URL's string form. It keeps the base default, so
 * remove messages are processed for it.
 */
package com.dorviza.print.fasttrack.client.JobModel;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

public class JM_FileInCreation extends JM_ElementInCreation {

	private BG_TURL iIncomingFileUrl;

	public JM_FileInCreation(BG_TURL aIncomingFileUrl) {
		this.iIncomingFileUrl = aIncomingFileUrl;
	}

	public BG_TURL getIncomingFileUrl() {
		return iIncomingFileUrl;
	}

	@Override
	public boolean matches(ValueObject io) {
		if(!(io instanceof IncomingFile)) {
			return false;
		}
		IncomingFile file = (IncomingFile)io;
		// The comparison is an exact string match against the URL's toString().
		return file.getTheFileProxy().getUrl().equals(iIncomingFileUrl.toString());
	}

	@Override
	public String getElementType() {
		return "IncomingFile";
	}

	/**
	 * Replacing the URL changes which incoming files later matches() calls accept.
	 */
	public void setIncomingUrl(BG_TURL aIncomingFileUrl) {
		iIncomingFileUrl = aIncomingFileUrl;
	}

}
