/*
 * Lets a user choose a recordings folder, start and stop recording through an
 * LD_TRecordingHandler, and list, remove, open or view the recordings in a table. Every button is
 * bound to a TAction. Its actionPerformed picks a branch by action command, calls the handler,
 * then calls Recall, which sets button enablement from the handler's state and reloads the table
 * from handler.list(). Table selection, tracked by TLSL, enables Remove, Open and View. The
 * handler is dereferenced without a null check, so setRecordingHandler must be called before
 * Recall or any button is used. The shared Properties object supplies 'ldmon.temp' and receives
 * 'ldmon.recordings.folder'.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

/**
 * Controls recording and viewing of a recording.
 *
 */
class LD_TRecordingPanel
	extends JPanel
{
	/**
	 * Action commands that TAction.actionPerformed compares against, so each value must be
	 * distinct.
	 */
	final static private String sAcBrowse			= "B";
	final static private String sAcRecStart			= "RecStart";
	final static private String sAcRecStop			= "RecStop";
	final static private String sAcRecDel			= "RecDel";
	final static private String sAcRecOpen			= "RecOpen";
	final static private String sAcRecView			= "RecView";
	final static private String sAcRecRfrLst		= "RfrList";
	private Properties iProperties;
	private LD_TRecordingHandler	iRecordingHandler;
	private TAction iAcBrowse	= new TAction("Browse",null,sAcBrowse);
	private TAction iAcRecStart	= new TAction("Start Recording",null,sAcRecStart);
	private TAction iAcRecStop	= new TAction("Stop Recording",null,sAcRecStop);
	private TAction iAcRecDel	= new TAction("Remove",null,sAcRecDel);
	private TAction iAcRecOpen	= new TAction("Open",null,sAcRecOpen);
	private TAction iAcRecView	= new TAction("View",null,sAcRecView);
	private TAction iAcRecRfrLst= new TAction("Refresh",null,sAcRecRfrLst);
	private JLabel iBaseFolderLab;
	private TRecordingsTableModel iRecordings;
	private BG_TTable iRecordingsTable;

	/**
	 * Constructor
	 */
	LD_TRecordingPanel()
	{
		super(new BorderLayout());

		// Everything except Browse and Refresh starts disabled. Recall later sets Start and Stop
		// from the handler's state, and TLSL sets Remove, Open and View from the selection.
		iAcRecStart.setEnabled(false);
		iAcRecStop.setEnabled(false);
		iAcRecDel.setEnabled(false);
		iAcRecOpen.setEnabled(false);
		iAcRecView.setEnabled(false);
		iAcRecRfrLst.setEnabled(true);

		add("Center",Build());
	}

	/**
	 * Sets a recording handler
	 *
	 * @param	aRecordingHandler	recording handler
	 */
	void setRecordingHandler(LD_TRecordingHandler aRecordingHandler)
	{
		iRecordingHandler = aRecordingHandler;
	}


	/**
	 * Sets properties to use while working.
	 * The settings 'ldmon.temp' and 'ldmon.recordings.folder' are used
	 *
	 * @param	aProperties	properties
	 */
	void setProperties(Properties aProperties)
	{
		iProperties = aProperties;
	}


	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(600,700);
	}


	/**
	 * Stacks three rows: the folder row, the start/stop row, and the recordings list with its side
	 * buttons. Only the list row gets weighty 1, so it takes all spare height.
	 */
	private JPanel Build()
	{
		JLabel labFolder = new JLabel("Folder:");
		iBaseFolderLab = new JLabel();
		JLabel labList = new JLabel("Recordings:");
		JButton buRecStart = new JButton(iAcRecStart);
		JButton buRecStop = new JButton(iAcRecStop);
		JButton buRecView = new JButton(iAcRecView);
		JButton buRecOpen = new JButton(iAcRecOpen);
		JButton buRecDel = new JButton(iAcRecDel);
		JButton buBrowse = new JButton(iAcBrowse);
		JButton buRecRfrLst = new JButton(iAcRecRfrLst);
		String[] columnNames = new String[3];
		columnNames[0] = "AE-Master";
		columnNames[1] = "Started";
		columnNames[2] = "State";
		iRecordings = new TRecordingsTableModel(columnNames);
		iRecordingsTable = new BG_TTable(iRecordings);
		for (int ii=0; ii<columnNames.length; ii++)
		{
			iRecordingsTable.getColumnModel().getColumn(ii)
							.setHeaderValue(columnNames[ii]);
		}
		iRecordingsTable.getSelectionModel().addListSelectionListener(
														new TLSL());

		JPanel FPRecordingButtons = new JPanel(new GridBagLayout());
		GridBagConstraints ca = new GridBagConstraints();
		ca.gridx = 0;
		ca.fill = GridBagConstraints.HORIZONTAL;
		// View sits at row 0 without a gap; the later buttons get a 10 px top inset. Refresh is
		// placed at row 4, below the filler in row 3.
		ca.gridy = 0; FPRecordingButtons.add(buRecView,ca);
		ca.insets.top += 10;
		ca.gridy = 1; FPRecordingButtons.add(buRecOpen,ca);
		ca.gridy = 2; FPRecordingButtons.add(buRecDel,ca);
		ca.gridy = 4; FPRecordingButtons.add(buRecRfrLst,ca);
		ca.fill = GridBagConstraints.BOTH;
		ca.weighty = 1.0;		
		// Filler with fill BOTH and weighty 1 takes the spare height, pushing Refresh to the
		// bottom of the button column.
		ca.gridy = 3; FPRecordingButtons.add(new JPanel(),ca);

		JScrollPane FPRecordings = new JScrollPane();
		FPRecordings.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		FPRecordings.getViewport().setView(iRecordingsTable);

		JPanel FPRecordingList = new JPanel(new BorderLayout());
		FPRecordingList.add("North",labList);
		FPRecordingList.add("Center",FPRecordings);
		FPRecordingList.add("East",FPRecordingButtons);

		JPanel FPF = new JPanel(new GridBagLayout());
		GridBagConstraints cf = new GridBagConstraints();
		cf.anchor = GridBagConstraints.WEST;
		cf.gridy = 0; cf.gridx = 0; FPF.add(labFolder,cf);
		cf.insets.left += 10;
		cf.gridx = 2; FPF.add(buBrowse,cf);
		cf.fill = GridBagConstraints.HORIZONTAL;
		cf.weightx = 1.0;
		// The folder label is added last, at column 1 with weightx 1, so it stretches between
		// "Folder:" and Browse. The 10 px left inset applies to both the label and Browse.
		cf.gridx = 1; FPF.add(iBaseFolderLab,cf);

		JPanel FPRecordingActions = new JPanel(new GridBagLayout());
		GridBagConstraints cp = new GridBagConstraints();
		cp.gridy = 0; cp.gridx = 0; FPRecordingActions.add(buRecStart,cp);
		cp.gridx = 1; FPRecordingActions.add(buRecStop,cp);
		cp.fill = GridBagConstraints.HORIZONTAL;
		cp.weightx = 1.0;
		// Stretching filler in column 2 keeps Start and Stop packed to the left.
		cp.gridx = 2; FPRecordingActions.add(new JPanel(),cp);

		JPanel FP = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridy = 0; FP.add(FPF,c);
		c.insets.top += 10;
		c.gridy = 1; FP.add(FPRecordingActions,c);
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		// Insets accumulate, so the list row gets 30 px of top space versus 10 px for the
		// start/stop row.
		c.insets.top += 20;
		c.gridy = 2; FP.add(FPRecordingList,c);

		return FP;
	}


	/**
	 * Simple table model, containing a list of recordings
	 *
	 */
	private static class TRecordingsTableModel
		extends AbstractTableModel
	{
		/**
		 * Stays null until the first setData; getRowCount reports 0 rows until then.
		 */
		private String[]							iColumnNames;
		private ArrayList<LD_TRecordingHandler.TRecFile>	iData;

		/**
		 * Constructor
		 *
		 * @param columnNames	list of column names
		 */
		TRecordingsTableModel(String[] columnNames)
		{
			iColumnNames = columnNames;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return iColumnNames.length;
		}

		/**
		 * Sets the data to show
		 *
		 * @param aData		data to show
		 */
		void setData(ArrayList<LD_TRecordingHandler.TRecFile> aData)
		{
			iData = aData;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getRowCount()
		 */
		public int getRowCount()
		{
			return iData != null ? iData.size() : 0;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int aRow, int aCol)
		{
			LD_TRecordingHandler.TRecFile P = iData.get(aRow);
			// Column -1 is not a displayed column; the actions use it to get the whole TRecFile of
			// a row. Any column other than 0, 1 or -1, which means column 2 here, returns the
			// state.
			if (aCol == 0) return P.iNam;
			else if (aCol == 1) return P.iStarted;
			else if (aCol == -1) return P;
			else return P.iState;
		}
	}


	/**
	 * Updates display on recordings changed
	 *
	 * @param aRecordings	recordings to display
	 */
	private void whenRecordingsChanged(ArrayList<LD_TRecordingHandler.TRecFile> aRecordings)
	{
		iRecordings.setData(aRecordings);
		// Without this event the table would keep showing the old rows, because setData only swaps
		// the list.
		iRecordings.fireTableDataChanged();
	}


	/**
	 * Updates display on folder change
	 *
	 * @param aFolder	selected folder
	 */
	private void whenFolderSet(File aFolder)
	{
		if (iProperties != null)
		{
			// Stores the choice under 'ldmon.recordings.folder' in the shared Properties object,
			// so other holders of that object can read it.
			iProperties.put("ldmon.recordings.folder",aFolder.toString());
		}

		iRecordingHandler.setFolder(aFolder);

		// Reloads the list from the new folder and re-evaluates Start, which needs a folder.
		Recall(true);
	}


	/**
	 * Updates display on performing actions on the recording handler.
	 *
	 * @param aRefreshRecordings	if true, refresh list of recordings.
	 */
	void Recall(boolean aRefreshRecordings)
	{
		// Example: with a folder set, not recording and canRecord true, Browse and Start are
		// enabled and Stop is disabled. While recording, Browse and Start are disabled and Stop is
		// enabled. If canRecord is false, neither Start nor Stop is enabled.
		File baseFolder = iRecordingHandler.getFolder();
		boolean baseFolderSet = baseFolder != null;
		boolean recording = iRecordingHandler.isRecording();
		boolean canRecord = iRecordingHandler.canRecord();
		iAcBrowse.setEnabled(!recording);
		iAcRecStart.setEnabled(baseFolderSet && !recording && canRecord);
		iAcRecStop.setEnabled(recording && canRecord);
		iBaseFolderLab.setText(baseFolder != null ? baseFolder.toString() : "");

		// With false, only the buttons and the folder label are updated.
		if(aRefreshRecordings) whenRecordingsChanged(iRecordingHandler.list());
	}


	/**
	 * Selection listener for changing selections in recording table
	 *
	 */
	private class TLSL
		implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Events fired while a selection is still being dragged are skipped. Remove accepts
			// any number of rows, but Open and View act on getSelectedRow, so they need exactly
			// one row.
			if (!e.getValueIsAdjusting())
			{
				int[] selRows = iRecordingsTable.getSelectedRows();
				if (selRows.length == 0)
				{
					iAcRecDel.setEnabled(false);
				}
				else
				{
					iAcRecDel.setEnabled(true);
				}
				iAcRecOpen.setEnabled(selRows.length == 1);
				iAcRecView.setEnabled(selRows.length == 1);
			}
		}
	}


	/**
	 * Action listener.
	 *
	 */
	private class TAction
		extends AbstractAction
	{
		/**
		 * Constructor. Sets icon and action command
		 * 
		 * @param	aDescr		action name
		 * @param	aSmallIcon	small icon or null
		 * @param	aActionCommand	action command
		 */
		TAction(String aDescr, Icon aSmallIcon, String aActionCommand)
		{
			super(aDescr);
			if (aSmallIcon != null)
			{
				putValue(Action.SMALL_ICON, aSmallIcon);
			}
			putValue(Action.ACTION_COMMAND_KEY,aActionCommand);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent aEvt)
		{
			String ac = aEvt.getActionCommand();
			try
			{
				if (sAcBrowse.equals(ac))
				{
					// The window holding the pressed button becomes the chooser's parent.
					Window owner = SwingUtilities.windowForComponent((Component)aEvt.getSource());
					File folder = ChooseFolder(owner,iRecordingHandler.getFolder());
					// A null result means the chooser was cancelled, so nothing changes.
					if (folder != null) whenFolderSet(folder);
				}
				else if (sAcRecRfrLst.equals(ac))
				{
					Recall(true);
				}
				else if (sAcRecStart.equals(ac))
				{
					iRecordingHandler.startRecording();
					Recall(true);
				}
				else if (sAcRecStop.equals(ac))
				{
					iRecordingHandler.stopRecording(true);
					Recall(true);
				}
				else if (sAcRecDel.equals(ac))
				{
					// A failed removal does not stop the others. Only the first failure is kept;
					// it is rethrown after the refresh, so the outer catch shows it. Example: with
					// three rows selected and the second failing, the first and third are removed,
					// the list reloads, and a dialog shows the second's error.
					int[] selRows = iRecordingsTable.getSelectedRows();
					Throwable failed = null;
					for (int ii=0; ii<selRows.length; ii++)
					{
						LD_TRecordingHandler.TRecFile currFile = 
										(LD_TRecordingHandler.TRecFile)
										iRecordings.getValueAt(selRows[ii],-1);
						if (currFile != null)
						{
							try
							{
								iRecordingHandler.removeRecording(currFile);
							}
							catch(Throwable aRemE)
							{
								if (failed == null) failed = aRemE;
							}
						}
					}
					Recall(true);
					if (failed != null) throw failed;
				}
				else if (sAcRecOpen.equals(ac) || sAcRecView.equals(ac))
				{
					// Open hands the recording's folder path to BGUtilities.OpenURL; View opens a
					// session window for the recording.
					int selRow = iRecordingsTable.getSelectedRow();
					LD_TRecordingHandler.TRecFile currFile = 
									(LD_TRecordingHandler.TRecFile)
									iRecordings.getValueAt(selRow,-1);
					if (currFile != null)
					{
						if (sAcRecOpen.equals(ac))
						{
							BGUtilities.OpenURL(currFile.iFolder.toString());
						}
						else
						{
							OpenRecordingSession(currFile);
						}
					}
				}
			}
			catch(Throwable aE)
			{
				// Any failure is printed and shown in an error dialog. Recall then runs once more
				// so the buttons match the handler's state again. A failure in that Recall is only
				// printed.
				aE.printStackTrace();
				JOptionPane.showMessageDialog(LD_TRecordingPanel.this,aE.toString(),
						"Recording",JOptionPane.ERROR_MESSAGE);
				try
				{
					Recall(true);
				}
				catch(Throwable aRecallE)
				{
					aRecallE.printStackTrace();
				}
			}
		}

		private void OpenRecordingSession(LD_TRecordingHandler.TRecFile aRec)
		{
			// Builds a new frame on each call, holding a LD_TRecSessionPanel and that panel's
			// menus. The session is loaded only after the frame is shown.
			LD_TRecSessionPanel panel = new LD_TRecSessionPanel();
			JFrame frame = new JFrame();
			frame.getContentPane().add("Center",panel);
			JMenu[] menus = panel.getJMenus();
			JMenuBar   menubar    = new JMenuBar();
			for (int ii=0; ii<menus.length; ii++)
			{
				menubar.add(menus[ii]);
			}
			frame.setJMenuBar(menubar);
			frame.pack();
			BGUtilities.centerWindow(frame);
			frame.setTitle(aRec.iNam+" "+aRec.iStarted);
			frame.setVisible(true);
			// The session folder is derived by TRecFile.getFolder from the 'ldmon.temp' directory.
			// If that property is absent, new File(null) throws NullPointerException, which the
			// catch in actionPerformed shows as an error dialog.
			panel.setRecSession(aRec.getFolder(new File(iProperties.getProperty("ldmon.temp"))));
		}
	}


	/**
	 * Opens a popup window for choosing a folder
	 * 
	 * @param aParent	parent window
	 * @param aCurrent	current folder
	 */
	private static File ChooseFolder(Window aParent, File aCurrent)
	{
		File rv = null;

		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle("Choose Recordings Folder");
		// Together with TFileFilter, this lets the user pick either a folder or an LDRec_*.zip
		// file, and whichever is picked goes to whenFolderSet.
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileFilter(new TFileFilter());
		// A null current folder makes JFileChooser start in the user's default directory.
		jfc.setCurrentDirectory(aCurrent);

		int res = jfc.showDialog(aParent,"Select");

		if (res == JFileChooser.APPROVE_OPTION)
		{
			rv = jfc.getSelectedFile();
		}

		return rv;
	}


	/**
	 * File filter accepting folders and recording zips
	 *
	 */
	private static class TFileFilter
		extends FileFilter
	{
		public String getDescription()
		{
			return "Folders + Zips";
		}

		public boolean accept(File f)
		{
			boolean rv;

			// Directories are always listed so the user can navigate. Files pass only if the name
			// ends in ".zip" and starts with "LDRec_", both case-sensitive. Example: "LDRec_x.zip"
			// passes, while "rec.zip" and "LDRec_x.txt" do not.
			if (f.isDirectory())
			{
				rv = true;
			}
			else
			{
				if (!f.getName().endsWith(".zip"))
				{
					rv = false;
				}
				else
				{
					rv = f.getName().startsWith("LDRec_");
				}
			}

			return rv;
		}
	}
}
