/*
 * Options model that folds the whole selection into one ticket, with public parameters turned off.
 * TicketsToLaunch returns null for a null or empty file array. Otherwise it clears the template's
 * Inputs vector, refills it with each file's URL in order, and returns a one-element array holding
 * the template. Three files, for example, give one ticket listing three URLs.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Vector;

class FastTrack2JDF_TOptionsModel extends TGF_TDefaultOptionsModel
{
	public FastTrack2JDF_TOptionsModel()
	{
		setAllowPublicParameters(false);
	}

	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] InputFiles, AT_TTicket TaskTemplate, TGFS_ITaskLaunchOptionsModel Options)
	{
		if (InputFiles == null || InputFiles.length < 1)
			return null;

		AT_TTicket[] result = new AT_TTicket[1];
		result[0] = TaskTemplate;

		Vector file_names = TaskTemplate.Inputs();
		file_names.removeAllElements();
		
		int files_count = InputFiles.length;
		file_names.ensureCapacity(files_count);
		for (int fx = 0; fx < files_count; ++fx)
		{
			file_names.addElement(InputFiles[fx].GetURL());
		}

		return result;
	}
}
