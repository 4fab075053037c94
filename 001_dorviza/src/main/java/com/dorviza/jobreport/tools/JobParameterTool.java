package com.dorviza.jobreport.tools;

import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Hashtable;

/**
 * the job's parameters as report parameters
 */
public class JobParameterTool {

    /**
     * the parameters of the context's job, name to value; parameters without a
     * value are left out. The job's id and name are added as JobID and JobName.
     */
    public static Hashtable getJobParams(FastTrackContext pContext) {
        Hashtable params = new Hashtable();
        J_TJobParamWrapper[] wrappers = pContext.getJobParameters();
        for (int i = 0; wrappers != null && i < wrappers.length; i++) {
            if (wrappers[i].getName() != null && wrappers[i].getValue() != null)
                params.put(wrappers[i].getName(), wrappers[i].getValue());
        }
        if (pContext.getJobId() != null)
            params.put("JobID", pContext.getJobId());
        if (pContext.getJob() != null && pContext.getJob().getName() != null)
            params.put("JobName", pContext.getJob().getName());
        return params;
    }
}
