/*
 * Options model declaring the folder list option key and returning true from
 * getAllowPublicParameters.
 */
package com.dorviza.server.palprocessor.importpicturelist;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class PALImportPictureListModel extends TGF_TDefaultOptionsModel
{
	static final String OPTION_FOLDERS	= "IPL_Folders";
	
	
	@Override
	public boolean getAllowPublicParameters()
	{
		return true;
	}

	
}
