// Stand-in for the task framework's cloud file chooser (TGFS_TCloudFilePickDialog): a modal browser of the folders and files the cloud service (BGM "CloudServer") lists, from a root folder (a site's, or a job's), to pick entries.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TOptionPane;
import com.dorviza.server.cloud.map.clt.CM_TFolderEntry;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TGFS_TCloudFilePickDialog extends BG_TOptionDialog
{
	private final BGM_TClient iCloud = new BGM_TClient(Finder.getHost(), "CloudServer");
	private final DefaultListModel<CM_TFolderEntry> iEntries = new DefaultListModel<CM_TFolderEntry>();
	private final JList<CM_TFolderEntry> iList = new JList<CM_TFolderEntry>(iEntries);
	private final JLabel iPath = new JLabel();
	private String iRootPath = "/";
	private String iFolder;
	private int iMode = JFileChooser.FILES_AND_DIRECTORIES;

	public TGFS_TCloudFilePickDialog(Window pOwner)
	{
		super(pOwner, "Select on cloud", true);
		JButton lUp = new JButton("Up");
		lUp.addActionListener(e -> {
			if (!iFolder.equals(iRootPath))
				browse(iFolder.substring(0, Math.max(1, iFolder.lastIndexOf('/'))));
		});
		JPanel lTop = new JPanel(new BorderLayout(6, 0));
		lTop.add(lUp, BorderLayout.WEST);
		lTop.add(iPath, BorderLayout.CENTER);
		JPanel lContent = new JPanel(new BorderLayout(0, 6));
		lContent.add(lTop, BorderLayout.NORTH);
		lContent.add(new JScrollPane(iList), BorderLayout.CENTER);
		iList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				CM_TFolderEntry lEntry = iList.getSelectedValue();
				if (e.getClickCount() == 2 && lEntry != null && lEntry.isFolder())
					browse(lEntry.getFullPath());
			}
		});
		setContent(lContent);
		getYesButton().setVisible(true);
		getCancelButton().setVisible(true);
		setSize(420, 360);
		setLocationRelativeTo(pOwner);
	}

	/** JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES. */
	public void setFileSelectionMode(int pMode)
	{
		iMode = pMode;
	}

	/** Browses from the folder (a site's full path and node). */
	public void setRoot(String pFullPath, String pNodeId)
	{
		iRootPath = pFullPath == null || pFullPath.isEmpty() ? "/" : pFullPath;
	}

	/** Browses from the job's cloud folder (the top when the job has none). */
	public void setJobId(String pJobId)
	{
		try
		{
			String lFolder = pJobId == null ? null : (String) iCloud.RPC(0, "GetJobFolder", new Object[] { pJobId });
			iRootPath = lFolder != null ? lFolder : "/";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getRootPath()
	{
		return iRootPath;
	}

	public void setVisible(boolean pVisible)
	{
		if (pVisible)
			browse(iRootPath);
		super.setVisible(pVisible);
	}

	@SuppressWarnings("unchecked")
	private void browse(String pFolder)
	{
		iFolder = pFolder;
		iPath.setText(pFolder);
		iEntries.clear();
		try
		{
			for (Object lRow : (Vector<Object>) iCloud.RPC(0, "ListFolder", new Object[] { pFolder }))
			{
				CM_TFolderEntry lEntry = new CM_TFolderEntry((Map<String, ?>) lRow);
				if (iMode != JFileChooser.DIRECTORIES_ONLY || lEntry.isFolder())
					iEntries.addElement(lEntry);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** The picked entries (the folder shown when none is picked and folders may be picked); null when cancelled. */
	public CM_TFolderEntry[] getFiles()
	{
		if (getOption() != BG_TOptionPane.Option.YES)
			return null;
		List<CM_TFolderEntry> lPicked = iList.getSelectedValuesList();
		if (lPicked.isEmpty() && iMode != JFileChooser.FILES_ONLY)
		{
			Map<String, Object> lFolder = new java.util.Hashtable<String, Object>();
			lFolder.put("name", iFolder.substring(iFolder.lastIndexOf('/') + 1));
			lFolder.put("path", iFolder.lastIndexOf('/') <= 0 ? "/" : iFolder.substring(0, iFolder.lastIndexOf('/')));
			lFolder.put("fullPath", iFolder);
			lFolder.put("folder", Boolean.TRUE);
			return new CM_TFolderEntry[] { new CM_TFolderEntry(lFolder) };
		}
		return lPicked.toArray(new CM_TFolderEntry[0]);
	}
}
