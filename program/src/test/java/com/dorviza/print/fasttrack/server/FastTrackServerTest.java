/*
 * Starts the container once. Each test then creates its entities under a random job id, so tests
 * never see each other's rows. Through local homes and LookupMgr session beans they check the
 * imposition–layer relation in both directions, that a failing removeJob leaves its imposition in
 * place, that a plain removeJob deletes it, and that creating a layer publishes a message matching
 * a per-job selector on the update topic.
 */
package com.dorviza.print.fasttrack.server;

import static org.junit.Assert.*;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.util.UUID;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.jboss.FT_TContainer;

/** The FastTrack server in the EJB container: entities, relations, transactions, update events, job removal. */
public class FastTrackServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		FT_TContainer.start();
	}

	/**
	 * Creates an imposition named Imp under the given job id, with zero, empty and null values for
	 * the rest.
	 */
	private static Imposition newImposition(String jid) throws Exception {
		return ImpositionUtil.getLocalHome().create(jid, "pid", "Imp", "", 0, 0, 0, null, false);
	}

	@Test
	public void layerMadeBySessionBeanIsFoundAndNavigableBothWays() throws Exception {
		String jid = UUID.randomUUID().toString();
		Imposition imp = newImposition(jid);
		ImpositionLayer layer = LookupMgr.getPagelistManagerLocal().createImpositionLayerLocal(jid, imp, "L");
		// The relation is checked from both ends: the layer's imposition and the imposition's
		// layer collection.
		assertTrue(layer.getTheImposition().isIdentical(imp));
		assertTrue(imp.getTheImpositionLayer().contains(layer));
		assertEquals(1, ImpositionLayerUtil.getLocalHome().findByJid(jid).size());
		assertEquals(1, ImpositionUtil.getLocalHome().findByImpositionName(jid, "Imp").size());
	}

	@Test
	public void failingCallRollsItsChangesBack() throws Exception {
		String jid = UUID.randomUUID().toString();
		newImposition(jid);
		try {
			// the impositions go first, then the missing product fails the call
			LookupMgr.getJobManagerLocal().removeJob(jid, true);
			fail();
		} catch (FastTrackException e) {
		}
		// The imposition still exists, so the removal done before the failure was undone.
		assertEquals(1, ImpositionUtil.getLocalHome().findByJid(jid).size());
	}

	@Test
	public void removeJobRemovesItsEntities() throws Exception {
		String jid = UUID.randomUUID().toString();
		newImposition(jid);
		LookupMgr.getJobManagerLocal().removeJob(jid);
		assertTrue(ImpositionUtil.getLocalHome().findByJid(jid).isEmpty());
	}

	@Test
	public void entityChangeReachesTheClientSelector() throws Exception {
		String jid = UUID.randomUUID().toString();
		Imposition imp = newImposition(jid);
		InitialContext ctx = new InitialContext();
		TopicConnection con = ((TopicConnectionFactory) ctx.lookup("XAConnectionFactory")).createTopicConnection();
		try {
			// The selector keeps only messages for this job that are flagged UPDATE or SDB, and
			// the false argument lets messages sent on this same connection through.
			TopicSubscriber sub = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(
				(Topic) ctx.lookup("topic/updateEventsTopic"), "JID='" + jid + "' AND (UPDATE OR SDB)", false);
			// Delivery starts only after start, and the layer is created afterwards so that its
			// event can be received.
			con.start();
			LookupMgr.getPagelistManagerLocal().createImpositionLayerLocal(jid, imp, "L");
			// receive waits up to 20 s and returns null on timeout.
			assertNotNull(sub.receive(20000));
		} finally {
			// Closing the connection also closes its session and subscriber.
			con.close();
		}
	}
}
