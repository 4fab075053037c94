/*
 * Provides the task-manager table with a click action for column 15 that opens
 * WFS_TNexusAttentionDlg. GetColActionPlugIn returns a plugin only for that column and null for
 * any other. The plugin handles a task only when its column 24 job name has one of two prefixes
 * and column 15 holds the attention key or one of the two hold values. For such tasks it shows a
 * hand cursor on hover and, on click, queues a TColAction that finds the owning frame and opens
 * the dialog. SetProxyProvider must be called before GetColActionPlugIn, because each plugin
 * copies the provider when it is created.
 */
package com.dorviza.wfs.bs.pilot;

import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.monitor.application.table.TM_IColActionPlugIn;
import com.barco.bg.core.server.monitor.application.table.TM_IColActionPlugInFactory;
import com.barco.bg.core.server.monitor.application.table.TM_TColActionDefaultPlugIn;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class WFS_TTMColActionPlugInFactory implements TM_IColActionPlugInFactory {
	/**
	 * Column 15 values besides the attention key that mark a job as held.
	 */
	private static final String sNexusHold = "Nexus-Hold";
	private static final String sOdystarHold = "Odystar-Hold";

	// ==========================================================================

	private PL_TProxyProvider iProxyProvider;

	public void SetProxyProvider(PL_TProxyProvider inProxyProvider) {
		iProxyProvider = inProxyProvider;
	}

	// ==========================================================================

	public TM_IColActionPlugIn GetColActionPlugIn(int inCol) {
		TColActionPlugIn vPI = null;
		if (15 == inCol)
			vPI = new TColActionPlugIn(iProxyProvider);
		return vPI;
	}

	// == Inner Classes =======================================================

	private static class TColActionPlugIn extends TM_TColActionDefaultPlugIn {
		private PL_TProxyProvider iProxyProvider;

		TColActionPlugIn(PL_TProxyProvider inProxyProvider) {
			iProxyProvider = inProxyProvider;
		}

		@Override
		public boolean Clicked(TM_TTask inTask, MouseEvent inEvent) {
			// The return value reports whether this plugin acted on the event.
			boolean vJobDone = IsInterestingTask(inTask);
			if (vJobDone)
				SwingUtilities.invokeLater(new TColAction(inEvent.getSource(), inTask, iProxyProvider));
			return vJobDone;
		}

		@Override
		public boolean Exited(TM_TTask inTask, MouseEvent inEvent) {
			boolean vJobDone = IsInterestingTask(inTask);
			if (vJobDone)
				SetHandCursor(false, inEvent);
			return vJobDone;
		}

		@Override
		public boolean Entered(TM_TTask inTask, MouseEvent inEvent) {
			boolean vJobDone = IsInterestingTask(inTask);
			if (vJobDone)
				SetHandCursor(true, inEvent);
			return vJobDone;
		}

		private boolean IsInterestingTask(TM_TTask inTask) {
			boolean vJobDone = false;
			Object vObj = inTask.GetDataInColumn(24);
			// The instanceof test already rejects null; job names are matched by prefix and
			// case-sensitively.
			if (vObj != null && vObj instanceof String && (((String) vObj).startsWith("nexus") || ((String) vObj).startsWith("odystar"))) {
				vObj = inTask.GetDataInColumn(15);
				if ("taskmanager.Attention".equals(vObj))
					vJobDone = true;
				else {
					vJobDone = sNexusHold.equals(vObj);
					if (!vJobDone)
						vJobDone = sOdystarHold.equals(vObj);
				}
			}
			return vJobDone;
		}
	}

	private static class TColAction implements Runnable {
		private Object iSource;
		private TM_TTask iTask;
		private PL_TProxyProvider iProxyProvider;

		TColAction(Object inSource, TM_TTask inTask, PL_TProxyProvider inProxyProvider) {
			iSource = inSource;
			iTask = inTask;
			iProxyProvider = inProxyProvider;
		}

		@Override
		public void run() {
			Frame vOwner = null;
			// A source that is not a Component leaves the owner null.
			if (iSource instanceof Component)
				vOwner = BGUtilities.FrameForComponent((Component) iSource);
			WFS_TNexusAttentionDlg.ShowDialog(vOwner, iTask, iProxyProvider);
		}
	}
}
