/*
 * Modal dialog that asks for a folder and a 'call' string. The folder field is prefilled from the
 * 'ldmon.pilotstat.folder' property. A single TLSL listener handles Browse, OK and Cancel by
 * action command. OK or Cancel set iResult and hide the dialog, which ends the caller's modal
 * setVisible(true). The caller then reads GetResult, which writes the chosen folder back to the
 * property for the next time.
 */
package com.dorviza.server.load.utl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

class LD_TSelectPilotRecording
	extends JDialog
{
	private static String sPrevFld = "ldmon.pilotstat.folder";
	private Properties iProperties;
	/**
	 * Holds null until OK is pressed. After OK it holds [File folder, String call, null], because
	 * the third slot is never filled.
	 */
	private Object[] iResult;
	private JTextField iFolder,iCall;

	LD_TSelectPilotRecording(Frame aParent, String aTitle, Properties aProperties)
	{
		super(aParent,aTitle,true);
		iProperties = aProperties;

		String prev = aProperties.getProperty(sPrevFld);
		iFolder = new JTextField(20);
		if (prev != null) iFolder.setText(prev);
		iCall = new JTextField(10);

		TLSL lsl = new TLSL();
		JButton buFolder = new JButton("Browse");
		buFolder.addActionListener(lsl);
		buFolder.setActionCommand("browse");
		JPanel fpfc = new JPanel(new GridBagLayout());
		GridBagConstraints cfc = new GridBagConstraints();
		cfc.gridx = 0;
		cfc.anchor = GridBagConstraints.EAST;
		cfc.gridy = 0; fpfc.add(new JLabel("Folder:",JLabel.RIGHT),cfc);
		cfc.gridy = 1; fpfc.add(new JLabel("call:",JLabel.RIGHT),cfc);
		cfc.insets.left += 10;
		cfc.gridx = 2; cfc.gridy = 0; fpfc.add(buFolder,cfc);
		cfc.gridx = 1; cfc.weightx = 1.0; cfc.fill = GridBagConstraints.HORIZONTAL; cfc.anchor = GridBagConstraints.WEST;
		cfc.gridy = 0; fpfc.add(iFolder,cfc);
		cfc.gridy = 1; fpfc.add(iCall,cfc);

		JButton buOK = new JButton("OK");
		JButton buCa = new JButton("Cancel");
		buOK.addActionListener(lsl);
		buOK.setActionCommand("ok");
		buCa.addActionListener(lsl);
		buCa.setActionCommand("ca");
		JPanel fpB = new JPanel(new GridLayout(1,2));
		fpB.add(buOK);
		fpB.add(buCa);

		JPanel fp = new JPanel(new GridBagLayout());
		fp.setBorder(new EmptyBorder(10,10,10,10));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;
		c.gridy = 1; fp.add(fpB,c);
		c.insets.bottom += 15;
		c.weightx = 1.0; c.anchor = GridBagConstraints.WEST; c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0; fp.add(fpfc,c);

		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add("Center",fp);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Pressing Enter anywhere in the dialog acts as OK.
		getRootPane().setDefaultButton(buOK);

		pack();
	}


	Object[] GetResult()
	{
		// Returns null after Cancel or a failed OK. It also returns null when the window is closed
		// before OK was ever pressed, since iResult is never set.
		if (iResult != null && iResult[0] != null)
		{
			iProperties.put(sPrevFld,iResult[0].toString());
		}
		return iResult;
	}


	/**
	 * Action listener.
	 *
	 */
	private class TLSL
		implements ActionListener
	{
		public void actionPerformed(ActionEvent aEvt)
		{
			String c = aEvt.getActionCommand();
			if (c.equals("browse"))
			{
				Window owner = SwingUtilities.windowForComponent((Component)aEvt.getSource());
				String currStr = iFolder.getText();
				File currFolder;
				// An empty field gives a null start folder, so the chooser opens in the default
				// directory.
				if (currStr != null && currStr.length() > 0)
				{
					currFolder = new File(currStr);
				}
				else
				{
					currFolder = null;
				}
				File folder = ChooseFolder(owner,currFolder);
				if (folder != null) iFolder.setText(folder.toString());
			}
			else
			{
				if (c.equals("ok"))
				{
					try
					{
						iResult = new Object[3];
						// The typed text is not checked; an empty field yields a File with an
						// empty path.
						iResult[0] = new File(iFolder.getText());
						iResult[1] = iCall.getText();
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						iResult = null;
					}
				}
				else if (c.equals("ca"))
				{
					iResult = null;
				}

				// The dialog is hidden rather than disposed, so the caller can still call
				// GetResult afterwards.
				setVisible(false);
			}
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
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfc.setMultiSelectionEnabled(false);
		if (aCurrent != null)
		{
			// A typed path that does not exist starts the chooser in its parent. If getParentFile
			// is null, the chooser falls back to the default directory.
			if (aCurrent.exists())
			{
				jfc.setCurrentDirectory(aCurrent);
			}
			else
			{
				jfc.setCurrentDirectory(aCurrent.getParentFile());
			}
		}

		int res = jfc.showDialog(aParent,"Select");

		if (res == JFileChooser.APPROVE_OPTION)
		{
			rv = jfc.getSelectedFile();
		}

		return rv;
	}
}
