/*
 * Options model declaring the page range option key and returning true from
 * getAllowPublicParameters.
 */
package com.dorviza.server.palprocessor.exportpicturelist;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public final class PALExportPictureListModel extends TGF_TDefaultOptionsModel
{
	static final String OPTION_PAGE_RANGE	= "PageRange";
	
	
	@Override
	public boolean getAllowPublicParameters()
	{
		return true;
	}
	
}
