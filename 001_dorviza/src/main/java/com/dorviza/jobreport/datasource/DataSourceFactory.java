package com.dorviza.jobreport.datasource;

import com.dorviza.jobreport.tools.JobParameterTool;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperReport;

/**
 * makes the data source a job report is filled from
 */
public class DataSourceFactory {

    /** report property naming the field jobs are sorted on */
    public static final String sSortField = "SortField";

    /**
     * the rows of every imposition of the context's job
     */
    public JRDataSource createDataSource(JasperReport pReport, FastTrackContext pContext) throws Exception {
        Collection impositions = ImpositionUtil.getLocalHome().findByJid(pContext.getJobId());
        return new JobReportDataSource(pContext, impositions, JobParameterTool.getJobParams(pContext));
    }

    /**
     * the rows of the impositions of the selected elements
     */
    public JRDataSource createDataSource(JasperReport pReport, FastTrackContext pContext, ElementSelection pElements) throws Exception {
        Collection impositions = new ArrayList();
        for (Iterator i = pElements.getElementsOfType(pContext, "Imposition").iterator(); i.hasNext();)
            impositions.add(ImpositionUtil.getLocalHome().findByPrimaryKey((String) i.next()));
        return new JobReportDataSource(pContext, impositions, JobParameterTool.getJobParams(pContext));
    }

    /**
     * one row per job
     */
    public JRDataSource createDataSource(JasperReport pReport, FastTrackContext pContext, String[] pJobIds) throws Exception {
        return new JobDataSource(pContext.getJobServerProxy(), pJobIds, pReport.getProperty(sSortField));
    }
}
