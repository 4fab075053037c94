/*
 * Shows the job log dialog for a fresh job in the container and checks its table. Each job gets a
 * config entry with a name and a temporary job folder URL, plus one stored ERROR entry, so the
 * table starts with one row. The live test blocks the event thread while a log event is sent and
 * checks that no row is added off that thread, then releases it and waits for a second row. Both
 * tests paint the dialog into an image so its renderers run.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.print.fasttrack.server.entity.JobLogUtil;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.session.warehouse.JobLoggingServiceUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.jboss.FT_TContainer;

/** The job log window of a job on the FastTrack server in the container: its stored log and its live events (needs a display). */
public class FT_JobLogDialogTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Without a display the whole class is skipped before the container starts.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("bg.server", "localhost");
		FT_TContainer.start();
	}

	private static String newJob() throws Exception {
		String jid = UUID.randomUUID().toString();
		Finder.getConfigServer().SetAt("JobServer/Jobs/" + jid + "/Name", "Log");
		// The job's URL is a fresh temporary folder, given as a BG_TURL string.
		Finder.getConfigServer().SetAt("JobServer/Jobs/" + jid + "/URL", BG_TURL.LocalToBG_TURL(Files.createTempDirectory("job").toString()).toString());
		// This one stored entry is the single row expected when the dialog opens.
		JobLogUtil.getLocalHome().create(jid, "ERROR", new Date(), "stored", "a.b.JobBeanImpl", "run", 1, null);
		return jid;
	}

	private static JTable table(Container c) {
		for (Component child : c.getComponents()) {
			// Depth-first: returns the first JTable among the children or their descendants, or
			// null if there is none.
			JTable t = child instanceof JTable ? (JTable) child : child instanceof Container ? table((Container) child) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Paints the window as the screen would; a renderer that fails throws here. */
	private static void paint(FT_JobLogDialog dialog) {
		// Only exceptions matter here; the painted image is never inspected.
		dialog.paint(new BufferedImage(750, 550, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	@Test
	public void storedLogOfTheJobIsShown() throws Exception {
		String jid = newJob();
		JFrame owner = new JFrame();
		FT_JobLogDialog[] dialog = new FT_JobLogDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = FT_JobLogDialog.showDialog(owner, jid));
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Table reads and painting run on the event thread inside invokeAndWait.
				assertEquals(1, table(dialog[0].getContentPane()).getRowCount());
				paint(dialog[0]);
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> { dialog[0].dispose(); owner.dispose(); });
		}
	}

	@Test
	public void liveEventIsAddedOnTheEventThread() throws Exception {
		String jid = newJob();
		JFrame owner = new JFrame();
		FT_JobLogDialog[] dialog = new FT_JobLogDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = FT_JobLogDialog.showDialog(owner, jid));
		InitialContext ctx = new InitialContext();
		TopicConnection con = ((TopicConnectionFactory) ctx.lookup("XAConnectionFactory")).createTopicConnection();
		// delivered counts the test's own subscriber receiving the event; held keeps the event
		// thread busy until it is released.
		CountDownLatch delivered = new CountDownLatch(1), held = new CountDownLatch(1);
		try {
			TopicSession session = con.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			// The selector on JID limits the test's subscriber to this job's events.
			session.createSubscriber((Topic) ctx.lookup("topic/jobLogEventsTopic"), "JID='" + jid + "'", false).setMessageListener(m -> delivered.countDown());
			con.start();
			// the event thread is busy (painting, say) while the event is delivered
			SwingUtilities.invokeLater(() -> { try { held.await(); } catch (InterruptedException e) { } });
			JobLoggingServiceUtil.getHome().create().addLogEvent(jid, new JobLogEvent("INFO", new Date(), "live", "a.b.JobBeanImpl", "run", 2, (String[]) null));
			// Waits up to 20 s for the event to reach the test's subscriber.
			assertTrue(delivered.await(20, TimeUnit.SECONDS));
			// The half second lets the dialog's subscriber receive the event too; the row must
			// still be missing, because adding it waits on the blocked event thread.
			Thread.sleep(500);
			JTable table = table(dialog[0].getContentPane());
			assertEquals(1, table.getRowCount());
			// Frees the event thread so the queued row addition can run.
			held.countDown();
			// the dialog's own subscriber may take a little longer than the test's
			for (int i = 0; i < 100 && table.getRowCount() < 2; i++)
				Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(2, table.getRowCount());
				paint(dialog[0]);
			});
		} finally {
			// Counted down again in case an assertion failed earlier; a countDown at zero has no
			// effect.
			held.countDown();
			con.close();
			// Disposed on the event thread, which is free again once held is released.
			SwingUtilities.invokeAndWait(() -> { dialog[0].dispose(); owner.dispose(); });
		}
	}
}
