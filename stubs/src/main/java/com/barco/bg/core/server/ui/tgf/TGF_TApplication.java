// Stand-in for the task framework's application of a task (TGF_TApplication): a task's name, its localized name and the file types it takes as input.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.Localization.Loc;

public class TGF_TApplication
{
	private final String iTaskName;
	private final String[] iInputTypes;

	public TGF_TApplication(String pTaskName, String[] pInputTypes)
	{
		iTaskName = pTaskName;
		iInputTypes = pInputTypes == null ? new String[0] : pInputTypes.clone();
	}

	public String getTaskName()
	{
		return iTaskName;
	}

	/** The translation of the task name, the name itself where the loaded texts have none. */
	public String getLocalizedTaskName()
	{
		return Loc.translate(iTaskName);
	}

	public String[] getInputTypes()
	{
		return iInputTypes.clone();
	}

	/** True when every given file type is one of the input types (an empty list takes anything). */
	public boolean acceptsAll(String[] pFileTypes)
	{
		if (iInputTypes.length == 0 || pFileTypes == null)
			return iInputTypes.length == 0;
		for (String lType : pFileTypes)
			if (!java.util.Arrays.asList(iInputTypes).contains(lType))
				return false;
		return true;
	}
}
