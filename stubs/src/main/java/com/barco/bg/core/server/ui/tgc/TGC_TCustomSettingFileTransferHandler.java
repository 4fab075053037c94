// Stand-in for the task widgets' setting file transfer handler (TGC_TCustomSettingFileTransferHandler): files dropped on the combo are copied into the provider's setting folder.
package com.barco.bg.core.server.ui.tgc;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.TransferHandler;

public class TGC_TCustomSettingFileTransferHandler extends TransferHandler
{
	private final TGC_TCustomSettingFileDataProvider iProvider;

	public TGC_TCustomSettingFileTransferHandler(TGC_TCustomSettingFileDataProvider pProvider)
	{
		iProvider = pProvider;
	}

	public boolean canImport(TransferSupport pSupport)
	{
		return pSupport.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	public boolean importData(TransferSupport pSupport)
	{
		try
		{
			List<File> lFiles = (List<File>) pSupport.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			iProvider.getFolder().mkdirs();
			for (File lFile : lFiles)
			{
				if (lFile.getName().toLowerCase().endsWith(iProvider.getExtension().toLowerCase()))
					Files.copy(lFile.toPath(), new File(iProvider.getFolder(), lFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
