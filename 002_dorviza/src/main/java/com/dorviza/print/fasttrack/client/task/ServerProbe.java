package com.dorviza.print.fasttrack.client.task;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ui.Message.Msg;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_Dialog;
import com.dorviza.print.fasttrack.server.session.warehouse.ThumbnailProxyServiceUtil;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.naming.InitialContext;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that checks the server in four steps on a worker thread, one row per step showing
 * its name and state.
 */
public class ServerProbe extends FT_Dialog
{
	public static final int      RUNNING = 0;
	public static final int      PASSED  = 1;
	public static final int      FAILED  = 2;

	/**
	 * Must match the number of step rows and the localized Step0..Step3 keys; failure hints use
	 * keys Hint1..Hint4.
	 */
	private static final int     steps   = 4;

	// status. step -1 means setup not done
	private int                  iCurrentStep  = -1;
	private int                  iCurrentState;

	// our content
	private JPanel               iContent      = new JPanel ();

	public ServerProbe          (final Frame iFrame)
	{
		super                   (iFrame, Loc.translate ("FT.Error.Probe.Caption"), new String [] { }, false);

		final GridBagConstraints c = new GridBagConstraints ();

		// set up the interface
		iContent.setLayout      (new GridBagLayout ());
		c.anchor                = GridBagConstraints.LINE_START;
		c.insets                = new Insets (2, 2, 2, 10);

		// Each row adds the name label and then the state label, so row p sits at component
		// indices 2p and 2p+1; update relies on that order.
		for (int p = 0; p < steps; p ++)
		{
			c.gridx             = 0;
			c.gridy             = p;
			iContent.add        (new JLabel (getStep (p)), c);

			c.gridx             = 1;
			iContent.add        (new JLabel (), c);
		}

		// set up the initial state
		update                  ();

		setContent              (iContent);
	}

	private void                update                  ()
	{
		// adapt the labels
		for (int p = 0; p < steps; p ++)
		{
			final JLabel step   = (JLabel) iContent.getComponent (2 * p + 0);
			final JLabel state  = (JLabel) iContent.getComponent (2 * p + 1);

			// Rows after the current step are left untouched; with step -1 no row changes, so
			// state labels start empty.
			if (iCurrentStep > p)
			{
				// so far, so good
				step. setFont   (step.getFont (). deriveFont (Font.PLAIN));
				state. setText  (getState (PASSED));
				state. setFont  (state.getFont (). deriveFont (Font.PLAIN));
			}
			else if (iCurrentStep == p)
			{
				// this better be bold
				step. setFont   (step.getFont (). deriveFont (Font.BOLD));
				state. setText  (getState (iCurrentState));
				state. setFont  (state.getFont (). deriveFont (Font.BOLD));
			}
		}
	}

	private String              getState                 (final int iState)
	{
		return Loc.translate    ("FT.Error.Probe.State" + iState);
	}

	private String              getStep                  (final int iStep)
	{
		return Loc.translate    ("FT.Error.Probe.Step" + iStep);
	}

	private String              getHint                  (final int iStep)
	{
		// Hint0 is the success message; a failing step s shows Hint(s+1), e.g. step 2 fails →
		// Hint3.
		return Loc.translate    ("FT.Error.Probe.Hint" + iStep);
	}

	public synchronized void    start                    ()
	{
		// probe step -- start
		set                    (0, RUNNING);

		// now, launch step 1 asynchronously
		new Thread (new Runnable ()
		{
			// Steps run strictly in order; a failure returns at once, so later steps never start
			// and their rows stay blank.
			public void                 run     ()
			{
				try
				{
					// Any exception from creating the context or from the lookup fails step 0; the
					// context is closed either way.
					final InitialContext c = new InitialContext ();
					try
					{
						c.lookup        ("UserTransaction");
					}
					finally
					{
						c.close         ();
					}
				}
				catch (final Exception ex)
				{
                    // this fails
					set             (0, FAILED);
					return;
				}

				// done
				set                 (1, RUNNING);

				// now, trigger thumbnail service synchronously
				try
				{
					ThumbnailProxyServiceUtil.getHome ().create ().removeThumbnail (null, null, -1);
				}
				catch (final Exception ex)
				{
					// this fails
					set             (1, FAILED);
					return;
				}

				// done
				set                 (2, RUNNING);

				// now, trigger thumbnail service asynchronously
				try
				{
					ThumbnailProxyServiceUtil.getHome ().create ().retrieveThumbnailAsync (null, null, new BG_TURL ("probe://probe/"), -1, 0.0, null);
				}
				catch (final Exception ex)
				{
					// this fails
					set             (2, FAILED);
					return;
				}

				// done
				set                 (3, RUNNING);

				// now, query the thumbnail cache
				try
				{
					ThumbnailProxyServiceUtil.getHome ().create ().getCachedThumbnail ("probe", "probe", new BG_TURL ("probe://probe/"), -1, 0);
				}
				catch (final Exception ex)
				{
					// this fails
					ex.printStackTrace ();
					set             (3, FAILED);
					return;
				}

				// done
				set                 (3, PASSED);
			}
		}
		).start                 ();
	}

	// callback from the server trial thread
	private void                set                       (final int iStep, final int iState)
	{
		// store state, under lock
		synchronized (this)
		{
			// Step and state are written together under the lock so getResult never sees a
			// mismatched pair.
			iCurrentStep    = iStep;
			iCurrentState   = iState;
		}

		SwingUtilities.invokeLater (new Runnable ()
		{
			public void                 run     ()
			{
				synchronized (ServerProbe.this)
				{
					//  update
					update (        );
				}

				// now forward
				if (iState != RUNNING)
				{
					// hide and forward
					if (iState == FAILED)
					{
						// report the hint for the failed step
						Msg. error  (ServerProbe.this, getHint (iStep + 1), new Object [0]);
					}
					else
					{
						// report success
						Msg. info   (ServerProbe.this, getHint (0), new Object [0]);
					}

					// enough to deliver
					setVisible          (false);
				}
			}
		});
	}

	// callable by any thread: 0 when all steps passed, minus the one-based failing step on failure
	public synchronized int     getResult                 ()
	{
		// not ready -- this is an error
		if (iCurrentStep < 0)
			return FAILED;

		// still running
		if (iCurrentState == RUNNING)
			return 1;

		// everything else means failed
		else if (iCurrentState == FAILED)
			return -(iCurrentStep + 1);

		// all steps passed
		return 0;
	}

	// run the application control flow, and return interpreted result
	public static int           probe                     (final Frame p)
	{
		final ServerProbe iProbe = new ServerProbe (p);
		iProbe.start            ();
		// start comes first because setVisible(true) on this modal dialog blocks until set hides
		// it on a final state.
		iProbe.setVisible       (true);

		// E.g. a failure at step 2 yields -3.
		return iProbe.getResult ();
	}
}
