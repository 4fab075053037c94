// Stand-in for the Pilot client's folder browser (PL_TFolderBrowser): a modal folder chooser on the file server's folders, in and out as BG_TURLs.
package com.barco.bg.core.server.ui.pilot2.utl;

import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

public class PL_TFolderBrowser
{
	private final Frame iOwner;
	private BG_TURL iUrl;

	public PL_TFolderBrowser(Frame pOwner)
	{
		iOwner = pOwner;
	}

	public void setUrl(BG_TURL pUrl)
	{
		iUrl = pUrl;
	}

	/** the chosen folder, or null when the dialog was cancelled */
	public BG_TURL getUrl()
	{
		return iUrl;
	}

	/** shows the modal chooser, starting in the set folder */
	public void show()
	{
		JFileChooser lChooser = new JFileChooser();
		lChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (iUrl != null) {
			try {
				lChooser.setCurrentDirectory(new File(iUrl.LocalName()));
			} catch (Exception e) {
				// starts in the home folder
			}
		}
		if (lChooser.showOpenDialog(iOwner) == JFileChooser.APPROVE_OPTION)
			iUrl = BG_TURL.LocalToBG_TURL(lChooser.getSelectedFile().getPath());
		else
			iUrl = null;
	}
}
