/*
 * Default option model for the inspection panel: update fills in ShapeDefinedBy and AddAnnotPin
 * only when they are unset, and the output section is always reported as disabled.
 */
package com.dorviza.server.globalvision.panel;

import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class GV_OptionsModel extends TGF_TDefaultOptionsModel
{
	public GV_OptionsModel()
	{
		setAllowPublicParameters( true );
	}

	@Override
	public void update()
	{
		// make sure the ShapeDefinedBy is properly set

		if ( getOption( "ShapeDefinedBy" ) == null )
		{
			Object selectInks = getOption( "SelectSeparations" );
			Object selectLayers = getOption( "SelectLayers" );

			boolean hasSelectInks = ( selectInks != null && !((String) selectInks).isEmpty() );
			boolean hasSelectLayers = ( selectLayers != null && !((String) selectLayers).isEmpty() );

			// Layers are chosen only when inks are empty and layers are not; if both are set, or
			// neither, the result is inks.
			if ( !hasSelectInks && hasSelectLayers )
				setOption( "ShapeDefinedBy", "layers" );
			else
				setOption( "ShapeDefinedBy", "inks" );
		}
		
		if ( getOption( "AddAnnotPin" ) == null)
			setOption( "AddAnnotPin", "0" );
	}

	@Override
	public boolean IsOutputSectionDisabled()
	{
		return true;
	}

}
