/*
 * Exposes the "EGR_InkSelection" option as a public parameter attached to a given Swing component,
 * with a translated display name and the options model's public-parameter model. The constructor
 * gives the component a popup menu, reusing one it already has, and registers a property-change
 * handler tied to that menu. No publishable editor is provided.
 */
package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TInkSelectionType;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishable;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishableEditor;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParameterPopupMenuChangeHandler;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class PALExportGravureInkSelectionPublishable extends TGFS_TAbstractPublishable {
	
	private PALExportGravureOptionsModel iModel;

	private static String sSimpleDisplayName = Loc.translate("exportgravurepanel.documentInks.label.InkSelection");
	
	public PALExportGravureInkSelectionPublishable(JComponent aComponent,
			PALExportGravureOptionsModel aModel) 
	{
		super(aComponent, false, true);
		iModel = aModel;
		//Set the popup menu
		JPopupMenu menu = aComponent.getComponentPopupMenu();
		// An existing popup menu is reused so its current items stay; a new one is created only
		// when the component has none.
		if (menu == null)
		{
			menu = new JPopupMenu();
		}
		aComponent.addPropertyChangeListener(new TGFS_TPublicParameterPopupMenuChangeHandler(this, menu));
		aComponent.setComponentPopupMenu(menu);

	}

	protected AT_ITypeInfo createTypeInfo() {
		return new AT_TInkSelectionType(false, false, false, false, true);
	}

	public String getOptionName() {
		return "EGR_InkSelection";
	}

	public String getDisplayName() {
		return sSimpleDisplayName;
	}

	public TGFS_TPublicParametersModel getPublicParametersModel() {
		// Without a model there is no public-parameter model and null is returned.
		if (iModel != null)
		{
			return iModel.getPublicParametersModel();
		}
		return null;
	}

	protected TGFS_TAbstractPublishableEditor getPublishableEditor() {
		return null; //No editor for the public parameters
	}



}
