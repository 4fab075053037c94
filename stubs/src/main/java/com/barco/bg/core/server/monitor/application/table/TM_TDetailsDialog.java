// Stand-in for the task monitor's details dialog (TM_TDetailsDialog): the task manager's information and messages of one task; remembers its bounds per owner frame.
package com.barco.bg.core.server.monitor.application.table;

import com.barco.bg.core.server.monitor.application.TM_TTask;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TM_TDetailsDialog extends JDialog
{
	private static final Map<Frame, Hashtable<String, Object>> sSettings = new WeakHashMap<Frame, Hashtable<String, Object>>();

	private TM_TDetailsDialog(Frame pOwner, String pText)
	{
		super(pOwner, "Details", false);
		JTextArea lText = new JTextArea(pText, 20, 60);
		lText.setEditable(false);
		getContentPane().add(new JScrollPane(lText));
		pack();
		Hashtable<String, Object> lSettings = sSettings.get(pOwner);
		if (lSettings != null && lSettings.get("W") instanceof Integer)
			setBounds(new Rectangle((Integer) lSettings.get("X"), (Integer) lSettings.get("Y"), (Integer) lSettings.get("W"), (Integer) lSettings.get("H")));
		else
			setLocationRelativeTo(pOwner);
	}

	public static void ShowDialog(Frame pOwner, TM_TTask pTask, TM_TProxy pProxy) throws Exception
	{
		StringBuilder lText = new StringBuilder();
		for (Map.Entry<?, ?> lEntry : ((Map<?, ?>) pProxy.GetTaskInfo(pTask.GetTaskID())).entrySet())
			lText.append(lEntry.getKey()).append(": ").append(lEntry.getValue()).append('\n');
		final TM_TDetailsDialog lDialog = new TM_TDetailsDialog(pOwner, lText.toString());
		lDialog.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				Hashtable<String, Object> lSettings = new Hashtable<String, Object>();
				Rectangle lBounds = lDialog.getBounds();
				lSettings.put("X", lBounds.x);
				lSettings.put("Y", lBounds.y);
				lSettings.put("W", lBounds.width);
				lSettings.put("H", lBounds.height);
				sSettings.put(pOwner, lSettings);
			}
		});
		lDialog.setVisible(true);
	}

	public static Hashtable<String, Object> getUserSettings(Frame pOwner)
	{
		return sSettings.get(pOwner);
	}

	public static void setUserSettings(Frame pOwner, Hashtable<String, Object> pSettings)
	{
		sSettings.put(pOwner, pSettings);
	}
}
