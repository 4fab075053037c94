/*
 * In-JVM view of the job import bean, with the same four operations as JobImportService but
 * throwing only FastTrackException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import javax.ejb.EJBLocalObject;

import org.dom4j.Element;

/**
 * Local interface for JobImportService.
 * 
 */
public interface JobImportServiceLocal extends EJBLocalObject {

    public abstract void importJob(String jdfName, BG_TURL sourceURL, Element params) throws FastTrackException;

    /**
     * Takes the same arguments as the params-based importJob; the caller chooses between the two
     * by method name.
     */
    public void importJobV1(String jdfName, BG_TURL sourceURL, Element params) throws FastTrackException;

    /**
     * Gives an explicit target location instead of a parameter element.
     */
    public void importJob(String jdfName, BG_TURL sourceURL, BG_TURL targetURL) throws FastTrackException;

    public abstract void importAllJobs(BG_TURL sourceURL) throws FastTrackException;

}
