/*
 * Makes a Swing component publishable as an ink selection option, keeping the options model,
 * option name and display name it was given. The constructor attaches a
 * TGFS_TPublicParameterPopupMenuChangeHandler for this publishable to the component's property
 * changes. The handler shares the component's existing popup menu, or a new one if the component
 * had none. getPublicParametersModel forwards to the options model, and no editor is provided.
 */
package com.dorviza.server.tasktools;

import com.barco.bg.core.server.ticket.AT_ITypeInfo;
import com.barco.bg.core.server.ticket.AT_TInkSelectionType;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishable;
import com.barco.bg.core.server.ui.tgf.TGFS_TAbstractPublishableEditor;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParameterPopupMenuChangeHandler;
import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Publishable for an ink selection option.
 */
public class InkSelectionPublishable extends TGFS_TAbstractPublishable {

    private TGF_IOptions mModel;
    private String mOptionName;
    private String mDisplayName;

    public InkSelectionPublishable(JComponent aUiComponent, TGF_IOptions model, String optionName, String displayName) {
        super(aUiComponent, false, true);

        mModel = model;
        mOptionName = optionName;
        mDisplayName = displayName;

        // An existing popup menu is reused so its items stay. Setting it back on the component
        // below only matters when a new menu was made.
        JPopupMenu menu = aUiComponent.getComponentPopupMenu();
        if(menu == null)
            menu = new JPopupMenu();

        aUiComponent.addPropertyChangeListener(new TGFS_TPublicParameterPopupMenuChangeHandler(InkSelectionPublishable.this, menu));
        aUiComponent.setComponentPopupMenu(menu);
    }

    protected AT_ITypeInfo createTypeInfo() {
        return new AT_TInkSelectionType(false, false, false, false, true);
    }


    /**
     * Get the underlying option name for this Publishable
     *
     * @return String the option name
     */
    public String getOptionName() {
        return mOptionName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns null when no options model was given.
     */
    public TGFS_TPublicParametersModel getPublicParametersModel() {
        if(mModel != null)
            return mModel.getPublicParametersModel();
        else
            return null;
    }

    protected TGFS_TAbstractPublishableEditor getPublishableEditor() {
        return null;
    }
}
