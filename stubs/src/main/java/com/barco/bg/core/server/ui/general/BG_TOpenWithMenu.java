// Stand-in for the platform's Open With menu (BG_TOpenWithMenu): a menu whose items open the selector's files with the desktop's default application or with a program the user names.
package com.barco.bg.core.server.ui.general;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.barco.bg.core.server.bgtypes.BG_TURL;

public class BG_TOpenWithMenu
{
	public interface BG_IFileSelector
	{
		BG_TURL[] GetFiles();
	}

	public static JMenu GetOpenWithMenu(final BG_IFileSelector pSelector)
	{
		JMenu lMenu = new JMenu("Open With");
		JMenuItem lDefault = new JMenuItem("Default Application");
		lDefault.addActionListener(e -> {
			for (BG_TURL lUrl : pSelector.GetFiles())
			{
				try
				{
					Desktop.getDesktop().open(new File(lUrl.LocalName()));
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(null, ex.getMessage(), lUrl.FileName(), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		lMenu.add(lDefault);
		JMenuItem lOther = new JMenuItem("Other...");
		lOther.addActionListener(e -> {
			String lProgram = JOptionPane.showInputDialog(null, "Program:");
			if (lProgram == null || lProgram.trim().length() == 0)
				return;
			List<String> lCommand = new ArrayList<String>();
			lCommand.add(lProgram.trim());
			for (BG_TURL lUrl : pSelector.GetFiles())
				lCommand.add(lUrl.LocalName());
			try
			{
				new ProcessBuilder(lCommand).start();
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(null, ex.getMessage(), lProgram, JOptionPane.ERROR_MESSAGE);
			}
		});
		lMenu.add(lOther);
		return lMenu;
	}
}
