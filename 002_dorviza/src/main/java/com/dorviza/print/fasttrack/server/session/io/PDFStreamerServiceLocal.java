package com.dorviza.print.fasttrack.server.session.io;

import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;

import javax.ejb.EJBLocalObject;
import javax.servlet.ServletOutputStream;

/**
 * Local view. streamFlat declares Exception, so callers must handle any checked failure.
 */
public interface PDFStreamerServiceLocal extends EJBLocalObject
{
	/**
	 * Streams the selected elements as a flattened pdf.
	 * 
	 * @param jobID java.lang.String
	 * @param outputStream javax.servlet.ServletOutputStream - the stream to write on
	 */
	void streamFlat(String jobID, ElementSelection es, ServletOutputStream outputStream) throws Exception;
}
