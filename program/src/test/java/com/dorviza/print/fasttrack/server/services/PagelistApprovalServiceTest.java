/*
 * Creates a proof file set and an Approval task history that holds it, then starts the approval
 * service against the local naming provider. It sends a test event for the file set and polls the
 * history element's status until a value is read, expecting 0. The service is unsubscribed and
 * stopped at the end.
 */
package com.dorviza.print.fasttrack.server.services;

import static org.junit.Assert.assertEquals;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.dorviza.print.fasttrack.server.entity.HistoryElement;
import com.dorviza.print.fasttrack.server.entity.HistoryElementUtil;
import com.dorviza.print.fasttrack.server.entity.TaskHistory;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

import standin.jboss.FT_TContainer;

/** A WebCenter approval reaches the proof file set's approval task through JMS found at the naming provider. */
public class PagelistApprovalServiceTest {

	@Test
	public void approvalMarksTheFileSetApproved() throws Exception {
		FT_TContainer.start();
		String jid = UUID.randomUUID().toString();
		String fid = ProofFileSetUtil.getLocalHome().create(jid, "pid", 0, 0, 0, null, null, null, null, null, null).getId();
		TaskHistory th = LookupMgr.getTaskHistoryManagerLocal().addTaskLocal(jid, UUID.randomUUID().toString(), "Approval", 2, BG_TUserInfo.FromString("u"));
		LookupMgr.getTaskHistoryManagerLocal().addElementsLocal(jid, th, "ProofFileSet", Collections.singleton(fid), false);

		PagelistApprovalService service = new PagelistApprovalService();
		// The naming port comes from fasttrack.jnp.port, or 1099 if that property is unset.
		service.start("approvalTest", "pw", "jnp://localhost:" + Integer.getInteger("fasttrack.jnp.port", 1099));
		try {
			service.sendTestEvent(fid);
			Integer status = null;
			// Up to 100 reads 100 ms apart (about 10 s), stopping at the first non-null status.
			for (int i = 0; i < 100 && status == null; i++) {
				Thread.sleep(100);
				status = ((HistoryElement) HistoryElementUtil.getLocalHome().findByElementIdHistoryId(fid, th.getId()).iterator().next()).getStatus();
			}
			assertEquals(Integer.valueOf(0), status);
		} finally {
			// Runs even when the assertion fails, unsubscribing before stopping.
			service.unsubscribeDo();
			service.stopDo();
		}
	}
}
