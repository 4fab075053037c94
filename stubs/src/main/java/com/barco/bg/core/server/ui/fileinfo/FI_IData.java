// Stand-in for the file info dialog's data (FI_IData): the title and the name/value rows a file info dialog shows.
package com.barco.bg.core.server.ui.fileinfo;

public interface FI_IData
{
	String GetTitle();

	/** Rows of {name, value}. */
	String[][] GetRows();
}
