/*
 * Bridges task-manager tickets to proof parts for an approval workflow. When a task reaches the
 * starting-approval stage, a proof Part is built from the ticket, marked uploaded, then pushed or
 * created, and remembered in a map keyed by task ID. Later, an approval-stage ticket carrying a
 * workflow status, or a finished notification for a remembered task, maps the numeric status onto
 * an approval state and pushes the proof. The task-ID overload of handle fetches the ticket from
 * the task manager before dispatching on the stage name.
 */
package com.dorviza.enterprise.backstagebridge;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.enterprise.product.command.CreateNodeCommand;
import com.dorviza.enterprise.product.command.PushNodeCommand;
import com.dorviza.enterprise.product.part.BSPart;
import com.dorviza.enterprise.product.part.Part;
import com.dorviza.enterprise.product.part.WCRPart;

import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApprovalHandler {

    private static final Logger sLog = LoggerFactory.getLogger(ApprovalHandler.class);
    /**
     * Maps a task ID to the Part created or pushed for it at upload, so handleFinished can update
     * that proof without needing the ticket.
     */
    private Hashtable waiting = new Hashtable();

    /**
     * Only the first input URL is used, and an empty input vector makes firstElement throw
     * NoSuchElementException; the URL's file name names the proof and both of its sub-parts.
     */
    private Part proof(AT_TTicket t) {

        BG_TURL url = (BG_TURL) t.Inputs().firstElement();
        sLog.debug("Input url in ticket found:" + url.GetPath());
        Hashtable params = t.Parameters();
        Part proof = new Part(Part.PROOFTYPE);
        proof.setName(url.FileName());
        WCRPart wc=new WCRPart();
        // Only the first DocumentVersionIDs entry becomes the WC UID; without that parameter the
        // UID is left unset.
        if (params.containsKey("DocumentVersionIDs")) {
            wc.setUID((String)((Vector)params.get("DocumentVersionIDs")).iterator().next());
        }
        wc.setName(proof.getName());
        proof.setWC(wc);
        BSPart bs=new BSPart();
        bs.setURL(url);
        bs.setName(proof.getName());
        bs.setJID(t.JID());
        bs.setTaskID(t.TaskID());
        bs.setJobName(t.JobName());
        proof.setBS(bs);
        return proof;
    }

    public void handleUploadForApproval(AT_TTicket t) throws Throwable {
        sLog.info("executionStatus="+t.ExecutionStatus());
        Part proof = proof(t);
        proof.setApprovalState("uploaded");
        if (proof.aExists()) {
            PushNodeCommand pnc = new PushNodeCommand();
            pnc.setNode(proof);
            pnc.execute();
            // Keyed by the task ID copied from the ticket, which is what handleFinished later
            // receives.
            waiting.put(pnc.getNode().getBS().getTaskID(), pnc.getNode());
        }
        else {
            CreateNodeCommand cnc = new CreateNodeCommand();
            cnc.setNode(proof);
            cnc.execute();
            waiting.put(cnc.getNode().getBS().getTaskID(), cnc.getNode());
        }

    }

    /**
     * Status 0, 1 and 3 map to OK, Warning and Rejected; any other value, such as 2, keeps the
     * current state, yet the proof is still pushed. Nothing is pushed when the proof does not
     * exist.
     */
    private void setApprovalState(Part proof, int status) throws Throwable {
        if (proof.aExists()) {
            if (status == 0) proof.setApprovalState("OK");
            if (status == 1) proof.setApprovalState("Warning");
            if (status == 3) proof.setApprovalState("Rejected");
            sLog.info("approval status for " + proof.getName()+ " set to "+proof.getApprovalState());
            proof.push();
        }
        else {
            sLog.info("Cannot handle approval event, proof " + proof.getName()+" not found");
        }
    }

    public void handleApproval(AT_TTicket t) throws Throwable {
        if (t.WFStatus()==null)
            sLog.info("ticket.wfstatus=null executionStatus="+t.ExecutionStatus());
        else
            sLog.info("ticket.wfstatus="+new Integer(t.WFStatus().shortValue()).toString()+"executionStatus="+t.ExecutionStatus());
        // Without a workflow status there is nothing to record, so the ticket is only logged.
        if (t.WFStatus()!=null) {
            Part proof = proof(t);
            setApprovalState(proof, t.WFStatus().shortValue());
        }
    }

    public void handle(AT_TTicket t, String stage) throws Throwable {
        if (t.WFStatus()==null)
            sLog.info("ticket.wfstatus=null stage="+stage);
        else
            sLog.info("ticket.wfstatus="+new Integer(t.WFStatus().shortValue()).toString()+" stage="+stage);
        // Any other stage name is ignored.
        if (stage.equals("publish.stage.startingapproval")) handleUploadForApproval(t);
        if (stage.equals("publish.stage.approval")) handleApproval(t);
    }


    public void handle(String taskID, String stage) throws Throwable {
        try {
            TM_TProxy tmp = Finder.getTaskMgrServer();
            // Failures getting or handling the ticket are logged here rather than rethrown to the
            // caller.
            try {
                AT_TTicket theTask = tmp.GetTaskTicket(taskID);
                handle(theTask, stage);
            } catch (Throwable t2) {
                sLog.error("could not handle event", t2);
            }
        } catch (Exception ex) {
            sLog.error("could not create proxy", ex);
        }
    }


    public void handleFinished(String taskID, short status) throws Throwable {

        // Only tasks that went through handleUploadForApproval have an entry, and the stored Part,
        // not a rebuilt one, receives the status.
        Object data=waiting.get(taskID);
        if (data==null) {
            sLog.info("task "+taskID+" was not waiting for approval");
            return;
        }
        setApprovalState((Part)data,status);
        sLog.info("task "+taskID+" proof status set");

    }

}
