/*
 * Orders job wrappers by the text of one field read from the shared JobDataSource. It compares the
 * second value against the first, so greater strings come first.
 */
package com.dorviza.jobreport.datasource;

import com.barco.bg.core.server.elm.job.J_TJobWrapper;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * compares jobs on the string value of a sort field, in descending order
 */
public class JobComparator implements Comparator {

    String sortField = null;
    JobDataSource ds;
    protected static Logger logger = Logger.getLogger(
            JobComparator.class.getName());

    public JobComparator(String sortField, JobDataSource ds) {
        super();
        this.sortField = sortField;
        this.ds = ds;
    }

    public int compare(Object a, Object b) {
        try {
            // The data source is reset before each of the two lookups, the same way for both jobs.
            ds.resetCustomer();
            Object v1 = ds.getFieldValue((J_TJobWrapper) a, sortField);
            ds.resetCustomer();
            Object v2 = ds.getFieldValue((J_TJobWrapper) b, sortField);
            // A null value becomes the empty string, so jobs without a value sort after all
            // others.
            if (v1 == null) {
                logger.info(
                        "object 1 is null in compare, converted to empty string");
                v1 = "";
            }
            if (v2 == null) {
                logger.info(
                        "object 2 is null in compare, converted to empty string");
                v2 = "";
            }
            logger.info(v2.toString() + v1.toString());
            return v2.toString().compareTo(v1.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
