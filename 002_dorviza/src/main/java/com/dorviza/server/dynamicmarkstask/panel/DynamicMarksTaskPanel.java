/*
 * Wraps DynamicMarksPanel as a task options panel with its own options model. The inner panel is
 * built on the first update call, and each update after that is forwarded to it.
 */
package com.dorviza.server.dynamicmarkstask.panel;

import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

public class DynamicMarksTaskPanel extends TGF_TAbstractOptionsPanel implements BG_IFreeable {
    private boolean        mInitialized = false;
    private DynamicMarksPanel mMarksPanel;
    
    public DynamicMarksTaskPanel() {
        super(new OptionsModel());
    }

    /**
     * Model that reports every setOption as an option property change and whose update normalizes
     * legacy ticket options through convertTicketParameters.
     */
    static public class OptionsModel extends TGF_TDefaultOptionsModel {
        public OptionsModel() {
            // Allow public parameters for this task.
            setAllowPublicParameters(true);
        }

        @Override
        public Object setOption(String name, Object value) {
            Object ret = super.setOption(name, value);
            // The old value is null and the new value is the option name, so listeners learn which
            // option changed but not its value.
            firePropertyChange("option", null, name);
            return ret;
        }
        
        public void update() {
            DynamicMarksPanel.convertTicketParameters(this);
        }
    }

    public void update() {
        if (!mInitialized) {
            initialize();
            mInitialized = true;
        }

        mMarksPanel.update();
    }

    public boolean isPackable() {
        return true;
    }

    private void initialize() {
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        // Shows the replace and optimize checkboxes; the adjust media box checkbox stays hidden.
        mMarksPanel = new DynamicMarksPanel(getModel(), true, true);
        setLayout(new BG_TPageBoxLayout());
        add(mMarksPanel, "Vertical");
    }

    public void BGFree() {
        // Only the inner panel reference is dropped; mInitialized stays true, so update does not
        // rebuild it.
        mMarksPanel = null;
    }
}
