/*
 * Shows a modal dialog for a task-manager task that either answers a pending attention request on
 * a job or releases a held job. ShowDialog picks the mode from the task's column 15, builds the
 * dialog, and lets setTask fetch the attention text and answer choices through the WFE proxy; if
 * that fetch fails the dialog is disposed unseen. Pressing yes sends the chosen answer, or the
 * release, through the same proxy and reports a nonzero status as an error. Only attention mode
 * adds the details tree to the layout, and that tree loads the job log on first expansion and
 * caches it in iMsgs.
 */
package com.dorviza.wfs.bs.pilot;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.dorviza.wfs.bs.task.WFE_TProxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WFS_TNexusAttentionDlg extends BG_TOptionDialog {
	/**
	 * Mode flags stored in iMode; every layout and action branch compares against sModeAtt, so any
	 * other value behaves as hold.
	 */
	public final static char sModeAtt = 'a';
	public final static char sModeHold = 'h';

	// ==========================================================================

	private char iMode;
	/**
	 * Set by setTask after construction; yes and the log loader read the job name from its column
	 * 24.
	 */
	private TM_TTask iTask;
	private PL_TProxyProvider iProxyProvider;

	private JLabel iAtt;
	private JComboBox iCombo;
	private JPanel iDetails;
	/**
	 * Stays null until the details tree is first expanded; if the log fetch fails it stays null,
	 * so the next expansion tries again.
	 */
	private String[] iMsgs;
	private JList iMsgsLst;
	private JScrollPane iMsgsSP;

	// == Statics
	static {
		// Runs once, before any dialog is built, so the nxatt and nxhold keys used below can be
		// translated.
		Loc.addDatabase("wfnexus");
	}

	public static void ShowDialog(Frame inOwner, TM_TTask inTTask, PL_TProxyProvider inProxyProvider) {
		// Only the exact attention key selects attention mode; null or any other status opens the
		// dialog in hold mode.
		char vMode = "taskmanager.Attention".equals(inTTask.GetDataInColumn(15)) ? sModeAtt : sModeHold;
		WFS_TNexusAttentionDlg vDlg = new WFS_TNexusAttentionDlg(inOwner, vMode, inProxyProvider);
		// setTask can return false only in attention mode, when the attention data could not be
		// fetched.
		if (vDlg.setTask(inTTask)) {
			vDlg.setLocationRelativeTo(null);
			vDlg.setVisible(true);
		} else {
			vDlg.dispose();
		}
	}

	// ==========================================================================

	@Override
	public void yes() {
		try {
			// == Exec Att/ Release Hold
			String vJobName = (String) iTask.GetDataInColumn(24);
			WFE_TProxy vProxy = getWFEProxy();
			int vStatus = 0;
			if (iMode == sModeAtt)
				vStatus = vProxy.execJobAtt(vJobName, (String) iCombo.getSelectedItem());
			else
				vStatus = vProxy.releaseJob(vJobName);
			// The proxy signals success with 0; wrapping other codes in an exception sends them
			// through the same error reporting as thrown failures.
			if (vStatus != 0)
				throw new Exception("Nexus Error:" + vStatus);
		} catch (Exception e) {
			String vErrMsg = WFE_TProxy.BuildErrMsg(e);
			if (iMode == sModeAtt)
				Msg.error(this, "nxatt.err.execatt", vErrMsg, e);
			else
				Msg.error(this, "nxhold.err.releasejob", vErrMsg, e);
		}
		// The catch block does not return, so super.yes() runs whether the call succeeded or
		// failed.
		super.yes();
	}

	@Override
	public void dispose() {
		BG_TFree.BGFree(getContentPane());
		super.dispose();
	}

	// == Private Methods =====================================================
	private WFS_TNexusAttentionDlg(Window inOwner, char inMode, PL_TProxyProvider inProvider) {
		// iMode must be assigned before createContentPanel, because that method decides from it
		// whether iAtt and iCombo exist at all.
		super(inOwner);
		setModal(true);
		iMode = inMode;
		iProxyProvider = inProvider;
		setTitle(Loc.translate(iMode == sModeAtt ? "nxatt.dlg.tit" : "nxhold.dlg.tit"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setContent(createContentPanel());
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		pack();
		setResizable(false);
	}

	private boolean setTask(TM_TTask inTTask) {
		boolean vOk = true;
		iTask = inTTask;
		if (iMode == sModeAtt) {
			try {
				WFE_TProxy vProxy = getWFEProxy();
				String[] vAtt = vProxy.getJobAtt((String) iTask.GetDataInColumn(24));
				// A null answer becomes a single "?" entry: the label shows "?" and the combo gets
				// no choices.
				if (vAtt == null)
					vAtt = new String[] { "?" };
				// First entry is the attention text, the rest are the possible answers.
				String[] vImplAtt = new String[vAtt.length - 1];
				// For example {"Restart?", "Yes", "No"} gives vImplAtt {"Yes", "No"} and the label
				// "Restart?". An empty array makes the length -1, which throws and is handled by
				// the catch below.
				System.arraycopy(vAtt, 1, vImplAtt, 0, vImplAtt.length);
				iAtt.setText(vAtt[0]);
				iAtt.setToolTipText(vAtt[0]);
				iCombo.setModel(new DefaultComboBoxModel(vImplAtt));
			} catch (Exception e) {
				vOk = false;
				String vErrMsg = WFE_TProxy.BuildErrMsg(e);
				// The dialog is not visible yet, so the error is reported against the owner
				// window.
				Msg.error(getOwner(), "nxatt.err.getatt", vErrMsg, e);
			}
		}
		return vOk;
	}

	private JPanel createContentPanel() {
		JPanel vP = new JPanel(new GridBagLayout());
		GridBagConstraints vGC = new GridBagConstraints();
		JLabel vL;
		if (iMode == sModeAtt) {
			// Ten spaces give the label some size in the first pack; setTask replaces the text
			// later.
			iAtt = new JLabel("          ");
			iCombo = new JComboBox();
			vL = new JLabel(Loc.translate("nxatt.cap.lab1"), BG_TImageIcon.LoadImageFor("run_attention"), SwingConstants.LEFT);
		} else
			vL = new JLabel(Loc.translate("nxhold.cap.lab1"));

		// Collapsible details tree; expanding it shows the job log.
		DefaultMutableTreeNode vNode = new DefaultMutableTreeNode(Loc.translate("nxatt.cap.details"), true);
		// The placeholder child only makes the root expandable; the log itself is shown in
		// iMsgsLst, not in the tree.
		vNode.add(new DefaultMutableTreeNode("line 1", false));
		JTree vTree = new JTree(vNode);
		vTree.setFocusable(false);
		vTree.setShowsRootHandles(true);
		vTree.putClientProperty("JTree.lineStyle", "None");
		// Starts collapsed so the hidden log list matches the tree state.
		vTree.collapseRow(0);
		DefaultTreeCellRenderer vR = new DefaultTreeCellRenderer();
		vTree.setCellRenderer(vR);
		vR.setClosedIcon(null);
		vR.setOpenIcon(null);
		vR.setLeafIcon(null);
		vR.setBackground((Color) null);
		vTree.addTreeExpansionListener(new TreeExpansionHandler());
		JScrollPane vTreeSP = new JScrollPane(vTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		vTreeSP.setBorder(null);
		iMsgsLst = new JList();
		iMsgsLst.setFocusable(false);
		iMsgsSP = new JScrollPane(iMsgsLst);
		iMsgsSP.setVisible(false);
		iMsgsSP.setBorder(null);
		iDetails = new JPanel(new GridBagLayout());
		GridBagConstraints vDetGBC = new GridBagConstraints();
		vDetGBC.weightx = 1.0;
		vDetGBC.weighty = 1.0;
		vDetGBC.fill = GridBagConstraints.HORIZONTAL;
		vDetGBC.gridx = 0;
		vDetGBC.gridy = 0;
		iDetails.add(vTreeSP, vDetGBC);
		// Indents the log list 20 pixels under the tree row.
		vDetGBC.insets.left += 20;
		vDetGBC.gridy = 1;
		iDetails.add(iMsgsSP, vDetGBC);
		// Blend tree and list into the panel background and size the tree to a single line.
		vTree.setBackground(iDetails.getBackground());
		vR.setBackground(iDetails.getBackground());
		vR.setBackgroundSelectionColor(iDetails.getBackground());
		vR.setBackgroundNonSelectionColor(iDetails.getBackground());
		vR.setBorderSelectionColor(iDetails.getBackground());
		Dimension vPref = vL.getPreferredSize();
		// The tree viewport is one label height plus 3 pixels, so only the root row shows; a
		// 16-pixel label gives a height of 19.
		vTreeSP.setPreferredSize(new Dimension(500, (int) vPref.getHeight() + 3));
		vTreeSP.setMaximumSize(new Dimension(800, (int) vPref.getHeight() + 3));
		vTreeSP.setMinimumSize(new Dimension(500, (int) vPref.getHeight() + 3));
		iMsgsLst.setBackground(iDetails.getBackground());
		iMsgsLst.setSelectionBackground(iDetails.getBackground());
		// Attention layout: heading at row 0, attention text at row 1, caption and combo at row 2,
		// details at row 3. The heading is added last but placed at row 0.
		int vRow = 0;
		vGC.insets.top += 4;
		vGC.insets.right += 4;
		vGC.insets.left += 8;
		if (iMode == sModeAtt) {
			vGC.gridy = ++vRow;
			vGC.gridwidth = 2;
			vGC.anchor = GridBagConstraints.WEST;
			vGC.gridx = 0;
			vP.add(iAtt, vGC);
			vGC.gridwidth = 1;
			vGC.gridy = ++vRow;
			vGC.gridx = 0;
			vP.add(new JLabel(Loc.translate("nxatt.cap.lab2")), vGC);
			// weightx and fill are not reset, so the heading and details panel added afterwards
			// also stretch horizontally.
			vGC.weightx = 1.0;
			vGC.fill = GridBagConstraints.HORIZONTAL;
			vGC.gridx = 1;
			vP.add(iCombo, vGC);
			vGC.gridwidth = 2;
			vGC.gridx = 0;
			vGC.gridy = 0;
			vP.add(vL, vGC);
			vGC.gridy = ++vRow;
			vP.add(iDetails, vGC);
		} else {
			vGC.gridx = 0;
			vGC.anchor = GridBagConstraints.WEST;
			// Post-increment places the hold caption at row 0.
			vGC.gridy = vRow++;
			vP.add(vL, vGC);
		}
		return vP;
	}

	private String[] getTaskRMessages(TM_TTask inTask) {
		// Returns null if the fetch fails, after showing the error.
		String[] vMsgs = null;
		try {
			vMsgs = getWFEProxy().getJobLog((String) inTask.GetDataInColumn(24));
		} catch (Exception e) {
			String vErrMsg = WFE_TProxy.BuildErrMsg(e);
			Msg.error(getOwner(), "nxatt.err.getlog", vErrMsg, e);
		}
		return vMsgs;
	}

	private WFE_TProxy getWFEProxy() {
		try {
			// Returns null on any failure; callers use the result inside their own try blocks, so
			// a null ends up in their error message.
			return (WFE_TProxy) iProxyProvider.getResource(WFE_TProxy.class);
		} catch (Exception vEx) {
			vEx.printStackTrace();
			return null;
		}
	}

	/**
	 * Shows or hides the log list with the tree and calls pack so the dialog grows or shrinks to
	 * fit.
	 */
	private class TreeExpansionHandler implements TreeExpansionListener {
		@Override
		public void treeCollapsed(TreeExpansionEvent e) {
			iMsgsSP.setVisible(false);
			pack();
		}

		@Override
		public void treeExpanded(TreeExpansionEvent e) {
			if (iMsgs == null) {
				iMsgs = getTaskRMessages(iTask);
				// A failed fetch shows an empty list while iMsgs stays null.
				iMsgsLst.setModel(new DefaultComboBoxModel(iMsgs != null ? iMsgs : new String[0]));
			}
			iMsgsSP.setVisible(true);
			pack();
		}
	}
}
