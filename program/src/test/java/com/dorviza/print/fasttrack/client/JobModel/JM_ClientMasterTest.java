/*
 * Loads a job model for a fresh job in the container and listens on its update topic. The server
 * side first gets an imposition and a layer, and initJob loads them through the JNDI context and a
 * topic connection. A second layer, made afterwards, must arrive as an UpdateMessage within 20
 * seconds.
 */
package com.dorviza.print.fasttrack.client.JobModel;

import static org.junit.Assert.*;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UpdateMessage;

import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.ObjectMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.jboss.FT_TContainer;

/** The client's job model on a job of the FastTrack server in the container: load over the remote homes, updates over the topic. */
public class JM_ClientMasterTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The container is started once for the whole class.
		FT_TContainer.start();
	}

	@Test
	public void modelLoadsTheJobAndHearsItsUpdates() throws Exception {
		String jid = UUID.randomUUID().toString();
		Imposition imp = ImpositionUtil.getLocalHome().create(jid, "pid", "Imp", "", 0, 0, 0, null, false);
		LookupMgr.getPagelistManagerLocal().createImpositionLayerLocal(jid, imp, "L1");

		InitialContext ctx = new InitialContext();
		// The topic connection from the JNDI-bound XAConnectionFactory carries the update
		// messages.
		TopicConnection con = ((TopicConnectionFactory) ctx.lookup("XAConnectionFactory")).createTopicConnection();
		JM_ClientMaster model = new JM_ClientMaster(jid);
		try {
			model.initJob(ctx, con, new Hashtable());
			final BlockingQueue<Object> updates = new ArrayBlockingQueue<Object>(10);
			// The listener is set before con.start, so no update arrives before it exists; a
			// failing getObject is dropped, which makes the poll below time out.
			model.setMsgListener(m -> { try { updates.add(((ObjectMessage) m).getObject()); } catch (Exception e) { } });
			// Delivery starts only here, after initJob and the listener are in place.
			con.start();

			// Reads happen between lockRead and unlockRead, and the lock is released in finally.
			model.lockRead();
			try {
				assertEquals(1, model.getImpositionElements().size());
				ImpositionLayer layer = model.getImpositionLayerElements().iterator().next();
				assertEquals(imp.getId(), layer.getTheImposition().getId());
			} finally {
				model.unlockRead();
			}

			LookupMgr.getPagelistManagerLocal().createImpositionLayerLocal(jid, imp, "L2");
			// poll returns null after 20 s, which fails the instanceof check.
			assertTrue(updates.poll(20, TimeUnit.SECONDS) instanceof UpdateMessage);
		} finally {
			model.releaseJob();
			con.close();
		}
	}
}
