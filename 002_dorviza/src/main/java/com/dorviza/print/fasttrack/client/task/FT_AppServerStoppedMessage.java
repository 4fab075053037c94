/*
 * Reacts to server stop and start events. A stop shows a modal warning on a new thread. A later
 * start, while TaskLauncherClient reports servicing, closes that warning if it is still open or
 * else shows an info message, and then hides the retry. iMessageDialog is shared between these
 * threads and is only assigned while holding this object's lock.
 */
package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class FT_AppServerStoppedMessage  implements Runnable, FastTrackServerListener   {

	private JDialog iMessageDialog = null;

	private Frame getParent() {
		// Prefers the focused PL_TFrame, then the last PL_TFrame in getFrames order, and returns
		// null if there is none.
		Frame[] frames = Frame.getFrames();
		Frame lastFrame = null;
		for (int x = 0; x < frames.length; x++) {
			if (frames[x] instanceof PL_TFrame) {
				if (frames[x].isFocused()) {
					return frames[x];
				}
				lastFrame = frames[x];
			}
		}
		return lastFrame;
	}

	@Override
	public synchronized void serverStarted() {
		if ((TaskLauncherClient.isServicing()) ) {
			if (iMessageDialog != null) {
				iMessageDialog.setVisible(false) ;
				iMessageDialog.dispose();
				iMessageDialog= null;
			} else {
				Msg.info(getParent(), Loc.translate("ft_dialogs.jboss.start.message"));
			}
			TaskLauncherClient.hideRetry();
		}
	}

	@Override
	public synchronized void serverStopped() {
		// The dialog runs on its own thread, so this synchronized callback returns without waiting
		// for the modal dialog.
		new Thread(this).start();
	}

	/* Shows the server stopped message in its own thread */
	@Override
	public void run() {
		try {
			JOptionPane optionPane = new JOptionPane(Loc.translate("ft_dialogs.jboss.stop.message"),
					JOptionPane.WARNING_MESSAGE);
			optionPane.setOptions(new Object[]{Loc.translate("ft_dialogs.jboss.stop.button")});
			JDialog dialog = optionPane.createDialog(getParent(),Loc.translate("ft_dialogs.jboss.stop.title"));
			dialog.setModal(true);
			synchronized (this) {
				iMessageDialog = dialog;
			}
			dialog.setVisible(true) ;
			synchronized (this) {
				// The field is cleared only if it still holds this dialog, since serverStarted may
				// already have closed it and set the field to null.
				if (iMessageDialog == dialog) {
					iMessageDialog = null;
				}
			}
		} catch (Exception aEx) {
			JM_Log.error(aEx.getMessage(), aEx);
		}
	}
}
