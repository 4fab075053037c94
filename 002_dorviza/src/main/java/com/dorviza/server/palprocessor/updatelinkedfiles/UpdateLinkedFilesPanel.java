/*
 * Provides an options panel that has no parameter widgets, backed by a default options model with
 * public parameters allowed. The first update call makes the panel transparent and gives it a page
 * box layout and a default titled border. Later calls do nothing.
 */
package com.dorviza.server.palprocessor.updatelinkedfiles;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class UpdateLinkedFilesPanel extends TGF_TAbstractOptionsPanel {
    private boolean mInitialized;

    public UpdateLinkedFilesPanel() {
        super(new TGF_TDefaultOptionsModel());
        mInitialized = false;
        getModel().setAllowPublicParameters(true);
    }

    private void createPanel() {
        setOpaque(false);
        setLayout(new BG_TPageBoxLayout(5));
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    }

    public void update() {
        // The flag makes sure the layout and border are set only once.
        if (!mInitialized) {
            createPanel();
            mInitialized = true;
        }
    }

    public boolean isPackable() {
        return true;
    }
}
