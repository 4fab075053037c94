/*
 * Sets up an options panel on a default options model with public parameters allowed, and reports
 * itself packable. Its transparency, layout and border are applied on the first update call, not
 * in the constructor.
 */
package com.dorviza.server.importjdflayouttask.panel;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class ImportJDFLayoutPanel extends TGF_TAbstractOptionsPanel
{
    /**
     * Makes update apply the layout and border only once. It is never reset, so later update calls
     * do nothing.
     */
    private boolean mInitialized = false;


    /**
     * Default Constructor
     */
    public ImportJDFLayoutPanel()
    {
        super(new TGF_TDefaultOptionsModel());
        // Runs after super, since the model exists only once the parent constructor has taken it.
        getModel().setAllowPublicParameters(true);
    }

    /**
     * Creates the main panel
     */
    private void createPanel()
    {
        setOpaque(false);
        setLayout(new BG_TPageBoxLayout(5));
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
    }

    /**
     * Updates the panel, creating it on the first call.
     */
    public void update() {
        if (!mInitialized) {
            createPanel();
            mInitialized = true;
        }
    }

    /**
     * Returns always true.
     */
    @Override
    public boolean isPackable()
    {
        return true;
    }
}
