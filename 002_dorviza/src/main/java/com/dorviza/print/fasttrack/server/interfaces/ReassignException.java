/*
 * Signals a broken page reassignment rule, keeping the job, page slot layer, folio and approval
 * status both as public fields and in the exception message. The replace flag decides which
 * translated text getLocalizedMessage returns, and a separate multiple flag stays false until
 * setMultiple is called.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.Localization.Loc;

public class ReassignException extends FastTrackException
{
    public String iPageSlotLayerId;
    public String iJobId;
    public String iFolio;
    public int    iApprovalStatus;
    public boolean iBlank;
    public boolean iReplace;
    public boolean iMultiple;

    public ReassignException(String jobId, String pagelayerId, String folio, int approvalStatus, boolean blank, boolean replace)
    {
        super("Page reassignment rule infrignment: JobId=" + jobId + " PageSlotLayerId=" + pagelayerId + " Folio=" + folio + " ApprovalStatus="
                + approvalStatus);
        iPageSlotLayerId = pagelayerId;
        iApprovalStatus = approvalStatus;
        iFolio = folio;
        iJobId = jobId;
        iBlank = blank;
        iReplace = replace;
        iMultiple = false;
    }
    
    public void setMultiple(boolean multiple)
    {
        iMultiple = multiple;
    }
    
    /**
     * Returns translated text instead of the built message: the replace key when iReplace is true,
     * otherwise the insert-warning key.
     */
    public String getLocalizedMessage()
    {
        if (iReplace) return Loc.translate("PageView.Properties.Reassign.Infringement");
        return Loc.translate("PageView.Properties.Reassign.Infringement.Insert.Warning");
    }
    
    public boolean getMultiple()
    {
        return iMultiple;
    }
    
    public boolean getReplace()
    {
        return iReplace;
    }
}
