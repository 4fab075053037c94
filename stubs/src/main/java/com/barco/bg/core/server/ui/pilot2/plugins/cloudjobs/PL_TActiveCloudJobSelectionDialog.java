// Stand-in for the Pilot client's active cloud job chooser (PL_TActiveCloudJobSelectionDialog): a modal list of the jobs to pick one, handed back as the caller's cloud job (CM_TS2Job, built from the job's name).
package com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs;

import com.barco.bg.core.server.ui.pilot2.PL_TShellStart;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PL_TActiveCloudJobSelectionDialog extends JDialog
{
	private static final String JOB_CLASS = "com.dorviza.server.cloud.map.clt.CM_TS2Job";

	private final JList<String> iJobs = new JList<String>(PL_TShellStart.ConfiguredJobs().toArray(new String[0]));
	private Object iSelected;

	public PL_TActiveCloudJobSelectionDialog(Dialog pOwner, String pTitle, boolean pModal)
	{
		super(pOwner, pTitle, pModal);
		Build();
	}

	public PL_TActiveCloudJobSelectionDialog(Frame pOwner, String pTitle, boolean pModal)
	{
		super(pOwner, pTitle, pModal);
		Build();
	}

	/** the job chosen in a modal dialog over the window, or null */
	public static <T> T chooseJob(Window pOwner, boolean pMultiple)
	{
		PL_TActiveCloudJobSelectionDialog lDialog = pOwner instanceof Dialog
				? new PL_TActiveCloudJobSelectionDialog((Dialog) pOwner, "Select job", true)
				: new PL_TActiveCloudJobSelectionDialog((Frame) pOwner, "Select job", true);
		lDialog.showDialog();
		return lDialog.getSelectedJob();
	}

	private void Build()
	{
		JButton lOK = new JButton("OK");
		JButton lCancel = new JButton("Cancel");
		lOK.addActionListener(e -> {
			String lName = iJobs.getSelectedValue();
			try {
				iSelected = lName == null ? null : Class.forName(JOB_CLASS).getConstructor(String.class).newInstance(lName);
			} catch (Exception ex) {
				throw new IllegalStateException("Cannot make a cloud job of " + lName, ex);
			}
			dispose();
		});
		lCancel.addActionListener(e -> dispose());
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(lCancel);
		lButtons.add(lOK);
		getContentPane().add(new JScrollPane(iJobs), BorderLayout.CENTER);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		setSize(360, 300);
	}

	public void showDialog()
	{
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	@SuppressWarnings("unchecked")
	public <T> T getSelectedJob()
	{
		return (T) iSelected;
	}
}
