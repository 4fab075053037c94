package com.dorviza.jobreport.datasource;

import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.log4j.Logger;

/**
 * the rows of a report over jobs: one row per job of the job server.
 * Fields: JobID, JobName, OrderID, SubOrderID, Actor, DueDate, ScopeMode,
 * JobFolder; any other field is read from the job's parameters (its customer
 * data), which are read once per job until {@link #resetCustomer()}.
 * The report property "SortField" names the field the jobs are sorted on
 * (see {@link JobComparator}).
 */
public class JobDataSource implements JRRewindableDataSource {

    protected static Logger logger = Logger.getLogger(
            JobDataSource.class.getName());

    private J_TProxy iJobServer;
    private List iJobs = new ArrayList();
    private int iIndex = -1;
    private String iCustomerJob = null;
    private Hashtable iCustomer = null;

    public JobDataSource(J_TProxy pJobServer, String[] pJobIds, String pSortField) throws Exception {
        iJobServer = pJobServer;
        for (int i = 0; i < pJobIds.length; i++) {
            // inputs outside any job have no job id
            if (pJobIds[i] == null)
                continue;
            J_TJobWrapper job = iJobServer.GetJobByIDOrName(pJobIds[i]);
            if (job != null && !iJobs.contains(job))
                iJobs.add(job);
        }
        if (pSortField != null)
            Collections.sort(iJobs, new JobComparator(pSortField, this));
    }

    /** forgets the parameters read for the last job */
    public void resetCustomer() {
        iCustomerJob = null;
        iCustomer = null;
    }

    private Hashtable getCustomer(J_TJobWrapper pJob) throws Exception {
        if (iCustomer == null || !pJob.getJID().equals(iCustomerJob)) {
            iCustomer = new Hashtable();
            J_TJobParamWrapper[] params = iJobServer.GetJobParameters(pJob.getJID());
            for (int i = 0; params != null && i < params.length; i++) {
                if (params[i].getName() != null && params[i].getValue() != null)
                    iCustomer.put(params[i].getName(), params[i].getValue());
            }
            iCustomerJob = pJob.getJID();
        }
        return iCustomer;
    }

    public Object getFieldValue(J_TJobWrapper pJob, String pName) throws Exception {
        if (pName.equals("JobID"))
            return pJob.getJID();
        if (pName.equals("JobName"))
            return pJob.getName();
        if (pName.equals("OrderID"))
            return pJob.getOrderId();
        if (pName.equals("SubOrderID"))
            return pJob.getSubOrderId();
        if (pName.equals("Actor"))
            return pJob.getActor();
        if (pName.equals("DueDate"))
            return pJob.getDueDate();
        if (pName.equals("ScopeMode"))
            return pJob.getScopeMode();
        if (pName.equals("JobFolder"))
            return pJob.getUrl() == null ? null : pJob.getUrl().toString();
        return getCustomer(pJob).get(pName);
    }

    public boolean next() throws JRException {
        if (iIndex + 1 >= iJobs.size())
            return false;
        iIndex++;
        return true;
    }

    public void moveFirst() throws JRException {
        iIndex = -1;
    }

    public Object getFieldValue(JRField pField) throws JRException {
        try {
            Object value = getFieldValue((J_TJobWrapper) iJobs.get(iIndex), pField.getName());
            if (value != null && pField.getValueClass() == String.class)
                return value.toString();
            return value;
        } catch (Exception e) {
            throw new JRException("Unable to read field " + pField.getName(), e);
        }
    }
}
