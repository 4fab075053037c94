/*
 * Shows two check boxes, bound to the model options "SchemaValidation" and
 * "IgnorePrivateExtensions" and stacked top to bottom in one shared parameter group. The
 * constructor builds everything, so update() only has to ask each box to reload its state from the
 * model.
 */
package com.dorviza.server.jdftest.panel;

import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterContainer;
import com.barco.bg.core.server.ui.tgc.panel.TGC_TParameterGroup;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsPanel;

import javax.swing.BoxLayout;

public class CheckJDFTaskPanel extends TGF_TAbstractOptionsPanel {

    public CheckJDFTaskPanel() {
        getModel().setAllowPublicParameters(true);
        setOpaque(false);
        setBorder(BG_TBorderFactory.createDefaultTitledBorder(null));
        iSchemaValidation = new TGC_TCheckBox(getModel(), "Use XML Schema for validation", "SchemaValidation");
        iIgnorePrivateExtensions = new TGC_TCheckBox(getModel(), "Ignore private extensions", "IgnorePrivateExtensions");
        TGC_TParameterGroup parameterGroup = new TGC_TParameterGroup(true);
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(new TGC_TParameterContainer(parameterGroup, iSchemaValidation, null, false));
        add(new TGC_TParameterContainer(parameterGroup, iIgnorePrivateExtensions, null, false));
    }

    @Override
    public void update() {
        // Both boxes are refreshed on every call, with no one-time setup, because the constructor
        // has already created them.
        iSchemaValidation.update();
        iIgnorePrivateExtensions.update();
    }

    private TGC_TCheckBox iSchemaValidation;
    private TGC_TCheckBox iIgnorePrivateExtensions;
}
