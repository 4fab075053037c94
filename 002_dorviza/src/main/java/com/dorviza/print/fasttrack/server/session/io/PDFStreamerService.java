package com.dorviza.print.fasttrack.server.session.io;

import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.servlet.ServletOutputStream;

/**
 * Remote interface for Enterprise Bean: PDFStreamerService
 */
public interface PDFStreamerService extends EJBObject {
	/**
	 * Streams the selected elements as a flattened pdf.
	 * 
	 * @param jobID
	 *            java.lang.String
	 * @param selection com.dorviza.print.fasttrack.server.interfaces.ElementSelection
	 * @param outputStream javax.servlet.ServletOutputStream
	 */
	void streamFlat(String jobID, ElementSelection selection,
			ServletOutputStream outputStream) throws Exception,
			RemoteException;
}
