/*
 * Provides a Swing panel where the user picks a base folder, sees the profiling folders that a
 * handler lists for it, and opens one of them in its own window. Browse shows a directory chooser,
 * stores the chosen path in the optional Properties, passes it to the handler and calls
 * Recall(true), which updates the folder label and reloads the table from the handler's list. The
 * table's selection listener enables View only while exactly one row is selected. View gets that
 * row's folder object from the model and opens a session panel for it. setProfilingHandler must be
 * called before Recall or Browse runs, because both use the handler without a null check.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

@SuppressWarnings({"serial", "CanBeFinal"})
class LD_TMemoryProfilingPanel extends JPanel {
	private TAction iAcBrowse;
	// The command strings are stored as each action's ACTION_COMMAND_KEY, so the shared
	// actionPerformed can tell which action fired.
	private static final String sAcBrowse = "B";
	private TAction iAcRecView;
	private static final String sAcRecView = "RecView";
	private LD_TProfilingHandler iProfilingHandler;
	// Optional; when it is null the chosen folder is not saved under the folder key.
	private Properties iProperties;

	// Models
	private TProfilingsTableModel iProfilingFolderModel;

	// Views
	private BG_TTable iProfilingsTable;
	private JLabel iBaseFolderLab;

	LD_TMemoryProfilingPanel() {
		super(new BorderLayout());
		iAcBrowse = new TAction("Browse",null,sAcBrowse);
		iAcRecView = new TAction("View",null,sAcRecView);
		// View stays disabled until the selection listener sees exactly one selected row.
		iAcRecView.setEnabled(false);
		JPanel p = Build();
		add("Center",p);
	}

	void setProfilingHandler(LD_TProfilingHandler ph) {
		iProfilingHandler = ph;
	}

	void setProperties(Properties p) {
		iProperties = p;
	}

	public Dimension getPreferredSize() {
		return new Dimension(600,700);
	}

	private JPanel Build() {
		// Labels
		JLabel lab1 = new JLabel("Folder:");
		JLabel labProfilings = new JLabel("Memory Profilings:");
		iBaseFolderLab = new JLabel();
		// Buttons
		JButton recViewBut = new JButton(iAcRecView);
		JButton browseBut = new JButton(iAcBrowse);
		// Profilings table
		String[] cn = new String[] {"Date"};
		iProfilingFolderModel = new TProfilingsTableModel(cn);
		iProfilingsTable = new BG_TTable(iProfilingFolderModel);
		TableColumnModel iTableColModel = iProfilingsTable.getColumnModel();
		for (int i=0; i<cn.length; i++)
			iTableColModel.getColumn(i).setHeaderValue(cn[i]);
		// The listener keeps the View action's enabled state in step with the selection.
		iProfilingsTable.getSelectionModel().addListSelectionListener(new TLSL());
		JPanel profilingsOpPan = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		profilingsOpPan.add(recViewBut,c);
		// The filler panel at gridy 3 has weighty 1.0, so it takes up the spare height and keeps
		// the View button at the top.
		c.insets.top += 10;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.gridy = 3;
		profilingsOpPan.add(new JPanel(),c);
		JScrollPane jsp = new JScrollPane();
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jsp.getViewport().setView(iProfilingsTable);
		JPanel profilingsPan = new JPanel(new BorderLayout());
		profilingsPan.add(labProfilings,"North");
		profilingsPan.add(jsp,"Center");
		profilingsPan.add(profilingsOpPan,"East");
		JPanel basePan = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		basePan.add(lab1,c);
		c.insets.left += 10;
		c.gridx = 2;
		basePan.add(browseBut,c);
		// The folder label is added last but placed at gridx 1, between "Folder:" and Browse;
		// weightx 1.0 lets it stretch to fill the row.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 1;
		basePan.add(iBaseFolderLab,c);
		JPanel p = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridy = 0;
		p.add(basePan,c);
		// The two insets add up to a 30-pixel gap above the profilings panel.
		c.insets.top += 10;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.insets.top += 20;
		c.gridy = 2;
		p.add(profilingsPan,c);
		return p;
	}

	private static class TProfilingsTableModel extends AbstractTableModel {
		private String[] iColumnNames;
		private ArrayList<LD_TProfilingHandler.TProfilingFolder> iData;
		TProfilingsTableModel(String[] cn) {
			super();
			iColumnNames = cn;
		}
		public int getColumnCount() {
			return iColumnNames.length;
		}
		void setData(ArrayList<LD_TProfilingHandler.TProfilingFolder> d) {
			iData = d;
		}
		public int getRowCount() {
			// With no data set yet, the table reports zero rows, so it stays empty until the first
			// Recall(true).
			return iData!=null?iData.size():0;
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			LD_TProfilingHandler.TProfilingFolder pf = iData.get(rowIndex);
			// Any non-negative column returns the folder's name. Column -1 is used only by the
			// View action to get the folder object itself, since JTable itself never asks for
			// negative columns.
			if (columnIndex>=0)
				return pf.iNam;
			else
				return pf;
		}
	}

	private void whenProfilingsFoldersChanged(ArrayList<LD_TProfilingHandler.TProfilingFolder> al) {
		iProfilingFolderModel.setData(al);
		// Without this event the table would keep showing the old row count and values.
		iProfilingFolderModel.fireTableDataChanged();
	}

	private void whenFolderSet(File folder) {
		if (iProperties!=null)
			iProperties.put("ldmon.profilings.folder",folder.toString());
		iProfilingHandler.setFolder(folder);
		Recall(true);
	}

	// With recall false, only the Browse state and folder label are refreshed, and the list is not
	// reloaded from the handler.
	void Recall(boolean recall) {
		File folder = iProfilingHandler.getFolder();
		boolean enable = folder!=null;
		iAcBrowse.setEnabled(true);
		iBaseFolderLab.setText(folder!=null?folder.toString():"");
		if (recall) whenProfilingsFoldersChanged(iProfilingHandler.list());
	}

	private class TLSL implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent evt) {
			// Skips events fired while the selection is still being dragged and acts only on the
			// final state.
			if (!evt.getValueIsAdjusting()) {
				int[] selRows = iProfilingsTable.getSelectedRows();
				// Zero or several selected rows both disable View.
				boolean canRecView = (selRows.length==1);
				iAcRecView.setEnabled(canRecView);
			}
		}
	}

	private class TAction extends AbstractAction {
		TAction(String name, Icon icon, String cmd) {
			super(name);
			if (icon!=null)
				putValue(Action.SMALL_ICON, icon);
			putValue(Action.ACTION_COMMAND_KEY,cmd);
		}
		public void actionPerformed(ActionEvent evt) {
			String cmd = evt.getActionCommand();
			try {
				if (sAcBrowse.equals(cmd)) {
					Window pw = SwingUtilities.windowForComponent((Component)evt.getSource());
					File folder = ChooseFolder(pw,iProfilingHandler.getFolder());
					if (folder!=null) whenFolderSet(folder);
				}
				else if (sAcRecView.equals(cmd)) {
					int row = iProfilingsTable.getSelectedRow();
					LD_TProfilingHandler.TProfilingFolder pf = (LD_TProfilingHandler.TProfilingFolder)iProfilingFolderModel.getValueAt(row,-1);
					if (pf!=null)
						openProfilingSession(pf);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		/**
		 * Builds a frame around a new session panel, installs that panel's menus, then sizes,
		 * centres, titles and shows it before loading the session.
		 */
		private void openProfilingSession(LD_TProfilingHandler.TProfilingFolder pf) {
			LD_TProfilingSessionPanel sp = new LD_TProfilingSessionPanel();
			JFrame fr = new JFrame();
			fr.getContentPane().add("Center",sp);
			JMenu[] menus = sp.getJMenus();
			JMenuBar mb = new JMenuBar();
			for (int i=0; i<menus.length; i++)
				mb.add(menus[i]);
			fr.setJMenuBar(mb);
			fr.pack();
			BGUtilities.centerWindow(fr);
			fr.setTitle(pf.iNam);
			fr.setVisible(true);
			sp.setProfilingSession(pf.iFolder);
		}
	}

	// Returns null when the dialog is cancelled, and the Browse action then leaves the current
	// folder unchanged. A null current directory makes the chooser open at its default location.
	private static File ChooseFolder(Window parent, File currentDirectory) {
		File folder = null;
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Choose Profilings Folder");
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		// Shows only directories in the chooser, matching its directories-only selection mode.
		fileChooser.setFileFilter(new TFileFilter());
		fileChooser.setCurrentDirectory(currentDirectory);
		int returnVal = fileChooser.showDialog(parent,"Select");
		if (returnVal==JFileChooser.APPROVE_OPTION) {
			folder = fileChooser.getSelectedFile();
		}
		return folder;
	}

	private static class TFileFilter extends FileFilter {
		public String getDescription() {
			return "Folders";
		}
		public boolean accept(File f) {
			return f.isDirectory();
		}
	}

}
