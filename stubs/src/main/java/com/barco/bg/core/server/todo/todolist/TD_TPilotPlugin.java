// Stand-in for the to-do list plug-in (TD_TPilotPlugin): the Shuttle's to-do list, the user's held tasks, each released from the list.
package com.barco.bg.core.server.todo.todolist;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.todo.utl.TDV_TMiscChecker;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.awt.BorderLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class TD_TPilotPlugin
{
	public static void showShuttleToDoList(PL_TProxyProvider pProxyProvider)
	{
		final TM_TProxy lProxy = (TM_TProxy) pProxyProvider.getResource(TM_TProxy.class);
		final DefaultListModel<String> lModel = new DefaultListModel<String>();
		final JDialog lDialog = new JDialog((java.awt.Frame) null, "To-Do List", false);
		try {
			int lCount = lProxy.QueryTasksOpen(TDV_TMiscChecker.TodoFilter(UserInfo.Who().toString2()), new short[] { 0, 4, 7 });
			if (lCount > 0)
				for (Object[] lRow : java.util.Arrays.copyOfRange(lProxy.Query(1, lCount), 1, lCount + 1))
					lModel.addElement(lRow[0] + "  " + lRow[1] + "  " + (lRow[2] == null ? "" : lRow[2]));
			lProxy.QueryTasksClose();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString());
			return;
		}
		final JList<String> lList = new JList<String>(lModel);
		JButton lRelease = new JButton("Release");
		lRelease.addActionListener(e -> {
			for (String lItem : lList.getSelectedValuesList()) {
				try {
					lProxy.ReleaseTask(lItem.substring(0, lItem.indexOf(' ')));
					lModel.removeElement(lItem);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(lDialog, ex.toString());
				}
			}
		});
		lDialog.getContentPane().add(new JScrollPane(lList), BorderLayout.CENTER);
		lDialog.getContentPane().add(lRelease, BorderLayout.SOUTH);
		lDialog.setSize(420, 300);
		lDialog.setLocationRelativeTo(null);
		lDialog.setVisible(true);
	}
}
